package app.dialog;

/**
 * String ids used by the dialogs, aliases of the generated R.
 */
public final class ProjectManager {
    public static final int cancel = com.lordanor.wkb.R.string.cancel;
}
