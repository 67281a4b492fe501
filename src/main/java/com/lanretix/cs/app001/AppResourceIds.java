/*
 * Maps item names to int identifiers, one public static int per item, grouped by kind into
 * lower-case nested static classes such as color, dimen, id, layout and string. Callers read a
 * field such as AppResourceIds.color.color_white to get its number; nothing here loads, checks or
 * resolves the item behind a number. No group has methods, so the only state is the static fields,
 * each nested class assigning its values when first touched. The fields are not final, so their
 * values are read from the field at run time and are not copied into callers when those are
 * compiled.
 */
package com.lanretix.cs.app001;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor created from
 * outside; it exists only as the outer name, so every lookup is written as outer class, group,
 * field.
 */
public final class AppResourceIds {
    /**
     * Private and empty, so no public default constructor exists. Nothing in this class calls it
     * either.
     */
    private AppResourceIds() {
    }

    /**
     * Each group gets an implicit public constructor, unlike the outer class. Creating one is
     * legal but gives nothing, because every member is static.
     */
    public static final class array {
        /**
         * The field holds only the int 2130903042, a handle for the named array. The array's
         * entries come from whatever resolves that id, not from this class.
         */
        public static int message_receive_text = 2130903042;
    }

    /**
     * This group shares a field name with the color group, so callers must name the group and not
     * rely on the field name alone.
     */
    public static final class attr {
        /**
         * color.color_au_orange is 2131099750, while this field is 2130968900. The two are
         * different ids, so using one in place of the other quietly points at a different item.
         */
        public static int color_au_orange = 2130968900;
    }

    /**
     * Ids here rise in listed order but with gaps. enable_file_sharing is 2131034125 and the next
     * flag, enable_photo_sharing, is 2131034128, then 2131034177, so no flag's id can be found by
     * adding one to its neighbour.
     */
    public static final class bool {
        /**
         * Because these fields are not final, they are not constant expressions. They cannot be
         * used as case labels in a switch, so branching on them must use if and equals
         * comparisons.
         */
        public static int enable_conversation_resolved_message = 2131034123;
        public static int enable_conversation_resolved_separator = 2131034124;
        public static int enable_file_sharing = 2131034125;
        public static int enable_photo_sharing = 2131034128;
        /**
         * Any code can assign to this field, as to every field in the file, and each later reader
         * then sees the new number. Nothing here guards against that.
         */
        public static int show_agent_typing_in_message_bubble = 2131034177;
        public static int show_feedback = 2131034179;
        public static int structured_content_link_as_callback = 2131034184;
    }

    /**
     * Colour ids run from 2131099675 to 2131100085 in listed order. Each field names one colour
     * entry by number only; the colour itself is not stored here.
     */
    public static final class color {
        public static int agent_avatar_background_color = 2131099675;
        public static int agent_bubble_background_color = 2131099677;
        public static int agent_bubble_message_link_text_color = 2131099682;
        public static int agent_bubble_message_text_color = 2131099684;
        public static int agent_bubble_stroke_color = 2131099693;
        public static int agent_bubble_timestamp_text_color = 2131099694;
        public static int brand_bubble_background_color = 2131099715;
        public static int brand_bubble_message_link_text_color = 2131099716;
        public static int brand_bubble_message_text_color = 2131099717;
        public static int brand_bubble_stroke_color = 2131099718;
        public static int brand_bubble_timestamp_text_color = 2131099719;
        public static int brand_logo_background_color = 2131099720;
        /**
         * Names are ordered by plain character codes, so colorAccent (2131099742) comes before
         * color_3271ef (2131099746): at the sixth character 'A' (65) sorts before '_' (95). The
         * same rule puts colorPrimaryDark right after colorPrimary.
         */
        public static int colorAccent = 2131099742;
        public static int colorDarkGray = 2131099743;
        public static int colorPrimary = 2131099744;
        public static int colorPrimaryDark = 2131099745;
        /**
         * The suffix is only part of the name. The field holds the id 2131099746, and no code here
         * gives the colour it resolves to, so the name is no guide to the colour.
         */
        public static int color_3271ef = 2131099746;
        public static int color_333333 = 2131099747;
        public static int color_apricot = 2131099748;
        public static int color_au_contrast_orange = 2131099749;
        public static int color_au_orange = 2131099750;
        public static int color_au_orange_alpha_20 = 2131099751;
        public static int color_au_orange_disable = 2131099752;
        public static int color_bbbbbb = 2131099753;
        public static int color_black = 2131099754;
        public static int color_blue = 2131099755;
        public static int color_button_text = 2131099756;
        public static int color_chat_link = 2131099757;
        public static int color_dark_silver = 2131099758;
        public static int color_darkest_silver = 2131099759;
        public static int color_darkest_silver_text = 2131099760;
        public static int color_data_limit = 2131099761;
        public static int color_dropdown = 2131099762;
        public static int color_dropdown_contents = 2131099763;
        public static int color_eaeaea = 2131099764;
        public static int color_eeeeee = 2131099765;
        public static int color_enable_button = 2131099766;
        public static int color_f5f5f5 = 2131099767;
        public static int color_f7f7f7 = 2131099768;
        public static int color_f9f9f9 = 2131099769;
        public static int color_ffffff = 2131099770;
        public static int color_fire_end = 2131099771;
        public static int color_fire_start = 2131099772;
        public static int color_footer = 2131099773;
        public static int color_gradation_bar_graph_frame = 2131099774;
        public static int color_gradation_bar_label = 2131099775;
        public static int color_graph_charge = 2131099776;
        public static int color_graph_empty = 2131099777;
        public static int color_graph_empty_dark = 2131099778;
        public static int color_graph_over = 2131099779;
        public static int color_graph_separator = 2131099780;
        public static int color_green = 2131099781;
        public static int color_inactive_gray = 2131099782;
        public static int color_inactive_select_dot = 2131099783;
        public static int color_light_silver = 2131099784;
        public static int color_medium_silver = 2131099785;
        public static int color_midnight = 2131099786;
        public static int color_moonlight = 2131099787;
        public static int color_mouse_gray = 2131099788;
        public static int color_peach = 2131099789;
        public static int color_pink = 2131099790;
        public static int color_pit = 2131099791;
        public static int color_purple = 2131099792;
        /**
         * Text ordering puts _10 to _13 before _2, so they take the lower ids: _10 is 2131099793
         * and _2 is 2131099797. A loop that adds a step number to one base id would not visit the
         * circles in numeric order, so look each field up by name.
         */
        public static int color_refreshing_circle_10 = 2131099793;
        public static int color_refreshing_circle_11 = 2131099794;
        public static int color_refreshing_circle_12 = 2131099795;
        public static int color_refreshing_circle_13 = 2131099796;
        public static int color_refreshing_circle_2 = 2131099797;
        public static int color_refreshing_circle_3 = 2131099798;
        public static int color_refreshing_circle_4 = 2131099799;
        public static int color_refreshing_circle_5 = 2131099800;
        public static int color_refreshing_circle_6 = 2131099801;
        public static int color_refreshing_circle_7 = 2131099802;
        public static int color_refreshing_circle_8 = 2131099803;
        /**
         * _9 is 2131099804, the highest of the numbered circles, even though _13 has the larger
         * number. That is because '9' sorts after '1' at the first differing character.
         */
        public static int color_refreshing_circle_9 = 2131099804;
        /**
         * 's' sorts after every digit, so this entry follows all numbered circles and takes
         * 2131099805, one past _9.
         */
        public static int color_refreshing_circle_start_and_end = 2131099805;
        public static int color_search_view = 2131099806;
        public static int color_selected_dot = 2131099807;
        public static int color_splash_background = 2131099808;
        public static int color_splash_background_dark = 2131099809;
        public static int color_splash_background_light = 2131099810;
        public static int color_spring_end = 2131099811;
        public static int color_spring_start = 2131099812;
        public static int color_status_bar = 2131099813;
        public static int color_summer_end = 2131099814;
        public static int color_summer_start = 2131099815;
        public static int color_swapBtn = 2131099816;
        public static int color_tangerine = 2131099817;
        public static int color_teal = 2131099818;
        public static int color_transparent = 2131099819;
        public static int color_white = 2131099820;
        public static int color_white_text = 2131099821;
        public static int color_winter_end = 2131099822;
        public static int color_winter_start = 2131099823;
        /**
         * Here the ids jump from 2131099823 (color_winter_start) to 2131099851. Consecutive fields
         * in a group are therefore not always consecutive numbers.
         */
        public static int consumer_bubble_background_color = 2131099851;
        public static int consumer_bubble_message_link_text_color = 2131099856;
        public static int consumer_bubble_message_text_color = 2131099857;
        public static int consumer_bubble_stroke_color = 2131099863;
        public static int consumer_bubble_timestamp_text_color = 2131099864;
        public static int conversation_background = 2131099872;
        /**
         * These last three colour ids sit far above the rest, at 2131100058, 2131100084 and
         * 2131100085. The send-button pair is adjacent only because no name sorts between them.
         */
        public static int lp_enter_msg_text = 2131100058;
        public static int lp_send_button_text_disable = 2131100084;
        public static int lp_send_button_text_enable = 2131100085;
    }

