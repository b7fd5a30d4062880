/*
 * Text view whose compound drawables come from custom XML attributes and are all drawn at one
 * shared width and height. The constructor reads the DrawableTextView styleable and stores the
 * four drawables and the size. It then gives each present drawable bounds of that size before
 * handing all four to setCompoundDrawables.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.lordanor.wkb.R;

public class DrawableTextView extends AppCompatTextView {
    private Drawable drawableLeft = null;
    private Drawable drawableTop = null;
    private Drawable drawableRight = null;
    private Drawable drawableBottom = null;
    /**
     * Pixel sizes from the attributes; each stays 0 when absent, which makes every drawable
     * zero-sized in that direction.
     */
    private int drawableWidth;
    private int drawableHeight;

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);

        // Only attributes actually present in the XML are visited, so absent ones keep their field
        // defaults.
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            // Attribute indices within the DrawableTextView styleable
            switch (attr) {
                case 5:
                    drawableWidth = ta.getDimensionPixelSize(attr, 0);
                    break;
                case 1:
                    drawableHeight = ta.getDimensionPixelSize(attr, 0);
                    break;
                case 2:
                    drawableLeft = ta.getDrawable(attr);
                    break;
                case 4:
                    drawableTop = ta.getDrawable(attr);
                    break;
                case 3:
                    drawableRight = ta.getDrawable(attr);
                    break;
                case 0:
                    drawableBottom = ta.getDrawable(attr);
                    break;
            }
        }
        // Bounds are set only after the loop, because the size may be read after a drawable during
        // the loop.
        ta.recycle();
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, drawableWidth, drawableHeight);
        }

        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        if (drawableBottom != null) {
            drawableBottom.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        // setCompoundDrawables draws with the bounds set above rather than intrinsic sizes, so the
        // shared width and height govern every side; null sides show nothing.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }
}
