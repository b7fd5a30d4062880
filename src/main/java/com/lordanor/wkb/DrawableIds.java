/*
 * Holds a fixed table of named int constants and nothing more: no methods, no instance fields and
 * no code that runs when the class loads. Each constant is static, final and set from a literal,
 * so the Java compiler treats it as a compile-time constant and copies its value into every class
 * that reads it; a changed value reaches those classes only when they are recompiled too. The
 * names run in character-code order and the values rise by exactly one per line, from 2131230727
 * on the first constant to 2131232106 on the last. That gives 1380 values for 1380 constants, so
 * no two constants share a value.
 */
package com.lordanor.wkb;

/**
 * Being final, the class cannot be extended, and because every member is static a caller reads a
 * value through the class name, as in DrawableIds.bg_small_1, without making an instance. The
 * class declares no constructor, so Java supplies its default one, but an instance would hold no
 * state of its own.
 */
public final class DrawableIds {

  /**
   * First and lowest value. Every later constant equals 2131230727 plus its zero-based position in
   * this list, so subtracting this number from any value gives how many constants come before it.
   * For example, bg_big_1 holds 2131230900, and 2131230900 minus 2131230727 gives 173, so 173
   * constants sit above it.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

  /**
   * abc_ab_share_pack_mtrl_alpha sorts ahead of this name because the two names first differ at
   * the sixth character, and 'b' comes before 'c'. The values follow the same order, so this entry
   * gets 2131230728, one above the first.
   */
  public static final int abc_action_bar_item_background_material = 2131230728;

  public static final int abc_btn_borderless_material = 2131230729;

  public static final int abc_btn_check_material = 2131230730;

  /**
   * The "to_on_mtrl_000" name follows "check_material" because 't' sorts after 'm'. Its "000" and
   * the "015" on the next line are plain text, so they are ordered character by character rather
   * than as numbers. The two are adjacent, at 2131230731 and 2131230732.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;

  public static final int abc_btn_colored_material = 2131230733;

  public static final int abc_btn_default_mtrl_shape = 2131230734;

  public static final int abc_btn_radio_material = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;

  /**
   * Both suffixes, 00001 and 00012, are five digits long with leading zeros. That is why text
   * order and numeric order agree here: the names first differ at the fourth digit, where '0'
   * sorts before '1'. The pair holds 2131230738 and 2131230739.
   */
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

  /**
   * The star entries sort by text, so the three plain sizes, 16dp, 36dp and 48dp, come before the
   * three "half" sizes. The names split at "star_b" versus "star_h", and 'b' sorts first. The six
   * values run without a gap from 2131230758 to 2131230763.
   */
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

  /**
   * The dark variant precedes the light one in each of these selector pairs because "d" sorts
   * before "l". Each light value is therefore exactly one more than its dark partner: 2131230773
   * and 2131230774 here, then 2131230775 and 2131230776, then 2131230777 and 2131230778.
   */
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

  /**
   * The text-select-handle entries come in three dark/light pairs, ordered left, middle, right by
   * letter. Left dark is 2131230799 and right light is 2131230804, so the six handles fill one
   * unbroken run of values.
   */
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

  /**
   * Last entry carrying the abc_ prefix. Its value, 2131230810, is 83 above the first constant, so
   * the abc_ entries fill positions 0 through 83, which is 84 constants in one block.
   */
  public static final int abc_vector_test = 2131230810;

  /**
   * "about_" follows "abc_" because the names split at their third character, and 'o' sorts after
   * 'c'. The about_ entries continue the count straight on from 2131230811, with no gap left after
   * the abc_ block.
   */
  public static final int about_download = 2131230811;

  public static final int about_logo = 2131230812;

  public static final int about_qq = 2131230813;

  public static final int about_qq1 = 2131230814;

  public static final int about_share = 2131230815;

  public static final int account_remaining_sum = 2131230816;

  public static final int action_add_cover = 2131230817;

  public static final int action_add_image = 2131230818;

  public static final int action_add_text = 2131230819;

  public static final int action_audio_selector = 2131230820;

  public static final int action_face_selector = 2131230821;

  public static final int action_more_selector = 2131230822;

  public static final int action_rename = 2131230823;

  public static final int action_replace_audio = 2131230824;

  public static final int action_split = 2131230825;

  public static final int action_textinput_selector = 2131230826;

  public static final int action_trim = 2131230827;

  /**
   * Text order puts acttheme10 between acttheme1 and acttheme2. The shorter name "acttheme1" sorts
   * first, and then '1' precedes '2'. So acttheme10 holds 2131230829, only one above acttheme1's
   * 2131230828, and the number inside a name cannot be turned into its value by arithmetic.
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

  public static final int ad_arrow_right = 2131230838;

  public static final int ad_message_desc = 2131230839;

  /**
   * "add" comes after "ad_message_desc" because the underscore, code 95, sorts before the letter
   * 'd', code 100. The same rule explains every later place where a name with an underscore sits
   * ahead of a longer name made of letters.
   */
  public static final int add = 2131230840;

  public static final int add_group_member = 2131230841;

  public static final int add_image = 2131230842;

  public static final int add_photo = 2131230843;

  public static final int alert_bg = 2131230844;

  public static final int alipay = 2131230845;

  public static final int alipay_button_background = 2131230846;

  public static final int answer_right = 2131230847;

  public static final int answer_wrong = 2131230848;

  public static final int arrow_down = 2131230849;

  public static final int arrow_green_down_small = 2131230850;

  public static final int arrow_green_down_small2 = 2131230851;

  public static final int arrow_green_up = 2131230852;

  public static final int arrow_left = 2131230853;

  public static final int arrow_left_circle = 2131230854;

  public static final int arrow_right = 2131230855;

  public static final int arrow_right_circle = 2131230856;

  public static final int arrow_up = 2131230857;

  /**
   * aspect_16_9 sorts before aspect_4_3 because the first differing characters are '1' and '4'.
   * aspect_full comes last because digits sort before letters. The three values run from
   * 2131230858 to 2131230860.
   */
  public static final int aspect_16_9 = 2131230858;

  public static final int aspect_4_3 = 2131230859;

  public static final int aspect_full = 2131230860;

  /**
   * atctheme10_3 precedes atctheme1_1. After the shared "atctheme1", the next characters are '0',
   * code 48, and '_', code 95, and the digit sorts first. The atctheme entries run from 2131230861
   * to 2131230880, which is twenty constants in one unbroken block.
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

  public static final int audio = 2131230881;

  /**
   * The three audio_anim frames hold adjacent values, so audio_anim_1 plus 2 equals audio_anim_3,
   * 2131230884. That equality lasts only while no other constant is numbered between them, so any
   * arithmetic that steps through frames depends on this block staying contiguous.
   */
  public static final int audio_anim_1 = 2131230882;

  public static final int audio_anim_2 = 2131230883;

  public static final int audio_anim_3 = 2131230884;

  public static final int audio_background_blue = 2131230885;

  public static final int audio_background_red = 2131230886;

  public static final int audio_placeholder = 2131230887;

  public static final int avd_hide_password = 2131230888;

  public static final int avd_show_password = 2131230889;

  /**
   * Here back, back2 and background follow one another because '2' sorts before 'g'. These names
   * share a prefix, but that has no bearing on their values beyond the one-step order.
   */
  public static final int back = 2131230890;

  public static final int back2 = 2131230891;

  public static final int background = 2131230892;

  public static final int background_blue = 2131230893;

  public static final int background_green = 2131230894;

  public static final int background_red = 2131230895;

  public static final int base = 2131230896;

  public static final int base_bg = 2131230897;

  public static final int bg = 2131230898;

  public static final int bg_alert_dialog = 2131230899;

  /**
   * The bg_big_ entries number 1 to 24, but they sort as text: 1, 10 to 19, 2, 20 to 24, then 3 to
   * 9. So bg_big_2 holds 2131230911, eleven above bg_big_1's 2131230900. The block spans
   * 2131230900 to 2131230923, which is 24 constants.
   */
  public static final int bg_big_1 = 2131230900;

  public static final int bg_big_10 = 2131230901;

  public static final int bg_big_11 = 2131230902;

  public static final int bg_big_12 = 2131230903;

  public static final int bg_big_13 = 2131230904;

  public static final int bg_big_14 = 2131230905;

  public static final int bg_big_15 = 2131230906;

  public static final int bg_big_16 = 2131230907;

  public static final int bg_big_17 = 2131230908;

  public static final int bg_big_18 = 2131230909;

  public static final int bg_big_19 = 2131230910;

  public static final int bg_big_2 = 2131230911;

  public static final int bg_big_20 = 2131230912;

  public static final int bg_big_21 = 2131230913;

  public static final int bg_big_22 = 2131230914;

  public static final int bg_big_23 = 2131230915;

  public static final int bg_big_24 = 2131230916;

  public static final int bg_big_3 = 2131230917;

  public static final int bg_big_4 = 2131230918;

  public static final int bg_big_5 = 2131230919;

  public static final int bg_big_6 = 2131230920;

  public static final int bg_big_7 = 2131230921;

  public static final int bg_big_8 = 2131230922;

  public static final int bg_big_9 = 2131230923;

  /**
   * Four bg_numberselector_ entries sort as the bare name, then "_btn", then "_btn_dark", then
   * "_dark". A shorter prefix sorts first, and "b" precedes "d". Their values run 2131230924 to
   * 2131230927.
   */
  public static final int bg_numberselector = 2131230924;

  public static final int bg_numberselector_btn = 2131230925;

  public static final int bg_numberselector_btn_dark = 2131230926;

  public static final int bg_numberselector_dark = 2131230927;

  public static final int bg_radio = 2131230928;

  public static final int bg_radio_off = 2131230929;

