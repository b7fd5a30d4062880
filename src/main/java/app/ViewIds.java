/*
 * Declares named int constants, one per field, with no methods or instance state. In declaration
 * order the names follow case-sensitive ASCII order and the values strictly increase, so no two
 * fields share a value; some values between neighbours are skipped. Each field is a static final
 * int set from a literal, so the Java compiler copies the value into any class that reads it, and
 * those classes must be recompiled to see a changed value.
 */
package app;

/**
 * Every literal is below Integer.MAX_VALUE (2147483647), so none needs a long suffix.
 */
public final class ViewIds {
    /**
     * The first eleven names, action0 through action_divider, take the consecutive values
     * 2131296280 to 2131296290; 2131296291 is skipped before action_image.
     */
    public static final int action0 = 2131296280;
    public static final int action_bar = 2131296281;
    public static final int action_bar_activity_content = 2131296282;
    public static final int action_bar_container = 2131296283;
    public static final int action_bar_root = 2131296284;
    public static final int action_bar_spinner = 2131296285;
    public static final int action_bar_subtitle = 2131296286;
    public static final int action_bar_title = 2131296287;
    public static final int action_container = 2131296288;
    public static final int action_context_bar = 2131296289;
    public static final int action_divider = 2131296290;
    /**
     * action_image through action_mode_close_button run from 2131296292 to 2131296297, and
     * action_text then skips 2131296298.
     */
    public static final int action_image = 2131296292;
    public static final int action_menu_divider = 2131296293;
    public static final int action_menu_presenter = 2131296294;
    public static final int action_mode_bar = 2131296295;
    public static final int action_mode_bar_stub = 2131296296;
    public static final int action_mode_close_button = 2131296297;
    /**
     * actions, activity_chooser_view_content and add follow at 2131296300 to 2131296302, then the
     * values jump by 13 to alertTitle.
     */
    public static final int action_text = 2131296299;
    public static final int actions = 2131296300;
    public static final int activity_chooser_view_content = 2131296301;
    public static final int add = 2131296302;
    /**
     * The seven alert names occupy 2131296315 to 2131296321; alertTitle sorts before
     * alert_dialog_buttons because 'T' precedes '_' in ASCII.
     */
    public static final int alertTitle = 2131296315;
    public static final int alert_dialog_buttons = 2131296316;
    public static final int alert_dialog_desc = 2131296317;
    public static final int alert_dialog_input = 2131296318;
    public static final int alert_dialog_input_desc = 2131296319;
    public static final int alert_dialog_input_edittext = 2131296320;
    public static final int alert_dialog_title = 2131296321;
    /**
     * From any through contentPanel the values are sparse; only container, content and
     * contentPanel, at 2131296532 to 2131296534, sit next to each other.
     */
    public static final int any = 2131296353;
    public static final int async = 2131296357;
    public static final int auto = 2131296382;
    public static final int back = 2131296389;
    public static final int bgaqrcode_camera_preview = 2131296401;
    public static final int blocking = 2131296404;
    public static final int bottom = 2131296408;
    public static final int buttonPanel = 2131296435;
    public static final int cancel_action = 2131296444;
    public static final int center = 2131296464;
    public static final int checkbox = 2131296485;
    public static final int chronometer = 2131296490;
    public static final int coloricon_color = 2131296517;
    public static final int container = 2131296532;
    public static final int content = 2131296533;
    public static final int contentPanel = 2131296534;
    public static final int coordinator = 2131296548;

    /**
     * cursor through customPanel run from 2131296576 to 2131296579.
     */
    public static final int ctrl = 2131296573;
    public static final int cursor = 2131296576;
    public static final int cursor_image = 2131296577;
    public static final int custom = 2131296578;
    public static final int customPanel = 2131296579;
    public static final int decor_content_parent = 2131296587;
    public static final int default_activity_button = 2131296588;
    /**
     * The five design names take the consecutive values 2131296593 to 2131296597.
     */
    public static final int design_bottom_sheet = 2131296593;
    public static final int design_menu_item_action_area = 2131296594;
    public static final int design_menu_item_action_area_stub = 2131296595;
    public static final int design_menu_item_text = 2131296596;
    public static final int design_navigation_view = 2131296597;
    /**
     * edit_query sorts before editable_size because '_' precedes 'a'; 2131296639 between them is
     * skipped, and the three editable names run 2131296640 to 2131296642.
     */
    public static final int edit_query = 2131296638;

