package app.dialog;

/**
 * Style ids used by the dialogs, aliases of the generated R.
 */
public final class StyleRes {
    public static final int alert_dialog = com.lordanor.wkb.R.style.alert_dialog;
}