  public static final int bg_radio_on = 2131230930;

  public static final int bg_shape_dr = 2131230931;

  /**
   * The bg_small_ entries use the same text ordering as bg_big_, with names numbered 1 to 23
   * filling 2131230932 to 2131230954. bg_small_10 sits at 2131230933, one above bg_small_1, and
   * bg_small_2 is at 2131230943.
   */
  public static final int bg_small_1 = 2131230932;

  public static final int bg_small_10 = 2131230933;

  public static final int bg_small_11 = 2131230934;

  public static final int bg_small_12 = 2131230935;

  public static final int bg_small_13 = 2131230936;

  public static final int bg_small_14 = 2131230937;

  public static final int bg_small_15 = 2131230938;

  public static final int bg_small_16 = 2131230939;

  public static final int bg_small_17 = 2131230940;

  public static final int bg_small_18 = 2131230941;

  public static final int bg_small_19 = 2131230942;

  public static final int bg_small_2 = 2131230943;

  public static final int bg_small_20 = 2131230944;

  public static final int bg_small_21 = 2131230945;

  public static final int bg_small_22 = 2131230946;

  public static final int bg_small_23 = 2131230947;

  public static final int bg_small_3 = 2131230948;

  public static final int bg_small_4 = 2131230949;

  public static final int bg_small_5 = 2131230950;

  public static final int bg_small_6 = 2131230951;

  public static final int bg_small_7 = 2131230952;

  public static final int bg_small_8 = 2131230953;

  public static final int bg_small_9 = 2131230954;

  public static final int biarrow = 2131230955;

  /**
   * blue_btn_bg sorts before blue_button_background because the names first differ after
   * "blue_bt", where 'n' precedes 'u'. The two hold 2131230956 and 2131230957.
   */
  public static final int blue_btn_bg = 2131230956;

  public static final int blue_button_background = 2131230957;

  public static final int border_6dp_lightgrey = 2131230958;

  public static final int border_square = 2131230959;

  public static final int border_square_grey = 2131230960;

  public static final int bottom = 2131230961;

  public static final int bottom_action_border = 2131230962;

  /**
   * First of the brush_ entries. They run from 2131230963 to 2131230999, which is 37 consecutive
   * constants, each ordered by the text after "brush_".
   */
  public static final int brush_angle = 2131230963;

  public static final int brush_arrow = 2131230964;

  public static final int brush_arrow_left = 2131230965;

  public static final int brush_axis = 2131230966;

  public static final int brush_bubble = 2131230967;

  public static final int brush_caliper = 2131230968;

  public static final int brush_circle = 2131230969;

  public static final int brush_compass = 2131230970;

  public static final int brush_cone = 2131230971;

  public static final int brush_cube = 2131230972;

  public static final int brush_curve = 2131230973;

  public static final int brush_cylinder = 2131230974;

  public static final int brush_dash_line = 2131230975;

  public static final int brush_dash_pen = 2131230976;

  public static final int brush_ellipse = 2131230977;

  public static final int brush_grid = 2131230978;

  /**
   * brush_isoceles_triangle and brush_isosceles_right_triangle are spelled differently. At their
   * fifth character after "brush_" the first has 'c' and the second 's', and that difference alone
   * sets their order. A name-based lookup must use each spelling exactly as it stands.
   */
  public static final int brush_isoceles_triangle = 2131230979;

  public static final int brush_isosceles_right_triangle = 2131230980;

  public static final int brush_mark_pen = 2131230981;

  /**
   * brush_parabola, brush_parabola2 and brush_parallelogram sort in that order. The bare name is a
   * prefix of the next one, and after "parab" versus "paral", 'b' precedes 'l'. Their values are
   * 2131230982 to 2131230984.
   */
  public static final int brush_parabola = 2131230982;

  public static final int brush_parabola2 = 2131230983;

  public static final int brush_parallelogram = 2131230984;

  public static final int brush_pen = 2131230985;

  public static final int brush_periodic = 2131230986;

  public static final int brush_polygon = 2131230987;

  public static final int brush_protractor = 2131230988;

  public static final int brush_pure_axis = 2131230989;

  public static final int brush_rectangle = 2131230990;

  public static final int brush_regular_triangle = 2131230991;

  public static final int brush_rhombus = 2131230992;

  public static final int brush_right_triangle = 2131230993;

  public static final int brush_ruler = 2131230994;

  public static final int brush_smartpen = 2131230995;

  public static final int brush_solid_line = 2131230996;

  public static final int brush_solid_pen = 2131230997;

  public static final int brush_square = 2131230998;

  public static final int brush_star = 2131230999;

  /**
   * bt_pay sorts ahead of the bth_ names because the underscore, code 95, precedes 'h', code 104.
   * Its value, 2131231000, is 273 above the first constant.
   */
  public static final int bt_pay = 2131231000;

  /**
   * The bth_ entries alternate a plain size and a "_large" size. bth_off_large still precedes
   * bth_on because, after "bth_o", 'f' sorts before 'n'.
   */
  public static final int bth_off = 2131231001;

  public static final int bth_off_large = 2131231002;

  public static final int bth_on = 2131231003;

  public static final int bth_on_large = 2131231004;

  public static final int btn_left_bottom_selector = 2131231005;

  public static final int btn_left_false = 2131231006;

  public static final int btn_left_true = 2131231007;

  public static final int btn_no1001 = 2131231008;

  public static final int btn_right_bottom_selector = 2131231009;

  public static final int btn_right_false = 2131231010;

  public static final int btn_right_true = 2131231011;

  public static final int bubble_red_top_background = 2131231012;

  public static final int button = 2131231013;

  public static final int buybuybuy = 2131231014;

  /**
   * camera_close, camera_closed_cover and camera_pai sort by shared prefix first and then by
   * letter. Their values run 2131231015 to 2131231017.
   */
  public static final int camera_close = 2131231015;

  public static final int camera_closed_cover = 2131231016;

  public static final int camera_pai = 2131231017;

  public static final int camera_swap = 2131231018;

  public static final int camera_zoom_in = 2131231019;

  public static final int camera_zoom_out = 2131231020;

  public static final int card = 2131231021;

  public static final int cb_bag = 2131231022;

  public static final int cb_defut = 2131231023;

  public static final int cb_select = 2131231024;

  public static final int cbutton_background = 2131231025;

  public static final int censure = 2131231026;

  public static final int cer_button = 2131231027;

  public static final int chat_arrow_close = 2131231028;

  public static final int chat_arrow_expend = 2131231029;

  public static final int chat_bubble_myself = 2131231030;

  public static final int chat_c2c = 2131231031;

  public static final int chat_group = 2131231032;

  public static final int chat_head = 2131231033;

  public static final int chat_msg_shadow = 2131231034;

  public static final int chat_other_bg = 2131231035;

  public static final int chat_shadow = 2131231036;

  public static final int chat_time_border = 2131231037;

  /**
   * check_box_selected and checkbox_selector, four lines below, are split by the underscore.
   * "check_" sorts before "checkb" because code 95 precedes code 98. So the two names are not
   * adjacent even though they differ only by one character.
   */
  public static final int check_box_selected = 2131231038;

  public static final int check_box_unselected = 2131231039;

  public static final int checkbox_selector = 2131231040;

  public static final int checked = 2131231041;

  public static final int checked_100 = 2131231042;

  public static final int checked_45 = 2131231043;

  public static final int checked_green = 2131231044;

  public static final int checked_green_48 = 2131231045;

  public static final int checked_hook_green = 2131231046;

  /**
   * checkitem2 comes before checkitem_background because the digit '2', code 50, sorts ahead of
   * the underscore. The values are 2131231047 and 2131231048.
   */
  public static final int checkitem2 = 2131231047;

  public static final int checkitem_background = 2131231048;

  public static final int choose_member_checked = 2131231049;

  public static final int choose_member_disable = 2131231050;

  public static final int circle_icon = 2131231051;

  public static final int cjbylx_shadow_pir = 2131231052;

  public static final int class_default_logo = 2131231053;

  public static final int classmember_selector_choose_member = 2131231054;

  public static final int classmember_shape_round_app_base_background = 2131231055;

  public static final int classroom_arrow_right = 2131231056;

  public static final int clazz = 2131231057;

  public static final int clazz_logo = 2131231058;

  public static final int clockwise = 2131231059;

  /**
   * The close_ entries sort as text: close, close_100, close_36, close_54, close_60, close_80,
   * close_98, close_aa. '1' leads the digits, and letters come after all digits. The eight values
   * run 2131231060 to 2131231067.
   */
  public static final int close = 2131231060;

  public static final int close_100 = 2131231061;

  public static final int close_36 = 2131231062;

  public static final int close_54 = 2131231063;

  public static final int close_60 = 2131231064;

  public static final int close_80 = 2131231065;

  public static final int close_98 = 2131231066;

  public static final int close_aa = 2131231067;

  public static final int collapse = 2131231068;

  public static final int colors_border = 2131231069;

  public static final int colors_border_none = 2131231070;

  public static final int colors_border_square = 2131231071;

  public static final int common_clear = 2131231072;

  public static final int common_colorpicker_colormap = 2131231073;

  public static final int common_watermark = 2131231074;

  /**
   * connect_error precedes connection_error because the underscore sorts before 'i'. The two names
   * differ by more than a suffix, and each holds its own value, 2131231075 and 2131231076.
   */
  public static final int connect_error = 2131231075;

  public static final int connection_error = 2131231076;

  public static final int consumerinfo_border = 2131231077;

  public static final int conversation_more = 2131231078;

  public static final int copy_link = 2131231079;

  public static final int countdown = 2131231080;

  public static final int countdown_settings_button = 2131231081;

  public static final int counterclockwise = 2131231082;

