/*
 * Holds string constants used as keys for URL entries: two group keys, "url" and "urlReplace", and
 * many FV_KEY_ keys whose doc comments tie them to endpoint and screen URLs. The class keeps no
 * state and has no methods. Every value is reached through the companion object as
 * UrlMasterConst.NAME. Because each one is a const val, its string is inlined into calling code at
 * compile time, so a changed value only takes effect in code that is recompiled.
 */
package com.lanretix.auuqcommon.const_

/** URLマスタの定数を定義する */
class UrlMasterConst {

    /**
     * Most FV_KEY_ values are the constant name with FV_KEY_ dropped; for example,
     * FV_KEY_URL_VERSION_CHECK holds "URL_VERSION_CHECK". The two common API token keys differ:
     * FV_KEY_URL_COMMON_API_GET_TOKEN holds "URL_IF_COMMON_API_GET_TOKEN" and
     * FV_KEY_URL_COMMON_API_REFRESH_TOKEN holds "URL_IF_COMMON_API_REFRESH_TOKEN", so trace those
     * two by value rather than by name. All values are distinct, and one that repeated an existing
     * string would make two constants the same key. Some declarations state the String type and
     * some infer it; all are String.
     */
    companion object {

        /** Keyに使用するキーであることを定義 */
        const val FIXED_VALUE_KEY_URL: String = "url"

        /** URL置換に使用するキーであることを定義 */
        const val FIXED_VALUE_KEY_URL_REPLACE: String = "urlReplace"

        /**
         * CDXからイメージデータを取得するベースURL
         */
        const val FV_KEY_URL_CDX_IMAGE_BASE: String = "URL_CDX_IMAGE_BASE"

        /**
         * リソース情報取得要求(DX)
         */
        const val FV_KEY_URL_GET_ZIP_RESOURCE_DX: String = "URL_GET_ZIP_RESOURCE_DX"

        /**
         * リソース情報取得要求（チャンク数取得）
         */
        const val FV_KEY_URL_GET_ZIP_RESOURCE_DX_CHUNK_0: String =
            "URL_GET_ZIP_RESOURCE_DX_CHUNK_0"

        /**
         * リソース情報取得要求（チャンク情報取得）
         */
        const val FV_KEY_URL_GET_ZIP_RESOURCE_DX_CHUNK_1: String =
            "URL_GET_ZIP_RESOURCE_DX_CHUNK_1"

        /** LemonadeのURL */
        const val FV_KEY_URL_IF_LEMONADE = "URL_IF_LEMONADE"

        /** OIFWBWOI0248のURL */
        const val FV_KEY_URL_IF_API_OIFWBWOI_0248 = "URL_IF_API_OIFWBWOI_0248"

        /** OIFWBWOI0249のURL */
        const val FV_KEY_URL_IF_API_OIFWBWOI_0249 = "URL_IF_API_OIFWBWOI_0249"

        /** OIFWBWII0423のURL */
        const val FV_KEY_URL_IF_API_OIFWBWII_0423 = "URL_IF_API_OIFWBWII_0423"

        /** OIFWBWII0424のURL */
        const val FV_KEY_URL_IF_API_OIFWBWII_0424 = "URL_IF_API_OIFWBWII_0424"

        /** OIFWBWII0486のURL */
        const val FV_KEY_URL_IF_API_OIFWBWII_0486 = "URL_IF_API_OIFWBWII_0486"

        /** OIFWBWII0489のURL */
        const val FV_KEY_URL_IF_API_OIFWBWII_0489 = "URL_IF_API_OIFWBWII_0489"

        /**
         * OIFWBWII0592のURL
         */
        const val FV_KEY_URL_IF_API_OIFWBWII_0592: String = "URL_IF_API_OIFWBWII_0592"

        /**
         * セルフケアAPIのURL
         */
        const val FV_KEY_URL_IF_API_SELFCARE: String = "URL_IF_API_SELFCARE"

        /**
         * 仮想auID取得のURL
         */
        const val FV_KEY_URL_GET_VIRTUAL_AU_ID: String = "URL_GET_VIRTUAL_AU_ID"

        /**
         * COCOA アプリ内ログイン時のリダイレクト先
         */
        const val FV_KEY_URL_AFTER_COCOA_LOGIN: String = "URL_AFTER_COCOA_LOGIN"

        /**
         * COCOA アプリ内ログアウト
         */
        const val FV_KEY_URL_COCOA_LOGOUT: String = "URL_COCOA_LOGOUT"

        /**
         * auID COCOA ログインURL一覧
         */
        const val FV_KEY_URL_AUID_COCOA_LOGIN_URLS: String = "URL_AUID_COCOA_LOGIN_URLS"

        /**
         * 防災情報画面のURL
         */
        const val FV_KEY_URL_EMERGENCY_INFO: String = "URL_EMERGENCY_INFO"

        /**
         * 防災伝言板URL
         */
        const val FV_KEY_URL_DISASTER_MESSAGE_BOARD: String =
            "URL_DISASTER_MESSAGE_BOARD"

        /**
         * 災害用音声メッセージURL
         */
        const val FV_KEY_URL_DISASTER_VOICE_MESSAGE: String =
            "URL_DISASTER_VOICE_MESSAGE"

        /**
         * 重要なお知らせURL
         */
        const val FV_KEY_URL_IMPORTANT_NEWS: String = "URL_IMPORTANT_NEWS"

        /**
         * リソース取得のベースURL
         */
        const val FV_KEY_URL_RESOURCE_BASE: String = "URL_RESOURCE_BASE"

        /**
         * スクリーン情報取得のベースURL
         */
        const val FV_KEY_URL_SCREEN_INFO_BASE: String = "URL_SCREEN_INFO_BASE"

        /**
         * 期間ごとの権限利用状況URL
         */
        const val FV_KEY_URL_PERMISSION_USAGE_FOR_PERIOD: String =
            "URL_PERMISSION_USAGE_FOR_PERIOD"

        /**
         * プッシュ管理のURL
         */
        const val FV_KEY_URL_IF_PUSH_MANAGE: String = "URL_IF_PUSH_MANAGE"

        /**
         * スケールアウトのNewUI遷移URL
         */
        const val FV_KEY_URL_SCALEOUT_NEW_UI: String = "URL_SCALEOUT_NEW_UI"

        /**
         * データチャージ向けセッションリセット要求
         */
        const val FV_KEY_URL_SESSION_RESET_REQUEST_FOR_DATA_CHARGE: String =
            "URL_SESSION_RESET_REQUEST_FOR_DATA_CHARGE"

        /**
         * データチャージ対象(申込み可否)
         */
        const val FV_KEY_URL_SESSION_RESET_TARGET_DATA_CHARGE_OK: String =
            "URL_SESSION_RESET_TARGET_DATA_CHARGE_OK"

        /**
         * データチャージ対象(申込み)
         */
        const val FV_KEY_URL_SESSION_RESET_TARGET_DATA_CHARGE_EXECUTE: String =
            "URL_SESSION_RESET_TARGET_DATA_CHARGE_EXECUTE"

        /**
         * バージョン更新の判定URL
         */
        const val FV_KEY_URL_VERSION_CHECK: String = "URL_VERSION_CHECK"

        /**
         * ログファイルアップロードURL
         */
        const val FV_KEY_URL_UPLOAD_LOGFILE: String = "URL_UPLOAD_LOGFILE"

        /**
         * 共通APIトークン取得URL
         */
        const val FV_KEY_URL_COMMON_API_GET_TOKEN: String = "URL_IF_COMMON_API_GET_TOKEN"

        /**
         * 共通APIトークンリフレッシュURL
         */
        const val FV_KEY_URL_COMMON_API_REFRESH_TOKEN: String = "URL_IF_COMMON_API_REFRESH_TOKEN"

        /**
         * リソース情報取得要求
         */
        const val FV_KEY_URL_GET_ZIP_RESOURCE: String = "URL_GET_ZIP_RESOURCE"

        /**
         * A-OPOアプリアクセス許可状態送信IF
         */
        const val FV_KEY_URL_IF_API_OPO_APP_PERMISSION = "URL_IF_API_OPO_APP_PERMISSION"

        /**
         * OIFWBMAP0001のURL
         */
        const val FV_KEY_URL_IF_API_OIFWBMAP_0001 = "URL_IF_API_OIFWBMAP_0001"

        /**
         * OIFWBMAP0002のURL
         */
        const val FV_KEY_URL_IF_API_OIFWBMAP_0002 = "URL_IF_API_OIFWBMAP_0002"

        /**
         * OIFWBWOI0360のURL
         */
        const val FV_KEY_URL_IF_API_OIFWBWOI_0360 = "URL_IF_API_OIFWBWOI_0360"

        /**
         * A-OPO通知タップ時のレポーティングIF
         */
        const val FV_KEY_URL_IF_API_OPO_CLICK_THROUGH_REPORT =
            "URL_IF_API_OPO_CLICK_THROUGH_REPORT"

        /**
         * A-OPOプッシュ結果レポーティングIF
         */
        const val FV_KEY_URL_IF_API_OPO_PUSH_RESULT_REPORTING =
            "URL_IF_API_OPO_PUSH_RESULT_REPORTING"

        /**
         * アプリアップデートのURL
         */
        const val FV_KEY_URL_KLOP_APP_UPDATE = "URL_KLOP_APP_UPDATE"
    }

}