    /**
     * Dimension ids run from 2131165266 to 2131166394. Several widget sizes appear twice, as a
     * minimum cell size and as a fixed size, and each is its own id.
     */
    public static final class dimen {
        /**
         * Four stroke-width entries exist for different bubble senders: agent 2131165266, bot
         * 2131165305, brand 2131165310 and consumer 2131165359. Each must be picked by name; they
         * share no offset pattern.
         */
        public static int agent_bubble_stroke_width = 2131165266;
        public static int app_widget_1_cell_min_height = 2131165267;
        public static int app_widget_2x2_height = 2131165268;
        public static int app_widget_2x2_width = 2131165269;
        public static int app_widget_4_cell_min_width = 2131165270;
        public static int app_widget_4x1_width = 2131165271;
        public static int app_widget_5_cell_min_width = 2131165272;
        public static int app_widget_5x1_height = 2131165273;
        public static int app_widget_5x1_width = 2131165274;
        public static int app_widget_5x2_height = 2131165275;
        public static int app_widget_min_height = 2131165276;
        public static int app_widget_min_width = 2131165277;
        public static int aushop_footer = 2131165281;
        public static int bill_amount_area_width = 2131165286;
        public static int bill_amount_month_text_margin_right = 2131165287;
        public static int bill_amount_month_text_width = 2131165288;
        public static int bill_graph_area_height = 2131165289;
        public static int bill_graph_area_width = 2131165290;
        public static int bill_graph_bottom_label_area_width = 2131165291;
        public static int bill_graph_width = 2131165292;
        public static int bill_left_label_area_margin_right = 2131165293;
        public static int bill_left_label_width = 2131165294;
        public static int bill_radio_area_margin = 2131165295;
        public static int bill_radio_circle_margin_right = 2131165296;
        public static int bill_radio_circle_size = 2131165297;
        /**
         * _tablet variants are separate fields: bill_radio_circle_size is 2131165297 and this one
         * is 2131165298. Nothing in this class chooses between them by device, so the caller
         * decides which field to read.
         */
        public static int bill_radio_circle_size_tablet = 2131165298;
        public static int bill_radio_inner_circle_margin = 2131165299;
        public static int bill_radio_inner_circle_stroke = 2131165300;
        public static int bill_radio_text_size = 2131165301;
        public static int bill_refine_text_margin_bottom = 2131165302;
        public static int bill_refine_text_margin_top = 2131165303;
        public static int bot_bubble_stroke_width = 2131165305;
        public static int brand_bubble_stroke_width = 2131165310;
        public static int circle_graph_arc_diameter = 2131165326;
        public static int circle_graph_area_height = 2131165327;
        public static int circle_graph_bar_start_line_height = 2131165328;
        public static int circle_graph_bar_start_line_width = 2131165329;
        public static int circle_graph_data_label_margin_bottom = 2131165330;
        public static int circle_graph_gradient_line_color_width = 2131165331;
        public static int circle_graph_gradient_line_space_width = 2131165332;
        public static int circle_graph_gray_line_color_width = 2131165333;
        public static int circle_graph_gray_line_space_width = 2131165334;
        public static int circle_graph_height = 2131165335;
        public static int circle_graph_label_rest_margin_bottom = 2131165336;
        public static int circle_graph_message_height_traffic = 2131165337;
        public static int circle_graph_padding = 2131165338;
        public static int circle_graph_percent_number_margin_bottom = 2131165339;
        public static int circle_graph_percent_unit_padding_top = 2131165340;
        public static int circle_graph_scale_margin_LR = 2131165341;
        public static int circle_graph_scale_margin_bottom = 2131165342;
        public static int circle_graph_stroke_gradient_space_diff_width = 2131165343;
        public static int circle_graph_stroke_width = 2131165344;
        public static int circle_graph_unit_bottom_margin_tablet = 2131165345;
        public static int circle_graph_view_diameter = 2131165346;
        public static int circle_graph_view_margin_top = 2131165347;
        public static int circle_graph_view_wrapper_height = 2131165348;
        public static int consumer_bubble_stroke_width = 2131165359;
        public static int cta_button_height = 2131165360;
        public static int data_max_img_width = 2131165361;
        public static int data_use_graph_area_height = 2131165362;
        public static int data_use_graph_height = 2131165363;
        public static int data_use_graph_right_label_mainText_margin_end = 2131165364;
        public static int data_use_graph_right_label_mainText_margin_start = 2131165365;
        public static int data_use_graph_right_label_packet_margin_start = 2131165366;
        public static int denki_graph_right_label_mainText_margin_end = 2131165376;
        public static int denki_graph_right_label_mainText_margin_start = 2131165377;
        public static int dialog_button_width = 2131165427;
        public static int dialog_title_font_size = 2131165428;
        public static int down_allow_text_height = 2131165431;
        public static int down_allow_text_margin_start = 2131165432;
        public static int down_allow_text_width = 2131165433;
        public static int draw_circle_rect_bottom = 2131165434;
        public static int draw_circle_rect_left = 2131165435;
        public static int draw_circle_rect_right = 2131165436;
        public static int draw_circle_rect_top = 2131165437;
        public static int draw_circle_stroke_width = 2131165438;
        public static int gradation_graph_area_height = 2131165451;
        public static int gradation_graph_area_width = 2131165452;
        public static int gradation_graph_bottom_label_area_width = 2131165453;
        /**
         * The _7bars variants are distinct ids, 2131165454 here and 2131165461 for
         * gradation_graph_width_7bars. Choosing the seven-bar layout means reading these fields
         * explicitly.
         */
        public static int gradation_graph_bottom_label_area_width_7bars = 2131165454;
        public static int gradation_graph_height = 2131165455;
        public static int gradation_graph_left_label_area_width = 2131165456;
        public static int gradation_graph_margin = 2131165457;
        public static int gradation_graph_right_label_area_packet_width = 2131165458;
        public static int gradation_graph_right_label_area_width = 2131165459;
        public static int gradation_graph_width = 2131165460;
        public static int gradation_graph_width_7bars = 2131165461;
        public static int graph_bar_max_height = 2131165462;
        public static int graph_bar_white_space_bottom_margin_gradation = 2131165463;
        public static int graph_bar_white_space_height = 2131165464;
        public static int graph_bar_white_space_height_gradation = 2131165465;
        public static int graph_bar_white_space_side_margin_gradation = 2131165466;
        public static int graph_bar_width = 2131165467;
        public static int graph_bottom_label_area_margin_top = 2131165468;
        public static int graph_item_radio_circle_padding_middle = 2131165469;
        public static int graph_item_radio_circle_padding_outer = 2131165470;
        public static int graph_item_radio_circle_size = 2131165471;
        public static int graph_item_radio_circle_size_middle = 2131165472;
        public static int graph_right_label_mainText_margin = 2131165473;
        public static int header_button_size = 2131165475;
        public static int horizontal_margin = 2131165483;
        /**
         * The widest gap in this group is here: horizontal_margin is 2131165483 and this field is
         * 2131166072, a jump of 589. Ids are sparse, so none can be derived from a neighbour.
         */
        public static int menu_button_area_view_size = 2131166072;
        public static int menu_button_margin_bottom = 2131166073;
        public static int menu_button_view_height = 2131166074;
        public static int menu_button_view_width = 2131166075;
        public static int menu_drawer_layout_blank_space_width = 2131166076;
        public static int panel_end_icon_space = 2131166290;
        public static int panel_end_icon_start_space = 2131166291;
        public static int panel_end_space = 2131166292;
        public static int permission_button_footer_height = 2131166293;
        public static int permission_button_footer_height_tablet = 2131166294;
        public static int permission_button_width = 2131166295;
        public static int permission_button_width_tablet = 2131166296;
        /**
         * Three width variants of one button, 2131166295, 2131166296 and this 2131166297, are
         * independent ids. Which one applies is not decided here.
         */
        public static int permission_button_width_wide_display = 2131166297;
        public static int permission_check_footer_height = 2131166298;
        public static int permission_check_footer_height_tablet = 2131166299;
        public static int pull_to_down_text_margin_start = 2131166308;
        public static int pull_to_down_text_margin_top = 2131166309;
        public static int pull_to_refresh_circle_height = 2131166310;
        public static int pull_to_refresh_circle_height_margin_start = 2131166311;
        public static int pull_to_refresh_circle_height_margin_top = 2131166312;
        public static int pull_to_refresh_circle_width = 2131166313;
        public static int refresh_view_min_height = 2131166315;
        public static int rll_permission_text_footer_height = 2131166317;
        public static int rll_permission_text_footer_height_tablet = 2131166318;
        public static int seikyu_tab_button_size = 2131166323;
        public static int select_first_tel_num_sort_icon_height = 2131166324;
        public static int select_first_tel_num_sort_icon_width = 2131166325;
        public static int select_order_tel_num_sort_icon_end_padding = 2131166326;
        public static int show_detail_btn_tablet_width = 2131166327;
        public static int simple_button_height = 2131166328;
        public static int simple_button_width = 2131166329;
        public static int size_header_height = 2131166332;
        public static int size_tab_height = 2131166333;
        /**
         * Suffixes 2 to 6 happen to hold consecutive ids, 2131166347 to 2131166351, so width_4
         * equals width_2 plus 2. That arithmetic holds only for this exact list; the page_dot run
         * in the id group breaks once a two-digit suffix appears.
         */
        public static int step_bar_graph_width_2 = 2131166347;
        public static int step_bar_graph_width_3 = 2131166348;
        public static int step_bar_graph_width_4 = 2131166349;
        public static int step_bar_graph_width_5 = 2131166350;
        public static int step_bar_graph_width_6 = 2131166351;
        public static int tab_h_btn_border_width = 2131166365;
        public static int tab_h_btn_corner = 2131166366;
        public static int tab_h_btn_shadow_elevation = 2131166367;
        public static int tap_area_margin = 2131166368;
        public static int tel_mdl_btn_drawable_padding = 2131166369;
        public static int tel_mdl_btn_side_padding = 2131166370;
        public static int tel_mdl_screen_link_text_margin_top = 2131166371;
        public static int tel_num_sort_list_height = 2131166372;
        public static int widget_graph_area_size = 2131166390;
        public static int widget_graph_center_image_area_size = 2131166391;
        public static int widget_graph_diameter = 2131166392;
        public static int widget_graph_padding = 2131166393;
        public static int widget_graph_stroke_width = 2131166394;
    }

