/*
 * A Gallery that restyles each child by how far its center lies from the gallery's center.
 * effectAmount turns that offset into a value from -1 to 1. getChildStaticTransformation uses it
 * for alpha, rotation about the vertical axis and scale, and drawChild uses it for color
 * saturation. With the defaults (alpha 1, saturation 1, rotation 0), only the shrink to 0.75 at
 * the edges applies.
 */
package com.jalladex.custom.ui.widget.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：选中项居中，两侧的项按离中心的距离旋转、缩小、变淡、降低饱和度
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final float UNSELECTED_SCALE = 0.75f;

    private final Camera camera = new Camera();
    private final Paint saturationPaint = new Paint();
    private float unselectedAlpha = 1;
    private float unselectedSaturation = 1;
    private float scaleDownGravity = 0.5f;
    private int maxRotation = 0;

    public FancyCoverFlow(Context context) {
        super(context);
        // Needed so Gallery asks getChildStaticTransformation for each child as it is drawn.
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    /** 离中心最远的项绕竖轴转过的角度 */
    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** 缩小时的竖直锚点：0 顶部，1 底部 */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        // Replaces Gallery's own handling without calling super; alpha is applied through the
        // child transformation instead.
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    /** -1（最左）~ 1（最右），0 为居中 */
    private float effectAmount(View child) {
        int center = getWidth() / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // The divisor is the offset at which the child lies fully past the gallery's edge.
        // Example: with a gallery 1000 wide and a child 200 wide at left 700, (800 - 500) / 600 =
        // 0.5.
        float distance = (getWidth() + child.getWidth()) / 2f;
        return Math.max(-1f, Math.min(1f, (childCenter - center) / distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float amount = effectAmount(child);
        float abs = Math.abs(amount);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        // With unselectedAlpha 0.4 and amount 0.5, alpha is 1 - 0.6 * 0.5 = 0.7.
        t.setAlpha(1 + (unselectedAlpha - 1) * abs);

        Matrix matrix = t.getMatrix();
        if (maxRotation != 0) {
            camera.save();
            // Negated, so children right of center turn the opposite way to those on the left.
            camera.rotateY(-amount * maxRotation);
            camera.getMatrix(matrix);
            camera.restore();
        }
        float scale = 1 + (UNSELECTED_SCALE - 1) * abs;
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() * scaleDownGravity;
        // Shifting to the pivot before and back after makes both the camera rotation and the scale
        // happen about the pivot. At amount 0.5 the scale is 0.875.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(pivotX, pivotY);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // At full saturation the child is drawn directly, skipping the offscreen layer.
        if (unselectedSaturation == 1) {
            return super.drawChild(canvas, child, drawingTime);
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(1 + (unselectedSaturation - 1) * Math.abs(effectAmount(child)));
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The child is drawn into a layer that is composited through the saturation filter, so the
        // whole child, nested views included, loses color together.
        int save = canvas.saveLayer(null, saturationPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }
}
