/*
 * Holds integer ids for drawable images and shapes as named public static final fields, so other
 * code can pass a name like DrawableIds.jerry instead of a raw number. Most fields are initialized
 * inline with int literals, which makes them compile-time constants. The rest are declared blank
 * and assigned once in the static initializer at the bottom, so they are read at run time. The
 * class has no state beyond these values and cannot be instantiated or subclassed.
 */
package app;

/**
 * Declared final with a private constructor, so it acts purely as a namespace for the ids and
 * nothing can extend it or create an instance.
 */
public final class DrawableIds {
	
    /**
     * A literal initializer makes this a constant expression, so javac copies 2131230727 straight
     * into every class that reads abc_ab_share_pack_mtrl_alpha. If this number changes, every
     * caller must be recompiled, or it will keep the old value. Reading the field also does not
     * trigger initialization of DrawableIds.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

    public static final int abc_action_bar_item_background_material = 2131230728;

    public static final int abc_btn_borderless_material = 2131230729;

    public static final int abc_btn_check_material = 2131230730;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;

    public static final int abc_btn_colored_material = 2131230733;

    public static final int abc_btn_default_mtrl_shape = 2131230734;

    public static final int abc_btn_radio_material = 2131230735;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;

    public static final int abc_cab_background_internal_bg = 2131230740;

    public static final int abc_cab_background_top_material = 2131230741;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230742;

    public static final int abc_control_background_material = 2131230743;

    public static final int abc_dialog_material_background = 2131230744;

    public static final int abc_edit_text_material = 2131230745;

    public static final int abc_ic_ab_back_material = 2131230746;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;

    public static final int abc_ic_clear_material = 2131230748;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;

    public static final int abc_ic_go_search_api_material = 2131230750;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;

    public static final int abc_ic_menu_overflow_material = 2131230753;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;

    public static final int abc_ic_search_api_material = 2131230757;

    public static final int abc_ic_star_black_16dp = 2131230758;

    public static final int abc_ic_star_black_36dp = 2131230759;

    public static final int abc_ic_star_black_48dp = 2131230760;

    public static final int abc_ic_star_half_black_16dp = 2131230761;

    public static final int abc_ic_star_half_black_36dp = 2131230762;

    public static final int abc_ic_star_half_black_48dp = 2131230763;

    public static final int abc_ic_voice_search_api_material = 2131230764;

    public static final int abc_item_background_holo_dark = 2131230765;

    public static final int abc_item_background_holo_light = 2131230766;

    public static final int abc_list_divider_material = 2131230767;

    public static final int abc_list_divider_mtrl_alpha = 2131230768;

    public static final int abc_list_focused_holo = 2131230769;

    public static final int abc_list_longpressed_holo = 2131230770;

    public static final int abc_list_pressed_holo_dark = 2131230771;

    public static final int abc_list_pressed_holo_light = 2131230772;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230773;

    public static final int abc_list_selector_background_transition_holo_light = 2131230774;

    public static final int abc_list_selector_disabled_holo_dark = 2131230775;

    public static final int abc_list_selector_disabled_holo_light = 2131230776;

    public static final int abc_list_selector_holo_dark = 2131230777;

    public static final int abc_list_selector_holo_light = 2131230778;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;

    public static final int abc_popup_background_mtrl_mult = 2131230780;

    public static final int abc_ratingbar_indicator_material = 2131230781;

    public static final int abc_ratingbar_material = 2131230782;

    public static final int abc_ratingbar_small_material = 2131230783;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230788;

    public static final int abc_seekbar_thumb_material = 2131230789;

    public static final int abc_seekbar_tick_mark_material = 2131230790;

    public static final int abc_seekbar_track_material = 2131230791;

    public static final int abc_spinner_mtrl_am_alpha = 2131230792;

    public static final int abc_spinner_textfield_background_material = 2131230793;

    public static final int abc_switch_thumb_material = 2131230794;

    public static final int abc_switch_track_mtrl_alpha = 2131230795;

    public static final int abc_tab_indicator_material = 2131230796;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;

    public static final int abc_text_cursor_material = 2131230798;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230800;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230804;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230805;

    public static final int abc_textfield_default_mtrl_alpha = 2131230806;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;

    public static final int abc_textfield_search_material = 2131230809;

    public static final int abc_vector_test = 2131230810;

    /**
     * Values follow the string order of the names rather than numeric order. For example,
     * acttheme10 sorts between acttheme1 and acttheme2, so it gets 2131230829, between 2131230828
     * and 2131230830. Do not assume acttheme1 through acttheme10 form a run that can be indexed by
     * adding the number.
     */
    public static final int acttheme1 = 2131230828;

