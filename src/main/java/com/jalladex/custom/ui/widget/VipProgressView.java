/*
 * A rounded bar that draws a faint white track and, over it, a colored fill whose width is the
 * progress fraction of the view width. setProgress clamps the fraction to 0..1. It then either
 * sets it at once or animates it from 0 over 600 ms, redrawing on each step.
 */
package com.jalladex.custom.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 会员等级之间的进度条：底色条上按比例（0~1）画出进度颜色
 */
public class VipProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public VipProgressView(Context context) {
        super(context);
        // Alpha 255 * 10 / 100 is 25 in integer math, about a tenth of opaque.
        trackPaint.setColor(Color.argb(255 * 10 / 100, 255, 255, 255));
    }

    public VipProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(255 * 10 / 100, 255, 255, 255));
    }

    public void setProgress(boolean animate, float percent, int color) {
        progressPaint.setColor(color);
        percent = Math.max(0, Math.min(1, percent));
        if (animate) {
            // The animation always starts from 0, not from the current progress.
            ValueAnimator animator = ValueAnimator.ofFloat(0, percent);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = percent;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height gives both bars round ends.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        if (progress > 0) {
            canvas.drawRoundRect(0, 0, getWidth() * progress, getHeight(), radius, radius, progressPaint);
        }
    }
}
