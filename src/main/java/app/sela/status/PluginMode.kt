/*
 * Lists the modes a plugin request can name; the request's mode string is turned back into a
 * constant by from(), and no other data is attached to a mode.
 */
package app.sela.status

/**
 * Cordova プラグイン（CVSendAppDataPlugin）の処理モード。JS は要求の "mode" に列挙名をそのまま渡す。
 */
enum class PluginMode {
    SEND_MASTER_DATA,
    SEND_BUILD_ENV,
    DO_ACTION,
    GET_CACHE_IF_DATA,
    ACCESS_TOTAL,
    GET_UNREAD_MESSAGE_COUNT,
    OPEN_DEVELOP_TOOL,
    SAVE_APP_DATA,
    GET_APP_DATA,
    OPEN_NOTIFICATION_SETTING,
    OPEN_RLL_SETTING_SCREEN,
    OPEN_APP_STORE_REVIEW,
    DELETE_KLOP_PERMISSION,
    GET_NETWORK_STATUS,
    IS_5G_NETWORK_AVAILABLE,
    LOGOUT,
    SAVE_OPTIONAL_VERSION,
    CLEAR_IF_DATA,
    IS_PROVISIONING_TARGET,
    GET_ESIM_PROFILE,
    CALL_LOGIN_ACTION,
    CHECK_PERMISSION,
    DISMISS_LOADING_VIEW,
    UPDATE_WIDGET_VIEW,
    UPDATE_CACHE_IF_DATA,
    GET_LOLA_AUTH_TOKEN,
    SET_REPRO_USER_PROFILE,
    FIRESTORE,
    SHINRYUU_INBOX_MESSAGES,
    CAN_OPEN,
    TRACKING_REQUEST,
    PERFORMANCE_MONITORING;

    /**
     * from() compares with the constant name exactly, so the match is case-sensitive: "logout", "
     * LOGOUT" or a null mode all give null, and renaming a constant changes the string callers
     * must send.
     */
    companion object {
        /** 列挙名が mode と一致するモード。該当なしは null */
        fun from(mode: String?): PluginMode? = values().firstOrNull { it.name == mode }
    }
}