    public static final int acttheme10 = 2131230829;

    public static final int acttheme2 = 2131230830;

    public static final int acttheme3 = 2131230831;

    public static final int acttheme4 = 2131230832;

    public static final int acttheme5 = 2131230833;

    public static final int acttheme6 = 2131230834;

    public static final int acttheme7 = 2131230835;

    public static final int acttheme8 = 2131230836;

    public static final int acttheme9 = 2131230837;

    /**
     * The same string ordering puts atctheme10_3 (2131230861) ahead of atctheme1_1 (2131230862),
     * because the character '0' sorts before '_'. The suffix numbers have gaps too, with no
     * atctheme3_1 or atctheme10_1, so callers must pick each id by name.
     */
    public static final int atctheme10_3 = 2131230861;

    public static final int atctheme1_1 = 2131230862;

    public static final int atctheme1_2 = 2131230863;

    public static final int atctheme1_3 = 2131230864;

    public static final int atctheme1_4 = 2131230865;

    public static final int atctheme2_1 = 2131230866;

    public static final int atctheme2_2 = 2131230867;

    public static final int atctheme2_3 = 2131230868;

    public static final int atctheme2_4 = 2131230869;

    public static final int atctheme3_2 = 2131230870;

    public static final int atctheme4_3 = 2131230871;

    public static final int atctheme5_4 = 2131230872;

    public static final int atctheme6_4 = 2131230873;

    public static final int atctheme7_4 = 2131230874;

    public static final int atctheme8_1 = 2131230875;

    public static final int atctheme8_4 = 2131230876;

    public static final int atctheme9_1 = 2131230877;

    public static final int atctheme9_2 = 2131230878;

    public static final int atctheme9_3 = 2131230879;

    public static final int atctheme9_4 = 2131230880;

    /**
     * The three animation frame ids happen to be consecutive, 2131230882 to 2131230884. Nothing in
     * this class enforces that, so refer to each frame by name rather than adding an offset to
     * audio_anim_1.
     */
    public static final int audio_anim_1 = 2131230882;

    public static final int audio_anim_2 = 2131230883;

    public static final int audio_anim_3 = 2131230884;

    public static final int audio_background_blue = 2131230885;

    public static final int audio_background_red = 2131230886;

    public static final int avd_hide_password = 2131230888;

    public static final int avd_show_password = 2131230889;

    public static final int background_blue = 2131230893;

    public static final int background_green = 2131230894;

    public static final int background_red = 2131230895;

    public static final int bg_alert_dialog = 2131230899;

    /**
     * A blank final that gets its value, 2131230955, in the static initializer. It is therefore
     * not a constant expression. Writing case DrawableIds.biarrow: in a switch will not compile,
     * whereas case DrawableIds.jerry: will. Comparing with == works the same for either kind.
     */
    public static final int biarrow;

    public static final int camera_close = 2131231015;

    public static final int camera_swap = 2131231018;

    public static final int camera_zoom_in = 2131231019;

    public static final int camera_zoom_out = 2131231020;

    public static final int clockwise = 2131231059;

    /**
     * Both border ids are blank finals assigned in the static block, as 2131231069 and 2131231070.
     * Callers read them from this class at run time, so changing those values takes effect without
     * recompiling the callers.
     */
    public static final int colors_border;

