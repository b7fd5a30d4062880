/*
 * Menu entry with an icon, a title and a red dot, built from view_menu_item_ and the MenuItemView
 * attributes. The constructor sets the orientation from menuHorizontal and fills in the title, its
 * color and the icon. It then picks one of three size sets for icon, title and dot. Horizontal is
 * checked first; otherwise AppContext.getScreenSize() above 6 selects the largest set and any
 * other value the middle one. Later setters change only the icon image, title text, title color
 * and the dot's visibility.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Menu entry. menuHorizontal picks the horizontal layout, menuIcon the icon, menuTitle the title,
 * and menuTitleColor the title color.
 */
public class MenuItemView extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mRedPoint;
    private boolean horizontal;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_menu_item_, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
        LinearLayout menuItem = (LinearLayout) findViewById(R.id.menu_item);
        horizontal = typedArray.getBoolean(R.styleable.MenuItemView_menuHorizontal, false);
        if (horizontal)
            menuItem.setOrientation(LinearLayout.HORIZONTAL);
        else
            menuItem.setOrientation(LinearLayout.VERTICAL);
        mIcon = (ImageView) findViewById(R.id.menu_icon);
        mTitle = (TextView) findViewById(R.id.menu_title);
        // Each branch below sets the size again: 16sp horizontal, 14sp on screens above 6, 12sp
        // otherwise.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mRedPoint = (ImageView) findViewById(R.id.menu_redpoint);
        String title = typedArray.getString(R.styleable.MenuItemView_menuTitle);
        // With menuTitleColor absent the title keeps the color it has from the layout.
        int color = typedArray.getColor(R.styleable.MenuItemView_menuTitleColor, mTitle.getCurrentTextColor());
        mTitle.setText(title);
        mTitle.setTextColor(color);
        Drawable icon = typedArray.getDrawable(R.styleable.MenuItemView_menuIcon);
        // GONE removes the icon from layout, leaving only the title.
        if (null == icon) {
            mIcon.setVisibility(View.GONE);
        } else {
            // Tints the icon green; the filter is set only when an icon attribute is present.
            mIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme2_green));
            mIcon.setImageDrawable(icon);
        }
        FrameLayout.LayoutParams rpParams;
        // Horizontal is tested before screen size, so a horizontal item on a screen above 6 still
        // gets the smallest set: a 26dp icon and a 6dp dot.
        if (horizontal) {
            mIcon.setLayoutParams(new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(26), (int) ScreenUtils2.dipToPx(26)));
            LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mTitle.setLayoutParams(llParams);
            rpParams = new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(6), (int) ScreenUtils2.dipToPx(6));
        } else if (AppContext.getScreenSize() > 6) {
            mIcon.setLayoutParams(new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(40), (int) ScreenUtils2.dipToPx(40)));
            LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTitle.setLayoutParams(llParams);
            rpParams = new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(10), (int) ScreenUtils2.dipToPx(10));
        } else {
            mIcon.setLayoutParams(new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(32), (int) ScreenUtils2.dipToPx(32)));
            LayoutParams llParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTitle.setLayoutParams(llParams);
            rpParams = new FrameLayout.LayoutParams((int) ScreenUtils2.dipToPx(8), (int) ScreenUtils2.dipToPx(8));
        }
        // Pins the dot to the right edge of its frame in all three cases.
        rpParams.gravity = Gravity.RIGHT;
        mRedPoint.setLayoutParams(rpParams);
        // Recycled only after every attribute, including the title color with its fallback, has
        // been read.
        typedArray.recycle();
    }

    public void setMicon(@DrawableRes int res) {
        // If the constructor applied the green filter, it stays on the image view and tints this
        // resource too.
        mIcon.setImageResource(res);
    }

    public void setTextColor(int res) {
        // Takes a color value, not a resource id, because it goes straight to
        // TextView.setTextColor.
        mTitle.setTextColor(res);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showRedPoint(boolean show) {
        // INVISIBLE keeps the dot's space, so toggling it does not shift neighbouring views.
        mRedPoint.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