    /**
     * Several drawables come as state pairs that differ only by a suffix such as _focus or
     * _disabled, for example icon_webview_back 2131230928 and icon_webview_back_disabled
     * 2131230929. Each is a separate id, and nothing here switches between them by state.
     */
    public static final class drawable {
        public static int circle_button = 2131230852;
        public static int circle_orange_button = 2131230853;
        public static int cordova_progress = 2131230876;
        public static int cordova_progress_contrast = 2131230877;
        public static int header_background = 2131230885;
        public static int ic_a_callnavgray = 2131230886;
        public static int ic_a_callnavgray_focus = 2131230887;
        public static int ic_a_chat_history = 2131230888;
        public static int ic_a_hamburger = 2131230889;
        public static int ic_a_hamburger_focus = 2131230890;
        public static int ic_a_header_back = 2131230891;
        public static int ic_a_shopsearch = 2131230893;
        public static int ic_a_shopsearch_focus = 2131230894;
        public static int ic_icon_au_arrow_left = 2131230909;
        public static int ic_icon_au_reload = 2131230910;
        public static int ic_icon_close = 2131230911;
        public static int ic_l_exclamationmark_lg = 2131230914;
        public static int icon = 2131230924;
        public static int icon_myau = 2131230926;
        public static int icon_stat_notify = 2131230927;
        public static int icon_webview_back = 2131230928;
        public static int icon_webview_back_disabled = 2131230929;
        public static int icon_webview_forward = 2131230930;
        public static int icon_webview_forward_disabled = 2131230931;
        public static int icon_webview_more = 2131230932;
        public static int icon_webview_reload = 2131230933;
        public static int icon_webview_reload_disabled = 2131230934;
        /**
         * The zero-padded suffixes 01 to 04 make text order match numeric order, so these four ids
         * run consecutively from 2131230935 to 2131230938, unlike page_dot in the id group.
         */
        public static int icon_widget_data01 = 2131230935;
        public static int icon_widget_data02 = 2131230936;
        public static int icon_widget_data03 = 2131230937;
        public static int icon_widget_data04 = 2131230938;
        public static int icon_widget_swap = 2131230939;
        public static int im_aulogo = 2131230940;
        /**
         * The five widget images, 2x2 to 5x2, hold consecutive ids 2131230941 to 2131230945. The
         * same five suffixes reappear in layout and xml with other numbers, so match them by name,
         * never by offset.
         */
        public static int im_widget_myau_2x2 = 2131230941;
        public static int im_widget_myau_4x1 = 2131230942;
        public static int im_widget_myau_4x2 = 2131230943;
        public static int im_widget_myau_5x1 = 2131230944;
        public static int im_widget_myau_5x2 = 2131230945;
        public static int infinite = 2131230947;
        public static int lp_messaging_ui_brand_logo = 2131230972;
        public static int lp_messaging_ui_ic_agent_avatar = 2131230973;
        public static int lp_messaging_ui_ic_bot_avatar = 2131230978;
        public static int page_control_dot_active = 2131231146;
        public static int page_control_dot_inactive = 2131231147;
        public static int round_icon = 2131231150;
        public static int sel_footer_browser_function = 2131231151;
        public static int sel_footer_browser_next = 2131231152;
        public static int sel_footer_browser_prev = 2131231153;
        public static int sel_footer_browser_reload = 2131231154;
        public static int sel_header_call_btn = 2131231155;
        public static int sel_header_chat_btn = 2131231156;
        public static int sel_header_menu_btn = 2131231157;
        public static int sel_header_shop_btn = 2131231158;
        public static int shape_rectangle_corners_10dp = 2131231160;
        public static int solid_eee_corner = 2131231161;
        public static int solid_eee_corner_transparent = 2131231162;
        public static int solid_red_corner_1 = 2131231164;
        public static int solid_white_corner_4 = 2131231165;
        public static int splash_icon = 2131231166;
        public static int ver7_color_text_gray = 2131231170;
    }

