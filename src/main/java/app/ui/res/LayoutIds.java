package app.ui.res;

/**
 * Layout ids used by the audio player, aliases of the generated R.
 */
public final class LayoutIds {
    public static final int item_mp3_list = com.lordanor.wkb.R.layout.item_mp3_list;
    public static final int popup_mp3player_editbar = com.lordanor.wkb.R.layout.popup_mp3player_editbar;
    public static final int view_uimp3player_ = com.lordanor.wkb.R.layout.view_uimp3player_;
}
