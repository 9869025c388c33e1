/*
 * Holds the integer ids used as view ids, as a flat table of public static final int constants
 * with no methods and no instance state. In the order the names are listed, which is alphabetical
 * with uppercase names first, each value is one more than the one before, from ALT at 2131296256
 * to wrap_content at 2131296816. Most constants get their value inline. The rest are declared
 * blank and get their value in the static initializer at the end of the class, which runs once
 * when the class is first initialized. Nothing in the class changes a value after that, so callers
 * only read them.
 */
package app.res;

/**
 * View id constants of the app's layout resources.
 */
public final class ResourceIds {
    /**
     * ALT holds the lowest value in the table, and each later constant is one higher than the one
     * listed before it, so alphabetical order and numeric order match. ALT through SYM come first
     * because uppercase letters sort before lowercase ones. A new constant must take a number no
     * other constant here holds; if two names shared a value, a caller comparing ids could not
     * tell them apart.
     */
    public static final int ALT = 2131296256;
    public static final int CTRL = 2131296257;
    public static final int FUNCTION = 2131296258;
    public static final int META = 2131296259;
    public static final int SHIFT = 2131296260;
    public static final int SYM = 2131296261;
    /**
     * The about_ names share a prefix, so they sort together and hold the unbroken run 2131296262
     * to 2131296266. A prefix group is therefore also a numeric range in this table. That is true
     * only while the values keep following the alphabetical order, and nothing in the language
     * enforces it.
     */
    public static final int about_copy = 2131296262;
    public static final int about_icon = 2131296263;
    public static final int about_ok = 2131296264;
    public static final int about_url = 2131296265;
    public static final int about_version = 2131296266;
    public static final int accelerate = 2131296267;
    public static final int accelerateDecelerate = 2131296268;
    /**
     * These names sort as text, not as numbers. So accessibility_custom_action_10 (2131296272)
     * comes right after _1 (2131296271), and _2 gets 2131296282, after _19 (2131296281). Adding an
     * index to the _0 value (2131296270) does not give the matching id, so code that needs action
     * n has to name its constant.
     */
    public static final int accessibility_action_clickable_span = 2131296269;
    public static final int accessibility_custom_action_0 = 2131296270;
    public static final int accessibility_custom_action_1 = 2131296271;
    public static final int accessibility_custom_action_10 = 2131296272;
    public static final int accessibility_custom_action_11 = 2131296273;
    public static final int accessibility_custom_action_12 = 2131296274;
    public static final int accessibility_custom_action_13 = 2131296275;
    public static final int accessibility_custom_action_14 = 2131296276;
    public static final int accessibility_custom_action_15 = 2131296277;
    public static final int accessibility_custom_action_16 = 2131296278;
    public static final int accessibility_custom_action_17 = 2131296279;
    public static final int accessibility_custom_action_18 = 2131296280;
    public static final int accessibility_custom_action_19 = 2131296281;
    public static final int accessibility_custom_action_2 = 2131296282;
    public static final int accessibility_custom_action_20 = 2131296283;
    public static final int accessibility_custom_action_21 = 2131296284;
    public static final int accessibility_custom_action_22 = 2131296285;
    public static final int accessibility_custom_action_23 = 2131296286;
    public static final int accessibility_custom_action_24 = 2131296287;
    public static final int accessibility_custom_action_25 = 2131296288;
    public static final int accessibility_custom_action_26 = 2131296289;
    public static final int accessibility_custom_action_27 = 2131296290;
    public static final int accessibility_custom_action_28 = 2131296291;
    public static final int accessibility_custom_action_29 = 2131296292;
    public static final int accessibility_custom_action_3 = 2131296293;
    public static final int accessibility_custom_action_30 = 2131296294;
    public static final int accessibility_custom_action_31 = 2131296295;
    public static final int accessibility_custom_action_4 = 2131296296;
    public static final int accessibility_custom_action_5 = 2131296297;
    public static final int accessibility_custom_action_6 = 2131296298;
    public static final int accessibility_custom_action_7 = 2131296299;
    public static final int accessibility_custom_action_8 = 2131296300;
    public static final int accessibility_custom_action_9 = 2131296301;
    /**
     * account is a blank final. It has no initializer here and gets 2131296302 in the static
     * block, which fills the gap between accessibility_custom_action_9 (2131296301) and
     * account_label (2131296303). Its value is not a compile-time constant, so other classes read
     * the field at run time instead of embedding the number. It also cannot be a case label in a
     * switch statement.
     */
    public static final int account;
    /**
     * account_label is initialized with a literal, which makes it a compile-time constant. Java
     * copies its value into the code of every class that uses it, so editing the number here
     * changes nothing for those classes until they are recompiled. Blank finals such as account do
     * not have this property.
     */
    public static final int account_label = 2131296303;
    public static final int action0 = 2131296304;
    public static final int action_bar = 2131296305;
    public static final int action_bar_activity_content = 2131296306;
    public static final int action_bar_container = 2131296307;
    public static final int action_bar_root = 2131296308;
    public static final int action_bar_spinner = 2131296309;
    public static final int action_bar_subtitle = 2131296310;
    public static final int action_bar_title = 2131296311;
    public static final int action_container = 2131296312;
    public static final int action_context_bar = 2131296313;
    public static final int action_divider = 2131296314;
    public static final int action_image = 2131296315;
    public static final int action_menu_divider = 2131296316;
    public static final int action_menu_presenter = 2131296317;
    public static final int action_mode_bar = 2131296318;
    public static final int action_mode_bar_stub = 2131296319;
    public static final int action_mode_close_button = 2131296320;
    public static final int action_text = 2131296321;
    public static final int actions = 2131296322;
    public static final int activity_chooser_view_content = 2131296323;
    public static final int add = 2131296324;
    /**
     * add_bene_button and add_bene_page are both blank. They get 2131296325 and 2131296326 in the
     * static block, between add (2131296324) and addon (2131296327), so the run of consecutive
     * values stays unbroken only when the inline and static-block numbers are read together.
     */
    public static final int add_bene_button;
    public static final int add_bene_page;
    public static final int addon = 2131296327;
    public static final int addr = 2131296328;
    public static final int addr_label;
    public static final int address = 2131296330;
    public static final int adjust_height = 2131296331;
    public static final int adjust_width = 2131296332;
    /**
     * after_balance (2131296333) is one of the blank finals scattered through the list. When code
     * outside this class reads it, the class is initialized first, so the static block has run
     * before any caller sees the value. No caller outside the class can observe the field before
     * it is assigned.
     */
    public static final int after_balance;
    public static final int alertTitle = 2131296334;
    public static final int all = 2131296335;
    public static final int always = 2131296336;
    public static final int amount;
    public static final int anticipate = 2131296338;
    public static final int anticipateOvershoot = 2131296339;
    public static final int async = 2131296340;
    /**
     * auth_button and auth_mode_switch get their values in the static block, so a switch over ids
     * cannot list them as case labels; the compiler accepts only constant expressions there. An if
     * with == works, because the value stays fixed once the class is initialized.
     * auth_model_login, just below, is a compile-time constant and can be used either way.
     */
    public static final int auth_button;
    public static final int auth_mode_switch;
    public static final int auth_model_login = 2131296343;
    public static final int auto = 2131296344;
    public static final int aw_color_line = 2131296345;
    /**
     * balance, balance_top, bank and bank_loaded_pb are blank finals (2131296346, 2131296348,
     * 2131296349, 2131296351). The inline balance_label, bank_label and bank_wrapper sit between
     * them. Within one prefix, some ids can therefore be switch labels while others cannot.
     */
    public static final int balance;
    public static final int balance_label = 2131296347;
    public static final int balance_top;
    public static final int bank;
    public static final int bank_label = 2131296350;
    public static final int bank_loaded_pb;
    public static final int bank_wrapper = 2131296352;
    public static final int barrier = 2131296353;
    public static final int beginning = 2131296354;
    /**
     * The bene_ names mix blank finals (bene_icon_container, bene_list_page, bene_list_rv,
     * bene_mode_switch, bene_select) with the inline bene_info_wrapper and bene_model_login.
     * Together they cover 2131296355 through 2131296361.
     */
    public static final int bene_icon_container;
    public static final int bene_info_wrapper = 2131296356;
    public static final int bene_list_page;
    public static final int bene_list_rv;
    public static final int bene_mode_switch;
    public static final int bene_model_login = 2131296360;
    public static final int bene_select;
    public static final int blocking = 2131296362;
    public static final int body = 2131296363;
    public static final int bottom = 2131296364;
    public static final int bottomButton = 2131296365;
    public static final int bounce = 2131296366;
    public static final int buttonPanel = 2131296367;
    public static final int button_wrapper = 2131296368;
    public static final int calendar_view = 2131296369;
    /**
     * calligraphy_tag_id has a literal value, like iconics_tag_id, viewpump_tag_id and the tag_
     * group further down. So it is inlined into callers and can be a switch case label.
     */
    public static final int calligraphy_tag_id = 2131296370;
    public static final int cancel_action = 2131296371;
    public static final int card_icon;
    public static final int card_icon_wrapper = 2131296373;
    public static final int card_title;
    public static final int catv_day = 2131296375;
    public static final int catv_end = 2131296376;
    public static final int catv_middle = 2131296377;
    public static final int catv_start = 2131296378;
    public static final int center = 2131296379;
    public static final int center_horizontal = 2131296380;
    public static final int center_vertical = 2131296381;
    public static final int chains = 2131296382;
    public static final int checkbox = 2131296383;
    public static final int checked = 2131296384;
    /**
     * chils_group is kept under the name as written and gets 2131296385 in the static block. It
     * sorts between checked (2131296384) and chronometer (2131296386), so renaming it would move
     * it out of alphabetical position unless its value moved too.
     */
    public static final int chils_group;
    public static final int chronometer = 2131296386;
    public static final int circle;
    public static final int clear_selections = 2131296388;
    public static final int clip_horizontal = 2131296389;
    public static final int clip_vertical = 2131296390;
    public static final int collapseActionView = 2131296391;
    public static final int company = 2131296392;
    public static final int container = 2131296393;
    public static final int content = 2131296394;
    public static final int contentPanel = 2131296395;
    public static final int content_layout = 2131296396;
    public static final int coordinator = 2131296397;
    public static final int cost;
    public static final int create;
    public static final int cust_id = 2131296400;
    public static final int cust_limit;
    public static final int cust_name;
    public static final int custom = 2131296403;
    public static final int customPanel = 2131296404;
    public static final int dark = 2131296405;
    /**
     * dash_root, dash_rv, dash_swipe and the following date are all blank finals. They get the
     * unbroken run 2131296406 to 2131296409 in the static block and are read at run time by any
     * class that uses them.
     */
    public static final int dash_root;
    public static final int dash_rv;
    public static final int dash_swipe;
    public static final int date;
    public static final int decelerate = 2131296410;
    public static final int decor_content_parent = 2131296411;
    public static final int default_activity_button = 2131296412;
    /**
     * deposit, desc, desc1, desc2 and desc_hint are blank and take 2131296413 through 2131296417.
     * They fill the space between default_activity_button (2131296412) and design_bottom_sheet
     * (2131296418). desc1 and desc2 sort after desc because a longer name with the same start
     * comes later.
     */
    public static final int deposit;
    public static final int desc;
    public static final int desc1;
    public static final int desc2;
    public static final int desc_hint;
    public static final int design_bottom_sheet = 2131296418;
    public static final int design_menu_item_action_area = 2131296419;
    public static final int design_menu_item_action_area_stub = 2131296420;
    public static final int design_menu_item_text = 2131296421;
    public static final int design_navigation_view = 2131296422;
    public static final int dialog_button = 2131296423;
    public static final int dimensions = 2131296424;
    public static final int direct = 2131296425;
    public static final int disableHome = 2131296426;
    public static final int dividerShape = 2131296427;
    public static final int down = 2131296428;
    public static final int download;
    public static final int dth_recharge = 2131296430;
    public static final int edit_query = 2131296431;
    public static final int email;
    public static final int end = 2131296433;
    public static final int end_padder = 2131296434;
    public static final int enterAlways = 2131296435;
    public static final int enterAlwaysCollapsed = 2131296436;
    public static final int exitUntilCollapsed = 2131296437;
    public static final int expand_activities_button = 2131296438;
    public static final int expandableLayout = 2131296439;
    public static final int expandableLayoutTwo = 2131296440;
    public static final int expanded_menu = 2131296441;
    public static final int fab_label = 2131296442;
    /**
     * failure and failure_count are blank finals (2131296443 and 2131296444), but failure_icon
     * (2131296445) is inline. Of the three, only failure_icon is a compile-time constant that a
     * switch can use directly. pending, refunded and success follow the same split with their
     * _count and _icon partners.
     */
    public static final int failure;
    public static final int failure_count;
    public static final int failure_icon = 2131296445;
    public static final int fastOutLinearIn = 2131296446;
    public static final int fastOutSlowIn = 2131296447;
    public static final int fastadapter_item = 2131296448;
    public static final int fastadapter_item_adapter = 2131296449;
    public static final int fhistory_rv;
    public static final int fill = 2131296451;
    public static final int fill_horizontal = 2131296452;
    public static final int fill_vertical = 2131296453;
    public static final int filled = 2131296454;
    public static final int filter;
    public static final int find_ifsc;
    public static final int fixed = 2131296457;
    public static final int fl_navigation_buttons_bar = 2131296458;
    public static final int forever = 2131296459;
    public static final int fragment_container_view_tag = 2131296460;
    public static final int friday = 2131296461;
    public static final int from;
    public static final int ghost_view = 2131296463;
    public static final int gone = 2131296464;
    public static final int group_divider = 2131296465;
    public static final int groups = 2131296466;
    public static final int header = 2131296467;
    public static final int history_fund_received = 2131296468;
    public static final int history_fund_transferred = 2131296469;
    public static final int history_recharge = 2131296470;
    public static final int home = 2131296471;
    public static final int homeAsUp = 2131296472;
    public static final int horizontal = 2131296473;
    public static final int icon = 2131296474;
    public static final int icon_group = 2131296475;
    public static final int icon_only = 2131296476;
    public static final int iconics_tag_id = 2131296477;
    public static final int ifRoom = 2131296478;
    public static final int ifsc;
    public static final int ifsc_label;
    public static final int image = 2131296481;
    public static final int info = 2131296482;
    public static final int invisible = 2131296483;
    public static final int italic = 2131296484;
    public static final int item_touch_helper_previous_elevation = 2131296485;
    public static final int iv_cancel = 2131296486;
    public static final int iv_done = 2131296487;
    public static final int iv_next_month = 2131296488;
    public static final int iv_previous_month = 2131296489;
    public static final int keyword;
    public static final int keyword_layout = 2131296491;
    public static final int labeled = 2131296492;
    public static final int largeLabel = 2131296493;
    /**
     * The ld_ names share a prefix and hold the unbroken run 2131296494 to 2131296510. Every one
     * of them has an inline literal, so all are compile-time constants embedded into the classes
     * that read them.
     */
    public static final int ld_btn_confirm = 2131296494;
    public static final int ld_btn_negative = 2131296495;
    public static final int ld_btn_neutral = 2131296496;
    public static final int ld_btn_no = 2131296497;
    public static final int ld_btn_yes = 2131296498;
    public static final int ld_cb_dont_show_again = 2131296499;
    public static final int ld_choices = 2131296500;
    public static final int ld_color_area = 2131296501;
    public static final int ld_custom_bottom_container = 2131296502;
    public static final int ld_custom_top_container = 2131296503;
    public static final int ld_custom_view_container = 2131296504;
    public static final int ld_error_message = 2131296505;
    public static final int ld_icon = 2131296506;
    public static final int ld_message = 2131296507;
    public static final int ld_text_input = 2131296508;
    public static final int ld_title = 2131296509;
    public static final int ld_top_title = 2131296510;
    public static final int left = 2131296511;
    public static final int light = 2131296512;
    public static final int line1 = 2131296513;
    public static final int line2_tt = 2131296514;
    public static final int line3 = 2131296515;
    public static final int linear = 2131296516;
    public static final int linearOutSlowIn = 2131296517;
    public static final int listMode = 2131296518;
    public static final int list_item = 2131296519;
    public static final int ll_left = 2131296520;
    public static final int ll_month_header = 2131296521;
    public static final int ll_right = 2131296522;
    public static final int ll_settings = 2131296523;
    public static final int log_selected_days = 2131296524;
    public static final int login;
    public static final int logo = 2131296526;
    public static final int marquee;
    public static final int masked = 2131296528;
    /**
     * The material_drawer_ group is the longest prefix run here, 2131296529 to 2131296576, all
     * given inline. Because these names sort by full text, material_drawer_item_mini (2131296553)
     * comes before material_drawer_item_primary (2131296555).
     */
    public static final int material_drawer_account_header = 2131296529;
    public static final int material_drawer_account_header_background = 2131296530;
    public static final int material_drawer_account_header_current = 2131296531;
    public static final int material_drawer_account_header_email = 2131296532;
    public static final int material_drawer_account_header_name = 2131296533;
    public static final int material_drawer_account_header_small_first = 2131296534;
    public static final int material_drawer_account_header_small_second = 2131296535;
    public static final int material_drawer_account_header_small_third = 2131296536;
    public static final int material_drawer_account_header_text_switcher = 2131296537;
    public static final int material_drawer_animation = 2131296538;
    public static final int material_drawer_arrow = 2131296539;
    public static final int material_drawer_arrow_container = 2131296540;
    public static final int material_drawer_badge = 2131296541;
    public static final int material_drawer_badge_container = 2131296542;
    public static final int material_drawer_description = 2131296543;
    public static final int material_drawer_divider = 2131296544;
    public static final int material_drawer_email = 2131296545;
    public static final int material_drawer_icon = 2131296546;
    public static final int material_drawer_inner_shadow = 2131296547;
    public static final int material_drawer_item = 2131296548;
    public static final int material_drawer_item_container = 2131296549;
    public static final int material_drawer_item_divider = 2131296550;
    public static final int material_drawer_item_expandable = 2131296551;
    public static final int material_drawer_item_expandable_badge = 2131296552;
    public static final int material_drawer_item_mini = 2131296553;
    public static final int material_drawer_item_mini_profile = 2131296554;
    public static final int material_drawer_item_primary = 2131296555;
    public static final int material_drawer_item_primary_switch = 2131296556;
    public static final int material_drawer_item_primary_toggle = 2131296557;
    public static final int material_drawer_item_profile = 2131296558;
    public static final int material_drawer_item_profile_setting = 2131296559;
    public static final int material_drawer_item_secondary = 2131296560;
    public static final int material_drawer_item_secondary_switch = 2131296561;
    public static final int material_drawer_item_secondary_toggle = 2131296562;
    public static final int material_drawer_item_section = 2131296563;
    public static final int material_drawer_layout = 2131296564;
    public static final int material_drawer_menu_default_group = 2131296565;
    public static final int material_drawer_name = 2131296566;
    public static final int material_drawer_profileIcon = 2131296567;
    public static final int material_drawer_profile_header = 2131296568;
    public static final int material_drawer_recycler_view = 2131296569;
    public static final int material_drawer_slider_layout = 2131296570;
    public static final int material_drawer_statusbar_guideline = 2131296571;
    public static final int material_drawer_sticky_footer = 2131296572;
    public static final int material_drawer_sticky_header = 2131296573;
    public static final int material_drawer_switch = 2131296574;
    public static final int material_drawer_text_guideline = 2131296575;
    public static final int material_drawer_toggle = 2131296576;
    public static final int materialize_root = 2131296577;
    public static final int media_actions = 2131296578;
    public static final int message = 2131296579;
    public static final int message2 = 2131296580;
    public static final int middle = 2131296581;
    public static final int mini = 2131296582;
    /**
     * mobile, mobile_label and mobile_number are blank finals that get 2131296583, 2131296584 and
     * 2131296585. monday (2131296586), just after, is inline.
     */
    public static final int mobile;
    public static final int mobile_label;
    public static final int mobile_number;
    public static final int monday = 2131296586;
    public static final int month_view = 2131296587;
    public static final int mtrl_child_content_container = 2131296588;
    public static final int mtrl_internal_children_alpha_tag = 2131296589;
    public static final int multiple = 2131296590;
    public static final int multiply = 2131296591;
    public static final int my_web_view;
    public static final int mytoolbar = 2131296593;
    public static final int name;
    public static final int name_label;
    public static final int navigation;
    public static final int navigation_header_container = 2131296597;
    public static final int navigation_history = 2131296598;
    public static final int navigation_home = 2131296599;
    public static final int never = 2131296600;
    public static final int new_user;
    public static final int none = 2131296602;
    public static final int normal = 2131296603;
    public static final int notification_background = 2131296604;
    public static final int notification_main_column = 2131296605;
    public static final int notification_main_column_container = 2131296606;
    public static final int number;
    public static final int number_layout;
    public static final int off = 2131296609;
    public static final int offer_button;
    public static final int offer_rv;
    public static final int offer_title = 2131296612;
    public static final int on = 2131296613;
    public static final int operator;
    public static final int operator_txn;
    public static final int otp;
    public static final int otp_button;
    public static final int otp_label;
    public static final int outline = 2131296619;
    public static final int overshoot = 2131296620;
    public static final int pack = 2131296621;
    public static final int packed = 2131296622;
    public static final int page_strip = 2131296623;
    public static final int pager = 2131296624;
    public static final int parallax = 2131296625;
    public static final int parent = 2131296626;
    public static final int parentPanel = 2131296627;
    public static final int parent_matrix = 2131296628;
    /**
     * parents through pending_count (2131296629 to 2131296634) are six blank finals in a row.
     * pending_icon (2131296635) goes back to an inline literal.
     */
    public static final int parents;
    public static final int password;
    public static final int pb_offer;
    public static final int pb_verify;
    public static final int pending;
    public static final int pending_count;
    public static final int pending_icon = 2131296635;
    public static final int percent = 2131296636;
    public static final int pick_contact;
    public static final int pin = 2131296638;
    public static final int prepaid_recharge = 2131296639;
    public static final int prev_balance;
    public static final int price_tt = 2131296641;
    public static final int progressBar1;
    public static final int progress_circular = 2131296643;
    public static final int progress_horizontal = 2131296644;
    public static final int qrdecoderview;
    public static final int radio = 2131296646;
    public static final int range = 2131296647;
    public static final int rb_horizontal = 2131296648;
    public static final int rb_multiple = 2131296649;
    public static final int rb_none = 2131296650;
    public static final int rb_range = 2131296651;
    public static final int rb_single = 2131296652;
    public static final int rb_vertical = 2131296653;
    /**
     * reccharge is kept under the name as written. It gets 2131296654 in the static block, between
     * rb_vertical (2131296653) and recharge_dth (2131296655), because its spelling sorts before
     * the recharge_ names.
     */
    public static final int reccharge;
    public static final int recharge_dth = 2131296655;
    public static final int recharge_postpaid = 2131296656;
    public static final int recharge_prepaid = 2131296657;
    public static final int refresh = 2131296658;
    public static final int refunded;
    public static final int refunded_count;
    public static final int refunded_icon = 2131296661;
    /**
     * remit_bene_item and request are blank finals with 2131296662 and 2131296663. Like every
     * blank final here, each must be assigned exactly once in the static block or the class does
     * not compile.
     */
    public static final int remit_bene_item;
    public static final int request;
    public static final int rg_orientation = 2131296664;
    public static final int rg_selection_type = 2131296665;
    public static final int rhistory_rv;
    public static final int right = 2131296667;
    public static final int right_icon = 2131296668;
    public static final int right_side = 2131296669;
    public static final int root;
    public static final int row_1 = 2131296671;
    public static final int row_2 = 2131296672;
    public static final int saturday = 2131296673;
    public static final int save_image_matrix = 2131296674;
    public static final int save_non_transition_alpha = 2131296675;
    public static final int save_scale_type = 2131296676;
    public static final int screen = 2131296677;
    public static final int scroll = 2131296678;
    public static final int scrollIndicatorDown = 2131296679;
    public static final int scrollIndicatorUp = 2131296680;
    public static final int scrollView = 2131296681;
    public static final int scrollable = 2131296682;
    public static final int search_badge = 2131296683;
    public static final int search_bar = 2131296684;
    public static final int search_button = 2131296685;
    public static final int search_close_btn = 2131296686;
    public static final int search_edit_frame = 2131296687;
    public static final int search_go_btn = 2131296688;
    public static final int search_mag_icon = 2131296689;
    public static final int search_plate = 2131296690;
    public static final int search_src_text = 2131296691;
    public static final int search_voice_btn = 2131296692;
    public static final int select_all_fridays = 2131296693;
    public static final int select_dialog_listview = 2131296694;
    public static final int select_three_months = 2131296695;
    public static final int selected = 2131296696;
    public static final int service;
    public static final int shortcut = 2131296698;
    public static final int showCustom = 2131296699;
    public static final int showHome = 2131296700;
    public static final int showTitle = 2131296701;
    public static final int single = 2131296702;
    public static final int smallLabel = 2131296703;
    public static final int snackbar_action = 2131296704;
    public static final int snackbar_text = 2131296705;
    public static final int snap = 2131296706;
    public static final int snapMargins = 2131296707;
    public static final int spacer = 2131296708;
    public static final int special;
    public static final int special_effects_controller_view_tag = 2131296710;
    public static final int split_action_bar = 2131296711;
    public static final int spread = 2131296712;
    public static final int spread_inside = 2131296713;
    public static final int src_atop = 2131296714;
    public static final int src_in = 2131296715;
    public static final int src_over = 2131296716;
    public static final int standard = 2131296717;
    public static final int start = 2131296718;
    public static final int status;
    public static final int status_bar_latest_event_content = 2131296720;
    public static final int status_pb;
    public static final int stretch = 2131296722;
    public static final int submenuarrow = 2131296723;
    public static final int submit_area = 2131296724;
    public static final int success;
    public static final int success_count;
    public static final int success_icon = 2131296727;
    public static final int sunday = 2131296728;
    public static final int support = 2131296729;
    public static final int swipe;
    public static final int symbol_tt = 2131296731;
    public static final int tabMode = 2131296732;
    public static final int tabs = 2131296733;
    /**
     * The tag_ constants run from 2131296734 to 2131296742 and are all inline, so any of them can
     * be a case label or be folded into callers at compile time.
     */
    public static final int tag_accessibility_actions = 2131296734;
    public static final int tag_accessibility_clickable_spans = 2131296735;
    public static final int tag_accessibility_heading = 2131296736;
    public static final int tag_accessibility_pane_title = 2131296737;
    public static final int tag_screen_reader_focusable = 2131296738;
    public static final int tag_state_description = 2131296739;
    public static final int tag_transition_group = 2131296740;
    public static final int tag_unhandled_key_event_manager = 2131296741;
    public static final int tag_unhandled_key_listeners = 2131296742;
    public static final int text = 2131296743;
    public static final int text2 = 2131296744;
    public static final int textSpacerNoButtons = 2131296745;
    public static final int textSpacerNoTitle = 2131296746;
    public static final int textStart = 2131296747;
    public static final int text_input_password_toggle = 2131296748;
    public static final int textinput_counter = 2131296749;
    public static final int textinput_error = 2131296750;
    public static final int textinput_helper_text = 2131296751;
    public static final int thursday = 2131296752;
    /**
     * tile1 and tile2 are blank and take 2131296753 and 2131296754. time (2131296755) is inline
     * and sits right after them.
     */
    public static final int tile1;
    public static final int tile2;
    public static final int time = 2131296755;
    public static final int title;
    public static final int titleDividerNoCustom = 2131296757;
    public static final int title_template = 2131296758;
    public static final int to;
    public static final int toast_icon = 2131296760;
    public static final int toast_root = 2131296761;
    public static final int toast_text = 2131296762;
    public static final int toolbar = 2131296763;
    public static final int toolbar_rl = 2131296764;
    public static final int toolbar_title = 2131296765;
    public static final int top = 2131296766;
    public static final int topButton = 2131296767;
    public static final int topPanel = 2131296768;
    public static final int topup;
    public static final int touch_outside = 2131296770;
    public static final int transition_current_scene = 2131296771;
    public static final int transition_layout_save = 2131296772;
    public static final int transition_position = 2131296773;
    public static final int transition_scene_layoutid_cache = 2131296774;
    public static final int transition_transform = 2131296775;
    public static final int tuesday = 2131296776;
    public static final int tv_day_name = 2131296777;
    public static final int tv_day_number = 2131296778;
    public static final int tv_month_name = 2131296779;
    public static final int tv_range_end_date = 2131296780;
    public static final int tv_range_start_date = 2131296781;
    public static final int tv_title = 2131296782;
    /**
     * txn_id gets 2131296783 in the static block, filling the slot between tv_title (2131296782)
     * and unchecked (2131296784).
     */
    public static final int txn_id;
    public static final int unchecked = 2131296784;
    public static final int uniform = 2131296785;
    public static final int unlabeled = 2131296786;
    public static final int up = 2131296787;
    public static final int useLogo = 2131296788;
    public static final int user;
    public static final int username;
    public static final int users_rv;
    public static final int util_type_group;
    public static final int vSwitcher = 2131296793;
    public static final int vSwitcherDiagonal = 2131296794;
    public static final int validity;
    public static final int verify_bene_button;
    public static final int verify_number;
    public static final int vertical = 2131296798;
    public static final int view_left_line = 2131296799;
    public static final int view_offset_helper = 2131296800;
    public static final int view_right_line = 2131296801;
    public static final int view_tree_lifecycle_owner = 2131296802;
    public static final int view_tree_saved_state_registry_owner = 2131296803;
    public static final int view_tree_view_model_store_owner = 2131296804;
    public static final int viewpager = 2131296805;
    public static final int viewpump_layout_res = 2131296806;
    public static final int viewpump_tag_id = 2131296807;
    public static final int visible = 2131296808;
    public static final int visible_removing_fragment_view_tag = 2131296809;
    public static final int wednesday = 2131296810;
    /**
     * wesite is used under the name as written, with the inline value 2131296811.
     */
    public static final int wesite = 2131296811;
    public static final int whatsapp = 2131296812;
    public static final int wide = 2131296813;
    public static final int withText = 2131296814;
    public static final int wrap = 2131296815;
    /**
     * wrap_content holds the highest value in the table, 2131296816. Counting from ALT at
     * 2131296256, that is 560 steps of one.
     */
    public static final int wrap_content = 2131296816;

