/*
 * Declares named int constants and nothing else: there are no methods, no mutable state and no
 * call order to respect. Every value shares the upper 16 bits 0x7f08, and the values strictly
 * increase in declaration order from 0x7f080007 to 0x7f08052b. So no two constants here are equal,
 * and none can equal a MipmapIds value (0x7f0e…) or a ViewIds value (0x7f09…). Each field is a
 * static final int initialized with a literal, so javac copies the value into every class that
 * reads it, and a changed value only reaches callers once they are recompiled.
 */
package app.dialog;

/**
 * The class is final and cannot be subclassed, so fields are read through the class name; for
 * example, DrawableIds.media_play yields 0x7f0802ff. As constant expressions these fields can
 * serve as switch case labels, and because the values strictly increase, no two labels taken from
 * this class can clash as duplicates.
 */
public final class DrawableIds {
  /**
   * The names beginning abc_ form one unbroken run of 84 constants, from 0x7f080007 here to
   * abc_vector_test at 0x7f08005a: 0x5a minus 0x07 is 83, plus one for the first, and each step
   * adds one.
   */
  public static final int abc_ab_share_pack_mtrl_alpha=0x7f080007;

  public static final int abc_action_bar_item_background_material=0x7f080008;

  public static final int abc_btn_borderless_material=0x7f080009;

  public static final int abc_btn_check_material=0x7f08000a;

  public static final int abc_btn_check_to_on_mtrl_000=0x7f08000b;

  public static final int abc_btn_check_to_on_mtrl_015=0x7f08000c;

  public static final int abc_btn_colored_material=0x7f08000d;

  public static final int abc_btn_default_mtrl_shape=0x7f08000e;

  public static final int abc_btn_radio_material=0x7f08000f;

  public static final int abc_btn_radio_to_on_mtrl_000=0x7f080010;

  public static final int abc_btn_radio_to_on_mtrl_015=0x7f080011;

  public static final int abc_btn_switch_to_on_mtrl_00001=0x7f080012;

  public static final int abc_btn_switch_to_on_mtrl_00012=0x7f080013;

  public static final int abc_cab_background_internal_bg=0x7f080014;

  public static final int abc_cab_background_top_material=0x7f080015;

  public static final int abc_cab_background_top_mtrl_alpha=0x7f080016;

  public static final int abc_control_background_material=0x7f080017;

  public static final int abc_dialog_material_background=0x7f080018;

  public static final int abc_edit_text_material=0x7f080019;

  public static final int abc_ic_ab_back_material=0x7f08001a;

  public static final int abc_ic_arrow_drop_right_black_24dp=0x7f08001b;

  public static final int abc_ic_clear_material=0x7f08001c;

  public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f08001d;

  public static final int abc_ic_go_search_api_material=0x7f08001e;

  public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f08001f;

  public static final int abc_ic_menu_cut_mtrl_alpha=0x7f080020;

  public static final int abc_ic_menu_overflow_material=0x7f080021;

  public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f080022;

  public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f080023;

  public static final int abc_ic_menu_share_mtrl_alpha=0x7f080024;

  public static final int abc_ic_search_api_material=0x7f080025;

  public static final int abc_ic_star_black_16dp=0x7f080026;

  public static final int abc_ic_star_black_36dp=0x7f080027;

  public static final int abc_ic_star_black_48dp=0x7f080028;

  public static final int abc_ic_star_half_black_16dp=0x7f080029;

  public static final int abc_ic_star_half_black_36dp=0x7f08002a;

  public static final int abc_ic_star_half_black_48dp=0x7f08002b;

  public static final int abc_ic_voice_search_api_material=0x7f08002c;

  public static final int abc_item_background_holo_dark=0x7f08002d;

  public static final int abc_item_background_holo_light=0x7f08002e;

  public static final int abc_list_divider_material=0x7f08002f;

  public static final int abc_list_divider_mtrl_alpha=0x7f080030;

  public static final int abc_list_focused_holo=0x7f080031;

  public static final int abc_list_longpressed_holo=0x7f080032;

  public static final int abc_list_pressed_holo_dark=0x7f080033;

  public static final int abc_list_pressed_holo_light=0x7f080034;

  public static final int abc_list_selector_background_transition_holo_dark=0x7f080035;

  public static final int abc_list_selector_background_transition_holo_light=0x7f080036;

  public static final int abc_list_selector_disabled_holo_dark=0x7f080037;

  public static final int abc_list_selector_disabled_holo_light=0x7f080038;

  public static final int abc_list_selector_holo_dark=0x7f080039;

  public static final int abc_list_selector_holo_light=0x7f08003a;

  public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f08003b;

  public static final int abc_popup_background_mtrl_mult=0x7f08003c;

  public static final int abc_ratingbar_indicator_material=0x7f08003d;

  public static final int abc_ratingbar_material=0x7f08003e;

  public static final int abc_ratingbar_small_material=0x7f08003f;