    public static final int editable_size = 2131296640;
    public static final int editable_tabr = 2131296641;
    public static final int editable_text = 2131296642;
    /**
     * end and end_padder are adjacent at 2131296649 and 2131296650; the gap to
     * expand_activities_button is 35.
     */
    public static final int end = 2131296649;
    public static final int end_padder = 2131296650;
    public static final int expand_activities_button = 2131296685;
    public static final int expanded_menu = 2131296687;
    public static final int fill = 2131296701;
    public static final int filled = 2131296704;
    public static final int fixed = 2131296707;
    public static final int forever = 2131296744;
    public static final int front = 2131296752;
    public static final int ghost_view = 2131296753;
    public static final int group_divider = 2131296775;
    public static final int home = 2131296806;
    public static final int icon = 2131296811;
    public static final int icon_group = 2131296812;
    public static final int image = 2131296823;
    public static final int info = 2131296837;
    public static final int inside = 2131296842;
    public static final int interpretation = 2131296844;
    public static final int italic = 2131296849;
    public static final int item_touch_helper_previous_elevation = 2131296861;
    public static final int iv_progress_icon = 2131296911;
    public static final int labeled = 2131296935;
    public static final int largeLabel = 2131296936;
    /**
     * The four layout names and left run consecutively, 2131296941 to 2131296945.
     */
    public static final int layout_background = 2131296941;
    public static final int layout_progress = 2131296942;
    public static final int layout_progress_holder = 2131296943;
    public static final int layout_secondary_progress = 2131296944;
    public static final int left = 2131296945;
    /**
     * line1 and line3 hold consecutive values, 2131297002 and 2131297003, though their suffixes
     * differ by two, so the value can't be worked out from the suffix.
     */
    public static final int line1 = 2131297002;
    public static final int line3 = 2131297003;
    public static final int listMode = 2131297009;
    public static final int list_item = 2131297011;
    public static final int ll_list = 2131297061;
    public static final int masked = 2131297118;
    public static final int media_actions = 2131297120;
    public static final int message = 2131297145;
    public static final int mini = 2131297153;
    /**
     * The nine mp3 names (2131297187 to 2131297195) and the five mp4 names (2131297196 to
     * 2131297200) form one unbroken run of fourteen values.
     */
    public static final int mp3_list_fold = 2131297187;
    public static final int mp3_loop = 2131297188;
    public static final int mp3_play_btn = 2131297189;
    public static final int mp3_progressbar = 2131297190;
    public static final int mp3_time1 = 2131297191;
    public static final int mp3_time2 = 2131297192;
    public static final int mp3_title = 2131297193;
    public static final int mp3_volume_bar = 2131297194;
    public static final int mp3_volume_mute = 2131297195;
    public static final int mp4_play_btn = 2131297196;
    public static final int mp4_play_volume = 2131297197;
    public static final int mp4_progressbar = 2131297198;
    public static final int mp4_time1 = 2131297199;
    public static final int mp4_time2 = 2131297200;
    /**
     * The two mtrl names and multiply take 2131297204 to 2131297206.
     */
    public static final int mtrl_child_content_container = 2131297204;
    public static final int mtrl_internal_children_alpha_tag = 2131297205;
    public static final int multiply = 2131297206;
    public static final int navigation_header_container = 2131297217;
    public static final int none = 2131297223;
    public static final int normal = 2131297224;
    /**
     * The three notification names take 2131297230 to 2131297232.
     */
    public static final int notification_background = 2131297230;
    public static final int notification_main_column = 2131297231;
    public static final int notification_main_column_container = 2131297232;
    /**
     * object_delete at 2131297234 is followed by the nineteen object_editbar names at 2131297235
     * to 2131297253 with no gap.
     */
    public static final int object_delete = 2131297234;
    public static final int object_editbar_axis_step = 2131297235;
    public static final int object_editbar_copy = 2131297236;
    public static final int object_editbar_copy2next = 2131297237;
    public static final int object_editbar_delete = 2131297238;
    public static final int object_editbar_edit = 2131297239;
    public static final int object_editbar_image = 2131297240;
    public static final int object_editbar_image_block = 2131297241;
    public static final int object_editbar_image_sharpen = 2131297242;
    public static final int object_editbar_lock = 2131297243;
    public static final int object_editbar_savecrop = 2131297244;
    /**
     * Each separator's value is 2131297245 plus its index, so object_editbar_separator_3 is
     * 2131297248 and object_editbar_separator_7 is 2131297252.
     */
    public static final int object_editbar_separator_0 = 2131297245;
    public static final int object_editbar_separator_1 = 2131297246;
    public static final int object_editbar_separator_2 = 2131297247;
    public static final int object_editbar_separator_3 = 2131297248;
    public static final int object_editbar_separator_4 = 2131297249;
    public static final int object_editbar_separator_5 = 2131297250;
    public static final int object_editbar_separator_6 = 2131297251;
    public static final int object_editbar_separator_7 = 2131297252;
    public static final int object_editbar_unlock = 2131297253;
    public static final int outline = 2131297267;
    public static final int parallax = 2131297287;
    public static final int parentPanel = 2131297289;
    public static final int parent_matrix = 2131297291;
    public static final int phonetic = 2131297317;

