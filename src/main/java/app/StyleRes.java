package app;

/**
 * Style ids used by the board popups, aliases of the generated R.
 */
public final class StyleRes {
    public static final int popwindow_anim_style = com.lordanor.wkb.R.style.popwindow_anim_style;
}
