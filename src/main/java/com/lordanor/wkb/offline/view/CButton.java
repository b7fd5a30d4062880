/*
 * Rounded pill button whose background is a layer drawable with a GradientDrawable as its first
 * layer. Its size comes from the pixel width of the main_menu bitmap, and enable(boolean) switches
 * that layer's fill between two colours read from the CButton styled attributes.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

/**
 * Basic Button<br>
 * colorEnable <br>
 * colorDisable <br>
 */
public class CButton extends AppCompatButton {

    private boolean enable = true;
    private int colorEnable = 1;
    private int colorDisable = 0;
    private float height;

    public CButton(Context context) {
        this(context, null);
    }

    public CButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must be set before initView() and enable(), because both cast this background to reach
        // its first layer.
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cbutton_background));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CButton);
        // Index 1 is read as the enabled colour and index 0 as the disabled one; either defaults
        // to 0 (fully transparent) when the attribute is absent.
        colorEnable = typedArray.getColor(1, 0);
        colorDisable = typedArray.getColor(0, 0);
        typedArray.recycle();

        initView();
        setTextColor(Color.WHITE);
        enable(true);
    }

    private void initView() {
        setMinimumWidth(0);
        setMinimumHeight(0);
        setPadding(0,0,0,0);
        Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.main_menu);
        // Height is 1.2 times the icon width, e.g. a 50-pixel-wide bitmap gives height 60 and
        // width 120; the bitmap is decoded only to measure it and is recycled at once.
        height = bitmap.getWidth() * 1.2f;
        bitmap.recycle();
        setWidth((int) (height * 2));
        setHeight((int) height);
        // A radius equal to the whole height rounds both short ends completely.
        getGradientDrawable().setCornerRadius(height);
    }

    private GradientDrawable getGradientDrawable() {
        // The cast throws if the background is not a LayerDrawable whose layer 0 is a
        // GradientDrawable.
        return (GradientDrawable) ((LayerDrawable) getBackground()).getDrawable(0);
    }

    public void enable(boolean enable) {
        this.enable = enable;
        // Only the stored flag and the fill colour change; setEnabled is not called, so
        // clickability is left as it was.
        getGradientDrawable().setColor(enable ? colorEnable : colorDisable);
    }

    public boolean enable() {
        return enable;
    }

}