    /**
     * Five consecutive ids, 2131296257 to 2131296261, ordered by name (bold, extra_light, medium,
     * regular, semibold) and not by weight. A lower id therefore does not mean a lighter face.
     */
    public static final class font {
        public static int work_sans_bold = 2131296257;
        public static int work_sans_extra_light = 2131296258;
        public static int work_sans_medium = 2131296259;
        public static int work_sans_regular = 2131296260;
        public static int work_sans_semibold = 2131296261;
    }

    /**
     * Several names here also exist in other groups with other values: id.header_back is
     * 2131362123 but string.header_back is 2131951843, and id.view_browser_footer is 2131362720
     * but layout.view_browser_footer is 2131558684. Always qualify by group.
     */
    public static final class id {
        /**
         * Ids in this group rise strictly from this first entry, 2131361806, to zanDataText at
         * 2131362750, so no two fields in the group share a value.
         */
        public static int about_update_text = 2131361806;
        public static int badge = 2131361908;
        public static int browser_footer = 2131361927;
        public static int browser_footer_border_line = 2131361928;
        public static int chartErrorText = 2131361962;
        public static int chartGraph = 2131361963;
        public static int chartGraphArea = 2131361964;
        public static int chartGraphDark = 2131361965;
        public static int chartGraphSeparator = 2131361966;
        /**
         * Single-digit suffixes keep these seven labels in numeric order at consecutive ids
         * 2131361967 to 2131361973, so chart_label1 plus 6 is chart_label7. That does not carry
         * over to page_dot.
         */
        public static int chart_label1 = 2131361967;
        public static int chart_label2 = 2131361968;
        public static int chart_label3 = 2131361969;
        public static int chart_label4 = 2131361970;
        public static int chart_label5 = 2131361971;
        public static int chart_label6 = 2131361972;
        public static int chart_label7 = 2131361973;
        public static int chatBadge = 2131361974;
        public static int check_image = 2131361975;
        public static int circle_progress_bar = 2131361980;
        public static int close_app_button = 2131361988;
        public static int close_app_button_text = 2131361989;
        public static int container = 2131361999;
        public static int contentOverlay = 2131362001;
        public static int contentRoot = 2131362003;
        /**
         * The same name appears in drawable as 2131230876. This field, 2131362010, is a different
         * id, so the group decides which one a caller gets.
         */
        public static int cordova_progress = 2131362010;
        public static int cordova_progress_message = 2131362011;
        public static int dataCapacityArea = 2131362021;
        public static int errorText = 2131362075;
        public static int flatPlanOffset = 2131362093;
        public static int footerArea = 2131362096;
        public static int forwardButton = 2131362098;
        public static int forwardButtonImage = 2131362099;
        public static int graphArea = 2131362111;
        public static int graphContentView = 2131362112;
        public static int graphContentViewDark = 2131362113;
        public static int headerTitleImage = 2131362122;
        public static int header_back = 2131362123;
        public static int header_back_image = 2131362124;
        public static int header_back_mini_app = 2131362125;
        public static int header_back_view = 2131362126;
        public static int header_border_line = 2131362127;
        public static int header_border_line_mini_app = 2131362128;
        public static int header_chat = 2131362130;
        public static int header_chat_icon = 2131362131;
        public static int header_close = 2131362132;
        public static int header_close_image = 2131362133;
        public static int header_close_left = 2131362134;
        public static int header_close_left_text = 2131362135;
        public static int header_close_mini_app = 2131362136;
        public static int header_close_text = 2131362137;
        public static int header_menu = 2131362138;
        public static int header_reload_image = 2131362139;
        public static int header_reload_mini_app = 2131362140;
        public static int header_shop = 2131362141;
        public static int header_tel = 2131362142;
        public static int header_tel_num_sort_transition_link = 2131362143;
        public static int header_tel_num_sort_transition_link_text = 2131362144;
        public static int header_title = 2131362145;
        public static int header_title_mini_app = 2131362146;
        public static int header_wrapper = 2131362147;
        public static int header_wrapper_mini_app = 2131362148;
        public static int hybridArea = 2131362160;
        public static int hybridDataLimit = 2131362161;
        public static int image_icon = 2131362172;
        public static int mainText = 2131362355;
        public static int main_container = 2131362356;
        public static int maxDataGbUnit = 2131362384;
        public static int maxDataText = 2131362385;
        public static int menuBadge = 2131362398;
        public static int message = 2131362400;
        public static int multiRegulationArea = 2131362434;
        public static int multiRegulationBadge = 2131362435;
        public static int navigation_wrapper = 2131362444;
        public static int navigation_wrappers = 2131362445;
        public static int negative_button = 2131362446;
        /**
         * These two adjacent ids, 2131362457 and 2131362458, sit in the same rising sequence as
         * the view ids, so they differ from each other and from every other field in this group.
         */
        public static int notification_id_chat_push = 2131362457;
        public static int notification_id_local_push = 2131362458;
        public static int openFunction = 2131362464;
        public static int openFunctionButtonImage = 2131362465;
        /**
         * page_dot1 is 2131362484, but the next id, 2131362485, belongs to page_dot10, because
         * "10" sorts before "2". From page_dot2 (2131362486), adding k gives page_dot(2+k) up to
         * page_dot9 at 2131362493.
         */
        public static int page_dot1 = 2131362484;
        public static int page_dot10 = 2131362485;
        public static int page_dot2 = 2131362486;
        public static int page_dot3 = 2131362487;
        public static int page_dot4 = 2131362488;
        public static int page_dot5 = 2131362489;
        public static int page_dot6 = 2131362490;
        public static int page_dot7 = 2131362491;
        public static int page_dot8 = 2131362492;
        public static int page_dot9 = 2131362493;
        public static int phoneNumberLeftText = 2131362505;
        public static int phoneNumberOffset = 2131362506;
        /**
         * negative_button (2131362446) and positive_button (2131362510) are far apart, because
         * every name that sorts between them takes an id in between. A dialog's button pair cannot
         * be found by offset.
         */
        public static int positive_button = 2131362510;
        public static int progressBar = 2131362517;
        public static int progress_area = 2131362518;
        public static int recentDataUse = 2131362524;
        public static int recentDataUseDate = 2131362525;
        public static int recentDataUseValue = 2131362526;
        public static int recentDataUseValueGbUnit = 2131362527;
        public static int refreshButton = 2131362530;
        public static int refreshButtonImage = 2131362531;
        public static int rewindButton = 2131362534;
        public static int rewindButtonImage = 2131362535;
        public static int root = 2131362546;
        public static int root_parent = 2131362547;
        public static int show_detail_button = 2131362588;
        public static int show_detail_button_text = 2131362589;
        public static int sidemenu = 2131362590;
        public static int step = 2131362625;
        public static int stepArea = 2131362626;
        public static int sub_container = 2131362629;
        public static int swapBtn = 2131362633;
        public static int title = 2131362674;
        public static int unlimitedArea = 2131362708;
        public static int unlimitedAreaTopMargin = 2131362709;
        public static int unlimitedDataGbUnit = 2131362710;
        public static int unlimitedDataText = 2131362711;
        public static int unlimitedDataUse = 2131362712;
        public static int view_browser_footer = 2131362720;
        public static int view_browser_progressbar = 2131362721;
        public static int webView = 2131362731;
        public static int wideGraphArea = 2131362739;
        public static int zanDataLabelText = 2131362749;
        public static int zanDataText = 2131362750;
    }

