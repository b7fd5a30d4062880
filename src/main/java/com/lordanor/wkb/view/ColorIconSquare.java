/*
 * Square colour tile whose colour is applied to an inner circular image instead of the layout
 * background.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Fixed 20 dp swatch whose colour lives on the inner image view. iconMargin of R.styleable.Attrs is
 * padding in dp.
 */
public class ColorIconSquare extends RelativeLayout {
    private CircleImageView mImageView;

    public ColorIconSquare(Context context) {
        this(context, null);
    }

    public ColorIconSquare(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_tbar_colors_square_, this, true);
        RelativeLayout base = (RelativeLayout) findViewById(R.id.coloricon_base);
        int w = (int) ScreenUtils2.dipToPx(20);
        base.setLayoutParams(new LayoutParams(w, w));
        mImageView = (CircleImageView) findViewById(R.id.coloricon_color);
        // The border image is drawn over the circle's background colour.
        mImageView.setImageDrawable(BaseApplication.resources().getDrawable(R.drawable.main_empty_border));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        // iconMargin is a whole number of dp, used as equal padding on all sides.
        int pd = (int) ScreenUtils2.dipToPx(a.getInteger(R.styleable.Attrs_iconMargin, 0));
        this.setPaddingRelative(pd, pd, pd, pd);
        a.recycle();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The layout's own background is never changed; the colour goes to the circle view, and
        // invalidate asks for a redraw.
        mImageView.setCircleBackgroundColor(color);
        this.invalidate();
    }

}
