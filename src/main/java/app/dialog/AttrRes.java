package app.dialog;

/**
 * Styleable ids used by the dialog buttons, aliases of the generated R.
 */
public final class AttrRes {
    public static final int[] CustomButton = com.lordanor.wkb.R.styleable.CustomButton;
    public static final int CustomButton_bgResId = com.lordanor.wkb.R.styleable.CustomButton_bgResId;
    public static final int CustomButton_radius = com.lordanor.wkb.R.styleable.CustomButton_radius;
    public static final int CustomButton_txtSize = com.lordanor.wkb.R.styleable.CustomButton_txtSize;
}