  /**
   * The crop__ names carry a double underscore. Since '_' sorts before 'b', all of them precede
   * crop_background. Renaming one of them would change where it sits in this order, but a value
   * changes only when its literal is edited.
   */
  public static final int crop__divider = 2131231083;

  public static final int crop__ic_cancel = 2131231084;

  public static final int crop__ic_done = 2131231085;

  public static final int crop__selectable_background = 2131231086;

  public static final int crop__texture = 2131231087;

  public static final int crop__tile = 2131231088;

  public static final int crop__tile_white = 2131231089;

  public static final int crop_background = 2131231090;

  public static final int crop_lasso = 2131231091;

  public static final int crop_square = 2131231092;

  public static final int cursor = 2131231093;

  public static final int cursor_2 = 2131231094;

  public static final int cursor_3 = 2131231095;

  public static final int cursor_black_2 = 2131231096;

  public static final int cursor_hand_2 = 2131231097;

  public static final int cursor_red_2 = 2131231098;

  public static final int cursor_redpoint_2 = 2131231099;

  public static final int cursor_redpoint_large_2 = 2131231100;

  public static final int cursor_white_2 = 2131231101;

  public static final int cutpoint = 2131231102;

  public static final int cutting = 2131231103;

  public static final int dd_in = 2131231104;

  public static final int decrease = 2131231105;

  /**
   * def and def_qq come before default_head because "def_" sorts ahead of "defa": the underscore
   * is code 95 and 'a' is code 97. defaultgroup and defaulthead follow the "default_" names for
   * the same reason.
   */
  public static final int def = 2131231106;

  public static final int def_qq = 2131231107;

  public static final int default_head = 2131231108;

  public static final int default_user_icon = 2131231109;

  public static final int default_video = 2131231110;

  public static final int defaultgroup = 2131231111;

  public static final int defaulthead = 2131231112;

  public static final int del_group_member = 2131231113;

  public static final int delete = 2131231114;

  public static final int delete_32 = 2131231115;

  public static final int delete_img = 2131231116;

  /**
   * First of the design_ entries. Its value, 2131231117, continues the count from delete_img, so
   * these six entries fill 2131231117 to 2131231122 with no break in the sequence.
   */
  public static final int design_bottom_navigation_item_background = 2131231117;

  public static final int design_fab_background = 2131231118;

  public static final int design_ic_visibility = 2131231119;

  public static final int design_ic_visibility_off = 2131231120;

  public static final int design_password_eye = 2131231121;

  public static final int design_snackbar_background = 2131231122;

  public static final int dialog_background = 2131231123;

  public static final int dialog_background_grey = 2131231124;

  public static final int dialog_custom_bg = 2131231125;

  public static final int dialog_input_background = 2131231126;

  public static final int dialog_item_bg_only = 2131231127;

  public static final int dialog_shadow = 2131231128;

  public static final int ditu = 2131231129;

  public static final int ditu_one = 2131231130;

  public static final int double_arrow_left = 2131231131;

  public static final int double_arrow_right = 2131231132;

  public static final int download = 2131231133;

  public static final int download_download = 2131231134;

  public static final int download_pause = 2131231135;

  public static final int download_wkbcamera = 2131231136;

  public static final int drag_bottom_right = 2131231137;

  public static final int drag_bottom_right_120 = 2131231138;

  public static final int drawer_shadow = 2131231139;

  /**
   * edit_add, edit_cursor_color and edit_undo precede editor_border_gray, which precedes edittext.
   * "edit_" sorts before "edito", which sorts before "editt".
   */
  public static final int edit_add = 2131231140;

  public static final int edit_cursor_color = 2131231141;

  public static final int edit_undo = 2131231142;

  public static final int editor_border_gray = 2131231143;

  public static final int edittext = 2131231144;

  public static final int edittext_border = 2131231145;

  public static final int edittext_border_12 = 2131231146;

  public static final int edittext_border_left = 2131231147;

  public static final int edittext_border_right = 2131231148;

  public static final int edittext_tbar_border = 2131231149;

  public static final int emoji_default = 2131231150;

  public static final int empty = 2131231151;

  public static final int error_center_x = 2131231152;

  public static final int error_circle = 2131231153;

  public static final int evaluate_big_flower = 2131231154;

  public static final int evaluate_flower = 2131231155;

  public static final int evaluate_middle_flower = 2131231156;

  public static final int evaluate_small_flower = 2131231157;

  public static final int expand = 2131231158;

  public static final int face_delete = 2131231159;

  public static final int file_icon = 2131231160;

  public static final int float_view_background = 2131231161;

  public static final int floder = 2131231162;

  public static final int fontsize = 2131231163;

  public static final int form_border_bottom = 2131231164;

  /**
   * func_01 to func_19 are zero-padded, so their text order matches their numeric order. But
   * func_09a sorts between func_09 and func_10. As a result, func_01 plus 9 gives 2131231174,
   * which is func_09a, and func_10 is ten above func_01 at 2131231175.
   */
  public static final int func_01 = 2131231165;

  public static final int func_02 = 2131231166;

  public static final int func_03 = 2131231167;

  public static final int func_04 = 2131231168;

  public static final int func_05 = 2131231169;

  public static final int func_06 = 2131231170;

  public static final int func_07 = 2131231171;

  public static final int func_08 = 2131231172;

  public static final int func_09 = 2131231173;

  public static final int func_09a = 2131231174;

  public static final int func_10 = 2131231175;

  public static final int func_11 = 2131231176;

  public static final int func_12 = 2131231177;

  public static final int func_13 = 2131231178;

  public static final int func_14 = 2131231179;

  public static final int func_15 = 2131231180;

  public static final int func_16 = 2131231181;

  public static final int func_17 = 2131231182;

  public static final int func_18 = 2131231183;

  public static final int func_19 = 2131231184;

  /**
   * func_ellipse and func_ellipse2 follow func_19 because every digit sorts before the letter 'e'.
   * They hold 2131231185 and 2131231186.
   */
  public static final int func_ellipse = 2131231185;

  public static final int func_ellipse2 = 2131231186;

  public static final int fzlj = 2131231187;

  public static final int gif_tag = 2131231188;

  public static final int gray_btn_bg = 2131231189;

  public static final int gray_button_background = 2131231190;

  public static final int great = 2131231191;

  public static final int green_arrow_down = 2131231192;

  public static final int green_arrow_left = 2131231193;

  public static final int green_arrow_up = 2131231194;

  public static final int green_button_background = 2131231195;

  public static final int green_tag_green_background = 2131231196;

  public static final int green_tag_trans_background = 2131231197;

  public static final int grid = 2131231198;

  public static final int group = 2131231199;

  public static final int group_black_list = 2131231200;

  public static final int group_common_list = 2131231201;

  public static final int group_def = 2131231202;

  public static final int group_default = 2131231203;

  public static final int group_icon = 2131231204;

  public static final int group_logo = 2131231205;

  public static final int group_new_friend = 2131231206;

  public static final int guide_movable = 2131231207;

  public static final int guide_two_y = 2131231208;

  public static final int hanwei_title = 2131231209;

  public static final int help = 2131231210;

  public static final int help_guide = 2131231211;

  public static final int hk_help = 2131231212;

  public static final int ic_back = 2131231213;

  public static final int ic_camera = 2131231214;

  public static final int ic_chat_play_icon = 2131231215;

  public static final int ic_check = 2131231216;

  public static final int ic_checked = 2131231217;

  public static final int ic_delete_photo = 2131231218;

  public static final int ic_drawer = 2131231219;

  public static final int ic_flash_off = 2131231220;

  public static final int ic_flash_on = 2131231221;

  public static final int ic_input_face_normal = 2131231222;

  public static final int ic_input_face_pressed = 2131231223;

  public static final int ic_input_keyboard_normal = 2131231224;

  public static final int ic_input_keyboard_pressed = 2131231225;

  public static final int ic_input_more_normal = 2131231226;

  public static final int ic_input_more_pressed = 2131231227;

  public static final int ic_input_voice_normal = 2131231228;

  public static final int ic_input_voice_pressed = 2131231229;

  /**
   * The three ic_launcher entries are adjacent: the bare name, then "_background", then
   * "_foreground". That gives 2131231230, 2131231231 and 2131231232.
   */
  public static final int ic_launcher = 2131231230;

  public static final int ic_launcher_background = 2131231231;

  public static final int ic_launcher_foreground = 2131231232;

  public static final int ic_menu_camera = 2131231233;

  public static final int ic_menu_gallery = 2131231234;

  public static final int ic_menu_manage = 2131231235;

  public static final int ic_menu_send = 2131231236;

  public static final int ic_menu_share = 2131231237;

  public static final int ic_menu_slideshow = 2131231238;

  public static final int ic_more_camera = 2131231239;

  public static final int ic_more_file = 2131231240;

  public static final int ic_more_picture = 2131231241;

  public static final int ic_more_video = 2131231242;

  public static final int ic_mtrl_chip_checked_black = 2131231243;

  public static final int ic_mtrl_chip_checked_circle = 2131231244;

  public static final int ic_mtrl_chip_close_circle = 2131231245;

  public static final int ic_personal_member = 2131231246;

  public static final int ic_photo = 2131231247;

  public static final int ic_placeholder = 2131231248;

  public static final int ic_video_play = 2131231249;

  /**
   * ic_volume_1 to ic_volume_8 have single-digit suffixes, so their text and numeric orders agree
   * and ic_volume_k equals 2131231249 plus k. For example, k equal to 8 gives 2131231257.
   * ic_volume_dialog_ entries come next because digits sort before letters.
   */
  public static final int ic_volume_1 = 2131231250;

  public static final int ic_volume_2 = 2131231251;

  public static final int ic_volume_3 = 2131231252;