    /**
     * Java names are case-sensitive, so this nested integer never clashes with java.lang.Integer,
     * just as string and bool never clash with String or Boolean. Callers must keep the lower-case
     * group name.
     */
    public static final class integer {
        /**
         * A single int id, 2131427444, for one integer entry. The number named is not this field's
         * value; it comes from whatever resolves the id.
         */
        public static int structured_content_button_no_text_lines = 2131427444;
    }

    /**
     * Layout ids run from 2131558430 to 2131558693. A name present in both id and layout, such as
     * view_browser_progressbar (2131362721 in id, 2131558685 here), names two different things
     * with two numbers.
     */
    public static final class layout {
        public static int activity_new_ui_content = 2131558430;
        /**
         * The five widget layouts hold consecutive ids 2131558431 to 2131558435 in the same suffix
         * order as the drawable and xml widget entries, yet each group starts from a different
         * base.
         */
        public static int app_widget_2x2 = 2131558431;
        public static int app_widget_4x1 = 2131558432;
        public static int app_widget_4x2 = 2131558433;
        public static int app_widget_5x1 = 2131558434;
        public static int app_widget_5x2 = 2131558435;
        public static int app_widget_chart_graph = 2131558436;
        public static int app_widget_landscape_base = 2131558437;
        public static int app_widget_landscape_footer = 2131558438;
        public static int close_alert = 2131558443;
        public static int dlg_view_list_item = 2131558461;
        public static int dlg_view_modal_l_content = 2131558462;
        public static int dlg_view_title = 2131558463;
        public static int fragment_app3_browser = 2131558465;
        public static int fragment_main = 2131558467;
        public static int fragment_main_overlay = 2131558468;
        /**
         * The three webview variants are adjacent, 2131558477 to 2131558479, with the plain name
         * first because a shorter prefix sorts before any extension of it.
         */
        public static int fragment_webview = 2131558477;
        public static int fragment_webview_auid = 2131558478;
        public static int fragment_webview_update = 2131558479;
        public static int view_browser_footer = 2131558684;
        public static int view_browser_progressbar = 2131558685;
        public static int view_cordova_progress = 2131558686;
        public static int view_header = 2131558688;
        public static int view_mini_app_header = 2131558690;
        public static int view_new_ui_header = 2131558691;
        public static int vtkt_alert = 2131558692;
        public static int widget_chart_graph = 2131558693;
        public static int widget_circle_graph = 2131558694;
    }

