package app.dialog.res;

/**
 * Layout ids used by the word card, aliases of the generated R.
 */
public final class FileNameUtil {
    public static final int view_wordcard_ = com.lordanor.wkb.R.layout.view_wordcard_;
}