  public static final int ic_volume_4 = 2131231253;

  public static final int ic_volume_5 = 2131231254;

  public static final int ic_volume_6 = 2131231255;

  public static final int ic_volume_7 = 2131231256;

  public static final int ic_volume_8 = 2131231257;

  public static final int ic_volume_dialog_bg = 2131231258;

  public static final int ic_volume_dialog_cancel = 2131231259;

  public static final int ic_volume_dialog_length_short = 2131231260;

  /**
   * icon_ entries come after every ic_ entry because the names split after "ic", where '_' sorts
   * before 'o'. So a value between 2131231213 and 2131231260 belongs to the ic_ group, and one
   * from 2131231261 to 2131231280 belongs to icon_.
   */
  public static final int icon_about_us = 2131231261;

  public static final int icon_audio = 2131231262;

  public static final int icon_camera = 2131231263;

  public static final int icon_flash_auto = 2131231264;

  public static final int icon_help_center = 2131231265;

  public static final int icon_hw97 = 2131231266;

  public static final int icon_hw97_connected = 2131231267;

  public static final int icon_left = 2131231268;

  public static final int icon_library = 2131231269;

  public static final int icon_living_test = 2131231270;

  public static final int icon_one = 2131231271;

  public static final int icon_open_vip_success = 2131231272;

  public static final int icon_optios_setting = 2131231273;

  public static final int icon_pdfoutput = 2131231274;

  public static final int icon_project_import = 2131231275;

  public static final int icon_right = 2131231276;

  public static final int icon_switch_camera = 2131231277;

  public static final int icon_two = 2131231278;

  public static final int icon_vip = 2131231279;

  public static final int icon_vip_customer_service_qrcode = 2131231280;

  public static final int image_add_nor = 2131231281;

  public static final int image_add_sel = 2131231282;

  public static final int image_placeholder = 2131231283;

  public static final int imgbg_radio = 2131231284;

  /**
   * The imm_test_ entries follow imgbg_radio because "img" sorts before "imm". The group spans
   * 2131231285 to 2131231295, which is eleven constants.
   */
  public static final int imm_test_add = 2131231285;

  public static final int imm_test_add_option = 2131231286;

  public static final int imm_test_close = 2131231287;

  public static final int imm_test_collapse = 2131231288;

  public static final int imm_test_delete = 2131231289;

  public static final int imm_test_edit = 2131231290;

  public static final int imm_test_quest_type_checked = 2131231291;

  public static final int imm_test_quest_type_default = 2131231292;

  public static final int imm_test_remove_option = 2131231293;

  public static final int imm_test_selector_quest_type = 2131231294;

  public static final int imm_test_shape_quest_type = 2131231295;

  public static final int increase = 2131231296;

  public static final int indicator_point_nomal = 2131231297;

  public static final int indicator_point_select = 2131231298;

  public static final int input_background = 2131231299;

  public static final int interactive = 2131231300;

  public static final int invite_four = 2131231301;

  public static final int invite_send_vip = 2131231302;

  public static final int invite_three = 2131231303;

  public static final int invite_two = 2131231304;

  public static final int invite_vip_open = 2131231305;

  public static final int item_select_bg = 2131231306;

  public static final int item_selector = 2131231307;

  public static final int jerry = 2131231308;

  public static final int kprogresshud_spinner = 2131231309;

  public static final int ksw_md_thumb = 2131231310;

  public static final int lamp = 2131231311;

  /**
   * First of the launch entries. Here launch_cion sorts before launch_img because 'c' precedes
   * 'i'. All launch_menu_ names sit together in this block, from 2131231316 to 2131231337.
   */
  public static final int launch = 2131231312;

  public static final int launch_cion = 2131231313;

  public static final int launch_img = 2131231314;

  public static final int launch_live = 2131231315;

  public static final int launch_menu_landscape = 2131231316;

  public static final int launch_menu_landscape_checked = 2131231317;

  public static final int launch_menu_landscape_disable = 2131231318;

  public static final int launch_menu_landscape_thin = 2131231319;

  public static final int launch_menu_live_checked = 2131231320;

  public static final int launch_menu_live_default = 2131231321;

  public static final int launch_menu_live_disable = 2131231322;

  public static final int launch_menu_live_hot = 2131231323;

  public static final int launch_menu_live_hot_default = 2131231324;

  public static final int launch_menu_protrait = 2131231325;

  public static final int launch_menu_protrait_checked = 2131231326;

  public static final int launch_menu_protrait_disable = 2131231327;

  public static final int launch_menu_protrait_thin = 2131231328;

  public static final int launch_menu_record_question = 2131231329;

  public static final int launch_menu_record_question1 = 2131231330;

  public static final int launch_menu_record_question_checked = 2131231331;

  public static final int launch_menu_record_question_disable = 2131231332;

  public static final int launch_menu_record_question_thin = 2131231333;

  public static final int launch_menu_screen_share = 2131231334;

  public static final int launch_menu_screen_share_checked = 2131231335;

  public static final int launch_menu_screen_share_disable = 2131231336;

  public static final int launch_menu_screen_share_thin = 2131231337;

  /**
   * launchmodel_background comes after every launch_ name because "launch_" sorts ahead of
   * "launchm". Its value, 2131231338, therefore closes the launch block.
   */
  public static final int launchmodel_background = 2131231338;

  /**
   * The horizontal progressbar layer lists sort as the bare name, then the color suffixes in
   * letter order. green precedes green_light because the shorter name sorts first. The nine values
   * run 2131231339 to 2131231347.
   */
  public static final int layer_list_horizontal_progressbar = 2131231339;

  public static final int layer_list_horizontal_progressbar_blue = 2131231340;

  public static final int layer_list_horizontal_progressbar_gray = 2131231341;

  public static final int layer_list_horizontal_progressbar_green = 2131231342;

  public static final int layer_list_horizontal_progressbar_green_light = 2131231343;

  public static final int layer_list_horizontal_progressbar_orange = 2131231344;

  public static final int layer_list_horizontal_progressbar_purple = 2131231345;

  public static final int layer_list_horizontal_progressbar_red = 2131231346;

  public static final int layer_list_horizontal_progressbar_yellow = 2131231347;

  public static final int leftmenu_about = 2131231348;

  public static final int leftmenu_classteaching = 2131231349;

  public static final int leftmenu_help = 2131231350;

  public static final int leftmenu_library = 2131231351;

  public static final int leftmenu_live = 2131231352;

  public static final int leftmenu_screenshare = 2131231353;

  public static final int leftmenu_setting = 2131231354;

  public static final int leftmenu_vip = 2131231355;

  public static final int lesson = 2131231356;

  public static final int lesson_audio = 2131231357;

  public static final int lesson_image = 2131231358;

  public static final int lesson_paper = 2131231359;

  public static final int lesson_pdf = 2131231360;

  public static final int lesson_ppt = 2131231361;

  public static final int lesson_question = 2131231362;

  public static final int lesson_vedio = 2131231363;

  public static final int lessonplan_background = 2131231364;

  public static final int lessonplan_red = 2131231365;

  public static final int library_cloud = 2131231366;

  public static final int library_cloud2 = 2131231367;

  public static final int library_delete = 2131231368;

  public static final int library_delete_grey = 2131231369;

  public static final int library_edit = 2131231370;

  public static final int library_save = 2131231371;

  public static final int library_share = 2131231372;

  public static final int library_uploaded = 2131231373;

  /**
   * librmt_01 to librmt_04 are zero-padded and sort numerically. librmt_wkzj_button_background
   * follows because '0' sorts before 'w'. The five values run 2131231374 to 2131231378.
   */
  public static final int librmt_01 = 2131231374;

  public static final int librmt_02 = 2131231375;

  public static final int librmt_03 = 2131231376;

  public static final int librmt_04 = 2131231377;

  public static final int librmt_wkzj_button_background = 2131231378;

  public static final int line_abouts = 2131231379;

  public static final int line_dd = 2131231380;

  public static final int link_gray = 2131231381;

  public static final int list_play = 2131231382;

  public static final int live_audio = 2131231383;

  public static final int live_button_background = 2131231384;

  public static final int live_button_green = 2131231385;

  public static final int live_button_red = 2131231386;

  public static final int live_button_red_empty = 2131231387;

  public static final int live_button_white = 2131231388;

  public static final int live_button_yellow = 2131231389;

  public static final int live_chat_living_member = 2131231390;

  public static final int live_exit = 2131231391;

  public static final int live_icon_border = 2131231392;

  public static final int live_icon_border_none = 2131231393;

  public static final int live_member_avator = 2131231394;

  public static final int live_msg = 2131231395;

  public static final int live_rtc_connected = 2131231396;

  public static final int live_rtc_disconnect = 2131231397;

  public static final int live_start = 2131231398;

  public static final int live_tbar_border = 2131231399;

  public static final int live_video = 2131231400;

  public static final int login_background = 2131231401;

  public static final int login_banner = 2131231402;

  public static final int login_button_background = 2131231403;

  public static final int login_button_background_disable = 2131231404;

  public static final int login_button_header_background = 2131231405;

  public static final int login_button_register_background = 2131231406;

  public static final int logo = 2131231407;

  public static final int logo_abouts = 2131231408;

  public static final int logo_large = 2131231409;

  /**
   * First of the main_ entries, which run from 2131231410 to 2131231467. That is 58 consecutive
   * constants ordered by the text after "main_".
   */
  public static final int main_article = 2131231410;

  public static final int main_audio = 2131231411;

  public static final int main_background = 2131231412;

  public static final int main_bg_import = 2131231413;

  public static final int main_camera = 2131231414;

  public static final int main_classteaching = 2131231415;

  public static final int main_clear = 2131231416;

  public static final int main_clear_lines = 2131231417;

