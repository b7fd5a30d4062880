// Stand-in for LoopView (com.weigan.loopview, a customised fork; not on Maven Central): a vertical
// wheel of text items; dragging moves the selection one row per item height, and letting go tells
// the listener which item is centred.
package com.weigan.loopview;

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

public class LoopView extends View {

    /** An item and its position in the list. */
    public static class IndexString {
        public final int index;
        public final String string;

        IndexString(int index, String string) {
            this.index = index;
            this.string = string;
        }
    }

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private int visibleCount = 5;
    private int current;
    private boolean loop = true;
    private OnItemSelectedListener listener;
    private float downY;
    private int downIndex;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xFFAFAFAF);
        centerPaint.setColor(0xFF313131);
        dividerPaint.setColor(0xFFC5C5C5);
        setTextSize(16);
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        current = Math.max(0, Math.min(current, items.size() - 1));
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    /** A position outside the list is ignored. */
    public void setCurrentPosition(int position) {
        if (position < 0 || position >= items.size()) return;
        current = position;
        invalidate();
    }

    /** size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        textPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        requestLayout();
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public IndexString getSelectedItem() {
        return items.isEmpty() ? null : new IndexString(current, items.get(current));
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * visibleCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) return;
        float ih = itemHeight();
        float centerY = getHeight() / 2f;
        int half = visibleCount / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = current + offset;
            if (loop) index = ((index % items.size()) + items.size()) % items.size();
            else if (index < 0 || index >= items.size()) continue;
            Paint p = offset == 0 ? centerPaint : textPaint;
            String text = items.get(index);
            float y = centerY + offset * ih - (p.descent() + p.ascent()) / 2;
            canvas.drawText(text, (getWidth() - p.measureText(text)) / 2, y, p);
        }
        if (dividerPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawLine(0, centerY - ih / 2, getWidth(), centerY - ih / 2, dividerPaint);
            canvas.drawLine(0, centerY + ih / 2, getWidth(), centerY + ih / 2, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = current;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The selection jumps row by row under the finger, with no fling or inertia, and
                // the listener below fires on every release, even a plain tap; weigan's LoopView
                // keeps scrolling after a fling and reports the item once the wheel settles.
                int moved = Math.round((downY - event.getY()) / itemHeight());
                int index = downIndex + moved;
                if (loop) index = ((index % items.size()) + items.size()) % items.size();
                else index = Math.max(0, Math.min(items.size() - 1, index));
                if (index != current) {
                    current = index;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onItemSelected(getSelectedItem());
                return true;
        }
        return super.onTouchEvent(event);
    }
}