    public static final int phrase = 2131297321;
    public static final int pin = 2131297334;
    /**
     * The five player names and the five pointer names, ending with pointer_image, fill 2131297336
     * to 2131297345 without a gap.
     */
    public static final int player_closed = 2131297336;
    public static final int player_closed_btn = 2131297337;
    public static final int player_expand = 2131297338;
    public static final int player_expand_btn = 2131297339;
    public static final int player_wrapper = 2131297340;
    public static final int pointer_editbar_black = 2131297341;
    public static final int pointer_editbar_delete = 2131297342;
    public static final int pointer_editbar_red = 2131297343;
    public static final int pointer_editbar_white = 2131297344;
    public static final int pointer_image = 2131297345;
    /**
     * The preview names skip 2131297356 after preview_cut and 2131297359 after preview_options, so
     * their six values are not contiguous.
     */
    public static final int preview_close = 2131297354;
    public static final int preview_cut = 2131297355;
    public static final int preview_image_wrapper = 2131297357;
    public static final int preview_options = 2131297358;
    public static final int preview_scale = 2131297360;
    public static final int preview_swap = 2131297361;
    public static final int progress_circular = 2131297369;
    public static final int progress_horizontal = 2131297371;
    public static final int radio = 2131297423;
    /**
     * 2131297547 is skipped after right, while right_icon and right_side are adjacent at
     * 2131297548 and 2131297549.
     */
    public static final int right = 2131297546;
    public static final int right_icon = 2131297548;
    public static final int right_side = 2131297549;
    public static final int root = 2131297566;
    public static final int rv = 2131297572;
    /**
     * The three save names take 2131297579 to 2131297581.
     */
    public static final int save_image_matrix = 2131297579;
    public static final int save_non_transition_alpha = 2131297580;
    public static final int save_scale_type = 2131297581;
    public static final int screen = 2131297594;
    /**
     * The four scroll names and the ten search names form one run from 2131297609 to 2131297622;
     * the scroll names sort by the ASCII order of 'I', 'V' and 'a'.
     */
    public static final int scrollIndicatorDown = 2131297609;
    public static final int scrollIndicatorUp = 2131297610;
    public static final int scrollView = 2131297611;
    public static final int scrollable = 2131297612;
    public static final int search_badge = 2131297613;
    public static final int search_bar = 2131297614;
    public static final int search_button = 2131297615;
    public static final int search_close_btn = 2131297616;
    public static final int search_edit_frame = 2131297617;
    public static final int search_go_btn = 2131297618;
    public static final int search_mag_icon = 2131297619;
    public static final int search_plate = 2131297620;
    public static final int search_src_text = 2131297621;
    public static final int search_voice_btn = 2131297622;
    /**
     * seekbar_progress is 2131297627, skipping 2131297626 after seekbar_background.
     */
    public static final int seekbar_background = 2131297625;
    public static final int seekbar_progress = 2131297627;
    /**
     * select_dialog_listview sorts before selected because '_' precedes 'e'.
     */
    public static final int select_dialog_listview = 2131297630;
    public static final int selected = 2131297632;
    public static final int shortcut = 2131297654;
    public static final int smallLabel = 2131297670;
    public static final int snackbar_action = 2131297672;
    public static final int snackbar_text = 2131297673;
    public static final int spacer = 2131297687;
    public static final int split_action_bar = 2131297689;
    /**
     * The three src names take 2131297694 to 2131297696.
     */
    public static final int src_atop = 2131297694;
    public static final int src_in = 2131297695;
    public static final int src_over = 2131297696;
    public static final int start = 2131297707;
    public static final int status_bar_latest_event_content = 2131297715;
    public static final int stretch = 2131297724;
    public static final int submenuarrow = 2131297729;
    public static final int submit_area = 2131297731;