    /**
     * Four consecutive ids, 2131755008 to 2131755011. Background and foreground are separate
     * entries and must both be read by name.
     */
    public static final class mipmap {
        public static int icon_background = 2131755008;
        public static int icon_foreground = 2131755009;
        public static int splash_icon_background = 2131755010;
        public static int splash_icon_foreground = 2131755011;
    }

    /**
     * Each field is an int id for a text entry, not the text itself; string.app_name, for example,
     * is 2131951646. Values here run from 2131951643 to 2131952538, above every group declared
     * before it.
     */
    public static final class string {
        public static int adjust_sdk_token = 2131951643;
        public static int apl_call_schema = 2131951645;
        public static int app_name = 2131951646;
        public static int app_widget_label = 2131951648;
        public static int au_shop_name = 2131951650;
        public static int bill_all = 2131951651;
        public static int bill_au_denki = 2131951652;
        public static int bill_au_denwa = 2131951653;
        public static int bill_au_hikari = 2131951654;
        public static int bill_au_kantan = 2131951655;
        public static int bill_month_au_denwa = 2131951656;
        public static int bill_month_detail = 2131951657;
        public static int bill_other = 2131951658;
        public static int bill_refine = 2131951659;
        /**
         * Negative comes before positive here because 'n' sorts before 'p', giving 2131951669 and
         * 2131951670. The pair is adjacent only because no name falls between them.
         */
        public static int button_new_ui_force_trance_dialog_negative = 2131951669;
        public static int button_new_ui_force_trance_dialog_positive = 2131951670;
        public static int call = 2131951673;
        public static int circle_graph_label_remaining = 2131951686;
        public static int circle_graph_unlimited_amount_text_label = 2131951687;
        public static int circle_graph_unlimited_amount_title_label = 2131951688;
        public static int circle_graph_unlimited_label = 2131951689;
        public static int circle_graph_unlimited_merihari_gbyte_su_label = 2131951690;
        public static int circle_graph_unlimited_slash_label = 2131951691;
        public static int circle_graph_unlimited_sub_label = 2131951692;
        public static int circle_graph_unlimited_tethering_label = 2131951693;
        public static int circle_graph_unlimited_world_tethering_label = 2131951694;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951723;
        public static int common_msg_err_no_install_app_toast = 2131951763;
        public static int common_msg_err_unknown_toast = 2131951764;
        public static int data_cloud_address_book = 2131951775;
        public static int data_cloud_max_value_format = 2131951776;
        public static int data_cloud_other = 2131951777;
        public static int data_cloud_photo = 2131951778;
        public static int data_cloud_used_capacity = 2131951779;
        public static int data_cloud_video = 2131951780;
        public static int default_web_client_id = 2131951783;
        public static int dlg_enable = 2131951796;
        public static int dlg_list_time_base_format = 2131951797;
        public static int dlg_msg_decision = 2131951798;
        public static int dlg_msg_default_content_description = 2131951799;
        public static int dlg_msg_logout = 2131951800;
        public static int dlg_msg_no = 2131951801;
        public static int dlg_msg_ok = 2131951802;
        public static int dlg_msg_yes = 2131951803;
        public static int dlg_notuse = 2131951804;
        public static int dlg_permit = 2131951805;
        public static int dlg_picker_zan_data_suffix_text = 2131951806;
        public static int dlg_title_auto_receive_time = 2131951807;
        public static int down_arrow = 2131951808;
        public static int dropdown_parts_month = 2131951811;
        public static int dropdown_parts_seikyu = 2131951812;
        public static int dropdown_parts_switching = 2131951813;
        public static int empty_string_float_2_2 = 2131951814;
        public static int empty_string_int_2 = 2131951815;
        public static int firebase_database_url = 2131951826;
        public static int fr_tag_ast_manage = 2131951829;
        public static int fr_tag_chat_manage = 2131951830;
        public static int fr_tag_general_alert_dialog = 2131951831;
        public static int fr_tag_side_menu = 2131951832;
        public static int fragment_action_dialog_pop_back_stack = 2131951833;
        public static int fragment_action_pop_back_stack = 2131951834;
        public static int gcm_defaultSenderId = 2131951835;
        public static int google_api_key = 2131951837;
        public static int google_app_id = 2131951838;
        public static int google_crash_reporting_api_key = 2131951839;
        public static int google_storage_bucket = 2131951840;
        public static int graph_area_message_show_detail = 2131951841;
        public static int graph_month = 2131951842;
        public static int header_back = 2131951843;
        public static int header_close = 2131951844;
        public static int header_link_tel_num_sort = 2131951845;
        public static int header_menu = 2131951846;
        public static int header_title_select_first_tel_num = 2131951848;
        public static int header_title_select_tel_num_order = 2131951849;
        public static int lp_bubble_phone_links_regex = 2131951959;
        public static int miniApp_message_message2 = 2131952221;
        public static int miniApp_message_message3 = 2131952222;
        public static int msg_err_disable_appli = 2131952223;
        public static int msg_err_klop_add_permission_error_etc = 2131952224;
        public static int msg_err_klop_add_permission_error_network = 2131952225;
        public static int msg_err_login_failed = 2131952226;
        public static int msg_err_no_install_appli = 2131952227;
        public static int msg_err_no_sim_card_for_shin_ast = 2131952228;
        public static int msg_err_not_install_app = 2131952229;
        public static int msg_err_search_zero = 2131952230;
        public static int msg_err_sv_maintenance2 = 2131952231;
        public static int msg_err_timeout = 2131952232;
        public static int msg_err_unknown = 2131952233;
        public static int msg_err_version_check = 2131952234;
        public static int msg_err_vtkt_is_expired = 2131952235;
        public static int msg_new_ui_force_trance_dialog = 2131952236;
        public static int msg_notification_recommend_dialog = 2131952237;
        public static int msg_theme_dialog_after_apply = 2131952238;
        public static int msg_theme_dialog_theme_not_change = 2131952239;
        public static int notification_channel_description = 2131952305;
        public static int notification_channel_id = 2131952306;
        public static int notify_ticker = 2131952307;
        public static int notuse_notification_recommend_dialog = 2131952308;
        public static int percent = 2131952316;
        /**
         * Two step messages with consecutive ids, 2131952317 and 2131952318. The numeric suffix
         * matches id order only while it stays a single digit.
         */
        public static int pie_graph_pitatto_step_message_1 = 2131952317;
        public static int pie_graph_pitatto_step_message_2 = 2131952318;
        public static int progress_tag = 2131952320;
        public static int project_id = 2131952321;
        public static int pull_message = 2131952322;
        public static int reception_busy = 2131952330;
        public static int reception_content_title_wait_busy = 2131952331;
        public static int reception_impossible = 2131952332;
        public static int reception_modal_title = 2131952333;
        public static int reception_time = 2131952334;
        public static int reception_time_out = 2131952335;
        public static int repro_sdk_token_prod = 2131952336;
        public static int repro_sdk_token_test = 2131952337;
        public static int repro_sdk_token_verify = 2131952338;
        public static int screen_name_side_menu = 2131952339;
        public static int setup_notification_recommend_dialog = 2131952351;
        public static int sfmc_access_token_prod = 2131952352;
        public static int sfmc_access_token_test = 2131952353;
        public static int sfmc_application_id_prod = 2131952354;
        public static int sfmc_application_id_test = 2131952355;
        public static int sort_hits = 2131952358;
        public static int sort_new = 2131952359;
        public static int sr_header_chat_icon = 2131952360;
        public static int tab_text_bill = 2131952379;
        public static int tab_text_contract = 2131952380;
        public static int tab_text_home = 2131952381;
        public static int tab_text_point = 2131952382;
        public static int tab_text_support = 2131952383;
        public static int tag_fr_alert_send_log_failure = 2131952384;
        public static int tag_fr_alert_send_log_success = 2131952385;
        public static int tag_fr_contents_sendlog = 2131952386;
        public static int tag_fr_progress_sendlog = 2131952387;
        public static int theme_dark = 2131952389;
        public static int theme_light = 2131952390;
        public static int theme_system_default = 2131952391;
        public static int title_notification_recommend_dialog = 2131952392;
        public static int title_theme_dialog = 2131952393;
        public static int traffic_flat_plan_sub_label = 2131952396;
        public static int traffic_lte_data_add_button = 2131952397;
        public static int traffic_lte_unit_gb = 2131952398;
        public static int traffic_packet_unit_packet = 2131952399;
        public static int traffic_pitatto_step_unit_gb = 2131952400;
        public static int tutorial_next = 2131952401;
        /**
         * Labels and values alternate by page. Page n's label is 2131952402 plus 2(n−1), and its
         * value is one more; for page 5 that gives 2131952410 and 2131952411. The pattern covers
         * pages 1 to 5 only.
         */
        public static int tutorial_page1_description_label = 2131952402;
        public static int tutorial_page1_description_value = 2131952403;
        public static int tutorial_page2_description_label = 2131952404;
        public static int tutorial_page2_description_value = 2131952405;
        public static int tutorial_page3_description_label = 2131952406;
        public static int tutorial_page3_description_value = 2131952407;
        public static int tutorial_page4_description_label = 2131952408;
        public static int tutorial_page4_description_value = 2131952409;
        public static int tutorial_page5_description_label = 2131952410;
        public static int tutorial_page5_description_value = 2131952411;
        public static int update = 2131952412;
        public static int webViewactivationdialog_message_message2 = 2131952449;
        public static int widget_msg_err_data_update = 2131952537;
        public static int widget_msg_failed_get_info = 2131952538;
    }