  public static final int main_crop = 2131231418;

  public static final int main_cursor = 2131231419;

  public static final int main_cursor_black = 2131231420;

  public static final int main_cursor_hand = 2131231421;

  public static final int main_cursor_point = 2131231422;

  public static final int main_cursor_point_large = 2131231423;

  public static final int main_cursor_red = 2131231424;

  public static final int main_cursor_white = 2131231425;

  public static final int main_dict = 2131231426;

  public static final int main_drag = 2131231427;

  public static final int main_drag_close = 2131231428;

  public static final int main_drag_expand = 2131231429;

  public static final int main_empty = 2131231430;

  public static final int main_empty_border = 2131231431;

  public static final int main_eraser = 2131231432;

  public static final int main_export = 2131231433;

  public static final int main_lessonplan = 2131231434;

  public static final int main_library = 2131231435;

  public static final int main_live = 2131231436;

  public static final int main_living = 2131231437;

  public static final int main_menu = 2131231438;

  public static final int main_more = 2131231439;

  public static final int main_multi_selection = 2131231440;

  public static final int main_page_next = 2131231441;

  public static final int main_page_pre = 2131231442;

  public static final int main_pdf = 2131231443;

  public static final int main_phonetic = 2131231444;

  public static final int main_photo_import = 2131231445;

  public static final int main_photo_internat = 2131231446;

  public static final int main_photo_library = 2131231447;

  public static final int main_photo_showcamera = 2131231448;

  public static final int main_photo_videos = 2131231449;

  public static final int main_pinyin = 2131231450;

  public static final int main_planet = 2131231451;

  public static final int main_pop_close = 2131231452;

  public static final int main_project = 2131231453;

  public static final int main_record_pause = 2131231454;

  /**
   * The two recording frames are adjacent, at 2131231455 and 2131231456. A frame index of 0 or 1
   * added to the first gives the matching constant only while nothing else is numbered between
   * them.
   */
  public static final int main_recording_frame_0 = 2131231455;

  public static final int main_recording_frame_1 = 2131231456;

  public static final int main_redo = 2131231457;

  public static final int main_reset = 2131231458;

  public static final int main_screenshare = 2131231459;

  public static final int main_scroll = 2131231460;

  public static final int main_selection = 2131231461;

  public static final int main_settings = 2131231462;

  public static final int main_spot_light = 2131231463;

  public static final int main_straw = 2131231464;

  public static final int main_text = 2131231465;

  public static final int main_timer = 2131231466;

  public static final int main_undo = 2131231467;

  /**
   * The man_ entries alternate "_none" and "_pressed" for each number. So man_0n_none equals
   * 2131231468 plus 2(n-1), and its pressed partner is one more. For n equal to 4 that gives
   * 2131231474 and 2131231475.
   */
  public static final int man_01_none = 2131231468;

  public static final int man_01_pressed = 2131231469;

  public static final int man_02_none = 2131231470;

  public static final int man_02_pressed = 2131231471;

  public static final int man_03_none = 2131231472;

  public static final int man_03_pressed = 2131231473;

  public static final int man_04_none = 2131231474;

  public static final int man_04_pressed = 2131231475;

  public static final int media_fold = 2131231476;

  public static final int media_list = 2131231477;

  public static final int media_list_fold = 2131231478;

  public static final int media_list_new = 2131231479;

  public static final int media_loop = 2131231480;

  public static final int media_loop_new = 2131231481;

  public static final int media_loop_no = 2131231482;

  public static final int media_mute = 2131231483;

  public static final int media_pause = 2131231484;

  public static final int media_pause_2 = 2131231485;

  public static final int media_pause_new = 2131231486;

  public static final int media_play = 2131231487;

  public static final int media_play_new = 2131231488;

  public static final int media_playing_2 = 2131231489;

  public static final int media_sound = 2131231490;

  public static final int media_volume = 2131231491;

  public static final int media_volume_new = 2131231492;

  public static final int mediaplayer = 2131231493;

  public static final int member_refresh_button_background = 2131231494;

  /**
   * ment_ follows member_refresh_button_background because "mem" sorts before "men". menu_ then
   * follows ment_ because 't' precedes 'u'. Names that look alike can sit apart or together for
   * such one-letter reasons.
   */
  public static final int ment_record_def = 2131231495;

  public static final int ment_record_hoi = 2131231496;

  public static final int ment_record_portrait_def = 2131231497;

  public static final int ment_record_portrait_select = 2131231498;

  public static final int ment_record_select = 2131231499;

  public static final int ment_t_select = 2131231500;

  public static final int menu_about = 2131231501;

  public static final int menu_feedback = 2131231502;

  public static final int menu_guide_one = 2131231503;

  public static final int menu_guide_two = 2131231504;

  public static final int menu_help = 2131231505;

  public static final int menu_interact = 2131231506;

  public static final int menu_login = 2131231507;

  public static final int menu_logout = 2131231508;

  public static final int menu_rate = 2131231509;

  public static final int menu_vip = 2131231510;

  public static final int message_pop_window_bg = 2131231511;

  public static final int message_pop_window_close = 2131231512;

  public static final int message_send_border = 2131231513;

  public static final int message_send_fail = 2131231514;

  /**
   * The more entries sort as more, more_1x, more_down, more_question, then morebtns. Digits
   * precede letters after the underscore, and "more_" sorts ahead of "moreb".
   */
  public static final int more = 2131231515;

  public static final int more_1x = 2131231516;

  public static final int more_down = 2131231517;

  public static final int more_question = 2131231518;

  public static final int morebtns = 2131231519;

  public static final int move = 2131231520;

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

  public static final int msg = 2131231532;

  public static final int msg_bubble_background = 2131231533;

  public static final int msg_editor_border = 2131231534;

  public static final int mtrl_snackbar_background = 2131231535;

  public static final int mtrl_tabs_default_indicator = 2131231536;

  public static final int my_cursor = 2131231537;

  public static final int navigation_empty_icon = 2131231538;

  public static final int newline = 2131231539;

  public static final int notice = 2131231540;

  public static final int notice_border = 2131231541;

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

  public static final int num_1 = 2131231554;

  public static final int num_2 = 2131231555;

  public static final int num_oval = 2131231556;

  public static final int open_vip_shape = 2131231557;

  public static final int orange_arrow_down = 2131231558;

  public static final int orange_arrow_up = 2131231559;

  public static final int orange_oval = 2131231560;

  /**
   * osmanthus_1 to osmanthus_7 are single-digit and consecutive, so osmanthus_k equals 2131231560
   * plus k. For example, k equal to 5 gives 2131231565.
   */
  public static final int osmanthus_1 = 2131231561;

  public static final int osmanthus_2 = 2131231562;

  public static final int osmanthus_3 = 2131231563;

  public static final int osmanthus_4 = 2131231564;

  public static final int osmanthus_5 = 2131231565;

  public static final int osmanthus_6 = 2131231566;

  public static final int osmanthus_7 = 2131231567;

  public static final int p_seekbar_thumb_normal = 2131231568;

  public static final int p_seekbar_thumb_pressed = 2131231569;

  public static final int page_guide = 2131231570;

  public static final int page_selected = 2131231571;

  public static final int page_unselected = 2131231572;

  public static final int pageinfo_border = 2131231573;

  public static final int paging_guide_one = 2131231574;

  public static final int paging_guide_two = 2131231575;

  public static final int paint_color = 2131231576;

  public static final int paint_color_a = 2131231577;

  public static final int paper = 2131231578;

  public static final int pause = 2131231579;

  public static final int pay_alipay = 2131231580;

  public static final int pay_wechat = 2131231581;

  public static final int payinfo_border = 2131231582;

  public static final int payinfo_title_border = 2131231583;

  public static final int pdf = 2131231584;

  public static final int pdf_import_guide = 2131231585;

  public static final int pen_guide_p = 2131231586;

  public static final int person = 2131231587;

  public static final int photo_choose_bg = 2131231588;

  /**
   * The pic_ entries are spelled as words, so they sort by letter, not by the count the words
   * name: four, one, three, two. As a result pic_one, at 2131231590, sits one above pic_four at
   * 2131231589.
   */
  public static final int pic_four = 2131231589;

  public static final int pic_one = 2131231590;

  public static final int pic_three = 2131231591;

  public static final int pic_two = 2131231592;

  public static final int pic_zi = 2131231593;

  public static final int picture_audio = 2131231594;

  public static final int picture_back = 2131231595;

  public static final int picture_btn_music_shape = 2131231596;

  public static final int picture_checkbox_selector = 2131231597;

  public static final int picture_layer_progress = 2131231598;

  public static final int picture_sb_thumb = 2131231599;

  public static final int picture_warning = 2131231600;

  public static final int play = 2131231601;

  public static final int play_voice_message = 2131231602;

  public static final int point_exchange_success_icon = 2131231603;

  /**
   * point_exchange_success_icon precedes points because "point_" sorts before "points".
   * popu_dialog_bg likewise precedes popup_border, because the underscore sorts before 'p'.
   */
  public static final int points = 2131231604;

  public static final int points_close = 2131231605;

  public static final int popu_dialog_bg = 2131231606;

  public static final int popup_border = 2131231607;

  public static final int ppt = 2131231608;

  public static final int ppt_play = 2131231609;

  public static final int praise = 2131231610;

  public static final int project_import = 2131231611;

  public static final int project_new = 2131231612;

  public static final int project_pdf = 2131231613;

  public static final int project_save = 2131231614;

  public static final int project_save_as = 2131231615;

  public static final int project_wkb = 2131231616;

  public static final int pull_cue = 2131231617;

  public static final int pwd = 2131231618;

  public static final int pyq = 2131231619;

  public static final int qq = 2131231620;

  public static final int qq_share = 2131231621;

