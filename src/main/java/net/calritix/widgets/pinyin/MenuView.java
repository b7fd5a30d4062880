/*
 * Draws a horizontal segmented menu of text labels on a transparent background, one segment per
 * map entry, with round caps on the two outer ends. config builds the item list in a posted
 * runnable, initView sizes each segment from the view's current width and height, and onDraw
 * paints the fills and centered labels. onTouchEvent moves the highlight and notifies the
 * listener. select must be called before config's runnable runs, because the preselected tag is
 * read only while items are built.
 */
package net.calritix.widgets.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuView extends LinearLayout {
    private static final int BGCOLOR = Color.parseColor("#DDDDDD");
    private static final int BGCOLOR_HL = Color.parseColor("#41BE56");
    private static final int TEXTCOLOR = Color.parseColor("#FFFFFF");
    private static final int TEXTCOLOR_HL = Color.parseColor("#FFFFFF");

    private OnMenuItemSelectedListener onMenuItemSelectedListener;
    private String selectedTag;
    private List<Item> items;
    private Paint paint;
    private float baseLineY;
    private float centerLineY;

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(String str);
    }

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(3);
    }

    /**
     * Per-segment layout and state; rectF is the fill and touch area, and roundRectF is set only
     * for the first and last items to draw their round end cap.
     */
    class Item {
        int index;
        String text;
        String tag;
        boolean selected;
        RectF rectF;
        float left;
        float width;
        boolean isFirst;
        boolean isLast;
        RectF roundRectF;
    }

    private void initView() {
        removeAllViews();
        setOrientation(HORIZONTAL);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        // Width left after reserving one height for the two half-circle caps, split evenly and
        // truncated to int. Example: width 300, height 24 and 3 items give (300 - 24) / 3 = 92, so
        // slots start at 12, 104 and 196.
        int offsetX = (int) ((width - height) / items.size());

        for (int i = 0; i < items.size(); i++) {
            float left = offsetX * i + radius;
            float right = left + offsetX;
            items.get(i).left = left;
            items.get(i).width = offsetX;
            if (items.get(i).isFirst) {
                // The first rectangle starts a third of the height into its slot; roundRectF is a
                // circle one height across, centered on that left edge, so the cap overlaps the
                // rectangle.
                items.get(i).rectF = new RectF(left + height / 3, 0, right, height);
                items.get(i).roundRectF = new RectF(items.get(i).rectF.left - radius, 0, items.get(i).rectF.left + radius, height);
            } else if (items.get(i).isLast) {
                items.get(i).rectF = new RectF(left , 0, right - height / 3, height);
                items.get(i).roundRectF = new RectF(items.get(i).rectF.right - radius, 0, items.get(i).rectF.right + radius, height);
            } else {
                items.get(i).rectF = new RectF(left, 0, right, height);
            }
        }
        paint.setTextSize(height / 2.3f);
        // ascent is negative and descent positive, so half their absolute sum is the offset from
        // the vertical center to a baseline that centers the text.
        baseLineY = Math.abs(paint.ascent() + paint.descent()) / 2;
        centerLineY = radius;
        invalidate();
    }

    public void config(final Map<String, String> menus) {
        // Returning early avoids indexing an empty list with items.get(0) below.
        if (menus.size() == 0) {
            return;
        }
        // Posted so it runs after the view has been measured, since initView divides getWidth and
        // getHeight among the items.
        post(new Runnable() {
            @Override
            public void run() {
                items = new ArrayList<>();
                for (Map.Entry<String, String> entry : menus.entrySet()) {
                    Item item = new Item();
                    item.text = entry.getKey();
                    item.tag = entry.getValue();
                    if (selectedTag != null && selectedTag.equals(item.tag)) {
                        item.selected = true;
                        if (onMenuItemSelectedListener != null) {
                            // The listener fires here, while the menu is still being built, for
                            // the entry whose value matches the preselected tag.
                            onMenuItemSelectedListener.onMenuItemSelected(item.tag);
                        }
                    }
                    items.add(item);
                    // Item does not override equals, so indexOf finds this instance at its
                    // just-appended position.
                    item.index = items.indexOf(item);
                }
                items.get(0).isFirst = true;
                items.get(items.size() - 1).isLast = true;
                initView();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (items == null) {
            return;
        }
        for (Item item : items) {
            paint.setColor(item.selected ? BGCOLOR_HL : BGCOLOR);
            paint.setStyle(Paint.Style.FILL);

            if (item.isFirst || item.isLast) {
                canvas.drawRect(item.rectF, paint);
                // The outer segments paint both the rectangle and the round cap in the same color,
                // so together they form one shape.
                canvas.drawRoundRect(item.roundRectF, item.roundRectF.height() / 2, item.roundRectF.height() / 2, paint);
            } else {
                canvas.drawRect(item.rectF, paint);
            }
            paint.setColor(item.selected ? TEXTCOLOR_HL : TEXTCOLOR);
            float textWidth = paint.measureText(item.text);
            // Text is centered in the slot given by left and width, not in rectF, so the outer
            // labels ignore the cap inset.
            float startX = item.left + (item.width - textWidth) / 2;
            float startY = centerLineY + baseLineY;
            canvas.drawText(item.text, startX, startY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        boolean refresh = false;
        if (items == null) {
            return true;
        }
        for (Item item : items) {
            // The segment under the touch becomes selected and notifies the listener only if it
            // was not already selected; every other segment is deselected, so a touch outside all
            // segments clears the highlight without a callback. This runs for every event action,
            // including moves.
            if (item.rectF.contains(x, y)) {
                if (!item.selected) {
                    item.selected = true;
                    refresh = true;

                    if (onMenuItemSelectedListener != null) {
                        onMenuItemSelectedListener.onMenuItemSelected(item.tag);
                    }
                }
            } else {
                // refresh also becomes true when a previously selected item loses its selection.
                refresh |= item.selected;
                item.selected = false;
            }
            if (refresh) {
                invalidate();
            }
        }
        return true;
    }

    public void select(String tag) {
        this.selectedTag = tag;
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener onMenuItemSelectedListener) {
        this.onMenuItemSelectedListener = onMenuItemSelectedListener;
    }
}