    public static final int colors_border_none;

    public static final int counterclockwise = 2131231082;

    public static final int cursor = 2131231093;

    public static final int cursor_2 = 2131231094;

    public static final int cursor_3 = 2131231095;

    /**
     * Unlike cursor, cursor_2 and cursor_3 above, the six cursor_*_2 ids from here down are blank
     * finals. Code that switches over cursor ids can use only the first three as case labels. The
     * rest need if/else comparisons.
     */
    public static final int cursor_black_2;

    public static final int cursor_hand_2;

    public static final int cursor_red_2;

    public static final int cursor_redpoint_2;

    public static final int cursor_redpoint_large_2;

    public static final int cursor_white_2;

    public static final int design_bottom_navigation_item_background = 2131231117;

    public static final int design_fab_background = 2131231118;

    public static final int design_ic_visibility = 2131231119;

    public static final int design_ic_visibility_off = 2131231120;

    public static final int design_password_eye = 2131231121;

    public static final int design_snackbar_background = 2131231122;

    public static final int edittext_border = 2131231145;

    public static final int empty = 2131231151;

    public static final int ic_launcher_background = 2131231231;

    public static final int ic_launcher_foreground = 2131231232;

    public static final int ic_mtrl_chip_checked_black = 2131231243;

    public static final int ic_mtrl_chip_checked_circle = 2131231244;

    public static final int ic_mtrl_chip_close_circle = 2131231245;

    public static final int jerry = 2131231308;

    public static final int list_play = 2131231382;

    public static final int media_fold = 2131231476;

    public static final int media_list = 2131231477;

    public static final int media_list_fold = 2131231478;

    public static final int media_list_new = 2131231479;

    public static final int media_loop = 2131231480;

    public static final int media_loop_new = 2131231481;

    public static final int media_loop_no = 2131231482;

    public static final int media_mute = 2131231483;

    public static final int media_pause = 2131231484;

    /**
     * media_pause_2 is assigned 2131231485 in the static block. That value falls between
     * media_pause (2131231484) and media_pause_new (2131231486), so the name ordering holds even
     * though the value is not written here.
     */
    public static final int media_pause_2;

    public static final int media_pause_new = 2131231486;

    public static final int media_play = 2131231487;

    public static final int media_play_new = 2131231488;

    /**
     * Assigned 2131231489 in the static block, which places it between media_play_new and
     * media_sound. As with the other blank finals, its first read runs the static initializer.
     */
    public static final int media_playing_2;

    public static final int media_sound = 2131231490;

    public static final int media_volume = 2131231491;

    public static final int media_volume_new = 2131231492;

    public static final int mediaplayer = 2131231493;

    public static final int mplayer = 2131231521;

    public static final int mplayer_progress = 2131231522;

    public static final int mplayer_progress_green = 2131231523;

    public static final int mplayer_progressbar = 2131231524;

    public static final int mplayer_seekbar_thumb = 2131231525;

    public static final int mplayer_thumb = 2131231526;

    public static final int mplayer_volum_thumb = 2131231527;

    public static final int mplayer_volume_progress = 2131231528;

    public static final int mplayer_volume_progress_green = 2131231529;

    public static final int mplayer_volume_progressbar = 2131231530;

    public static final int mplayer_volume_thumb = 2131231531;

    public static final int mtrl_snackbar_background = 2131231535;

    public static final int mtrl_tabs_default_indicator = 2131231536;

    public static final int navigation_empty_icon = 2131231538;

    public static final int notification_action_background = 2131231542;

    public static final int notification_bg = 2131231543;

    public static final int notification_bg_low = 2131231544;

    public static final int notification_bg_low_normal = 2131231545;

    public static final int notification_bg_low_pressed = 2131231546;

    public static final int notification_bg_normal = 2131231547;

    public static final int notification_bg_normal_pressed = 2131231548;

    public static final int notification_icon_background = 2131231549;

