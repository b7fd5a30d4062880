/*
 * Colour swatch whose background is a layered border drawable, and whose fourth layer is painted
 * with the swatch colour. The checked state chooses which border drawable to use, and the colour
 * value is written into it each time. The colour is read from attributes before setChecked runs,
 * because setChecked paints the colour stored in value.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Colour swatch with a checked border. Attributes come from R.styleable.Attrs: iconColor, iconMargin
 * (padding in dp), itemChecked.
 */
public class ColorIcon extends RelativeLayout {
    private boolean isChecked = false;
    private int value;

    public ColorIcon(Context context) {
        this(context, null);
    }

    public ColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_tbar_colors_, this, true);
        RelativeLayout base = (RelativeLayout) findViewById(R.id.coloricon_base);
        // The inner base is fixed at 20 dp square, converted to pixels.
        base.setLayoutParams(new LayoutParams((int)ScreenUtils2.dipToPx(20),(int)ScreenUtils2.dipToPx(20)));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        // 0 is used when iconColor is absent.
        value = a.getColor(R.styleable.Attrs_iconColor, 0);
        boolean selected = a.getBoolean(R.styleable.Attrs_itemChecked, false);
        setChecked(selected);
        // iconMargin is a whole number of dp, turned into equal padding on all four sides.
        int pd = (int) ScreenUtils2.dipToPx(a.getInteger(R.styleable.Attrs_iconMargin, 0));
        this.setPaddingRelative(pd, pd, pd, pd);
        a.recycle();
    }

    public int getValue() {
        return value;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        if (this.isChecked) {
            // mutate gives this view its own drawable state, so setting the colour below does not
            // change other swatches that load the same resource.
            this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.colors_border).mutate());
        } else {
            this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.colors_border_none).mutate());
        }
        LayerDrawable pd = (LayerDrawable) getBackground();
        // Both border drawables must be LayerDrawables whose layer at index 3 is a
        // GradientDrawable; otherwise these casts throw.
        GradientDrawable background = (GradientDrawable) pd.getDrawable(3);
        background.setColor(value);
    }

    public void setColor(int color) {
        LayerDrawable pd = (LayerDrawable) getBackground();
        // This depends on a background already being set, which the constructor does through
        // setChecked, and value is updated so that later setChecked calls keep this colour.
        GradientDrawable background = (GradientDrawable) pd.getDrawable(3);
        background.setColor(color);
        value = color;
    }

    public void setPadding(int padding) {
        // The argument is in dp; for example, 4 becomes 4 dp of padding on every side.
        int pading = (int) ScreenUtils2.dipToPx(padding);
        this.setPaddingRelative(pading, pading, pading, pading);
    }

}
