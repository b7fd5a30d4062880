/*
 * Declares named int constants with no methods or state. Every value carries the upper 16 bits
 * 0x7f09, which keeps it apart from DrawableIds (0x7f08…) and MipmapIds (0x7f0e…) values. The
 * constants from action0 down to wrap_content ascend in both name and value, from 0x7f090018 to
 * 0x7f0907f7, while those from rv onward are grouped by name and declared out of value order.
 * Checked against each other, no two constants in the class share a value. They are compile-time
 * constants that javac inlines into readers, so a changed value needs its callers recompiled.
 */
package app.dialog;

/**
 * Code that needs these ids in numeric order has to sort them itself, because from rv onward
 * declaration order and value order differ.
 */
public final class ViewIds {
  public static final int action0=0x7f090018;

  public static final int action_bar=0x7f090019;

  public static final int action_bar_activity_content=0x7f09001a;

  public static final int action_bar_container=0x7f09001b;

  public static final int action_bar_root=0x7f09001c;

  public static final int action_bar_spinner=0x7f09001d;

  public static final int action_bar_subtitle=0x7f09001e;

  public static final int action_bar_title=0x7f09001f;

  public static final int action_container=0x7f090020;

  public static final int action_context_bar=0x7f090021;

  public static final int action_divider=0x7f090022;

  /**
   * action_image is 0x7f090024 and action_divider is 0x7f090022, so no constant here holds
   * 0x7f090023, and ids cannot be assumed contiguous.
   */
  public static final int action_image=0x7f090024;

  public static final int action_menu_divider=0x7f090025;

  public static final int action_menu_presenter=0x7f090026;

  public static final int action_mode_bar=0x7f090027;

  public static final int action_mode_bar_stub=0x7f090028;

  public static final int action_mode_close_button=0x7f090029;

  public static final int action_text=0x7f09002b;

  public static final int actions=0x7f09002c;

  public static final int activity_chooser_view_content=0x7f09002d;

  public static final int add=0x7f09002e;

  /**
   * In the ascending block, names are ordered by char code, so an uppercase letter sorts before an
   * underscore: alertTitle (0x7f09003b) precedes alert_dialog_buttons (0x7f09003c), and
   * parentPanel precedes parent_matrix the same way.
   */
  public static final int alertTitle=0x7f09003b;

  public static final int alert_dialog_buttons=0x7f09003c;

  public static final int alert_dialog_desc=0x7f09003d;

  public static final int alert_dialog_input=0x7f09003e;

  public static final int alert_dialog_input_desc=0x7f09003f;

  public static final int alert_dialog_input_edittext=0x7f090040;

  public static final int alert_dialog_title=0x7f090041;

  public static final int async=0x7f090065;

  public static final int auto=0x7f09007e;

  public static final int bgaqrcode_camera_preview=0x7f090091;

  public static final int blocking=0x7f090094;

  public static final int bottom=0x7f090098;

  public static final int buttonPanel=0x7f0900b3;

  public static final int cancel_action=0x7f0900bc;

  public static final int center=0x7f0900d0;

  public static final int checkbox=0x7f0900e5;

  public static final int chronometer=0x7f0900ea;

  public static final int container=0x7f090114;

  public static final int content=0x7f090115;

  public static final int contentPanel=0x7f090116;

  public static final int coordinator=0x7f090124;

  public static final int custom=0x7f090142;

  public static final int customPanel=0x7f090143;

  public static final int decor_content_parent=0x7f09014b;

  public static final int default_activity_button=0x7f09014c;

  public static final int design_bottom_sheet=0x7f090151;

  public static final int design_menu_item_action_area=0x7f090152;

  public static final int design_menu_item_action_area_stub=0x7f090153;

  public static final int design_menu_item_text=0x7f090154;

  public static final int design_navigation_view=0x7f090155;

  public static final int edit_query=0x7f09017e;

  public static final int end=0x7f090189;

  public static final int end_padder=0x7f09018a;

  public static final int expand_activities_button=0x7f0901ad;

  public static final int expanded_menu=0x7f0901af;

  public static final int fill=0x7f0901bd;

  public static final int filled=0x7f0901c0;

  public static final int fixed=0x7f0901c3;

  public static final int forever=0x7f0901e8;

  public static final int ghost_view=0x7f0901f1;

  public static final int group_divider=0x7f090207;

  public static final int home=0x7f090226;

  public static final int icon=0x7f09022b;

  public static final int icon_group=0x7f09022c;

  public static final int image=0x7f090237;

  public static final int info=0x7f090245;

  public static final int inside=0x7f09024a;

  public static final int italic=0x7f090251;

  public static final int item_touch_helper_previous_elevation=0x7f09025d;

  public static final int labeled=0x7f0902a7;

  public static final int largeLabel=0x7f0902a8;

  public static final int left=0x7f0902b1;

  public static final int line1=0x7f0902ea;

  public static final int line3=0x7f0902eb;

  public static final int listMode=0x7f0902f1;

  public static final int list_item=0x7f0902f3;

