package com.lanretix.auuqcommon;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int dialog_fade_in = 2130771996;

        public static int dialog_fade_out = 2130771997;

        public static int dialog_slide_down = 2130771998;

        public static int dialog_slide_up = 2130771999;

        public static int fragment_slide_in_up = 2130772001;

        public static int fragment_slide_out_down = 2130772002;

        public static int fragment_stay = 2130772003;

    }

    public static final class bool {
        public static int is_tablet = 2131034138;

    }

    public static final class color {
        public static int color_au_contrast_orange = 2131099749;

        public static int color_au_orange = 2131099750;

        public static int common_colorPrimaryDark = 2131099824;

        public static int common_color_black = 2131099825;

        public static int common_color_darkest_silver = 2131099826;

        public static int common_color_green = 2131099827;

        public static int common_color_medium_silver = 2131099828;

        public static int common_color_mouse_gray = 2131099829;

        public static int common_color_refresh_bg = 2131099830;

        public static int common_color_status_bar = 2131099831;

        public static int common_color_web_view_progress = 2131099832;

        public static int common_color_web_view_progress_bg = 2131099833;

        public static int common_color_white = 2131099834;

        public static int common_color_white_text = 2131099835;

    }

    public static final class dimen {
        public static int dev_header_button_size = 2131165426;

        public static int h_padding_select_url_detail_section = 2131165474;

        public static int size_dev_header_height = 2131166331;

        public static int text_size_select_url_detail_section = 2131166374;

        public static int v_padding_select_url_detail_section = 2131166387;

    }

    public static final class drawable {
        public static int browser_progress = 2131230843;

        public static int ic_a_header_back_new_ui = 2131230892;

        public static int ic_icon_header_arrow_left = 2131230912;

        public static int solid_fff_width_ccc_corner_center_4 = 2131231163;

    }

    public static final class font {
        public static int common_work_sans_regular = 2131296256;

    }

    public static final class id {
        public static int buttonBulkChangeView = 2131361934;

        public static int buttonGroup = 2131361936;

        public static int checkbox = 2131361976;

        public static int debug_contents = 2131362025;

        public static int filterEditText = 2131362085;

        public static int header_back = 2131362123;

        public static int header_bottom_line = 2131362129;

        public static int header_title = 2131362145;

        public static int header_wrapper = 2131362147;

        public static int icon = 2131362162;

        public static int image_close = 2131362170;

        public static int image_icon = 2131362172;

        public static int layout_header = 2131362212;

        public static int layout_root = 2131362214;

        public static int listView = 2131362223;

        public static int main_container = 2131362356;

        public static int navigation_wrapper = 2131362444;

        public static int progressBar = 2131362517;

        public static int root_parent = 2131362547;

        public static int scrollView = 2131362560;

        public static int selectIdText = 2131362578;

        public static int tabLayout = 2131362635;

        public static int text1 = 2131362652;

        public static int text2 = 2131362653;

        public static int text_close = 2131362659;

        public static int text_progress = 2131362663;

        public static int text_title = 2131362664;

        public static int textview = 2131362672;

        public static int title = 2131362674;

    }

    public static final class layout {
        public static int activity_dev_func = 2131558429;

        public static int debug_contents = 2131558445;

        public static int fragment_dev_menu = 2131558466;

        public static int fragment_responselog = 2131558469;

        public static int fragment_select_all_url = 2131558470;

        public static int fragment_select_detail_responselog = 2131558471;

        public static int fragment_select_resource = 2131558472;

        public static int fragment_select_responselog = 2131558473;

        public static int fragment_select_url = 2131558474;

        public static int fragment_selelct_url_detail = 2131558475;

        public static int fragment_selelct_virtual_au_id = 2131558476;

        public static int item_dev_menu = 2131558489;

        public static int select_log_filter_header = 2131558679;

        public static int select_log_filter_row = 2131558680;

        public static int select_url_child_item = 2131558681;

        public static int view_dev_header = 2131558687;

        public static int view_login_processing = 2131558689;

    }

    public static final class string {
        public static int button_bulk_change = 2131951667;

        public static int button_copy = 2131951668;

        public static int button_title_collect_all_if = 2131951671;

        public static int button_title_dynamic_layout_delete = 2131951672;

        public static int capacityerrordialog_message_message1 = 2131951681;

        public static int capacityerrordialog_message_message2 = 2131951682;

        public static int common_accessibility_message10 = 2131951724;

        public static int common_accessibility_message2 = 2131951725;

        public static int common_accessibility_message4 = 2131951726;

        public static int common_accessibility_message6 = 2131951727;

        public static int common_accessibility_message8 = 2131951728;

        public static int common_au_market_dialog_cancel = 2131951729;

        public static int common_au_market_dialog_msg = 2131951730;

        public static int common_au_market_dialog_show_setting = 2131951731;

        public static int common_au_market_dialog_title = 2131951732;

        public static int common_dialog_cancel = 2131951733;

        public static int common_dialog_return = 2131951734;

        public static int common_dialog_yes = 2131951735;

        public static int common_klop_dialog_msg = 2131951751;

        public static int common_klop_dialog_no = 2131951752;

        public static int common_klop_dialog_title = 2131951753;

        public static int common_klop_dialog_yes = 2131951754;

        public static int common_message_message1 = 2131951755;

        public static int common_message_message2 = 2131951756;

        public static int common_message_message3 = 2131951757;

        public static int common_message_message4 = 2131951758;

        public static int common_message_message5 = 2131951759;

        public static int common_message_message6 = 2131951760;

        public static int common_message_message7 = 2131951761;

        public static int common_message_message8 = 2131951762;

        public static int common_msg_err_no_install_app_toast = 2131951763;

        public static int common_msg_err_unknown_toast = 2131951764;

        public static int dev_dlg_msg_ok = 2131951785;

        public static int dev_fragment_action_dialog_pop_back_stack = 2131951786;

        public static int dev_fragment_action_pop_back_stack = 2131951787;

        public static int dev_msg_develop = 2131951788;

        public static int dev_msg_err_unknown = 2131951789;

        public static int dev_tag_alert_view_fragment = 2131951790;

        public static int dev_tag_alert_view_test_fragment = 2131951791;

        public static int dev_tag_dev_menu_fragment = 2131951792;

        public static int dev_tag_dynamic_layout_download_fragment = 2131951793;

        public static int dev_tag_log_filter_setting_fragment = 2131951794;

        public static int dev_tag_select_url_fragment = 2131951795;

        public static int fr_tag_chat_manage = 2131951830;

        public static int header_title_dynamic_layout_dl = 2131951847;

        public static int header_title_select_url = 2131951850;

        public static int indicator_message_message1 = 2131951855;

        public static int indicator_message_message2 = 2131951856;

        public static int indicator_message_message4 = 2131951857;

        public static int login_message_message1 = 2131951870;

        public static int login_message_message2 = 2131951871;

        public static int login_message_message4 = 2131951872;

        public static int login_message_message5 = 2131951873;

        public static int login_message_message6 = 2131951874;

        public static int login_message_message7 = 2131951875;

        public static int login_message_message8 = 2131951876;

        public static int login_message_message9 = 2131951877;

        public static int messageSupport_accessTotal_message1 = 2131952208;

        public static int messageSupport_accessTotal_message2 = 2131952209;

        public static int messageSupport_accessTotal_message3 = 2131952210;

        public static int messageSupport_accessibility_message1 = 2131952211;

        public static int messageSupport_accessibility_message2 = 2131952212;

        public static int messageSupport_message_message1 = 2131952213;

        public static int messageSupport_message_message2 = 2131952214;

        public static int messageSupport_message_message3 = 2131952215;

        public static int messageSupport_message_message4 = 2131952216;

        public static int messageSupport_message_message5 = 2131952217;

        public static int message_layout_dl_success = 2131952218;

        public static int message_layout_dlete_success = 2131952219;

        public static int miniApp_message_message1 = 2131952220;

        public static int msg_err_sv_maintenance2 = 2131952231;

        public static int msg_err_unknown = 2131952233;

        public static int pv_login_processing = 2131952325;

        public static int search_bar_placeholder = 2131952340;

        public static int selaBrowserAuth_message_message1 = 2131952345;

        public static int selaBrowserAuth_message_message4 = 2131952346;

        public static int selaBrowserAuth_message_message5 = 2131952347;

        public static int selaBrowserAuth_message_message6 = 2131952348;

        public static int statusErrorMessage_message_message1 = 2131952364;

        public static int statusErrorMessage_message_message2 = 2131952365;

        public static int statusErrorMessage_message_message3 = 2131952366;

        public static int statusErrorMessage_message_message4 = 2131952367;

        public static int statusErrorMessage_message_message5 = 2131952368;

        public static int statusErrorMessage_message_message6 = 2131952369;

        public static int statusErrorMessage_message_message7 = 2131952370;

        public static int statusErrorMessage_message_message8 = 2131952371;

        public static int statusErrorMessage_message_message9 = 2131952372;

        public static int subuserErrordialog_message_message1 = 2131952374;

        public static int subuserErrordialog_message_message2 = 2131952375;

        public static int webViewactivationdialog_message_message1 = 2131952448;

        public static int webViewactivationdialog_message_message4 = 2131952450;

        public static int webview_Message_Message2 = 2131952451;

        public static int webview_Message_Message4 = 2131952452;

        public static int webview_Message_Message5 = 2131952453;

        public static int webview_Message_Message6 = 2131952454;

        public static int widget_accesstotal_message1 = 2131952455;

        public static int widget_accesstotal_message10 = 2131952456;

        public static int widget_accesstotal_message11 = 2131952457;

        public static int widget_accesstotal_message12 = 2131952458;

        public static int widget_accesstotal_message13 = 2131952459;

        public static int widget_accesstotal_message14 = 2131952460;

        public static int widget_accesstotal_message15 = 2131952461;

        public static int widget_accesstotal_message16 = 2131952462;

        public static int widget_accesstotal_message17 = 2131952463;

        public static int widget_accesstotal_message18 = 2131952464;

        public static int widget_accesstotal_message19 = 2131952465;

        public static int widget_accesstotal_message2 = 2131952466;

        public static int widget_accesstotal_message20 = 2131952467;

        public static int widget_accesstotal_message3 = 2131952468;

        public static int widget_accesstotal_message4 = 2131952469;

        public static int widget_accesstotal_message5 = 2131952470;

        public static int widget_accesstotal_message6 = 2131952471;

        public static int widget_accesstotal_message7 = 2131952472;

        public static int widget_accesstotal_message8 = 2131952473;

        public static int widget_accesstotal_message9 = 2131952474;

        public static int widget_message_message10 = 2131952475;

        public static int widget_message_message11 = 2131952476;

        public static int widget_message_message12 = 2131952477;

        public static int widget_message_message13 = 2131952478;

        public static int widget_message_message14 = 2131952479;

        public static int widget_message_message15 = 2131952480;

        public static int widget_message_message18 = 2131952481;

        public static int widget_message_message19 = 2131952482;

        public static int widget_message_message20 = 2131952483;

        public static int widget_message_message25 = 2131952484;

        public static int widget_message_message26 = 2131952485;

        public static int widget_message_message27 = 2131952486;

        public static int widget_message_message28 = 2131952487;

        public static int widget_message_message29 = 2131952488;

        public static int widget_message_message30 = 2131952489;

        public static int widget_message_message31 = 2131952490;

        public static int widget_message_message32 = 2131952491;

        public static int widget_message_message33 = 2131952492;

        public static int widget_message_message34 = 2131952493;

        public static int widget_message_message35 = 2131952494;

        public static int widget_message_message36 = 2131952495;

        public static int widget_message_message37 = 2131952496;

        public static int widget_message_message38 = 2131952497;

        public static int widget_message_message39 = 2131952498;

        public static int widget_message_message42 = 2131952499;

        public static int widget_message_message43 = 2131952500;

        public static int widget_message_message44 = 2131952501;

        public static int widget_message_message45 = 2131952502;

        public static int widget_message_message46 = 2131952503;

        public static int widget_message_message47 = 2131952504;

        public static int widget_message_message48 = 2131952505;

        public static int widget_message_message49 = 2131952506;

        public static int widget_message_message50 = 2131952507;

        public static int widget_message_message51 = 2131952508;

        public static int widget_message_message52 = 2131952509;

        public static int widget_message_message53 = 2131952510;

        public static int widget_message_message54 = 2131952511;

        public static int widget_message_message55 = 2131952512;

        public static int widget_message_message56 = 2131952513;

        public static int widget_message_message57 = 2131952514;

        public static int widget_message_message59 = 2131952515;

        public static int widget_message_message60 = 2131952516;

        public static int widget_message_message61 = 2131952517;

        public static int widget_message_message62 = 2131952518;

        public static int widget_message_message64 = 2131952519;

        public static int widget_message_message65 = 2131952520;

        public static int widget_message_message66 = 2131952521;

        public static int widget_message_message67 = 2131952522;

        public static int widget_message_message68 = 2131952523;

        public static int widget_message_message69 = 2131952524;

        public static int widget_message_message7 = 2131952525;

        public static int widget_message_message70 = 2131952526;

        public static int widget_message_message71 = 2131952527;

        public static int widget_message_message72 = 2131952528;

        public static int widget_message_message73 = 2131952529;

        public static int widget_message_message74 = 2131952530;

        public static int widget_message_message75 = 2131952531;

        public static int widget_message_message76 = 2131952532;

        public static int widget_message_message77 = 2131952533;

        public static int widget_message_message78 = 2131952534;

        public static int widget_message_message8 = 2131952535;

        public static int widget_message_message9 = 2131952536;

    }

    public static final class style {
        public static int DevFuncDarkTheme = 2132017455;

        public static int DevFuncDialogAnimationFade = 2132017456;

        public static int DevFuncHdButtonImage = 2132017457;

        public static int DevFuncHdButtonImage_Back = 2132017458;

        public static int DevFuncHdButtonWrapper = 2132017459;

        public static int DevFuncHdGroup = 2132017460;

        public static int DevFuncLightTheme = 2132017461;

        public static int DevFuncTheme = 2132017462;

    }

    public static final class xml {
        public static int config = 2132148224;

        public static int locales_config = 2132148227;

        public static int network_security_config = 2132148235;

    }

}