    /**
     * A name with an underscore suffix sits right after its base name, for example HdButtonImage
     * at 2132017475 and HdButtonImage_Back at 2132017476. This class stores each as an independent
     * int and records no link between them.
     */
    public static final class style {
        public static int BaseStyle = 2132017450;
        public static int ContrastTheme = 2132017454;
        public static int DialogAnimation = 2132017463;
        public static int DialogAnimationFade = 2132017464;
        public static int DialogLinearLayout = 2132017465;
        public static int DialogLinearLayoutTransparent = 2132017466;
        public static int FtBrowserButtonImage = 2132017472;
        public static int FtBrowserButtonWrapper = 2132017473;
        public static int HdButton = 2132017474;
        public static int HdButtonImage = 2132017475;
        public static int HdButtonImage_Back = 2132017476;
        public static int HdButtonImage_Call = 2132017477;
        public static int HdButtonImage_Chat = 2132017478;
        public static int HdButtonImage_Menu = 2132017479;
        public static int HdButtonImage_Reload = 2132017480;
        public static int HdButtonImage_ShopSearch = 2132017481;
        public static int HdButtonWrapper = 2132017482;
        public static int HdGroup = 2132017483;
        public static int HdLabel = 2132017484;
        public static int HdLabelImage = 2132017485;
        public static int LabelTextStyle = 2132017492;
        public static int MiniAppHdButtonImage = 2132017554;
        public static int MiniAppHdButtonImage_Back = 2132017555;
        public static int MiniAppHdButtonImage_Close = 2132017556;
        public static int MiniAppHdButtonImage_Reload = 2132017557;
        public static int MultiRegulationBadge = 2132017558;
        public static int MyAuAppTheme = 2132017559;
        public static int NewUIDarkTheme = 2132017560;
        public static int NewUIHdButtonImage = 2132017561;
        public static int NewUIHdButtonImage_Back = 2132017562;
        public static int NewUILightTheme = 2132017563;
        /**
         * NewUiHdGroup (2132017564) sorts after NewUILightTheme (2132017563) because 'i' (105)
         * comes after 'I' (73). Names that differ only in case are separate fields.
         */
        public static int NewUiHdGroup = 2132017564;
        public static int NumberPicker = 2132017565;
        public static int SplashTheme = 2132017690;
        /**
         * The ids jump from SplashTheme at 2132017690 to 2132018043, another sign that
         * neighbouring styles need not hold neighbouring numbers.
         */
        public static int TransparentTheme = 2132018043;
        public static int WidgetChartErrorText = 2132018429;
        public static int WidgetChartGraph = 2132018430;
        public static int WidgetChartGraphSeparator = 2132018431;
        public static int WidgetChartLabel = 2132018432;
        public static int WidgetErrorText = 2132018433;
        /**
         * The WidgetErrorText variants _Long, _Short and _WithChart take 2132018434 to 2132018436
         * right after their base at 2132018433. Long before Short follows 'L' before 'S'.
         */
        public static int WidgetErrorText_Long = 2132018434;
        public static int WidgetErrorText_Short = 2132018435;
        public static int WidgetErrorText_WithChart = 2132018436;
        public static int WidgetLandscapeFooter = 2132018437;
        public static int WidgetLandscapeFooter_WithChart = 2132018438;
        public static int WidgetPageDot = 2132018439;
        public static int WidgetPageDot_First = 2132018440;
        public static int WidgetSwapBtn = 2132018441;
    }

    /**
     * This is the last group and holds the highest values, 2132148228 to 2132148234. Each group
     * sits in a range above the one declared before it, so every id in the file is a positive int
     * below 2147483647, and no two groups share a value.
     */
    public static final class xml {
        public static int lola_a_backup_exclude = 2132148228;
        public static int lola_a_backup_exclude_12 = 2132148229;
        /**
         * These five widget-info ids share the suffixes 2x2, 4x1, 4x2, 5x1 and 5x2 with
         * layout.app_widget_* and drawable.im_widget_myau_*, yet all three groups use different
         * numbers. Pair them by name.
         */
        public static int myau_app_widget_info_2x2 = 2132148230;
        public static int myau_app_widget_info_4x1 = 2132148231;
        public static int myau_app_widget_info_4x2 = 2132148232;
        public static int myau_app_widget_info_5x1 = 2132148233;
        public static int myau_app_widget_info_5x2 = 2132148234;
    }
}