    static {
        // The static initializer gives each blank final declared above its value, in the same
        // alphabetical order as the declarations. It runs after the inline initializers, as part
        // of class initialization. Java rejects the class if a blank final is left unassigned or
        // assigned twice, so adding or removing a blank declaration needs a matching change in
        // this block.
        account = 2131296302;
        add_bene_button = 2131296325;
        add_bene_page = 2131296326;
        addr_label = 2131296329;
        after_balance = 2131296333;
        amount = 2131296337;
        auth_button = 2131296341;
        auth_mode_switch = 2131296342;
        balance = 2131296346;
        balance_top = 2131296348;
        bank = 2131296349;
        bank_loaded_pb = 2131296351;
        bene_icon_container = 2131296355;
        bene_list_page = 2131296357;
        bene_list_rv = 2131296358;
        bene_mode_switch = 2131296359;
        bene_select = 2131296361;
        card_icon = 2131296372;
        card_title = 2131296374;
        chils_group = 2131296385;
        circle = 2131296387;
        cost = 2131296398;
        create = 2131296399;
        cust_limit = 2131296401;
        cust_name = 2131296402;
        dash_root = 2131296406;
        dash_rv = 2131296407;
        dash_swipe = 2131296408;
        date = 2131296409;
        // deposit gets 2131296413, one above the inline default_activity_button (2131296412), and
        // desc follows at 2131296414. So the static block continues the same numbering as the
        // inline declarations.
        deposit = 2131296413;
        desc = 2131296414;
        desc1 = 2131296415;
        desc2 = 2131296416;
        desc_hint = 2131296417;
        download = 2131296429;
        email = 2131296432;
        failure = 2131296443;
        failure_count = 2131296444;
        fhistory_rv = 2131296450;
        filter = 2131296455;
        find_ifsc = 2131296456;
        from = 2131296462;
        ifsc = 2131296479;
        ifsc_label = 2131296480;
        keyword = 2131296490;
        login = 2131296525;
        marquee = 2131296527;
        mobile = 2131296583;
        mobile_label = 2131296584;
        mobile_number = 2131296585;
        my_web_view = 2131296592;
        name = 2131296594;
        name_label = 2131296595;
        navigation = 2131296596;
        new_user = 2131296601;
        number = 2131296607;
        number_layout = 2131296608;
        offer_button = 2131296610;
        offer_rv = 2131296611;
        operator = 2131296614;
        operator_txn = 2131296615;
        otp = 2131296616;
        otp_button = 2131296617;
        otp_label = 2131296618;
        parents = 2131296629;
        password = 2131296630;
        pb_offer = 2131296631;
        pb_verify = 2131296632;
        pending = 2131296633;
        pending_count = 2131296634;
        pick_contact = 2131296637;
        prev_balance = 2131296640;
        progressBar1 = 2131296642;
        qrdecoderview = 2131296645;
        // reccharge is assigned 2131296654 here. That keeps it one above rb_vertical (2131296653)
        // and one below recharge_dth (2131296655), as its place in the declaration list requires.
        reccharge = 2131296654;
        refunded = 2131296659;
        refunded_count = 2131296660;
        remit_bene_item = 2131296662;
        request = 2131296663;
        rhistory_rv = 2131296666;
        root = 2131296670;
        service = 2131296697;
        special = 2131296709;
        status = 2131296719;
        status_pb = 2131296721;
        success = 2131296725;
        success_count = 2131296726;
        swipe = 2131296730;
        tile1 = 2131296753;
        tile2 = 2131296754;
        title = 2131296756;
        to = 2131296759;
        topup = 2131296769;
        txn_id = 2131296783;
        user = 2131296789;
        username = 2131296790;
        users_rv = 2131296791;
        util_type_group = 2131296792;
        validity = 2131296795;
        verify_bene_button = 2131296796;
        // verify_number is the last assignment and gets 2131296797. That sits between
        // verify_bene_button (2131296796) and the inline vertical (2131296798), so the static
        // block ends where the consecutive run of declarations still has gaps to fill.
        verify_number = 2131296797;
    }
}
