/*
 * Draws a seat grid from a shared SeatMapParams and turns touches into seat selections. Measuring
 * fixes cellSize and mapLeft. Drawing applies pan (transX, transY) and zoom (scale) around
 * drawSeats, and a tap runs the inverse of that transform to find a grid cell before selectedSeats
 * changes. Pinch and drag update the same three fields through applyTransform, which also shows or
 * hides the thumbnail. ThumbnailImageView reuses drawSeats, getVisibleMapRect and getCellSize, so
 * both views read this object's transform and the same params.
 */
package com.jalladex.custom.ui.widget.seatmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.Seat;

import util.StringUtils;

/**
 * 座位图：按 SeatMapParams 画出座位（可选、已选、已售/锁定，可选座位的边框颜色表示分区），
 * 点座位选中或取消（情侣座两个一起），并把结果告诉 OnSeatActionListener。可双指缩放、放大后拖动。
 */
public class SeatMapLayout extends View {

    public interface OnSeatActionListener {
        /**
         * @param action 0 已选座位有变化；2 超过可选数量；3 超过活动限购数量；4 需要先登录
         */
        void onSeatAction(int action);
    }

    private static final int ACTION_CHANGED = 0;
    private static final int ACTION_OVER_MAX = 2;
    private static final int ACTION_OVER_PROMO = 3;
    private static final int ACTION_LOGIN = 4;
    /**
     * Zoom is clamped to the range 1 to MAX_SCALE, so the map is never shown smaller than its
     * fitted size.
     */
    private static final float MAX_SCALE = 3f;
    /** 分区（Seat.seatFlag）的颜色 */
    private static final int[] AREA_COLORS = {0xFF9E9E9E, 0xFFFF9800, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF009688};
    private static final int SELECTED_COLOR = 0xFF4CAF50;
    private static final int SOLD_COLOR = 0xFFD0D0D0;

    private SeatMapParams params;
    private OnSeatActionListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /** 一格的边长（缩放前）和座位图在控件里的左边距 */
    private float cellSize;
    private float mapLeft;
    /**
     * applyTransform keeps transX and transY between size * (1 - scale) and 0.
     */
    private float scale = 1f;
    private float transX;
    private float transY;

