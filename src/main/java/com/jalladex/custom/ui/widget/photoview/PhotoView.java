/*
 * ImageView that creates a PhotoAttacher in its constructor and calls update whenever the drawable
 * or the size changes, so the fitted matrix follows the image.
 */
package com.jalladex.custom.ui.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放查看的图片（手势见 PhotoAttacher）
 */
public class PhotoView extends ImageView {

    private PhotoAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoAttacher(this);
        // Size is still zero here, so baseMatrix stays the identity until onSizeChanged.
        attacher.update();
    }

    public void setOnPhotoTapListener(PhotoAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may call this before attacher is assigned; the null check covers
        // that.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the image to the new size, which also drops the zoom.
        attacher.update();
    }
}
