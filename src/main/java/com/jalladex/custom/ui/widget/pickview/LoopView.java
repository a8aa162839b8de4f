/*
 * Draws a wheel of text rows centred on the selected index; selectedItem and the pixel offset
 * offsetY together give the scroll position. Moves add to offsetY and shift selectedItem each time
 * the offset passes half a row, stopping at the ends. On release, a fling estimate from the
 * velocity tracker is added, the position snaps through setCurrentItem, and the final index is
 * reported. setInitPosition takes effect only on the next setArrayList call.
 */
package com.jalladex.custom.ui.widget.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动，松手后停在最近的一项并回调 OnItemSelectedListener
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;
    private int initPosition;
    private int selectedItem;
    /**
     * Pixels the rows are shifted from rest; during a drag it stays within about half a row,
     * except at the ends.
     */
    private float offsetY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private final float itemHeight;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        // 16 sp at density 2 is 32 px, so a row is 76.8 px and five rows are 384 px.
        itemHeight = textSize * 2.4f;
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#313131"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize * 0.9f);
        outerPaint.setColor(Color.parseColor("#AFAFAF"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#D5D5D5"));
    }

    /** 设置选项，选中 setInitPosition 给出的那一项 */
    public void setArrayList(List<String> list) {
        // Keeps the given list itself; null becomes an empty list.
        items = list == null ? new ArrayList<String>() : list;
        // initPosition 7 with 5 items selects index 4.
        selectedItem = clamp(initPosition);
        offsetY = 0;
        invalidate();
    }

    public List<String> getData() {
        return items;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setInitPosition(int position) {
        initPosition = position;
    }

    public void setCurrentItem(int position) {
        selectedItem = clamp(position);
        offsetY = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /** 停止正在进行的拖动 */
    public void resetState() {
        offsetY = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        invalidate();
    }

    private int clamp(int position) {
        // For an empty list min(-1, position) is -1, and max then gives 0.
        return Math.max(0, Math.min(items.size() - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows; resolveSize keeps within an exact or at-most limit from the parent.
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // Rows needed on each side, plus one so rows moved in by offsetY are drawn too. Height 384
        // with 76.8 px rows gives ceil(2.5) + 1 = 4.
        int half = (int) Math.ceil(getHeight() / itemHeight / 2) + 1;
        for (int i = -half; i <= half; i++) {
            int index = selectedItem + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float itemCenter = centerY + i * itemHeight + offsetY;
            // The row whose centre lies within half a row of the middle gets the larger, darker
            // paint.
            Paint paint = Math.abs(itemCenter - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent + descent centres the glyphs vertically on itemCenter.
            canvas.drawText(items.get(index), getWidth() / 2f, itemCenter - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are not consumed and go to the parent.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops parent scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半项就换到相邻项，滚到两端为止
                while (offsetY > itemHeight / 2 && selectedItem > 0) {
                    selectedItem--;
                    offsetY -= itemHeight;
                }
                while (offsetY < -itemHeight / 2 && selectedItem < items.size() - 1) {
                    selectedItem++;
                    offsetY += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                // 快速甩动时多滚过几项
                int fling = Math.round(-velocityTracker.getYVelocity() * 0.2f / itemHeight);
                // Clears the offset and recycles the tracker, so the next gesture obtains a new
                // one.
                resetState();
                // setCurrentItem clamps the result into range; the listener fires on every
                // release, even when the index is unchanged.
                setCurrentItem(selectedItem + fling);
                if (listener != null) {
                    listener.onItemSelected(selectedItem);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
