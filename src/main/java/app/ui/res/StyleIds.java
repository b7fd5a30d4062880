package app.ui.res;

/**
 * Style ids used by the audio player, aliases of the generated R.
 */
public final class StyleIds {
    public static final int popwindow_anim_style = com.lordanor.wkb.R.style.popwindow_anim_style;
}
