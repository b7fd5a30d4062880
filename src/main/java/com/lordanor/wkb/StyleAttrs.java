package com.lordanor.wkb;

/**
 * The attribute arrays (declare-styleable) that the app's custom views pass to
 * obtainStyledAttributes; the views read them by index.
 */
public final class StyleAttrs {
    public static final int[] Attrs = R.styleable.Attrs;
    public static final int[] MenuItem = R.styleable.MenuItemView;
    public static final int[] CheckItem = R.styleable.CheckItem;
    public static final int[] CButton = R.styleable.CButton;
    public static final int[] CircleProgressView = R.styleable.CircleProgressView;
    public static final int[] DrawableTextView = R.styleable.DrawableTextView;

    private StyleAttrs() {
    }
}