    public SeatMapLayout(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report taps and scrolls for
                // this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distance is old position minus new position, so subtracting it moves
                // the map with the finger.
                transX -= dx;
                transY -= dy;
                applyTransform();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamp first, so factor is the change actually applied.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                // Keeps the map point under the pinch focus fixed on screen. Example: from scale 1
                // and transX 0, with focus 100 and new scale 2, transX becomes 100 - 100 * 2 =
                // -100, and map x 100 again lands at -100 + 2 * 100 = 100.
                transX = detector.getFocusX() - (detector.getFocusX() - transX) * factor;
                transY = detector.getFocusY() - (detector.getFocusY() - transY) * factor;
                scale = newScale;
                applyTransform();
                return true;
            }
        });
    }

    public void setParams(SeatMapParams params) {
        this.params = params;
        // New params can change the grid size, so both measuring and drawing are redone.
        requestLayout();
        invalidate();
    }

    public void setOnSeatMapChangeListener(OnSeatActionListener listener) {
        this.listener = listener;
    }

    /** 选座有变化后重画（缩略图一起） */
    public void redraw() {
        invalidate();
        if (params != null && params.thumbnailView != null) {
            params.thumbnailView.invalidate();
        }
    }

    /**
     * As SeatMapParams lays it out, displayRows is the cell count of one row, so it is the column
     * count here. rowCount likewise reads displayCols.
     */
    private int columnCount() {
        return params == null ? 0 : params.displayRows;
    }

    private int rowCount() {
        return params == null ? 0 : params.displayCols;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        if (columnCount() == 0 || rowCount() == 0) {
            // With no grid, the view collapses to zero height and cellSize keeps its previous
            // value.
            setMeasuredDimension(width, 0);
            return;
        }
        // 整个座位图放得下，一格不超过 40dp
        cellSize = Math.min(Math.min((float) width / columnCount(), (float) maxHeight / rowCount()),
                40 * params.density);
        // Example: width 1080, 10 columns, 8 rows, density 2 and unspecified height give cellSize
        // = min(108, unlimited, 80) = 80, mapLeft = (1080 - 800) / 2 = 140, and height 640.
        mapLeft = (width - cellSize * columnCount()) / 2;
        int height = (int) Math.ceil(cellSize * rowCount());
        // An exact height from the parent replaces the grid height; the cell size was already
        // limited by it.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (params == null || params.seatArray == null) {
            return;
        }
        canvas.save();
        // Screen point = trans + scale * (mapLeft + map point). onTap and getVisibleMapRect undo
        // this same order.
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        canvas.translate(mapLeft, 0);
        drawSeats(canvas, cellSize);
        canvas.restore();
    }

    /** 以每格 cell 的大小从 (0, 0) 画出全部座位 */
    void drawSeats(Canvas canvas, float cell) {
        // Margin, outline width and corner radius are fractions of the cell, so the thumbnail's
        // smaller cells draw the same shapes scaled down.
        float inset = cell * 0.12f;
        strokePaint.setStrokeWidth(Math.max(1f, cell * 0.06f));
        for (int row = 0; row < rowCount(); row++) {
            for (int column = 0; column < columnCount(); column++) {
                Seat seat = params.seatAt(row, column);
                if (!SeatMapParams.isSeat(seat)) {
                    continue;
                }
                rect.set(column * cell + inset, row * cell + inset, (column + 1) * cell - inset, (row + 1) * cell - inset);
                float radius = cell * 0.15f;
                // Selection is checked before status, so a selected seat is green whatever its
                // status.
                if (params.selectedSeats.contains(seat)) {
                    fillPaint.setColor(SELECTED_COLOR);
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                } else if (SeatMapParams.isAvailable(seat)) {
                    fillPaint.setColor(Color.WHITE);
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                    // The area colour is seatFlag modulo the six colours; for example, flag 7 uses
                    // index 1.
                    strokePaint.setColor(AREA_COLORS[Math.abs(seat.getSeatFlag()) % AREA_COLORS.length]);
                    canvas.drawRoundRect(rect, radius, radius, strokePaint);
                } else {
                    fillPaint.setColor(SOLD_COLOR);
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector is skipped during a pinch, so
        // two fingers are not also read as a drag or a tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void onTap(float x, float y) {
        if (params == null || cellSize <= 0) {
            return;
        }
        float mapX = (x - transX) / scale - mapLeft;
        float mapY = (y - transY) / scale;
        // A negative value would truncate to cell 0 when cast to int, so taps left of or above the
        // map stop here. Taps past the right or bottom edge get null from seatAt.
        if (mapX < 0 || mapY < 0) {
            return;
        }
        Seat seat = params.seatAt((int) (mapY / cellSize), (int) (mapX / cellSize));
        if (!SeatMapParams.isSeat(seat)) {
            return;
        }
        SeatSelectionManager selection = params.selectionManager;
        int partnerIndex = selection.indexOfSeat(seat);
        Seat partner = partnerIndex >= 0 ? params.seatArray[partnerIndex] : null;
        // Tapping a selected seat deselects it, together with its couple partner, directly on the
        // list.
        if (params.selectedSeats.contains(seat)) {
            params.selectedSeats.remove(seat);
            if (partner != null) {
                params.selectedSeats.remove(partner);
            }
        } else if (SeatMapParams.isAvailable(seat)) {
            // Selecting needs a session. With no session id, the listener is asked to handle login
            // and nothing changes.
            if (StringUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                notifyAction(ACTION_LOGIN);
                return;
            }
            boolean withPartner = SeatMapParams.isAvailable(partner) && !params.selectedSeats.contains(partner);
            // Example: with 3 selected and a limit of 4, a couple seat whose partner is free needs
            // 3 + 2 = 5 > 4 and is refused. The code sent depends on whether a promotion count is
            // set.
            if (params.selectedSeats.size() + (withPartner ? 2 : 1) > SeatMapParams.maxSelectable) {
                notifyAction(SeatMapParams.promoCount > 0 ? ACTION_OVER_PROMO : ACTION_OVER_MAX);
                return;
            }
            selection.addSeat(seat);
            if (withPartner) {
                selection.addSeat(partner);
            }
        } else {
            // Sold or locked seats change nothing and fire no event.
            return;
        }
        redraw();
        notifyAction(ACTION_CHANGED);
    }

    private void notifyAction(int action) {
        if (listener != null) {
            listener.onSeatAction(action);
        }
    }

    /** 放大后拖动不超出座位图 */
    private void applyTransform() {
        // Example: width 1000 at scale 2 keeps transX between -1000 and 0. At scale 1 both ends
        // are 0, so zooming back out resets the pan to 0.
        transX = Math.max(getWidth() - getWidth() * scale, Math.min(0, transX));
        transY = Math.max(getHeight() - getHeight() * scale, Math.min(0, transY));
        if (params != null && params.thumbnailView != null) {
            params.thumbnailView.setVisibility(scale > 1f ? VISIBLE : GONE);
        }
        redraw();
    }

    /** 当前看到的部分，以座位图坐标（每格 cellSize，从座位图左上角起）表示 */
    void getVisibleMapRect(RectF out) {
        // Maps the view corners (0, 0) and (width, height) back through the draw transform.
        out.set(-transX / scale - mapLeft, -transY / scale,
                (getWidth() - transX) / scale - mapLeft, (getHeight() - transY) / scale);
    }

    float getCellSize() {
        return cellSize;
    }
}