  public static final int masked=0x7f09035e;

  public static final int media_actions=0x7f090360;

  public static final int message=0x7f090379;

  public static final int mini=0x7f090381;

  public static final int mtrl_child_content_container=0x7f0903b4;

  public static final int mtrl_internal_children_alpha_tag=0x7f0903b5;

  public static final int multiply=0x7f0903b6;

  public static final int navigation_header_container=0x7f0903c1;

  public static final int none=0x7f0903c7;

  public static final int normal=0x7f0903c8;

  public static final int notification_background=0x7f0903ce;

  public static final int notification_main_column=0x7f0903cf;

  public static final int notification_main_column_container=0x7f0903d0;

  public static final int outline=0x7f0903f3;

  public static final int parallax=0x7f090407;

  public static final int parentPanel=0x7f090409;

  public static final int parent_matrix=0x7f09040b;

  public static final int pin=0x7f090436;

  public static final int progress_circular=0x7f090459;

  public static final int progress_horizontal=0x7f09045b;

  public static final int radio=0x7f09048f;

  public static final int right=0x7f09050a;

  public static final int right_icon=0x7f09050c;

  public static final int right_side=0x7f09050d;

  public static final int root=0x7f09051e;

  public static final int save_image_matrix=0x7f09052b;

  public static final int save_non_transition_alpha=0x7f09052c;

  public static final int save_scale_type=0x7f09052d;

  public static final int screen=0x7f09053a;

  public static final int scrollIndicatorDown=0x7f090549;

  public static final int scrollIndicatorUp=0x7f09054a;

  public static final int scrollView=0x7f09054b;

  public static final int scrollable=0x7f09054c;

  /**
   * The search_ names form a run of ten consecutive values, 0x7f09054d to 0x7f090556.
   */
  public static final int search_badge=0x7f09054d;

  public static final int search_bar=0x7f09054e;

  public static final int search_button=0x7f09054f;

  public static final int search_close_btn=0x7f090550;

  public static final int search_edit_frame=0x7f090551;

  public static final int search_go_btn=0x7f090552;

  public static final int search_mag_icon=0x7f090553;

  public static final int search_plate=0x7f090554;

  public static final int search_src_text=0x7f090555;

  public static final int search_voice_btn=0x7f090556;

  public static final int seekbar_background=0x7f090559;

  public static final int seekbar_progress=0x7f09055b;

  public static final int select_dialog_listview=0x7f09055e;

  public static final int selected=0x7f090560;

  public static final int shortcut=0x7f090576;

  public static final int smallLabel=0x7f090586;

  public static final int snackbar_action=0x7f090588;

  public static final int snackbar_text=0x7f090589;

  public static final int spacer=0x7f090597;

  public static final int split_action_bar=0x7f090599;

  public static final int src_atop=0x7f09059e;

  public static final int src_in=0x7f09059f;

  public static final int src_over=0x7f0905a0;

  public static final int start=0x7f0905ab;

  public static final int status_bar_latest_event_content=0x7f0905b3;

  public static final int stretch=0x7f0905bc;

  public static final int submenuarrow=0x7f0905c1;

  public static final int submit_area=0x7f0905c3;

  public static final int tabMode=0x7f0905cf;

  public static final int tag_transition_group=0x7f0905df;

  public static final int tag_unhandled_key_event_manager=0x7f0905e0;

  public static final int tag_unhandled_key_listeners=0x7f0905e1;

  public static final int text=0x7f09062e;

  public static final int text2=0x7f09062f;

  public static final int textSpacerNoButtons=0x7f090630;

  public static final int textSpacerNoTitle=0x7f090631;

  public static final int text_input_password_toggle=0x7f090634;

  public static final int textinput_counter=0x7f090635;

  public static final int textinput_error=0x7f090636;

  public static final int textinput_helper_text=0x7f090637;

  public static final int time=0x7f090643;

  public static final int title=0x7f09064d;

  public static final int titleDividerNoCustom=0x7f09064e;

  public static final int title_template=0x7f090658;

  public static final int top=0x7f090665;

  public static final int topPanel=0x7f090666;

  public static final int touch_outside=0x7f09066c;

  public static final int transition_current_scene=0x7f090671;

  public static final int transition_layout_save=0x7f090672;

  public static final int transition_position=0x7f090673;

  public static final int transition_scene_layoutid_cache=0x7f090674;

  public static final int transition_transform=0x7f090675;

  public static final int uniform=0x7f090719;

  public static final int unlabeled=0x7f09071a;

  public static final int up=0x7f09071c;

  public static final int view_offset_helper=0x7f0907ad;

  public static final int visible=0x7f0907b1;

  /**
   * wrap_content, 0x7f0907f7, is the largest value in the class and ends the ascending block; the
   * constants below do not continue that order.
   */
  public static final int wrap_content=0x7f0907f7;


  /**
   * rv starts the name-grouped constants. Its value 0x7f090524 falls between root (0x7f09051e) and
   * save_image_matrix (0x7f09052b), inside the range the block above already spans.
   */
  public static final int rv = 0x7f090524;