  public static final int abc_scrubber_control_off_mtrl_alpha=0x7f080040;

  public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f080041;

  public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f080042;

  public static final int abc_scrubber_primary_mtrl_alpha=0x7f080043;

  public static final int abc_scrubber_track_mtrl_alpha=0x7f080044;

  public static final int abc_seekbar_thumb_material=0x7f080045;

  public static final int abc_seekbar_tick_mark_material=0x7f080046;

  public static final int abc_seekbar_track_material=0x7f080047;

  public static final int abc_spinner_mtrl_am_alpha=0x7f080048;

  public static final int abc_spinner_textfield_background_material=0x7f080049;

  public static final int abc_switch_thumb_material=0x7f08004a;

  public static final int abc_switch_track_mtrl_alpha=0x7f08004b;

  public static final int abc_tab_indicator_material=0x7f08004c;

  public static final int abc_tab_indicator_mtrl_alpha=0x7f08004d;

  public static final int abc_text_cursor_material=0x7f08004e;

  public static final int abc_text_select_handle_left_mtrl_dark=0x7f08004f;

  public static final int abc_text_select_handle_left_mtrl_light=0x7f080050;

  public static final int abc_text_select_handle_middle_mtrl_dark=0x7f080051;

  public static final int abc_text_select_handle_middle_mtrl_light=0x7f080052;

  public static final int abc_text_select_handle_right_mtrl_dark=0x7f080053;

  public static final int abc_text_select_handle_right_mtrl_light=0x7f080054;

  public static final int abc_textfield_activated_mtrl_alpha=0x7f080055;

  public static final int abc_textfield_default_mtrl_alpha=0x7f080056;

  public static final int abc_textfield_search_activated_mtrl_alpha=0x7f080057;

  public static final int abc_textfield_search_default_mtrl_alpha=0x7f080058;

  public static final int abc_textfield_search_material=0x7f080059;

  public static final int abc_vector_test=0x7f08005a;

  /**
   * Values are not dense across name groups: abc_vector_test is 0x7f08005a and audio_anim_1 is
   * 0x7f0800a2, a jump of 0x48 (72). An id therefore cannot be derived from a neighbour by adding
   * an offset; look each one up by name.
   */
  public static final int audio_anim_1=0x7f0800a2;

  public static final int audio_anim_2=0x7f0800a3;

  public static final int audio_anim_3=0x7f0800a4;

  public static final int audio_background_blue=0x7f0800a5;

  public static final int audio_background_red=0x7f0800a6;

  /**
   * No constant here holds 0x7f0800a7, which lies between audio_background_red (0x7f0800a6) and
   * this one (0x7f0800a8). This is another case where consecutive names do not mean consecutive
   * values.
   */
  public static final int avd_hide_password=0x7f0800a8;

  public static final int avd_show_password=0x7f0800a9;

  public static final int background_blue=0x7f0800ad;

  public static final int background_green=0x7f0800ae;

  public static final int background_red=0x7f0800af;

  public static final int bg_alert_dialog=0x7f0800b3;

  /**
   * MipmapIds also declares camera_close, camera_swap, camera_zoom_in and camera_zoom_out, with
   * different values (0x7f0e0000 there against 0x7f080127 here). The qualifying class decides
   * which number a caller gets, and static-importing this name from both classes makes an
   * unqualified use of camera_close a compile error.
   */
  public static final int camera_close=0x7f080127;

  public static final int camera_swap=0x7f08012a;

  public static final int camera_zoom_in=0x7f08012b;

  public static final int camera_zoom_out=0x7f08012c;

  public static final int clockwise=0x7f080153;

  public static final int counterclockwise=0x7f08016a;

  public static final int design_bottom_navigation_item_background=0x7f08018d;

  public static final int design_fab_background=0x7f08018e;

  public static final int design_ic_visibility=0x7f08018f;

  public static final int design_ic_visibility_off=0x7f080190;

  public static final int design_password_eye=0x7f080191;

  public static final int design_snackbar_background=0x7f080192;

  public static final int ic_launcher_background=0x7f0801ff;

  public static final int ic_launcher_foreground=0x7f080200;

  public static final int ic_mtrl_chip_checked_black=0x7f08020b;

  public static final int ic_mtrl_chip_checked_circle=0x7f08020c;

  public static final int ic_mtrl_chip_close_circle=0x7f08020d;

  public static final int list_play=0x7f080296;

  /**
   * The media_ names, through mediaplayer, form a run of 18 constants from 0x7f0802f4 to
   * 0x7f080305: 0x305 minus 0x2f4 is 17, plus one for the first.
   */
  public static final int media_fold=0x7f0802f4;

  public static final int media_list=0x7f0802f5;

  public static final int media_list_fold=0x7f0802f6;

  public static final int media_list_new=0x7f0802f7;

  public static final int media_loop=0x7f0802f8;

  public static final int media_loop_new=0x7f0802f9;