  public static final int qqkj = 2131231622;

  public static final int question_button_background = 2131231623;

  public static final int question_local_button_background = 2131231624;

  public static final int qzone = 2131231625;

  public static final int race_banner = 2131231626;

  public static final int radio_checked = 2131231627;

  public static final int radio_default = 2131231628;

  public static final int radius_border_teal_solod_white = 2131231629;

  public static final int radius_bottom = 2131231630;

  public static final int radius_top = 2131231631;

  public static final int record = 2131231632;

  public static final int record_bak = 2131231633;

  public static final int record_guide = 2131231634;

  public static final int record_pause = 2131231635;

  public static final int record_paused = 2131231636;

  public static final int record_save = 2131231637;

  public static final int recording = 2131231638;

  public static final int recording_volume = 2131231639;

  public static final int rectangle = 2131231640;

  public static final int red_big_round_button_background = 2131231641;

  public static final int red_button_background = 2131231642;

  public static final int red_icon_background = 2131231643;

  public static final int red_point = 2131231644;

  public static final int refresh = 2131231645;

  /**
   * repeat_bg_1 to repeat_bg_23 follow the text order used for bg_small_, in 2131231646 to
   * 2131231668. repeat_bg_2 is 2131231657, eleven above repeat_bg_1, because repeat_bg_10 to
   * repeat_bg_19 come between them.
   */
  public static final int repeat_bg_1 = 2131231646;

  public static final int repeat_bg_10 = 2131231647;

  public static final int repeat_bg_11 = 2131231648;

  public static final int repeat_bg_12 = 2131231649;

  public static final int repeat_bg_13 = 2131231650;

  public static final int repeat_bg_14 = 2131231651;

  public static final int repeat_bg_15 = 2131231652;

  public static final int repeat_bg_16 = 2131231653;

  public static final int repeat_bg_17 = 2131231654;

  public static final int repeat_bg_18 = 2131231655;

  public static final int repeat_bg_19 = 2131231656;

  public static final int repeat_bg_2 = 2131231657;

  public static final int repeat_bg_20 = 2131231658;

  public static final int repeat_bg_21 = 2131231659;

  public static final int repeat_bg_22 = 2131231660;

  public static final int repeat_bg_23 = 2131231661;

  public static final int repeat_bg_3 = 2131231662;

  public static final int repeat_bg_4 = 2131231663;

  public static final int repeat_bg_5 = 2131231664;

  public static final int repeat_bg_6 = 2131231665;

  public static final int repeat_bg_7 = 2131231666;

  public static final int repeat_bg_8 = 2131231667;

  public static final int repeat_bg_9 = 2131231668;

  public static final int resource_background = 2131231669;

  public static final int review_banner = 2131231670;

  public static final int review_banner_grey = 2131231671;

  public static final int right = 2131231672;

  public static final int roam_guide = 2131231673;

  public static final int rotating = 2131231674;

  public static final int rtc_apply = 2131231675;

  public static final int rtc_audio_default = 2131231676;

  public static final int rtc_audio_online = 2131231677;

  public static final int rtc_close_camera = 2131231678;

  public static final int rtc_connected = 2131231679;

  public static final int rtc_flower = 2131231680;

  public static final int rtc_move = 2131231681;

  public static final int rtc_move_back = 2131231682;

  public static final int rtc_open_camera = 2131231683;

  public static final int rtc_video_default = 2131231684;

  public static final int rtc_video_living_hover = 2131231685;

  public static final int rtc_video_online = 2131231686;

  public static final int save_invitation_left = 2131231687;

  public static final int save_invitation_right = 2131231688;

  public static final int saveyqk = 2131231689;

  public static final int scan = 2131231690;

  /**
   * The scenes_ entries group by mode, and each mode sorts "checked", "disable", "unchecked". The
   * default set holds 2131231691 to 2131231693. Then scenes_devider at 2131231694 falls between
   * default and portrait by letter.
   */
  public static final int scenes_default_checked = 2131231691;

  public static final int scenes_default_disable = 2131231692;

  public static final int scenes_default_unchecked = 2131231693;

  public static final int scenes_devider = 2131231694;

  public static final int scenes_portrait_checked = 2131231695;

  public static final int scenes_portrait_disable = 2131231696;

  public static final int scenes_portrait_unchecked = 2131231697;

  public static final int scenes_screencast_checked = 2131231698;

  public static final int scenes_screencast_disable = 2131231699;

  public static final int scenes_screencast_unchecked = 2131231700;

  public static final int scenes_testlib = 2131231701;

  public static final int scissor_16 = 2131231702;

  public static final int screen_guide = 2131231703;

  public static final int screenshare_help_logo = 2131231704;

  public static final int screenshare_left_1 = 2131231705;

  public static final int screenshare_left_2 = 2131231706;

  public static final int screenshare_off = 2131231707;

  public static final int screenshare_on = 2131231708;

  public static final int screnshare_left = 2131231709;

  public static final int search = 2131231710;

  public static final int seekbar_background = 2131231711;

  public static final int seekbar_background_green = 2131231712;

  public static final int seekbar_progress = 2131231713;

  public static final int seekbar_progress_green = 2131231714;

  public static final int seekbar_progressbar = 2131231715;

  public static final int seekbar_progressbar_green = 2131231716;

  public static final int seekbar_thumb = 2131231717;

  public static final int seekbar_thumb_green = 2131231718;

  public static final int seekbar_video_upload_progress = 2131231719;

  public static final int seekbar_video_upload_thumb = 2131231720;

  public static final int sel = 2131231721;

  public static final int sel_qq = 2131231722;

  public static final int select_dialog_item_bg_buttom = 2131231723;

  public static final int select_dialog_item_bg_center = 2131231724;

  public static final int select_dialog_item_bg_top = 2131231725;

  public static final int select_resource = 2131231726;

  public static final int select_scene = 2131231727;

  public static final int selector_create_class = 2131231728;

  public static final int selector_face_text = 2131231729;

  public static final int selector_image_add = 2131231730;

  public static final int selector_imm_test_option_text_color = 2131231731;

  public static final int selector_pay = 2131231732;

  public static final int selector_radio_button = 2131231733;

  public static final int selector_test_option_text_color = 2131231734;

  public static final int selector_test_question_check = 2131231735;

  public static final int selector_video_upload_check = 2131231736;

  public static final int selector_vip_dredge = 2131231737;

  /**
   * The seletor_ names follow all selector_ names because the two spellings split after "sele",
   * where 'c' sorts before 't'. Lookups by name must match each spelling exactly as written.
   */
  public static final int seletor_imm_test_option_selector = 2131231738;

  public static final int seletor_test_option_selector = 2131231739;

  public static final int shadow = 2131231740;

  public static final int shadow2 = 2131231741;

  public static final int shadow_bottom = 2131231742;

  public static final int shadow_grey_2_2 = 2131231743;

  public static final int shadow_orange_2_2 = 2131231744;

  public static final int shadow_white_2_2 = 2131231745;

  /**
   * First of the shape_ entries, which run from 2131231746 to 2131231803. That is 58 consecutive
   * constants ordered by the text after "shape_".
   */
  public static final int shape_bg = 2131231746;

  public static final int shape_big_round_light_gray = 2131231747;

  public static final int shape_big_round_theme2_green = 2131231748;

  public static final int shape_big_round_white = 2131231749;

  public static final int shape_bt_guide = 2131231750;

  public static final int shape_class_item_selected = 2131231751;

  public static final int shape_close = 2131231752;

  public static final int shape_das_line = 2131231753;

  public static final int shape_dialog_fragment_background = 2131231754;

  public static final int shape_dot = 2131231755;

  public static final int shape_dot_gray = 2131231756;

  public static final int shape_dredge_vip = 2131231757;

  public static final int shape_editor_watermark_input_bg = 2131231758;

  public static final int shape_edittext_video_upload = 2131231759;

  public static final int shape_first_know = 2131231760;

  public static final int shape_focus = 2131231761;

  public static final int shape_gradient_orange = 2131231762;

  public static final int shape_imm_test_add = 2131231763;

  public static final int shape_imm_test_option_checked = 2131231764;

  public static final int shape_imm_test_option_default = 2131231765;

  public static final int shape_launch_btn = 2131231766;

  public static final int shape_line = 2131231767;

  public static final int shape_line_big_round_theme2_green = 2131231768;

  public static final int shape_line_left_theme2_green = 2131231769;

  public static final int shape_line_left_theme2_orange = 2131231770;

  public static final int shape_line_theme2_green = 2131231771;

  public static final int shape_member_group = 2131231772;

  public static final int shape_member_group_ensure = 2131231773;

  public static final int shape_menu_grey_t = 2131231774;

  public static final int shape_menu_grey_w = 2131231775;

  public static final int shape_menu_t = 2131231776;

  public static final int shape_menu_w = 2131231777;

  public static final int shape_open_bt = 2131231778;

  public static final int shape_open_wkzj = 2131231779;

  public static final int shape_progressbar_mini = 2131231780;

  public static final int shape_py = 2131231781;

  public static final int shape_quick_score_dialog_fragment_background = 2131231782;

  public static final int shape_race_round_gray = 2131231783;

  public static final int shape_red_dot = 2131231784;

  public static final int shape_round_flower = 2131231785;

  public static final int shape_round_gray = 2131231786;

  public static final int shape_round_radius_white = 2131231787;

  public static final int shape_round_theme2_green = 2131231788;

  public static final int shape_select_group_background = 2131231789;

  public static final int shape_select_group_left = 2131231790;

  public static final int shape_select_member_background = 2131231791;

  public static final int shape_select_member_left = 2131231792;

  public static final int shape_side_bar_bg = 2131231793;

  public static final int shape_subject_bg = 2131231794;

