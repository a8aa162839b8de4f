/*
 * Shows a small copy of the whole seat map by borrowing SeatMapLayout's drawing at a smaller cell
 * size, and outlines the part the main view currently shows. attach must run before drawing; after
 * that, SeatMapLayout shows it only while zoomed in and invalidates it on each change.
 */
package com.jalladex.custom.ui.widget.seatmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 座位图放大时左上角的缩略图：整个座位图，框出当前看到的部分
 */
public class ThumbnailImageView extends ImageView {

    private SeatMapLayout seatMapLayout;
    private SeatMapParams params;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF visibleRect = new RectF();

    public ThumbnailImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.RED);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
    }

    /** 放到 container 的左上角（宽为屏幕的 1/3），随 seatMapLayout 显示 */
    public void attach(FrameLayout container, SeatMapLayout seatMapLayout, SeatMapParams params) {
        this.seatMapLayout = seatMapLayout;
        this.params = params;
        int width = params.screenSize[0] / 3;
        // Height keeps the grid's shape: a 1080 screen gives width 360, and 20 cells per row with
        // 10 rows gives height 180.
        int height = params.displayRows == 0 ? 0 : width * params.displayCols / params.displayRows;
        framePaint.setStrokeWidth(params.density);
        setVisibility(GONE);
        container.addView(this, new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (params == null || params.displayRows == 0) {
            return;
        }
        float cell = (float) getWidth() / params.displayRows;
        seatMapLayout.drawSeats(canvas, cell);
        // ratio converts main-map coordinates to thumbnail ones; for example, cellSize 54 and a
        // thumbnail cell of 18 give 1/3. Before the main view is measured, ratio is 0.
        float ratio = seatMapLayout.getCellSize() > 0 ? cell / seatMapLayout.getCellSize() : 0;
        seatMapLayout.getVisibleMapRect(visibleRect);
        canvas.drawRect(visibleRect.left * ratio, visibleRect.top * ratio,
                visibleRect.right * ratio, visibleRect.bottom * ratio, framePaint);
    }
}
