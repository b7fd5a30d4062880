package app.dialog;

/**
 * Colour ids used by the dialog buttons, aliases of the generated R.
 */
public final class ColorRes {
    public static final int alert_dialog_green = com.lordanor.wkb.R.color.alert_dialog_green;
    public static final int alert_dialog_grey = com.lordanor.wkb.R.color.alert_dialog_grey;
    public static final int alert_dialog_red = com.lordanor.wkb.R.color.alert_dialog_red;
    public static final int alert_dialog_yellow = com.lordanor.wkb.R.color.alert_dialog_yellow;
}
