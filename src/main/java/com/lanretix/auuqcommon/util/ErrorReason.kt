package com.lanretix.auuqcommon.util

/**
 * エラー理由種別
 */
enum class ErrorReason(val rawValue: String) {
    /**
     * エラー(401)
     */
    STATUS_401("STATUS_401"),

    /**
     * エラー(403)
     */
    STATUS_403("STATUS_403"),

    /**
     * エラー(404)
     */
    STATUS_404("STATUS_404"),

    /**
     * エラー(408)
     */
    STATUS_408("STATUS_408"),

    /**
     * エラー(503)
     */
    STATUS_503("STATUS_503"),

    /**
     * エラー(504)
     */
    STATUS_504("STATUS_504"),

    /**
     * その他2xx以外
     */
    STATUS_ETC("STATUS_ETC"),

    /**
     * キャンセル
     */
    CANCEL("CANCEL"),

    /**
     * キャンセル以外のすべてのエラー
     */
    NO_RESPONSE_EXCEPT_CANCEL("NO_RESPONSE_EXCEPT_CANCEL"),

    /**
     * エンコード不正等のコンテンツエラー
     */
    ENCODE_CONTENT_ERROR("ENCODE_CONTENT_ERROR"),

    /**
     * パースエラー
     */
    PARSE_CONTENT_ERROR("PARSE_CONTENT_ERROR"),

    /**
     * リクエストに対してシステムエラーが返された
     */
    FACE_SYSTEM_ERROR("FACE_SYSTEM_ERROR"),

    /**
     * リクエストに対して業務エラーが返された
     */
    FACE_BUSINESS_ERROR("FACE_BUSINESS_ERROR"),

    /**
     * リクエストに対してvtkt不正エラーが返された
     */
    FACE_INVALID_VTKT_ERROR("FACE_INVALID_VTKT_ERROR"),

    /**
     * パース済みURLの取り扱い不正
     */
    INVALID_URL_ERROR("INVALID_URL_ERROR"),

    /**
     * AppタイムアウトのTIMEOUT検知
     */
    APP_TIMEOUT("APP_TIMEOUT"),

    /**
     * インターネット未接続からのUnknownHostExceptionの発生
     */
    NOT_CONNECTED_TO_INTERNET("NOT_CONNECTED_TO_INTERNET"),

    /**
     * OPO認可画面取得のアクセストークン無効
     */
    INVALID_OPO_ACCESSTOKEN("INVALID_OPO_ACCESSTOKEN"),

    /**
     * 共通系API内でID_TOKEN切れのエラー
     */
    COMMON_API_GET_ID_TOKEN_ERROR("COMMON_API_GET_ID_TOKEN_ERROR"),

    /**
     * 共通系APIのレスポンスに有効期限切れのエラー
     */
    COMMON_API_INVALID_ID_TOKEN_ERROR("COMMON_API_INVALID_ID_TOKEN_ERROR"),

    /**
     * 他セッションエラーからの画面遷移
     * */
    OTHER_SESSION_ERROR("OTHER_SESSION_ERROR"),

    /**
     * CPS側の認証エラー
     */
    CPS_ERROR("CPS_ERROR"),

    /**
     * OCS側の認証エラー
     */
    OCS_ERROR("OCS_ERROR"),

    /**
     * 契約に変更があった場合のエラー
     */
    DSCRRSL_CHANGED_ERROR("DSCRRSL_CHANGED_ERROR"),

    /**
     * ダウンロード後生成されるインストール前のファイルが存在しない場合に発生するエラー
     */
    DOWNLOAD_ERROR("DOWNLOAD_ERROR"),
}
