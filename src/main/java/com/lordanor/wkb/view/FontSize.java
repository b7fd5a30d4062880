/*
 * Horizontal slider for a font size from 9 to 59: a thin green line with a draggable thumb whose
 * left margin tracks the size. The constructor posts initialize() so that it runs after layout,
 * when the real width and height are known. initialize adds the line and the square thumb and
 * places the thumb from the current size. Touches move the thumb and, when a listener is set,
 * convert the touch x back into a size and report it. toX and the size formula in onTouch map
 * between size and position in opposite directions over the same 51 steps.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;

public class FontSize extends FrameLayout implements View.OnTouchListener {

    private ImageView imageView;
    private int height;
    private int width;
    private int size;
    private OnChangeListener onChangeListener;

    public FontSize(Context context) {
        this(context, null);
    }

    public FontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posted because getWidth and getHeight are still 0 until the view has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        });
    }

    private void initialize() {
        width = getWidth();
        height = getHeight();
        LinearLayout line = new LinearLayout(getContext());
        line.setBackgroundColor(Color.parseColor("#00c244"));
        LayoutParams lineParams = new LayoutParams(width, 4);
        lineParams.gravity = Gravity.CENTER_VERTICAL;
        addView(line, lineParams);
        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.fontsize);
        // The thumb is a square as tall as the view.
        LayoutParams lp = new LayoutParams(height, height);
        lp.leftMargin = 0;
        addView(imageView, lp);
        // Applies any size given through setSize before initialization, when width was still 0.
        update(toX(size));
        setOnTouchListener(this);
    }

    /**
     * Clamps x to 0..width-height so the thumb stays on the track, e.g. width 510 and height 30
     * turn x 600 into margin 480. Does nothing until initialize has created the thumb.
     */
    private void update(int x) {
        if (imageView != null) {
            LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
            if (x < 0) {
                x = 0;
            }
            lp.leftMargin = (x > width - height ? width - height : x);
            imageView.setLayoutParams(lp);
        }
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        int left = lp.leftMargin;
        int x = (int) event.getX();
        if ((left >= 0 && left <= (width - height)) || (x >= 0 && x <= (width - height))) {
            update(x);
            if (onChangeListener != null) {
                // Maps x across the width onto 9..59, e.g. width 510, x 255 gives 25 + 9 = 34.
                // Uses raw x, not the clamped margin, kept within 9..59, and is recomputed only
                // while a listener is set.
                size = Math.max(9, Math.min(59, (int) (x * 51.0f / width) + 9));
                onChangeListener.onChange(size);
            }
        }
        // Consumes every touch so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setSize(float size) {
        this.size = (int) size;
        // Before initialize runs, imageView is null, so only size is kept and initialize places
        // the thumb later.
        update(toX(this.size));
    }

    private int toX(int size) {
        // Integer multiply, then float divide, e.g. size 34 with width 510 gives 25 * 510 / 51 =
        // 250.
        return (int) ((size - 9) * width / 51.0f);
    }

    public interface OnChangeListener {
        void onChange(int size);
    }
}