  /**
   * The six videoview_ constants cover 0x7f0907a3 to 0x7f0907a8 exactly, one value each, but are
   * declared in the order a5, a8, a6, a7, a4, a3. The range sits between up (0x7f09071c) and
   * view_offset_helper (0x7f0907ad).
   */
  public static final int videoview_control = 0x7f0907a5;
  public static final int videoview_zoom = 0x7f0907a8;
  public static final int videoview_rotate_clockwise = 0x7f0907a6;
  public static final int videoview_rotate_counterclockwise = 0x7f0907a7;
  public static final int videoview_close = 0x7f0907a4;
  public static final int videoview_btns = 0x7f0907a3;

  /**
   * The five player_ constants fill 0x7f090438 to 0x7f09043c, with each _btn one above its
   * partner: player_closed is 0x7f090438 and player_closed_btn 0x7f090439; player_expand is
   * 0x7f09043a and player_expand_btn 0x7f09043b.
   */
  public static final int player_closed = 0x7f090438;
  public static final int player_expand = 0x7f09043a;
  public static final int player_closed_btn = 0x7f090439;
  public static final int player_expand_btn = 0x7f09043b;
  public static final int player_wrapper = 0x7f09043c;

  /**
   * The mp4_ constants take five consecutive values, 0x7f0903ac to 0x7f0903b0, directly after the
   * highest mp3_ value.
   */
  public static final int mp4_play_btn = 0x7f0903ac;
  public static final int mp4_play_volume = 0x7f0903ad;
  public static final int mp4_progressbar = 0x7f0903ae;
  public static final int mp4_time1 = 0x7f0903af;
  public static final int mp4_time2 = 0x7f0903b0;

  /**
   * The nine mp3_ constants occupy 0x7f0903a3 to 0x7f0903ab without gaps, so together with the
   * mp4_ group they form one run of 14 values up to 0x7f0903b0. view_mp3_player, at 0x7f0907ac,
   * lies far from both.
   */
  public static final int mp3_play_btn = 0x7f0903a5;
  public static final int mp3_progressbar = 0x7f0903a6;
  public static final int mp3_time1 = 0x7f0903a7;
  public static final int mp3_time2 = 0x7f0903a8;
  public static final int mp3_volume_bar = 0x7f0903aa;
  public static final int mp3_volume_mute = 0x7f0903ab;
  public static final int mp3_title = 0x7f0903a9;
  public static final int mp3_loop = 0x7f0903a4;
  public static final int mp3_list_fold = 0x7f0903a3;
  public static final int view_mp3_player = 0x7f0907ac;

  /**
   * Of this group, only the four layout_ constants are consecutive, 0x7f0902ad to 0x7f0902b0,
   * ending one below left at 0x7f0902b1. iv_progress_icon, ll_list and tv_progress take scattered
   * values.
   */
  public static final int iv_progress_icon = 0x7f09028f;
  public static final int ll_list = 0x7f090325;
  public static final int layout_progress_holder = 0x7f0902af;
  public static final int layout_progress = 0x7f0902ae;
  public static final int layout_background = 0x7f0902ad;
  public static final int layout_secondary_progress = 0x7f0902b0;
  public static final int tv_progress = 0x7f0906dd;


  /**
   * These five constants are grouped by name but share no run: their values, 0x7f0907f4,
   * 0x7f090425, 0x7f090429, 0x7f09024c and 0x7f0905ce, are spread across the class's range.
   */
  public static final int word = 0x7f0907f4;
  public static final int phonetic = 0x7f090425;
  public static final int phrase = 0x7f090429;
  public static final int interpretation = 0x7f09024c;
  public static final int synonym = 0x7f0905ce;

  /**
   * object_delete (0x7f0903d2) follows notification_main_column_container (0x7f0903d0) in value,
   * and no constant here holds the id between them.
   */
  public static final int object_delete = 0x7f0903d2;

  /**
   * The two tag_models_planet_ constants are adjacent, 0x7f0905d9 and 0x7f0905da, and lie just
   * below tag_transition_group at 0x7f0905df.
   */
  public static final int tag_models_planet_texture = 0x7f0905d9;
  public static final int tag_models_planet_title = 0x7f0905da;

  /**
   * The six preview_ constants span 0x7f09044a to 0x7f090451, but none of them holds 0x7f09044c or
   * 0x7f09044f, so the group is not a contiguous run even after sorting.
   */
  public static final int preview_scale = 0x7f090450;
  public static final int preview_cut = 0x7f09044b;
  public static final int preview_swap = 0x7f090451;
  public static final int preview_close = 0x7f09044a;
  public static final int preview_options = 0x7f09044e;
  public static final int preview_image_wrapper = 0x7f09044d;

  /**
   * tv_name is declared last yet is not the largest value: 0x7f0906ce is below wrap_content's
   * 0x7f0907f7.
   */
  public static final int tv_name = 0x7f0906ce;
}