  public static final int shape_subject_select = 2131231795;

  public static final int shape_teach_def = 2131231796;

  public static final int shape_teach_select = 2131231797;

  public static final int shape_test_countdown_time = 2131231798;

  public static final int shape_test_option_checked = 2131231799;

  public static final int shape_test_option_default = 2131231800;

  public static final int shape_testing_switch_button_default = 2131231801;

  public static final int shape_watermark_input_bg = 2131231802;

  public static final int shape_whiter_cursor = 2131231803;

  public static final int share_qq = 2131231804;

  public static final int share_wechat = 2131231805;

  public static final int sharescreen = 2131231806;

  public static final int side_nav_bar = 2131231807;

  public static final int silence = 2131231808;

  public static final int single_answer_detail_squre = 2131231809;

  public static final int single_stu_answer_time = 2131231810;

  public static final int single_stu_submit_rate = 2131231811;

  public static final int smartpen = 2131231812;

  public static final int sort_j = 2131231813;

  public static final int sort_s = 2131231814;

  public static final int splash_skip = 2131231815;

  public static final int spot_close = 2131231816;

  public static final int spot_close_light = 2131231817;

  public static final int spot_open_light = 2131231818;

  /**
   * First of the ssdk_ entries, which span 2131231819 to 2131231881, or 63 constants. The
   * ssdk_oks_classic_ names inside them fill 2131231828 to 2131231877.
   */
  public static final int ssdk_auth_title_back = 2131231819;

  public static final int ssdk_back_arr = 2131231820;

  public static final int ssdk_country_back_arrow = 2131231821;

  public static final int ssdk_country_cl_divider = 2131231822;

  public static final int ssdk_country_clear_search = 2131231823;

  public static final int ssdk_country_search_icon = 2131231824;

  public static final int ssdk_country_sharesdk_icon = 2131231825;

  public static final int ssdk_input_bg_focus = 2131231826;

  public static final int ssdk_logo = 2131231827;

  public static final int ssdk_oks_classic_alipay = 2131231828;

  public static final int ssdk_oks_classic_alipaymoments = 2131231829;

  public static final int ssdk_oks_classic_bluetooth = 2131231830;

  public static final int ssdk_oks_classic_check_checked = 2131231831;

  public static final int ssdk_oks_classic_check_default = 2131231832;

  public static final int ssdk_oks_classic_dingding = 2131231833;

  public static final int ssdk_oks_classic_douban = 2131231834;

  public static final int ssdk_oks_classic_dropbox = 2131231835;

  public static final int ssdk_oks_classic_email = 2131231836;

  public static final int ssdk_oks_classic_evernote = 2131231837;

  public static final int ssdk_oks_classic_facebook = 2131231838;

  public static final int ssdk_oks_classic_facebookmessenger = 2131231839;

  public static final int ssdk_oks_classic_flickr = 2131231840;

  public static final int ssdk_oks_classic_foursquare = 2131231841;

  public static final int ssdk_oks_classic_googleplus = 2131231842;

  public static final int ssdk_oks_classic_instagram = 2131231843;

  public static final int ssdk_oks_classic_instapaper = 2131231844;

  public static final int ssdk_oks_classic_kaixin = 2131231845;

  public static final int ssdk_oks_classic_kakaostory = 2131231846;

  public static final int ssdk_oks_classic_kakaotalk = 2131231847;

  public static final int ssdk_oks_classic_laiwang = 2131231848;

  public static final int ssdk_oks_classic_laiwangmoments = 2131231849;

  public static final int ssdk_oks_classic_line = 2131231850;

  public static final int ssdk_oks_classic_linkedin = 2131231851;

  public static final int ssdk_oks_classic_meipai = 2131231852;

  public static final int ssdk_oks_classic_mingdao = 2131231853;

  public static final int ssdk_oks_classic_pinterest = 2131231854;

  /**
   * Both "platform" and "platfrom" spellings appear. The "platform" name sorts ahead of the two
   * "platfrom" names because the spellings split at 'o' versus 'r'. Each spelling is its own field
   * with its own value.
   */
  public static final int ssdk_oks_classic_platform_cell_back = 2131231855;

  public static final int ssdk_oks_classic_platfrom_cell_back_nor = 2131231856;

  public static final int ssdk_oks_classic_platfrom_cell_back_sel = 2131231857;

  public static final int ssdk_oks_classic_pocket = 2131231858;

  public static final int ssdk_oks_classic_progressbar = 2131231859;

  public static final int ssdk_oks_classic_qq = 2131231860;

  public static final int ssdk_oks_classic_qzone = 2131231861;

  public static final int ssdk_oks_classic_renren = 2131231862;

  public static final int ssdk_oks_classic_shortmessage = 2131231863;

  public static final int ssdk_oks_classic_sinaweibo = 2131231864;

  public static final int ssdk_oks_classic_telegram = 2131231865;

  public static final int ssdk_oks_classic_tencentweibo = 2131231866;

  public static final int ssdk_oks_classic_tumblr = 2131231867;

  public static final int ssdk_oks_classic_twitter = 2131231868;

  public static final int ssdk_oks_classic_vkontakte = 2131231869;

  public static final int ssdk_oks_classic_wechat = 2131231870;

  public static final int ssdk_oks_classic_wechatfavorite = 2131231871;

  public static final int ssdk_oks_classic_wechatmoments = 2131231872;

  public static final int ssdk_oks_classic_whatsapp = 2131231873;

  public static final int ssdk_oks_classic_yixin = 2131231874;

  public static final int ssdk_oks_classic_yixinmoments = 2131231875;

  public static final int ssdk_oks_classic_youdao = 2131231876;

  public static final int ssdk_oks_classic_youtube = 2131231877;

  public static final int ssdk_oks_ptr_ptr = 2131231878;

  public static final int ssdk_title_div = 2131231879;

  public static final int ssdk_weibo_common_shadow_top = 2131231880;

  public static final int ssdk_weibo_empty_failed = 2131231881;

  public static final int star = 2131231882;

  public static final int stylus_off = 2131231883;

  public static final int stylus_on = 2131231884;

  public static final int submit = 2131231885;

  public static final int success_bow = 2131231886;

  public static final int success_circle = 2131231887;

  public static final int swap_camera = 2131231888;

  /**
   * The switch entries place three thumb names before three track names. The bare name, "_blue"
   * and "_gray" appear in the same order in each set, so each track value is its matching thumb
   * value plus 3, for example 2131231889 and 2131231892.
   */
  public static final int switch_thumb = 2131231889;

  public static final int switch_thumb_blue = 2131231890;

  public static final int switch_thumb_gray = 2131231891;

  public static final int switch_track = 2131231892;

  public static final int switch_track_blue = 2131231893;

  public static final int switch_track_gray = 2131231894;

  public static final int tablet = 2131231895;

  public static final int tablet_conn = 2131231896;

  public static final int tablet_del = 2131231897;

  /**
   * The three tbar_border names come before tbr_message because "tba" sorts before "tbr". The tbar
   * entries hold 2131231898 to 2131231900.
   */
  public static final int tbar_border = 2131231898;

  public static final int tbar_border_bottom = 2131231899;

  public static final int tbar_border_grey = 2131231900;

  public static final int tbr_message = 2131231901;

  public static final int teach_bg = 2131231902;

  public static final int teach_img = 2131231903;

  public static final int tel = 2131231904;

  /**
   * test sorts first, then the test_ names, then testing_border_top, then the testlib_ names, then
   * the testview_ names. After "test", the underscore precedes 'i', which precedes 'l', which
   * precedes 'v'.
   */
  public static final int test = 2131231905;

  public static final int test_answer_detail_arrow_choose = 2131231906;

  public static final int test_answer_detail_arrow_default = 2131231907;

  public static final int test_answer_detail_blue = 2131231908;

  public static final int test_answer_detail_gray = 2131231909;

  public static final int test_answer_detail_green_light = 2131231910;

  public static final int test_answer_detail_line_vertail = 2131231911;

  public static final int test_answer_detail_orange = 2131231912;

  public static final int test_answer_detail_ring_green = 2131231913;

  public static final int test_answer_detail_yellow = 2131231914;

  public static final int test_arrow_right = 2131231915;

  public static final int test_detail_arrow_left = 2131231916;

  public static final int test_detail_arrow_right = 2131231917;

  public static final int test_question_check_default = 2131231918;

  public static final int test_question_checked = 2131231919;

  public static final int test_see_detail = 2131231920;

  public static final int test_see_detail_red = 2131231921;

  public static final int test_see_single_left = 2131231922;

  public static final int test_see_single_right = 2131231923;

  public static final int testing_border_top = 2131231924;

  /**
   * The testlib_ entries fill 2131231925 to 2131231935, which is eleven constants. Within them,
   * testlib_record precedes testlib_recording because it is the shorter prefix.
   */
  public static final int testlib_back = 2131231925;

  public static final int testlib_brush = 2131231926;

  public static final int testlib_continue = 2131231927;

  public static final int testlib_eraser = 2131231928;

  public static final int testlib_move = 2131231929;

  public static final int testlib_pause = 2131231930;

  public static final int testlib_record = 2131231931;

  public static final int testlib_recording = 2131231932;

  public static final int testlib_redo = 2131231933;

  public static final int testlib_shape = 2131231934;

  public static final int testlib_undo = 2131231935;

  public static final int testview_background = 2131231936;

  public static final int testview_background_bottom = 2131231937;

  public static final int text_border = 2131231938;

  public static final int theme1_bgicon_border = 2131231939;

  public static final int theme1_icon_border = 2131231940;

  public static final int theme1_icon_border_none = 2131231941;

  public static final int theme1_popup_border_bottomstyle = 2131231942;

