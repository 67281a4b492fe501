package com.lanretix.auuqcommon.const_

/**
 * エラー発生元のシステム種別。
 */
enum class SysId(val rawValue: String) {
    APP("APP"),
    OS("OS"),
    FACE_WEB("FACE_WEB"),
    ETC_SERVER("ETC_SERVER"),
    REPRO("REPRO"),
}

/**
 * エラー発生時の機能種別。
 */
enum class FuncId(val rawValue: String) {
    CHECK_ACTIVE("CHECK_ACTIVE"),
    CHECK_FORCE_STOP("CHECK_FORCE_STOP"),
    CHECK_NETWORK("CHECK_NETWORK"),
    CHECK_PERMIT_VERSION("CHECK_PERMIT_VERSION"),
    GENERAL_ACTION("GENERAL_ACTION"),
    GET_API_CHAT("GET_API_CHAT"),
    GET_API_MAP_0001("GET_API_MAP_0001"),
    GET_API_MAP_0002("GET_API_MAP_0002"),
    GET_API_OPO("GET_API_OPO"),
    GET_API_SCALEOUT("GET_API_SCALEOUT"),
    GET_API_WII_0592("GET_API_WII_0592"),
    GET_API_WOI_0013("GET_API_WOI_0013"),
    GET_API_WOI_0248("GET_API_WOI_0248"),
    GET_ZIP_FILE("GET_ZIP_FILE"),
    REPRO_GET_NEWS_FEEDS("REPRO_GET_NEWS_FEEDS"),
}

/**
 * アプリ内で判定したエラー理由（HTTP以外）。
 */
enum class ReasonId(val rawValue: String) {
    BACKGROUND_FORCE_STOP("BACKGROUND_FORCE_STOP"),
    BACKGROUND_PERMIT_VERSION("BACKGROUND_PERMIT_VERSION"),
    FILE_INPUT_OUTPUT("FILE_INPUT_OUTPUT"),
    GENERAL_ERROR_CHECK("GENERAL_ERROR_CHECK"),
    NETWORK_OFF("NETWORK_OFF"),
    NO_LOGIN("NO_LOGIN"),
    OPTIONAL_VERSION_CHECK("OPTIONAL_VERSION_CHECK"),
    PARSE("PARSE"),
}

/**
 * アプリ側で文字列リソースIDに対応付けるキー（AppProjectSetting.string）。
 */
enum class RConst {
    MSG_ERR_UNKNOWN,
}

/**
 * LOLa 認証トークンの種別。
 */
enum class LOLaAuthTokenKeyType {
    ACCESS_TOKEN,
    ID_TOKEN,
}