    public static final int notification_template_icon_bg = 2131231550;

    public static final int notification_template_icon_low_bg = 2131231551;

    public static final int notification_tile_bg = 2131231552;

    public static final int notify_panel_notification_icon_bg = 2131231553;

    public static final int paper = 2131231578;

    public static final int popup_border = 2131231607;

    public static final int rotating = 2131231674;

    public static final int scissor_16 = 2131231702;

    public static final int seekbar_background = 2131231711;

    public static final int seekbar_progress = 2131231713;

    public static final int seekbar_progressbar = 2131231715;

    public static final int seekbar_thumb = 2131231717;

    public static final int shape_line_left_theme2_green = 2131231769;

    public static final int theme2_button_green = 2131231950;

    public static final int theme2_button_green_empty = 2131231951;

    public static final int theme2_button_grey = 2131231952;

    public static final int theme2_button_grey_empty = 2131231953;

    public static final int theme2_button_red = 2131231954;

    public static final int theme2_button_red_empty = 2131231955;

    public static final int theme2_button_yellow = 2131231956;

    public static final int theme2_button_yellow_empty = 2131231957;

    public static final int theme2_dialog = 2131231958;

    public static final int tooltip_frame_dark = 2131231979;

    public static final int tooltip_frame_light = 2131231980;

    /**
     * Blank final set to 2131232018 in the static block. It sits just below view_close at
     * 2131232020, but only view_close is usable where a compile-time constant is required.
     */
    public static final int view_border_none;

    public static final int view_close = 2131232020;

    public static final int vv_audio = 2131232038;

    public static final int vv_background = 2131232039;

    public static final int vv_close = 2131232040;

    public static final int vv_right = 2131232041;

    public static final int vv_video = 2131232042;

    public static final int vv_wrong = 2131232043;

    public static final int widget201 = 2131232090;

    /**
     * The wkb_ tool ids mix both kinds of field. wkb_dash_pen and wkb_pen are literal constants.
     * wkb_cursor, wkb_eraser, wkb_mark_pen, wkb_scroll and wkb_solid_pen are assigned in the
     * static block. A switch over the tools can therefore name only the two pen constants as case
     * labels.
     */
    public static final int wkb_cursor;

    public static final int wkb_dash_pen = 2131232094;

    public static final int wkb_eraser;

    public static final int wkb_mark_pen;

    public static final int wkb_pen = 2131232097;

    public static final int wkb_scroll;

    public static final int wkb_solid_pen;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Java requires each blank final declared above to be assigned exactly once here. Omitting
        // one or assigning it twice is a compile error, and the 17 assignments match the 17 blank
        // fields. This block runs once, on the first active use of the class, such as reading
        // biarrow. Reading a literal constant such as jerry does not trigger it, because that
        // value is already copied into the caller.
        biarrow = 2131230955;
        colors_border = 2131231069;
        colors_border_none = 2131231070;
        cursor_black_2 = 2131231096;
        cursor_hand_2 = 2131231097;
        cursor_red_2 = 2131231098;
        cursor_redpoint_2 = 2131231099;
        cursor_redpoint_large_2 = 2131231100;
        cursor_white_2 = 2131231101;
        // media_pause_2 and media_playing_2 are the only media ids set here. Each of the other
        // media_ ids is a literal constant in its declaration.
        media_pause_2 = 2131231485;
        media_playing_2 = 2131231489;
        view_border_none = 2131232018;
        // The order of these assignments has no effect, since nothing in the class reads the
        // fields while the block runs. Each line only stores a literal, so the block cannot fail
        // at run time.
        wkb_cursor = 2131232093;
        wkb_eraser = 2131232095;
        wkb_mark_pen = 2131232096;
        wkb_scroll = 2131232098;
        wkb_solid_pen = 2131232099;
    }

    /**
     * Private and empty, so no code outside this class can create a DrawableIds. All access goes
     * through the static fields.
     */
    private DrawableIds(){}

}
