/*
 * Drives an ImageView in MATRIX scale type through three matrices. baseMatrix fits the drawable
 * centred in the view, suppMatrix accumulates the user's zoom and pan, and drawMatrix is their
 * product plus an edge correction. Touches feed both detectors: double tap toggles between scale 1
 * and 2, pinch is clamped to 1..3, scroll pans, and a single tap reports its position relative to
 * the drawn image. Every change goes through applyMatrix. update must run after the drawable or
 * the size changes, to rebuild baseMatrix and drop the zoom.
 */
package com.jalladex.custom.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上看图手势：图片居中完整显示，双指或双击放大（最多 3 倍），放大后可拖动，
 * 单击回调 OnPhotoTapListener（x、y 为点击处在图片上的相对位置，0~1）。
 */
public class PhotoAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Both limits are relative to the fitted size, because getScale reads suppMatrix only.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by getScale.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Takes over the view's scale type and touch listener.
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    float x = e.getX(), y = e.getY();
                    if (rect != null && rect.width() > 0 && rect.height() > 0) {
                        // Example: rect left 100, width 400, tap x 300 gives 0.5.
                        x = (x - rect.left) / rect.width();
                        y = (y - rect.top) / rect.height();
                    } else {
                        // With no drawable or a zero-sized rect, falls back to a fraction of the
                        // view's size.
                        x = x / imageView.getWidth();
                        y = y / imageView.getHeight();
                    }
                    photoTapListener.onPhotoTap(imageView, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fit; otherwise zooms to 2 around the tap. At
                // scale 1.5 the factor is 1/1.5, which lands exactly on 1.
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances run opposite to the finger, hence the negation; applyMatrix
                // then pulls back an image panned past an edge.
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keeps scale × factor within [1, 3]. Scale 2.5 with a raw factor of 1.5 gives
                // min(1.2, 1.5) = 1.2, which lands on 3.0.
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** 图片或控件尺寸变了：重新居中完整显示 */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        // Both are reset, so each call discards any zoom or pan.
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable or a size, baseMatrix stays the identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            baseMatrix.setRectToRect(src, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Decided once per gesture at the down, from the scale before the gesture starts.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // 放大时由图片自己拖动，不让外层（如 ViewPager）翻页
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Reads the X scale only; zoom is uniform because both axes always get the same factor.
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the intrinsic bounds into view coordinates, so drawMatrix must be current;
        // applyMatrix rebuilds it before calling this.
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** 拖动时不让图片离开控件：比控件小的方向居中，大的方向不露出空白 */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = offset(rect.left, rect.right, imageView.getWidth());
            float dy = offset(rect.top, rect.bottom, imageView.getHeight());
            // The correction also goes into suppMatrix, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // Content that fits is centred: size 1000, start 100, end 500 gives (600)/2 - 100 =
            // 200, moving it to 300..700.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // Content larger than the view is shifted so no gap shows: start 50 gives -50.
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
