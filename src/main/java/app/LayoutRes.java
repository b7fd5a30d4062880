package app;

/**
 * Layout ids used by the board views, aliases of the generated R.
 */
public final class LayoutRes {
    public static final int popup_object_editbar = com.lordanor.wkb.R.layout.popup_object_editbar;
    public static final int popup_pointer_editbar = com.lordanor.wkb.R.layout.popup_pointer_editbar;
    public static final int view_base_container = com.lordanor.wkb.R.layout.view_base_container;
    public static final int view_camera = com.lordanor.wkb.R.layout.view_camera;
    public static final int view_colorpicker_ = com.lordanor.wkb.R.layout.view_colorpicker_;
    public static final int view_cursor_ = com.lordanor.wkb.R.layout.view_cursor_;
    public static final int view_minimp3 = com.lordanor.wkb.R.layout.view_minimp3;
    public static final int view_movable_framelayout = com.lordanor.wkb.R.layout.view_movable_framelayout;
    public static final int view_pointer = com.lordanor.wkb.R.layout.view_pointer;
    public static final int view_pointer_ = com.lordanor.wkb.R.layout.view_pointer_;
    public static final int view_tbar_colors_ = com.lordanor.wkb.R.layout.view_tbar_colors_;
    public static final int view_textarea_ = com.lordanor.wkb.R.layout.view_textarea_;
}