    /**
     * synonym and tabMode are adjacent at 2131297742 and 2131297743.
     */
    public static final int synonym = 2131297742;
    public static final int tabMode = 2131297743;

    /**
     * The tag names run from 2131297746 to 2131297762, skipping 2131297751 before
     * tag_library_filename and 2131297757 before tag_serial_edittext.
     */
    public static final int tag_image_src = 2131297746;

    public static final int tag_image_src2 = 2131297747;

    public static final int tag_image_status = 2131297748;

    public static final int tag_image_url = 2131297749;
    /**
     * tag_imageicon_drawable follows tag_image_url because '_' sorts before 'i'.
     */
    public static final int tag_imageicon_drawable = 2131297750;
    public static final int tag_library_filename = 2131297752;
    public static final int tag_models_planet_texture = 2131297753;
    public static final int tag_models_planet_title = 2131297754;
    public static final int tag_project_filename = 2131297755;
    public static final int tag_resource_filepath = 2131297756;
    public static final int tag_serial_edittext = 2131297758;
    public static final int tag_transition_group = 2131297759;
    public static final int tag_unhandled_key_event_manager = 2131297760;
    public static final int tag_unhandled_key_listeners = 2131297761;

    public static final int tag_widget = 2131297762;

    public static final int tbar_ft_colors = 2131297791;
    /**
     * text and text2 take 2131297838 and 2131297839; the textSpacer names follow because 'S' sorts
     * after '2'.
     */
    public static final int text = 2131297838;
    public static final int text2 = 2131297839;


    /**
     * The two textSpacer names take 2131297840 and 2131297841 and sort before
     * text_input_password_toggle because 'S' precedes '_'.
     */
    public static final int textSpacerNoButtons = 2131297840;
    public static final int textSpacerNoTitle = 2131297841;
    /**
     * text_input_password_toggle sorts ahead of the textinput names because '_' precedes 'i';
     * those three follow consecutively, 2131297845 to 2131297847.
     */
    public static final int text_input_password_toggle = 2131297844;
    public static final int textinput_counter = 2131297845;
    public static final int textinput_error = 2131297846;
    public static final int textinput_helper_text = 2131297847;
    public static final int time = 2131297859;
    /**
     * title and titleDividerNoCustom are adjacent, but title_template jumps ten to 2131297880.
     */
    public static final int title = 2131297869;
    public static final int titleDividerNoCustom = 2131297870;
    public static final int title_template = 2131297880;
    public static final int top = 2131297893;
    public static final int topPanel = 2131297894;

    public static final int touch_outside = 2131297900;
    /**
     * The five transition names take 2131297905 to 2131297909.
     */
    public static final int transition_current_scene = 2131297905;
    public static final int transition_layout_save = 2131297906;
    public static final int transition_position = 2131297907;
    public static final int transition_scene_layoutid_cache = 2131297908;
    public static final int transition_transform = 2131297909;
    /**
     * tv_name and tv_progress are 15 apart, at 2131297998 and 2131298013.
     */
    public static final int tv_name = 2131297998;
    public static final int tv_progress = 2131298013;
    /**
     * uniform and unlabeled are adjacent, and up skips 2131298075.
     */
    public static final int uniform = 2131298073;
    public static final int unlabeled = 2131298074;
    public static final int up = 2131298076;
    /**
     * The six videoview names take 2131298211 to 2131298216.
     */
    public static final int videoview_btns = 2131298211;
    public static final int videoview_close = 2131298212;
    public static final int videoview_control = 2131298213;
    public static final int videoview_rotate_clockwise = 2131298214;
    public static final int videoview_rotate_counterclockwise = 2131298215;
    public static final int videoview_zoom = 2131298216;

    /**
     * view_canvas at 2131298218 skips 2131298219 before view_mp3_player, which view_offset_helper
     * follows at 2131298221.
     */
    public static final int view_canvas = 2131298218;
    public static final int view_mp3_player = 2131298220;
    public static final int view_offset_helper = 2131298221;
    public static final int visible = 2131298225;
    public static final int webview = 2131298251;
    public static final int word = 2131298292;
    /**
     * wrap_content holds the largest value, 2131298295, so the values span 2015 from action0.
     */
    public static final int wrap_content = 2131298295;
}
