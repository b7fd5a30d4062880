package app;

/**
 * Dimension ids used by the board, aliases of the generated R.
 */
public final class DimenIds {
    public static final int textarea_default_height = com.lordanor.wkb.R.dimen.textarea_default_height;
    public static final int textarea_default_width = com.lordanor.wkb.R.dimen.textarea_default_width;
}
