/*
 * Defines string and integer constants as const val members of a companion object. Kotlin code
 * reads them as PreferenceConst.NAME, and Java code sees them as static fields of PreferenceConst.
 * Most values are lowercase identifier texts starting with pref_. Some end in an underscore or the
 * word prefix, marking them as fronts for longer texts. The rest are a "0"/"1" flag pair, an
 * integer default and a 1 to 999 range. Const values are inlined where they are read, so a changed
 * text reaches callers only once they are rebuilt, and a lookup under the new text will not find
 * anything entered under the old one.
 */
package com.lanretix.auuqcommon.const_

/**
 * Has no instance state, so an instance of PreferenceConst gives access to nothing the companion
 * object does not already expose.
 */
class PreferenceConst {
    companion object {
        /**
         * The flag codes are the strings "0" and "1", not booleans or integers, so a check against
         * them must compare strings; the integer 1 or the text "true" is not equal to
         * PREF_CODE_TRUE.
         */
        const val PREF_CODE_FALSE: String = "0"
        const val PREF_CODE_TRUE: String = "1"

        /**
         * Being -1, it differs from zero and from every positive number, so it can be told apart
         * from any count or index of 0 or more.
         */
        const val DEFAULT_VALUE_INT: Int = -1

        //Pusher
        const val PREF_DEVICE_TOKEN: String = "pref_device_token"
        /**
         * The device token and FCM token each have a matching time constant on the lines below.
         * The four texts are all distinct, so no two of them name the same entry.
         */
        const val PREF_FCM_TOKEN: String = "pref_fcm_token"
        const val PREF_GET_DEVICE_TOKEN_TIME: String = "pref_get_device_token_time"
        const val PREF_GET_FCM_TOKEN_TIME: String = "pref_get_fcm_token_time"

        //ユーザー
        const val PREF_APP_AU_ID: String = "pref_app_au_id"
        const val WWW: String = "www"

        //IF
        const val PREF_IF_RESPONSE_PREFIX: String = "pref_if_response_data"
        /**
         * The text joins if and 0248 without the underscore that the constant's name puts between
         * them, so code that spells the text by hand must write pref_if0248_processing_flg
         * exactly.
         */
        const val PREF_IF_0248_PROCESSING_FLG: String = "pref_if0248_processing_flg"

        //メッセージBOX
        const val PREF_NOTIFIED_MSGBOX_NO: String = "pref_notified_msgbox_no"
        const val PREF_NOTICE_STATUS_OLD_MESSAGE: String = "pref_notice_status_old_message"
        const val PREF_NOTICE_STATUS_READ_MESSAGE: String = "pref_notice_status_read_message"
        const val PREF_UNREAD_NOTIFICATIONS: String = "pref_unread_notifications"
        const val PREF_INBOX_MESSAGES: String = "pref_inbox_messages"
        const val PREF_MSGBOX_NO_READ_COUNT: String = "pref_msgbox_no_read_count"
        /**
         * Its text starts with key_ rather than pref_ and does not follow the constant's name, so
         * a search for texts starting with pref_ would not include it.
         */
        const val PREF_APP1_MSGBOX_ENABLED: String = "key_csapl_manual_get_mail_flg"

        //KLOP2
        const val PREF_KLOP_AGREE_FLAG: String = "pref_klop_agree_flag"
        const val PREF_KLOP2_SET_USER_AGREEMENT_DATA: String = "pref_klop2_set_user_agreement_data"
        const val PREF_KLOP2_NOTICE_APPLICATION_DATA: String = "pref_klop2_notice_application_data"
        const val PREF_RLL_AGREE_FLAG: String = "pref_rll_agree_flag"
        const val PREF_RLL_NO_USE_FLG: String = "pref_rll_no_use_flg"
        const val PREF_KLOP2_INIT_TIME: String = "pref_klop2_init_time"
        const val PREF_KLOP2_CLEAR_AUID_TOKEN_DATA: String = "pref_klop2_clear_auid_token_data"
        const val PREF_KLOP2_SET_AUID_TOKEN_DATA: String = "pref_klop2_set_auid_token_data"
        const val PREF_IS_COMPLETE_AGREEMENT_PROCESS: String = "pref_is_complete_agreement_process"
        /**
         * The text is split onto the next line only for layout; the value is the single string
         * pref_show_klop_update_dialog_count.
         */
        const val PREF_SHOW_KLOP_UPDATE_DIALOG_COUNT: String =
            "pref_show_klop_update_dialog_count"
        const val PREF_IS_KLOP_AGREE_FLAG_RESTORABLE: String =
            "pref_is_klop_agree_flag_restorable"

        //KPP
        const val PREF_KPP_PROVI_TIME: String = "pref_kpp_provi_time"
        const val PREF_KPP_DEPROVI_TIME: String = "pref_kpp_deprovi_time"
        const val PREF_NEED_KPP_DEPROVISIONING: String =
            "pref_need_kpp_deprovisioning"
        const val PREF_KPP_PROVI_SUCCESS_TIME: String = "pref_kpp_provi_success_time"

        const val PREF_CSAPP_CHK_FILE_VERSION: String = "pref_csapp_chk_file_version"

        //Server
        const val PREF_CONTRACT_STATUS: String = "pref_contract_status"

        //開発者設定
        const val USER_AGENT: String = "user_agent_"
        const val WEB_BUILD_VERSION: String = "webBuildVersion"
        const val PREF_LAST_UI_MODE: String = "pref_last_ui_mode"

        //ZIP圧縮
        const val PREF_ZIP_DOWNLOAD_FLG: String = "pref_zip_download_flg"

        //画面情報
        const val SCREENINFO: String = "screeninfo"
        /**
         * Ends with the word prefix but no separator, so appending home gives
         * pref_screen_data_prefixhome.
         */
        const val PREF_SCREEN_DATA_PREFIX: String = "pref_screen_data_prefix"
        const val PREF_SCREEN_INFO_UPDATE_FLG: String = "pref_screen_info_update_flg"
        /**
         * Ends in an underscore, so appending an identifier such as abc gives
         * pref_file_detail_version_abc, and the identifier stays visibly separate from the front.
         */
        const val PREF_FILE_DETAIL_VERSION_PREFIX: String = "pref_file_detail_version_"
        const val PREF_PPM_ID_PREFIX: String = "pref_ppm_id_"
        /**
         * Shares the pref_ppm_ front with the two lines around it, but each continues differently
         * after it, so none of the three texts begins with another.
         */
        const val PREF_PPM_VER_AGREEMENT_FLG_PREFIX: String = "pref_ppm_ver_agreement_flg_"
        const val PREF_PPM_AGREED_VER_CODE_PREFIX: String = "pref_ppm_agreed_ver_code_"

        //画面情報更新
        const val PREF_SCREEN_VERSION_PREFIX: String = "pref_screen_version_prefix"
        /**
         * The text is pref_previous_theme_is_dark_mode, with neither the word prefix nor a
         * trailing underscore, so anything appended runs straight onto mode.
         */
        const val PREF_PREVIOUS_THEME_IS_DARK_MODE_PREFIX: String =
            "pref_previous_theme_is_dark_mode"

        //ジョブ
        const val PREF_JOB_ALREADY_SETTING_PREFIX: String = "pref_job_already_setting_"

        /**
         * Has no trailing separator, so appending 0248 gives pref_if_data0248.
         */
        const val PREF_IF_DATA_PREFIX: String = "pref_if_data"
        const val PREF_IF_NAME_LIST: String = "pref_if_name_list"
        /**
         * Written in camelCase with no pref_ front. Texts are case-sensitive, so ifnamelistall
         * would be a different value.
         */
        const val PREF_IF_NAME_ALL: String = "ifNameListAll"
        const val PREF_IF_ACTION_BEGIN_DATE_PREFIX: String = "pref_if_action_begin_date"
        const val PREF_PDF_LAST_DOWNLOAD_TIME_PREFIX: String = "pref_pdf_last_download_time"

        //レモネードクレジット
        const val PREF_REQUEST_LEMONADE_FLAG: String = "pref_request_lemonade_flag"

        //通知受信
        const val KEY_NEWS_RECEIVE_FLAG: String = "newsReceiveFlg"

        const val INTENT_SCHEME: String = "intent_scheme"
        const val PREF_SCHEME_URL: String = "pref_scheme_url"
        const val PREF_OLD_UI_SCHEME: String = "pref_old_ui_scheme"

        /**
         * This and the next two texts are camelCase words without a pref_ front. Their case must
         * be kept exactly, since badgeshowflg is a different string.
         */
        const val KEY_MENU_BADGE_SHOW_FLG: String = "badgeShowFlg"
        const val KEY_MENU_SHOW_FLG: String = "showFlg"
        const val KEY_HEADER_MENU_BADGE_SHOW_FLG: String = "headerBadgeShowFlg"

        const val PREF_IS_NEW_INSTALLED_FLG: String =
            "pref_is_new_installed_flg"
        /**
         * Although the name begins with PREF_, the text is the camelCase executedIfInfoByVerUp.
         */
        const val PREF_EXECUTED_IF_INFO_BY_VERUP: String = "executedIfInfoByVerUp"
        const val PREF_EXECUTED_ACTION_BY_LAUNCH: String =
            "pref_executed_action_by_launch"
        const val PREF_AUTO_UPDATE_START_TIME: String = "pref_auto_update_start_time"
        const val PREF_OPEN_PERMISSION_FLAG: String = "pref_open_permission_flag"
        const val PREF_DSCRRSL_FLAG: String = "pref_dscrrsl_flag"
        const val PREF_PUSH_RECEIVED_PAYLOAD: String = "pref_push_received_payload"
        const val PREF_SORTED_TEL_NUM_LIST: String = "pref_sorted_tel_num_list"
        const val PREF_INTENT_MESSAGE: String = "pref_intent_message"
        const val PREF_UQ_MIGRATE_LOGOUT_FLAG: String = "pref_uq_migrate_logout_flag"
        const val PREF_800_MIGRATE_LOGOUT_FLG: String = "pref_800_migrate_logout_flg"

        const val PREF_AUTO_UPDATE_PROCESSING: String =
            "pref_auto_update_processing"
        const val PREF_GET_COUPON_PROCESSING: String =
            "pref_get_coupon_processing"
        const val PREF_GET_COUPON_START_TIME: String =
            "pref_get_coupon_start_time"
        const val PREF_TIMER_TURBO_START_TIME: String =
            "pref_timer_turbo_start_time"

        const val PREF_FIRST_HOME_VIEW: String =
            "pref_first_home_view"
        const val PREF_IS_COACH_MARK_SHOWN: String = "pref_is_coach_mark_shown"
        const val PREF_STATUS_RANK_TAPPED_DATE: String =
            "pref_status_rank_tapped_date"
        const val PREF_CDX_BUNDLE_STATIC_FILE_UPDATE_FLG: String =
            "pref_cdx_bundle_static_file_update_flg"
        /**
         * Holds the text pref_image_version_default, while PREF_IMAGE_VERSION_DEFAULT_PREFIX
         * further down holds pref_image_version_current. Choose between the two by their text, not
         * by their names.
         */
        const val PREF_IMAGE_VERSION_CURRENT_PREFIX: String =
            "pref_image_version_default"
        const val PREF_IS_DURING_SELA_AUTH: String = "isDuringSelaAuth"

        //自動更新
        const val JCE_NOT_MNG_KEY_PREFIX: String = "jceNotMngCntnt"
        /**
         * JCE_NOT_MNG_KEY_SUFFIX and CONTENTS_KEY_SUFFIX are both Infos, so for texts built as
         * prefix plus suffix, the prefixes jceNotMngCntnt and contentsBundle are what tell them
         * apart.
         */
        const val JCE_NOT_MNG_KEY_SUFFIX: String = "Infos"
        const val CONTENTS_KEY_PREFIX: String = "contentsBundle"
        const val CONTENTS_KEY_SUFFIX: String = "Infos"
        /**
         * A camelCase front with no separator, so appending Home gives closeKeyHome.
         */
        const val CLOSE_KEY_PREFIX: String = "closeKey"
        const val PREF_EXEC_SHIFT_TO_LOLA: String = "pref_exec_shift_to_lola"

        const val PREF_LOLA_REQUEST_TYPE_FOR_LOLA_SURVEY: String =
            "pref_lola_request_type_for_lola_survey"

        //SFMCログイン
        const val PREF_AU_ID_TOKEN: String = "pref_au_id_token"

        /**
         * The text is the upper-case name itself, unlike the lowercase pref_ texts around it; the
         * same holds for NEW_UI_TUTORIAL_FLG and NEW_UI_COACHMARK_FLG below.
         */
        const val TUTORIAL_FLG: String = "TUTORIAL_FLG"

        const val PREF_TEL_NUM_SORT_FOR_WIDGET: String = "telNumSortForWidget"

        const val KEY_POINT_GET_RECOMMEND_SAVE_DATA: String = "pointGetRecommendSaveData"
        const val PREF_VERSION_CHECK_STATUS: String = "pref_version_check_status"

        const val PREF_LP_MESSAGE_ID: String = "pref_lp_message_id"

        const val PREF_VTKT: String = "pref_vtkt"
        const val PREF_ACST: String = "pref_acst"
        const val PREF_CCAAUTKT: String = "pref_ccaautkt"
        const val PREF_V_AU_ID: String = "pref_v_au_id"
        /**
         * The text is pref_v_au_id_list, without the name part of the constant's name.
         */
        const val PREF_V_AU_ID_NAME_LIST: String = "pref_v_au_id_list"
        const val PREF_V_API_VERSION_ID: String = "pref_v_api_version_id"
        const val PREF_COMMON_API_ID_TOKEN: String = "pref_common_api_id_token"
        const val PREF_COMMON_API_ACCESS_TOKEN: String = "pref_common_api_access_token"
        const val PREF_COMMON_API_REFRESH_TOKEN: String = "pref_common_api_refresh_token"

        //LPSDKログアウト
        const val PREF_LPSDK_LOGOUT_TIME: String = "pref_lpsdk_logout_time"
        const val PREF_PRE_LOADING_STATE: String = "pref_pre_loading_state"
        const val PREF_LOADING_STATE: String = "pref_loading_state"
        const val PREF_LOADING_PROGRESS: String = "pref_loading_progress"

        const val OPO_PERMISSION_REQUEST_FLG: String = "opo_permission_request_flg"
        const val PREF_IS_APP_BACKGROUND: String = "pref_is_app_background"        // アプリバックグランドフラグ
        const val CS_PERMISSION_FLG: String = "CS_PERMISSION_FLG"

        const val PREF_LPSDK_INITIALIZE_TIME: String = "pref_lpsdk_initialize_time"        // LPSDK初期化時刻
        const val NEW_UI_TUTORIAL_FLG: String = "NEW_UI_TUTORIAL_FLG"
        const val NEW_UI_COACHMARK_FLG: String = "NEW_UI_COACHMARK_FLG"
        /**
         * The text reads new_ui_button_scheme_flg, which includes button and leaves out action, so
         * the name alone does not give the text.
         */
        const val NEW_UI_SCHEME_ACTION_FLG: String = "new_ui_button_scheme_flg"
        const val PREF_IS_TILE_ACTIVE: String = "pref_is_tile_active"
        const val PREF_AU_ID_LOGIN_STATUS: String = "pref_au_id_login_status"
        /**
         * Like PREF_APP1_MSGBOX_ENABLED, its text, pref_key_is_au_authenticated, does not follow
         * the constant's name. It stays distinct from PREF_AU_ID_LOGIN_STATUS above.
         */
        const val PREF_APP1_AU_ID_LOGIN_STATUS: String = "pref_key_is_au_authenticated"
        const val PREF_AU_ID_LOGIN_DATE: String = "pref_au_id_login_date"
        const val PREF_LOAD_CDX_RESOURCE_FLG: String = "pref_load_cdx_resource_flg"
        const val PREF_NEW_UI_EXEC_APP_LAUNCH_FLAG: String = "pref_new_ui_exec_app_launch_flag"
        const val NEW_UI_EXTERNAL_BROWSER_SCHEME: String = "new_ui_external_browser_scheme"
        const val NEW_UI_APP_SCHEME: String = "new_ui_app_scheme"
        const val PREF_OPO_PERMISSION_FLG: String = "pref_opo_permission_flg"  // opoから通知された権限状態
        /**
         * Ends in prefix followed by an underscore, so appending 3 gives
         * pref_opo_retry_data_prefix_3.
         */
        const val PREF_OPO_RETRY_DATA_PREFIX: String = "pref_opo_retry_data_prefix_"

        const val PREF_RECEIVED_OPO_KPP_SERIAL_ID_LIST: String =
            "pref_received_opo_kpp_serial_id_list"
        const val PREF_LAST_GOT_LOCATION_LATITUDE: String =
            "pref_last_got_location_latitude"  // 前回取得した位置情報のLatitude
        const val PREF_LAST_GOT_LOCATION_LONGITUDE: String =
            "pref_last_got_location_longitude"  // 前回取得した位置情報のLongitude

        // 設定 Start
        const val PREF_BUILD_SETTING_NAME: String = "pref_build_setting_name"
        const val PREF_SELECTED_DATA: String = "pref_selected_data"
        const val PREF_LOAD_BUNDLE_YAML_FLG: String = "pref_load_bundle_yaml_flg"

        const val PREF_LOAD_WEB_RESOURCE_FLG: String = "pref_load_web_resource_flg"
        const val PREF_LOAD_VUE_LIBRARY_FLG: String = "pref_load_vue_library_flg"

        // アプリバージョン
        const val PREF_INSTALLED_APP_VERSION: String = "pref_installed_app_version"
        const val PREF_INSTALLED_APP_VERSION_AFTER_RESOURCE_DOWNLOAD: String =
            "pref_installed_app_version_after_resource_download"

        const val PREF_MYAU_VERSION: String = "pref_myau_version"
        const val PREF_MYAU_VERSION_SUCCESS_FLG: String =
            "pref_myau_version_success_flg"

        const val PREF_RE_AGREED_SCREEN_VERSION: String = "reAgreedScreenVersion"

        const val PREF_LAST_SEND_LOGIN_STATUS: String = "pref_last_send_login_status"           // 前回送信時のログイン状態
        const val PREF_LAST_SEND_RLL_PERMISSION_STATUS: String =
            "pref_last_send_rll_permission_status"   // 前回送信時の権限状態
        const val PREF_IMAGE_VERSION_SAVE_FLG: String =
            "pref_image_version_save_flg"
        const val PREF_RENEW_DYNAMIC_LAYOUT_DATA_SAVE_FLG: String =
            "pref_renew_dynamic_layout_data_save_flg"

        const val PREF_IS_ALML_ENABLED: String =
            "pref_is_alml_enabled"                              // ALML状態
        const val PREF_SHOULD_UPDATE_WIDGET_AFTER_COMPLETE_PERMISSION: String =
            "pref_should_update_widget_after_complete_permission"   // 権限許認可確認後widget更新要否

        // 画面リロード
        const val PREF_CDX_BUNDLE_IMAGE_UPDATE_FLG: String =
            "pref_cdx_bundle_image_update_flg"// 画像ファイルアップデート済みフラグ
        const val PREF_CDX_BUNDLE_WWW_UPDATE_FLG: String =
            "pref_cdx_bundle_www_update_flg"  // wwwファイルアップデート済みフラグ
        const val PREF_CDX_WWW_UPDATE_FLG: String =
            "pref_cdx_www_update_flg"               // wwwファイル更新済みフラグ

        /**
         * Holds pref_image_version_current; the constant named ..._CURRENT_PREFIX holds
         * pref_image_version_default, so the two texts are crossed relative to the names.
         */
        const val PREF_IMAGE_VERSION_DEFAULT_PREFIX: String =
            "pref_image_version_current"            // CDX画像デフォルトバージョン
        const val PREF_IMAGE_VERSION_CDX_PREFIX: String =
            "pref_image_version_cdx"  // CDX画像最新バージョン

        const val PREF_IS_NEW_UI_DISPLAY_FLG: String = "pref_is_new_ui_display_flg"
        const val PREF_IS_NEW_UI_FIRST_DISPLAY_FLG: String = "pref_is_new_ui_first_display_flg"
        const val PREF_IS_NEW_UI_LOADING_DISPLAY_FLG: String =
            "pref_is_new_ui_loading_display_flg"

        /**
         * Ends in an underscore, so appending small gives pref_widget_general_data_small.
         */
        const val PREF_WIDGET_GENERAL_DATA_PREFIX: String =
            "pref_widget_general_data_"
        const val PREF_LAST_AUTO_UPDATE_DATE: String =
            "pref_last_auto_update_date"                             // 前回の自動更新日
        /**
         * The text is pref_crear_news_data_flg, spelled differently from the constant's name, so
         * it can only be reached through this constant or that exact spelling.
         */
        const val PREF_CLEAR_NEWS_DATA_FLG: String = "pref_crear_news_data_flg"

        const val PREF_CHAT_UNREAD_MESSAGE: String =
            "pref_chat_unread_message"

        // --- 通知
        const val PREF_NOTIFICATION_RECOMMEND_DIALOG_DISPLAY_FLG: String =
            "pref_notification_recommend_dialog_display_flg"    // 通知推奨ダイアログ表示確認フラグ

        // ファイルバージョン
        const val PREF_FILE_VERSION: String = "pref_file_version"
        /**
         * These three texts have no pref_ front. FILE_VERSION is file_version and is a different
         * string from PREF_FILE_VERSION, which is pref_file_version.
         */
        const val FILE_VERSION: String = "file_version"
        const val FILE_DETAIL_VERSION: String = "file_detail_version"
        const val OPTIONAL_VERSION: String = "optional_version"

        // --- SFMC
        const val PREF_SFMC_SALES_FORCE: String =
            "pref_sfmc_sales_force"

        // Nazs
        const val PREF_NAZS_API_REQUEST_INFO: String =
            "pref_nazs_api_request_info"                         // nazsAPIリクエスト情報保存用
        const val PREF_NAZS_API_RESPONSE_INFO: String =
            "pref_nazs_api_response_info"                        // nazsAPIレスポンス情報保存用

        const val PREF_NOTIFICATION_5G: String = "pref_notification_5g"              // 5Gお知らせ通知

        /**
         * The text adds the word first, which the constant's name leaves out:
         * pref_sfmc_profile_first_set_flag.
         */
        const val PREF_SFMC_PROFILE_SET_FLAG: String =
            "pref_sfmc_profile_first_set_flag"    // プロファイル初期セットのフラグ

        const val PREF_CCAANCH: String =
            "pref_ccaanch"

        /**
         * The text shortens the name's MANAGEMENT to mng, giving pref_measure_mng_num.
         */
        const val PREF_MEASURE_MANAGEMENT_NUM: String = "pref_measure_mng_num"

        const val PREF_WEBVIEW_ACCESS_TOTAL_FLG: String =
            "pref_webview_access_total_flg"

        const val PREF_DYNAMIC_LAYOUT_FILE_NAMES: String = "pref_dynamic_layout_file_names"
        /**
         * Has no trailing separator, so appending home gives pref_dynamic_layout_datahome.
         */
        const val PREF_DYNAMIC_LAYOUT_DATA_PREFIX: String = "pref_dynamic_layout_data"

        //OS THEME
        const val PREF_OS_THEME: String = "pref_os_theme"
        const val PREF_THEME: String = "pref_theme"
        /**
         * One of the few camelCase texts in this group; the theme constants beside it use pref_
         * texts.
         */
        const val CONTRAST_SETTING: String = "contrastSetting"
        const val LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE: String =
            "pref_launch_app_access_total_attribute"

        // ログ送信処理
        const val SEND_LOG_FILE_CREATE_DATE: String =
            "send_log_file_create_date"                 // ログファイル作成日時

        const val PREF_SHOULD_CHECK_SCHEMA_URL_WHITE_LIST: String =
            "pref_should_check_schema_url_white_list"

        const val PREF_NEW_UI_PERSONAL_PERMISSION_AGREE_FLG: String =
            "pref_new_ui_personal_permission_agree_flag"

        // Push Disparse Lounch Appパラメータ用
        const val PUSH_DISPARSE_RANDAM_NUM: String = "pushDisparseRandamNum"
        /**
         * The bounds are Ints, 1 and 999. Taken inclusively, as in MIN..MAX, they cover 999
         * values; with MIN until MAX the 999 itself is left out, giving 998.
         */
        const val PUSH_DISPARSE_RANDAM_NUM_MIN: Int = 1
        const val PUSH_DISPARSE_RANDAM_NUM_MAX: Int = 999

        const val PREF_SHOULD_SHOW_WEB_VIEW_LOCATION_DIALOG_FLG: String =
            "pref_should_show_web_view_location_dialog_flg"  // Web Viewで位置情報設定ダイアログが表示されるかどうか

        /**
         * The text keeps the shortened alrdy from the name, so it is pref_scaleout_alrdy_read_info
         * and not already.
         */
        const val PREF_SCALEOUT_ALRDY_READ_INFO: String = "pref_scaleout_alrdy_read_info"
    }
}
