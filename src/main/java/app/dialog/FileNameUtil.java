package app.dialog;

/**
 * Layout ids used by the dialogs and players, aliases of the generated R.
 */
public final class FileNameUtil {
    public static final int theme2_alert_dialog = com.lordanor.wkb.R.layout.theme2_alert_dialog;
    public static final int view_camera_ = com.lordanor.wkb.R.layout.view_camera_;
    public static final int view_mp4player_ = com.lordanor.wkb.R.layout.view_mp4player_;
}