  public static final int theme1_popup_border_leftstyle = 2131231943;

  public static final int theme1_popup_border_topstyle = 2131231944;

  public static final int theme1_toolbar_bottom_border = 2131231945;

  public static final int theme1_toolbar_left_border = 2131231946;

  public static final int theme1_toolbar_screenshare_border_1 = 2131231947;

  public static final int theme1_toolbar_screenshare_border_2 = 2131231948;

  public static final int theme1_toolbar_screenshare_border_3 = 2131231949;

  /**
   * Each theme2_button_ color has a plain entry followed by an "_empty" entry, so every "_empty"
   * value is one above its plain partner. For example, theme2_button_red is 2131231954 and
   * theme2_button_red_empty is 2131231955.
   */
  public static final int theme2_button_green = 2131231950;

  public static final int theme2_button_green_empty = 2131231951;

  public static final int theme2_button_grey = 2131231952;

  public static final int theme2_button_grey_empty = 2131231953;

  public static final int theme2_button_red = 2131231954;

  public static final int theme2_button_red_empty = 2131231955;

  public static final int theme2_button_yellow = 2131231956;

  public static final int theme2_button_yellow_empty = 2131231957;

  public static final int theme2_dialog = 2131231958;

  public static final int theme2_dialog_background = 2131231959;

  public static final int theme2_dialog_background_bottom = 2131231960;

  public static final int theme2_dialog_background_top = 2131231961;

  public static final int theme2_dialog_background_white = 2131231962;

  public static final int theme2_dialog_grey = 2131231963;

  public static final int theme2_dialog_panel_background = 2131231964;

  public static final int theme2_dialog_titlebar = 2131231965;

  public static final int theme2_popup_border_topstyle = 2131231966;

  public static final int theme2_toolbar_bottom_border = 2131231967;

  public static final int theme2_toolbar_bottom_border_2 = 2131231968;

  public static final int theme2_toolbar_top_border = 2131231969;

  public static final int theme2_window_background = 2131231970;

  public static final int theme6_toolbar_paginator = 2131231971;

  public static final int theme6_toolbar_screenshare_border = 2131231972;

  public static final int thumb_add = 2131231973;

  public static final int thumb_border = 2131231974;

  public static final int thumb_border_green = 2131231975;

  public static final int title_bar_back = 2131231976;

  public static final int toast_background = 2131231977;

  public static final int toast_bg = 2131231978;

  public static final int tooltip_frame_dark = 2131231979;

  public static final int tooltip_frame_light = 2131231980;

  public static final int trans_bg = 2131231981;

  public static final int tt = 2131231982;

  public static final int tt_true = 2131231983;

  public static final int typo = 2131231984;

  public static final int typo_true = 2131231985;

  /**
   * The unchecked names share five suffixes with the checked names above. For each shared suffix
   * the gap is 945, as checked at 2131231041 and unchecked at 2131231986 show. That gap comes only
   * from list position, so it holds only while no constant is numbered between the two groups.
   */
  public static final int unchecked = 2131231986;

  public static final int unchecked_100 = 2131231987;

  public static final int unchecked_45 = 2131231988;

  public static final int unchecked_green = 2131231989;

  public static final int unchecked_green_48 = 2131231990;

  public static final int universe = 2131231991;

  public static final int upload_background = 2131231992;

  public static final int upload_select_option = 2131231993;

  public static final int upload_select_option_selected = 2131231994;

  public static final int userlevel = 2131231995;

  public static final int uvv_back_btn = 2131231996;

  public static final int uvv_common_ic_loading_icon = 2131231997;

  public static final int uvv_itv_player_play = 2131231998;

  public static final int uvv_on_error = 2131231999;

  public static final int uvv_play_vb_bg = 2131232000;

  public static final int uvv_play_vb_bg_progress = 2131232001;

  public static final int uvv_player_player_btn = 2131232002;

  public static final int uvv_player_scale_btn = 2131232003;

  public static final int uvv_progress_rotate = 2131232004;

  public static final int uvv_seek_dot = 2131232005;

  public static final int uvv_star_play_progress_seek = 2131232006;

  public static final int uvv_star_zoom_in = 2131232007;

  public static final int uvv_stop_btn = 2131232008;

  public static final int uvv_volume_btn = 2131232009;

  public static final int veryimportant = 2131232010;

  public static final int video_icon = 2131232011;

  /**
   * video_upload_checked and video_upload_unchecked precede videocut_timeline_border because
   * "video_" sorts ahead of "videoc". The underscore is code 95 and 'c' is code 99.
   */
  public static final int video_upload_checked = 2131232012;

  public static final int video_upload_unchecked = 2131232013;

  public static final int videocut_timeline_border = 2131232014;

  public static final int view_border = 2131232015;

  public static final int view_border_bottom = 2131232016;

  public static final int view_border_bottom2 = 2131232017;

  public static final int view_border_none = 2131232018;

  public static final int view_border_top = 2131232019;

  public static final int view_close = 2131232020;

  public static final int view_original_image_border = 2131232021;

  public static final int vip_background = 2131232022;

  public static final int vip_bg = 2131232023;

  public static final int vip_discount = 2131232024;

  public static final int vip_fen = 2131232025;

  public static final int vip_open = 2131232026;

  public static final int vip_select_bottn = 2131232027;

  public static final int vip_succeed = 2131232028;

  public static final int vip_time_background = 2131232029;

  public static final int vip_white_botten = 2131232030;

  public static final int vip_white_one = 2131232031;

  public static final int vipheader = 2131232032;

  public static final int vipheader_def = 2131232033;

  public static final int voice_btn_selector = 2131232034;

  public static final int voice_msg_playing_1 = 2131232035;

  public static final int voice_msg_playing_2 = 2131232036;

  public static final int voice_msg_playing_3 = 2131232037;

  public static final int vv_audio = 2131232038;

  public static final int vv_background = 2131232039;

  public static final int vv_close = 2131232040;

  public static final int vv_right = 2131232041;

  public static final int vv_video = 2131232042;

  public static final int vv_wrong = 2131232043;

  public static final int waring = 2131232044;

  public static final int warning_circle = 2131232045;

  public static final int warning_sigh = 2131232046;

  public static final int water_mark_seekbar_thumb = 2131232047;

  public static final int watermark = 2131232048;

  public static final int watermark_seekbar_progress = 2131232049;

  /**
   * The web_ entries place each "_blur" variant right after its plain name, so the two differ by
   * one. web_favorites comes after web_favorite_blur because the underscore sorts before 's'.
   */
  public static final int web_addbookmark = 2131232050;

  public static final int web_address = 2131232051;

  public static final int web_back = 2131232052;

  public static final int web_back_blur = 2131232053;

  public static final int web_background = 2131232054;

  public static final int web_cut = 2131232055;

  public static final int web_favorite = 2131232056;

  public static final int web_favorite_blur = 2131232057;

  public static final int web_favorites = 2131232058;

  public static final int web_forward = 2131232059;

  public static final int web_forward_blur = 2131232060;

  public static final int web_home = 2131232061;

  public static final int web_refresh = 2131232062;

  public static final int web_scan = 2131232063;

  public static final int wechat = 2131232064;

  public static final int wechat_invite = 2131232065;

  public static final int wechat_pay = 2131232066;

  public static final int wechatmoment = 2131232067;

  /**
   * First of the weike_ entries, which run from 2131232068 to 2131232087, or twenty consecutive
   * constants. weike_trim_white directly follows weike_trim as its longer prefix.
   */
  public static final int weike_add_cover = 2131232068;

  public static final int weike_border = 2131232069;

  public static final int weike_concat = 2131232070;

  public static final int weike_cover_border = 2131232071;

  public static final int weike_delete = 2131232072;

  public static final int weike_delete_grey = 2131232073;

  public static final int weike_download_grey = 2131232074;

  public static final int weike_edit = 2131232075;

  public static final int weike_edit_grey = 2131232076;

  public static final int weike_open = 2131232077;

  public static final int weike_pause = 2131232078;

  public static final int weike_play = 2131232079;

  public static final int weike_rename = 2131232080;

  public static final int weike_replace_audio = 2131232081;

  public static final int weike_save = 2131232082;

  public static final int weike_share = 2131232083;

  public static final int weike_split = 2131232084;

  public static final int weike_trim = 2131232085;

  public static final int weike_trim_white = 2131232086;

  public static final int weike_upload = 2131232087;

  public static final int weixuanzhong = 2131232088;

  public static final int who = 2131232089;

  public static final int widget201 = 2131232090;

  public static final int wifi = 2131232091;

  /**
   * The wkb_ entries hold 2131232092 to 2131232099. wkzj_qrcode follows at 2131232100 because
   * "wkb" sorts before "wkz".
   */
  public static final int wkb_arrow_right = 2131232092;

  public static final int wkb_cursor = 2131232093;

  public static final int wkb_dash_pen = 2131232094;

  public static final int wkb_eraser = 2131232095;

  public static final int wkb_mark_pen = 2131232096;

  public static final int wkb_pen = 2131232097;

  public static final int wkb_scroll = 2131232098;

  public static final int wkb_solid_pen = 2131232099;

  public static final int wkzj_qrcode = 2131232100;

  public static final int wrong = 2131232101;

  public static final int xuanzhong = 2131232102;

  public static final int zoomin_style_3 = 2131232103;

  public static final int zoomin_white = 2131232104;

  public static final int zoomout_style_3 = 2131232105;

  /**
   * Last and highest value. It leaves 16251541 before the largest int, 2147483647, so one-step
   * numbering can keep going from here without overflowing. Because each constant is a constant
   * expression, it may serve as a switch case label, and equal labels in one switch would not
   * compile; the strictly rising values rule that out.
   */
  public static final int zoomout_white = 2131232106;
}
