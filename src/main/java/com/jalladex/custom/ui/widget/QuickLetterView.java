/*
 * A vertical strip that draws a list of labels in equal-height slots and reports the label under
 * the finger as it is pressed or dragged. touchedIndex keeps the last reported slot, so each label
 * is reported once while the finger stays in it. It is reset on release and whenever the list
 * changes.
 */
package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表右侧的字母索引条：按住或滑过某个字母时回调该字母
 */
public class QuickLetterView extends View {

    public interface LetterChangeListener {
        void onLetterChanged(String letter);
    }

    private List<String> letters = new ArrayList<String>();
    private LetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedIndex = -1;

    public QuickLetterView(Context context) {
        super(context);
        init(context);
    }

    public QuickLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setLetters(Context context, List<String> letters) {
        this.letters = letters;
        // Clearing the last slot means the next touch reports its label even if it is the same one
        // as before.
        touchedIndex = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        float itemHeight = (float) getHeight() / letters.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            // Centers each label in its slot: the slot middle minus half of ascent plus descent.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        // Release or cancel only clears the last slot; no callback is made for it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            return true;
        }
        // Example with a 260 px tall view and 26 labels: y 105 gives 105 / 260 * 26 = 10.5, so
        // slot 10. Touches above or below the view are clamped to the first or last label.
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onLetterChanged(letters.get(index));
            }
        }
        return true;
    }
}