  public static final int media_loop_no=0x7f0802fa;

  public static final int media_mute=0x7f0802fb;

  public static final int media_pause=0x7f0802fc;

  public static final int media_pause_2=0x7f0802fd;

  public static final int media_pause_new=0x7f0802fe;

  /**
   * media_play (0x7f0802ff) and media_play_new (0x7f080300) are distinct ids. The same holds for
   * the other variant pairs, such as media_volume (0x7f080303) and media_volume_new (0x7f080304),
   * so switching a caller from one variant to the other changes the number it passes on.
   */
  public static final int media_play=0x7f0802ff;

  public static final int media_play_new=0x7f080300;

  public static final int media_playing_2=0x7f080301;

  public static final int media_sound=0x7f080302;

  public static final int media_volume=0x7f080303;

  public static final int media_volume_new=0x7f080304;

  public static final int mediaplayer=0x7f080305;

  /**
   * mplayer opens a second run of 11 constants, 0x7f080321 to 0x7f08032b. Despite the similar
   * name, its value differs from mediaplayer just above, 0x7f080305.
   */
  public static final int mplayer=0x7f080321;

  public static final int mplayer_progress=0x7f080322;

  public static final int mplayer_progress_green=0x7f080323;

  public static final int mplayer_progressbar=0x7f080324;

  public static final int mplayer_seekbar_thumb=0x7f080325;

  public static final int mplayer_thumb=0x7f080326;

  public static final int mplayer_volum_thumb=0x7f080327;

  public static final int mplayer_volume_progress=0x7f080328;

  public static final int mplayer_volume_progress_green=0x7f080329;

  public static final int mplayer_volume_progressbar=0x7f08032a;

  public static final int mplayer_volume_thumb=0x7f08032b;

  /**
   * mtrl_snackbar_background (0x7f08032f) sits four above mplayer_volume_thumb (0x7f08032b). The
   * next two values, 0x7f080330 and 0x7f080332, also step unevenly.
   */
  public static final int mtrl_snackbar_background=0x7f08032f;

  public static final int mtrl_tabs_default_indicator=0x7f080330;

  public static final int navigation_empty_icon=0x7f080332;

  /**
   * The notification names, through notify_panel_notification_icon_bg, make a run of 12
   * consecutive constants from 0x7f080336 to 0x7f080341.
   */
  public static final int notification_action_background=0x7f080336;

  public static final int notification_bg=0x7f080337;

  public static final int notification_bg_low=0x7f080338;

  public static final int notification_bg_low_normal=0x7f080339;

  public static final int notification_bg_low_pressed=0x7f08033a;

  public static final int notification_bg_normal=0x7f08033b;

  public static final int notification_bg_normal_pressed=0x7f08033c;

  public static final int notification_icon_background=0x7f08033d;

  public static final int notification_template_icon_bg=0x7f08033e;

  public static final int notification_template_icon_low_bg=0x7f08033f;

  public static final int notification_tile_bg=0x7f080340;

  public static final int notify_panel_notification_icon_bg=0x7f080341;

  public static final int paper=0x7f08035a;

  public static final int popup_border=0x7f080377;

  /**
   * Value order tracks name order rather than topic: shape_line_left_theme2_green takes
   * 0x7f080419, well below the theme2_ run that starts at 0x7f0804ce.
   */
  public static final int shape_line_left_theme2_green=0x7f080419;

  /**
   * The eight theme2_button_ constants and theme2_dialog form a run of nine values, 0x7f0804ce to
   * 0x7f0804d6. The plain and _empty variants of each colour sit on adjacent ids.
   */
  public static final int theme2_button_green=0x7f0804ce;

  public static final int theme2_button_green_empty=0x7f0804cf;

  public static final int theme2_button_grey=0x7f0804d0;

  public static final int theme2_button_grey_empty=0x7f0804d1;

  public static final int theme2_button_red=0x7f0804d2;

  public static final int theme2_button_red_empty=0x7f0804d3;

  public static final int theme2_button_yellow=0x7f0804d4;

  public static final int theme2_button_yellow_empty=0x7f0804d5;

  public static final int theme2_dialog=0x7f0804d6;

  public static final int tooltip_frame_dark=0x7f0804eb;

  public static final int tooltip_frame_light=0x7f0804ec;

  public static final int view_close=0x7f080514;

  /**
   * The vv_ names form the last run: six consecutive values from 0x7f080526 to 0x7f08052b.
   */
  public static final int vv_audio=0x7f080526;

  public static final int vv_background=0x7f080527;

  public static final int vv_close=0x7f080528;

  public static final int vv_right=0x7f080529;

  public static final int vv_video=0x7f08052a;

  /**
   * vv_wrong holds the largest value in the class, so every DrawableIds value lies between
   * 0x7f080007 and 0x7f08052b inclusive.
   */
  public static final int vv_wrong=0x7f08052b;
}
