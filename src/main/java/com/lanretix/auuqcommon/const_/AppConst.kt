/*
 * Collects the app's fixed values in one place: compile-time constants in the companion object,
 * plus enums that pair symbolic names with the string or integer codes passed to servers, stored
 * under keys, or handed between screens. The const vals are inlined at each use site. The resource
 * path arrays and the image version path are ordinary vals, built from res() when the companion
 * object is first initialized. AppLaunchLoadStep and AppLaunchLoadMessageType work as a pair: each
 * launch step yields both its progress percentages and the message type to show. Several enums
 * have helpers that turn a received raw value back into a constant, returning null or false for
 * unknown input.
 */
package com.lanretix.auuqcommon.const_

import android.os.Build
import com.lanretix.auuqcommon.setting.res

/**
 *　アプリ全体で扱う、マジックナンバー・設定値・固定文字列などの定数群
 */
class AppConst {
    /**
     * Kotlin copies each const val into its callers at compile time, so a caller compiled against
     * an old value keeps it until rebuilt. The non-const vals below are read through the companion
     * object at run time.
     */
    companion object {
        const val CCAAUTKT = "CCAAUTKT"
        const val VTKT = "VTKT"

        const val AUTO_UPDATE_MINUTES_FOR_RERUN = 10

        const val DATA_CHARGE_OP_NON_ENTRY = "01"

        const val DATA_CHARGE_OP_ENTRY = "02"

        /**
         * Holds the same code as DATA_CHARGE_OP_ENTRY, but the two are separate constants, so
         * editing one leaves the other unchanged.
         */
        const val DCOP_VALUE = "02"

        /**
         * AES in CBC mode needs a 16-byte IV; this string has 16 ASCII characters, so its bytes
         * fill exactly one AES block.
         */
        const val ENCRYPT_IV = "EXAMPLE_2011_IV_"

        const val ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER"

        /**
         * As an AES key size this is in bits: 32 bytes, the largest of the three key sizes AES
         * allows.
         */
        const val ENCRYPT_KEY_LENGTH = 256

        const val ENCRYPT_AES = "AES"

        /**
         * Standard JCA transformation string in algorithm/mode/padding form. PKCS5Padding always
         * pads up to the next multiple of 16 bytes, so a 20-byte input encrypts to 32 bytes and a
         * 16-byte input also grows to 32.
         */
        const val ENCRYPT_AES_CBC = "AES/CBC/PKCS5Padding"

        const val DIRECTION_DEV = "開発"

        const val DIRECTION_VERIFY = "検証"

        const val DIRECTION_TRIAL = "トライアル"

        const val DIRECTION_COMM = "商用"

        const val DIRECTION_K3 = "k3"

        const val DIRECTION_K1 = "k1"

        const val DIRECTION_MIRROR = "ミラー"

        const val UNSUPPORTED_VERSION = "0.0.1"

        const val CHECK_APP_VERSION_FORCE_STOP = "0.0.0"

        /**
         * Date pattern letters: yyyy year, MM month, dd day, HH hour on a 24-hour clock, mm
         * minute, ss second, joined by commas, so a formatted value has six comma-separated
         * numeric fields. MM and mm differ only in case, and swapping them exchanges month and
         * minute.
         */
        const val DATE_AUTO_UPDATE_FORMAT_PATTERN = "yyyy,MM,dd,HH,mm,ss"

        /**
         * Read with the two constants below, the trailing comments put these defaults in seconds:
         * 3600 is 60 × 60 and 86400 is 24 × 3600.
         */
        const val VERSION_CHECK_INTERVAL_DEFAULT = 3600 // 1時間

        const val NOTIFICATION_RECOMMEND_DIALOG_INTERVAL_DEFAULT = 86400 // 24時間

        const val LAUNCH_NEW_UI_ACTIVITY_INTERVAL_DEFAULT = 2 // 2秒

        const val DEFAULT_POINT_YM: Int = 99999999

        const val TABLET_TEXT_SIZE_SCALE: Float = 1.5f

        const val UPDATE_INTERVAL_DEFAULT = 60

        const val DEFAULT_AUTO_UPDATE_MIN_TIME = 24

        /**
         * Several values are packed into one string, so a reader has to split on commas and parse
         * each piece; here that gives four integers.
         */
        const val DEFAULT_AUTO_UPDATE_STOP_TIME = "9,12,13,14"

        const val DEFAULT_AUTO_UPDATE_DIVIDE_TIME = 12

        const val RE_AGREE_SCREEN_VERSION_LENGTH = 12

        const val DEFAULT_MIN_WEB_VIEW_VERSION = 51

        /**
         * Build.VERSION_CODES.O is API level 26 and is itself a compile-time constant, which is
         * why it can be used in a const val. Checking Build.VERSION.SDK_INT against it tests for
         * Android 8.0 or later.
         */
        const val MIN_WEB_VIEW_SUPPORTED_OS_VERSION = Build.VERSION_CODES.O

        const val SIDE_MARGIN_VALUE = "18"

        /**
         * Margins are kept as strings. 27 is 18 multiplied by TABLET_TEXT_SIZE_SCALE (1.5), but
         * nothing links them, so changing the scale leaves both margin strings as they are.
         */
        const val TABLET_SIDE_MARGIN_VALUE = "27"

        const val LOGIN_CONTROL_INFO_KEY = "loginControlInfo"

        const val LOGIN_CONTROL_CALLBACK_CONTEXT_KEY = "callbackContext"

        /**
         * These news flags are the strings "1" and "0", not booleans, in the same style as
         * HYBRID_MERIHARI_TRUE.
         */
        const val NEWS_RECEIVABLE = "1"

        const val NEWS_UN_RECEIVABLE = "0"

        /**
         * Holds the same number as DEFAULT_MIN_WEB_VIEW_VERSION but is a separate constant, so the
         * two can drift apart if only one is edited.
         */
        const val MIN_PRIORITY_CHROME_VERSION = 51

        const val WEBVIEW_INVALID_DIALOG_URL_WEBVIEW = "https://play.google.com/store/apps/details?id=com.google.android.webview"

        const val WEBVIEW_INVALID_DIALOG_URL_CHROME = "https://play.google.com/store/apps/details?id=com.android.chrome"

        const val NEED_CANCEL_BACKGROUND_REQUEST = "needCancelBackgroundRequest"

        const val NEED_CANCEL_REQUEST_DURING_SELA_AUTH = "needCancelRequestDuringSELaAuth"

        /**
         * BUILD_SETTING_NAME_RELEASE and BUILD_SETTING_NAME_DEBUG have the same text as
         * BuildConfigType.RELEASE and BuildConfigType.DEBUG, but the types are unrelated.
         * BuildConfigType has adhoc, which has no constant here, and cr, google, devtoolViewOnly
         * and localR have no BuildConfigType entry.
         */
        const val BUILD_SETTING_NAME_DEBUG = "debug"

        const val BUILD_SETTING_NAME_RELEASE = "release"

        const val BUILD_SETTING_NAME_CR = "cr"

        const val BUILD_SETTING_NAME_GOOGLE = "google"

        const val BUILD_SETTING_NAME_DEV_TOOL_VIEW_ONLY = "devtoolViewOnly"

        const val BUILD_SETTING_NAME_LOCALR = "localR"

        const val SEND_LOG_FILE = "sendLog.txt"

        const val SEND_LOG_ZIP = "sendLog.zip"

        const val SEND_LOG_DIR = "send_log"

        const val CDX_RESOURCE_DIRECTORY_NAME = "www"

        /**
         * Appended to CDX_RESOURCE_DIRECTORY_NAME, the three suffixes give www_new, www_prev and
         * www_static.
         */
        const val CDX_NEW_RESOURCE_DIRECTORY_SUFFIX = "_new"

        const val CDX_PREV_RESOURCE_DIRECTORY_SUFFIX = "_prev"

        const val CDX_STATIC_RESOURCE_DIRECTORY_NAME_SUFFIX = "_static"
        // DXリソースのうち静的リソースとして扱うディレクトリ・ファイル
        val DX_STATIC_RESOURCE_DIRECTORY_AND_FILE_NAMES =
                arrayOf(
                    res().dxResourceDirectoryName() + "/assets/icon",
                    res().dxResourceDirectoryName() + "/assets/i18n",
                    res().dxResourceDirectoryName() + "/assets/animation",
                    res().dxResourceDirectoryName() + "/assets/font",
                    res().dxResourceDirectoryName() + "/assets/shapes.svg",
                    res().dxResourceDirectoryName() + "/cordova-js-src",
                    res().dxResourceDirectoryName() + "/plugins",
                    res().dxResourceDirectoryName() + "/cordova.js",
                    res().dxResourceDirectoryName() + "/cordova_plugins.js"
                )
        /**
         * Like the array above, this is a plain val, not a const. res().dxResourceDirectoryName()
         * is therefore called when the companion object is first initialized, and that result is
         * kept for the life of the process. Reading only const members does not start that
         * initialization.
         */
        val DX_STATIC_IMAGE_RESOURCE_DIRECTORY_AND_FILE_NAMES =
                arrayOf(
                    res().dxResourceDirectoryName() + "/assets/images",
                    res().dxResourceDirectoryName() + "/assets/kddi-icon",
                    res().dxResourceDirectoryName() + "/assets/original-icon",
                    res().dxResourceDirectoryName() + "/svg"
                )

        /**
         * A single path with the same directory prefix as the arrays above, pointing at a JSON
         * file under assets/json.
         */
        val DX_STATIC_IMAGE_VERSION_JSON_FILE_NAME = res().dxResourceDirectoryName() + "/assets/json/image_version.json"

        /**
         * Each entry is a regular expression. The source text "\\." becomes the regex \. (a
         * literal dot), so "/main.*\\.js" matches "/main.abc123.js", while the unescaped dot in
         * "/index.html" matches any single character. The patterns overlap: "/polyfills.*\\.js"
         * also matches every name that the three more specific polyfills patterns match.
         */
        val DX_RESOURCE_FILES_REQUIRED_REGEX =
                arrayOf(
                    "/common.*\\.js",
                    "/cordova.*\\.js",
                    "/index.html",
                    "/main.*\\.js",
                    "/polyfills-core-js.*\\.js",
                    "/polyfills-dom.*\\.js",
                    "/polyfills-es5.*\\.js",
                    "/polyfills.*\\.js",
                    "/runtime.*\\.js",
                    "/styles.*\\.css"
                )

        /**
         * NOTICE_STATUS_OLD_MESSAGE and NOTICE_STATUS_READ_MESSAGE in CdxDataBaseKey have raw
         * values that begin with this same text.
         */
        const val PREFIX_NOTICE_STATUS = "noticeStatus"

        const val WEB_RESOURCE_DIRECTORY_NAME = "web_screeninfo"

        const val YAML_DIRECTORY_NAME = "assets/yaml"

        const val TEMP_DIRECTORY_NAME = "temp"

        /** アクセスログ送信時の画面名の最大文字数 */
        const val ACCESS_EVENT_NAME_MAX_LENGTH = 90

        /**
         * The tracking selectors below reuse the plain strings com, verify and dev across groups.
         * Equal values from different groups compare equal, and only the constant name tells them
         * apart.
         */
        const val GA_ERR_TRAKING_ID_COM = "com"

        const val GA_ERR_TRAKING_ID_VERIFY = "verify"

        const val REPRO_COM = "com"

        const val REPRO_DEV = "dev"

        const val REPRO_VERIFY = "verify"

        const val REPRO_MSG_PARAM = "repro_msg"

        const val REPRO_PUSH_PARAM = "repro_push"

        /** Reproへのアクセスログ送信時の画面名の最大文字数 */
        const val REPRO_ACCESS_EVENT_NAME_MAX_LENGTH = 180

        const val GAP_TRAKING_ID_COM = "com"

        const val GAP_TRAKING_ID_VERIFY = "verify"

        const val GENERAL_GAP_TITLE = "ホーム"

        const val GENERAL_GAP_EVENT_ACTION_NAME = "汎用送信用イベント"

        const val HYBRID_MERIHARI_TRUE = "1"

        const val WIDGET_TITLE = "ウィジェット"

        const val LAUNCH_SPEED_TEST_BREAKDOWN_TAG = "【性能試験用】アプリ起動時速度内訳の累計時間"

        /**
         * Each progress tag has spaces in a different position (after Pre and Main, before Sub,
         * around reload). The spacing is part of the string and appears wherever the tag is
         * output.
         */
        const val PROGRESS_SPEED_TEST_PRE_TAG = "【進捗率調査用】Pre    "

        const val PROGRESS_SPEED_TEST_MAIN_TAG = "【進捗率調査用】Main    "

        const val PROGRESS_SPEED_TEST_SUB_TAG = "【進捗率調査用】     Sub"

        const val PROGRESS_SPEED_TEST_RELOAD_TAG = "【進捗率調査用】 reload "

        const val NEW_UI_LAUCH_SPEED_TRACK_TAG = "新UIアプリ起動時速度計測"

        const val ADJUST_SCHEMA_PARAM = "adjust_reftag"

        /** スケールアウト連携時のSDK種別（Android） */
        const val SCALEOUT_PARAMETER_SDKTYPE_ANDROID = "2"

        /** 共通APIのIF名接頭辞 */
        const val COMMON_API_IF_NAME_PREFIX = "IF_COMMON_API"

        const val CONV_ACC = 1000

        const val DEFAULT_SESSION_RESET_TIMEOUT: Int = 1

        /**
         * These are Long (L suffix) like OCS_TIMEOUT. The CDX resource timeout is 30 times the
         * plain resource timeout and 9 times the API timeout.
         */
        const val TIMEOUT_VALUE_REQ_FOR_API = 10L

        const val TIMEOUT_VALUE_REQ_FOR_RESOURCE = 3L

        const val TIMEOUT_VALUE_REQ_FOR_RESOURCE_CDX = 90L

        /** OCS通信のタイムアウト値（秒） */
        const val OCS_TIMEOUT = 30L

        /** OCS通信のAPIで権限と確認するアクション名接頭辞 */
        const val OCS_ACTION_NAME_PREFIX = "IF_OCS_"

        /** CPS通信のAPIで権限と確認する機能パートアクション名接頭辞 */
        const val CPS_ACTION_NAME_PREFIX = "IF_CPS_"

        /**  Chat通知ペイロードキー */
        const val CHAT_NOTIFICATION_PAYLOAD_KEY = "payload"

        /**  Chat通知会話IDキー */
        const val CHAT_NOTIFICATION_CONVERSATION_ID_KEY = "conversationId"

        /**  Chatプッシュ通知キー */
        const val CHAT_NOTIFICATION_IS_PROACTIVE_PUSH_KEY = "isProactivePush"

        /** Chatテキストメッセージ送信間隔の既定値 */
        const val CHAT_SEND_TEXT_MESSAGE_DELAY_DEFAULT = 2.0

        /** Chatテキストメッセージ送信上限数の既定値 */
        const val CHAT_SEND_TEXT_MESSAGE_UPPER_LIMIT_DEFAULT = 10

        /** SELaから返却された認証URL */
        const val SELA_AUTH_URL = "selaAuthUrl"

        /**
         * The entries differ in form: the first two are host-and-path strings with a query part
         * and no scheme, while the third is a full custom-scheme URI.
         */
        val SELA_APP_LINKS = arrayOf(
            // 本番環境用
            "ul.login.example/net/ast/hny_rt_ast/appauth?ID=webReinforceAuthRedirect",
            // 検証環境用
            "test.ul.login.example/net/ast/k3_hny_rt_ast/appauth?ID=webReinforceAuthRedirect",
            // SELa-auth用
            "control-auoneidsetting-appauth://application.start"
        )

        /** IF_OIFWBMAA0013のキー接頭辞 */
        const val IF_OIFWBMAA0013_KEY_PREFIX = "IF_OIFWBMAA0013_"

        // お顔系
        const val FACE_SYSTEM_ID = "MAA1"

        // 汎用系
        const val LP_ACCOUNT_ID_VERIFY = "verify"
        /**
         * LP_ACCOUNT_ID_VERIFY has the same text as GA_ERR_TRAKING_ID_VERIFY, REPRO_VERIFY and
         * GAP_TRAKING_ID_VERIFY, so they compare equal as strings.
         */
        const val LP_ACCOUNT_ID_MIRROR = "mirror"

        const val SHOW_KLOP_UPDATE_DIALOG_CYCLE = 30
    }

    /**
     * アプリ起動時のロード画面を構成する個々の要素
     * キーと、進捗割合を関連付ける
     */
    enum class AppLaunchLoadStep {
        /**
         * LibraryInit
         */
        PROGRESS_LIBRARY_INIT,

        /**
         * マイグレーション
         */
        PROGRESS_MIGRATE,

        /** アプリリソース読み込み */
        PROGRESS_LOAD_APP_RESOURCE,

        /** リソースコピー処理開始 */
        PROGRESS_LOAD_RESOURCE_COPY,

        /** LOLA KPP更新処理開始 */
        PROGRESS_LOLA_KPP_PROVISIONING,

        /** 未読メッセージの読み出し開始 */
        PROGRESS_GET_UNREAD_MESSAGES,

        /** イメージ画像のダウンロード処理 */
        PROGRESS_DOWNLOAD_IMAGE_IF_NEEDED,

        /** バージョンチェックダウンロード完了ステップ */
        PROGRESS_VERSION_CHECK_DL_COMPLETE,

        /** バージョンチェック完了ステップ */
        PROGRESS_VERSION_CHECK_COMPLETE,

        /** 一時ディレクトリを削除 */
        PROGRESS_DELETE_TEMP,

        /** appzipダウンロード完了ステップ */
        PROGRESS_APP_ZIP_DL_COMPLETE,

        /** appzipアンジップ完了ステップ */
        PROGRESS_APP_UNZIP_COMPLETE,

        /** wwwzip ダウンロード完了ステップ */
        PROGRESS_WWW_ZIP_DL_COMPLETE,

        /** wwwzip アンジップ完了ステップ */
        PROGRESS_WWW_UNZIP_COMPLETE,

        /** 旧WWWフォルダを削除する */
        PROGRESS_DELETE_WWW_PREV,

        /** ScreenInfoのファイルをコピーする */
        PROGRESS_SCREEN_INFO_COPY,

        /** ローカルのwwwリソースをコピーする */
        PROGRESS_LOCAL_WWW_COPY,

        /** ローカルのwww静的リソースをコピーする */
        PROGRESS_LOCAL_WWW_STATIC_COPY,

        /**
         * ローカルのwww静的画像リソースをコピーする
         */
        PROGRESS_LOCAL_WWW_STATIC_IMAGE_COPY,

        /**
         * リソース読み込み
         */
        PROGRESS_LOAD_RESOURCE,

        /**
         * Cordova起動
         */
        PROGRESS_LAUNCH_CORDOBA;

        /**
         * 進捗状況の割合を返却する
         */
        fun progressValue(value:Int? = null): Array<Int> {
                // The first seven steps each map to a one-element array, going up by 3 from 3 to
                // 21. PROGRESS_LAUNCH_CORDOBA returns the caller's value and is the only branch
                // that reads it. The other thirteen steps, PROGRESS_VERSION_CHECK_DL_COMPLETE to
                // PROGRESS_LOAD_RESOURCE, share the same fifteen values from 25 to 81. A new array
                // is built on each call. Example: PROGRESS_MIGRATE.progressValue(50) returns [6],
                // and PROGRESS_LAUNCH_CORDOBA.progressValue(90) returns [90].
                return when (this) {
                    PROGRESS_LIBRARY_INIT -> arrayOf(3)
                    PROGRESS_MIGRATE -> arrayOf(6)
                    PROGRESS_LOAD_APP_RESOURCE -> arrayOf(9)
                    PROGRESS_LOAD_RESOURCE_COPY -> arrayOf(12)
                    PROGRESS_LOLA_KPP_PROVISIONING -> arrayOf(15)
                    PROGRESS_GET_UNREAD_MESSAGES -> arrayOf(18)
                    PROGRESS_DOWNLOAD_IMAGE_IF_NEEDED -> arrayOf(21)
                    // A null or omitted value becomes 0, so
                    // PROGRESS_LAUNCH_CORDOBA.progressValue() returns [0] and the array never
                    // holds null.
                    PROGRESS_LAUNCH_CORDOBA -> arrayOf(value ?: 0)
                    else -> arrayOf(25, 28, 31, 34, 37, 40,50, 60,65,68,71,74,76,78,81)
            }
        }

        /**
         * 進捗状況で表示するメッセージをチェック
         */
        fun progressMessage(): AppLaunchLoadMessageType {
            // Groups the steps the same way progressValue does: the seven single-value steps get
            // PREPARING_TO_BOOT, Cordova launch gets WILL_START_SOON, and the list-valued steps
            // get COLLECTING_DATA_FOR_STARTUP. Both when expressions have an else branch, so a new
            // step compiles without edits. Unless it gets its own branch in each method, it falls
            // into the list-valued, data-collecting group in both.
            return when (this) {
                PROGRESS_LIBRARY_INIT,
                PROGRESS_MIGRATE,
                PROGRESS_LOAD_APP_RESOURCE,
                PROGRESS_LOAD_RESOURCE_COPY,
                PROGRESS_LOLA_KPP_PROVISIONING,
                PROGRESS_GET_UNREAD_MESSAGES,
                PROGRESS_DOWNLOAD_IMAGE_IF_NEEDED -> AppLaunchLoadMessageType.PREPARING_TO_BOOT
                PROGRESS_LAUNCH_CORDOBA -> AppLaunchLoadMessageType.WILL_START_SOON
                else -> AppLaunchLoadMessageType.COLLECTING_DATA_FOR_STARTUP
            }
        }
    }

    /**
     * アプリ起動時のロード画面で表示するメッセージ種別
     */
    enum class AppLaunchLoadMessageType {
        /**
         * The declared order matches the order of the AppLaunchLoadStep groups mapped to these
         * types: the early steps, then the list-valued middle steps, then the last step.
         */
        PREPARING_TO_BOOT, // 起動準備中
        COLLECTING_DATA_FOR_STARTUP, // 起動時のデータを収集中
        WILL_START_SOON // 開始準備中
    }

    enum class UnlimitedPlanType(val rawValue:String) {
        UNLIMITED_PLAN("unlimited"),
        FLAT_PLAN("flat"),
        NONE("");
    }

    enum class TokenType(val rawValue:String) {
        ACCESSTOKEN("accessToken"),
        IDTOKEN("idToken"),
        AUONETOKEN("auoneToken")
    }
    /**
     * Every raw value here equals its constant's name, so valueOf(rawValue) and a search by
     * rawValue find the same constant.
     */
    enum class App3LoginActionName(val rawValue: String) {
        AST_LOGIN("AST_LOGIN"),
        OPO_PERMISSION("OPO_PERMISSION"),
        AST_KLOP("AST_KLOP"),
        LOLA_REFRESH_TOKEN("LOLA_REFRESH_TOKEN")
    }

    /**
     * PARAM_NAME holds the request parameter name and the other constants hold values for it.
     * values() on this enum and the other If0013Request* enums therefore returns the name along
     * with the values, and code that lists the options has to skip PARAM_NAME.
     */
    enum class If0013RequestCustInf(val rawValue:String){
        PARAM_NAME("aa"),
        ALL("0"),
        BASIC("1")
    }

    enum class DscrRslType(val rawValue: String){
        NONE(""),
        CLOSE_ID("0"),
        OPEN_ID("1"),
        INVALID_ID("99")
    }

    enum class If0013RequestZanDataCapctyInf(val rawValue:String){
        PARAM_NAME("ah"),
        ALL("0")
    }

    enum class If0013RequestFeeplnInf(val rawValue:String){
        PARAM_NAME("ac"),
        ALL("0")
    }
    enum class If0013RequestAuConInf(val rawValue:String){
        PARAM_NAME("ab"),
        ALL("0")
    }

    enum class If0013RequestPtInf(val rawValue:String){
        PARAM_NAME("ai"),
        ALL("0")
    }

    enum class If0013RequestDataUseVlmInf1month(val rawValue:String){
        PARAM_NAME("as"),
        ALL("0"),
        CALL("1"),
        CALL_OPTION("2"),
        DATA("3")
    }

    /**
     * Unlike the other If0013Request* enums it has no ALL; THREE_MONTHS is its only value besides
     * PARAM_NAME.
     */
    enum class If0013RequestDailyUseInf(val rawValue: String){
        PARAM_NAME("au"),
        THREE_MONTHS("1")
    }

    /**
     * Same PARAM_NAME-plus-values layout as the If0013Request* enums, but here ALL is "1" rather
     * than "0".
     */
    enum class If0360RequestDispkb(val rawValue:String){
        PARAM_NAME("dispkb"),
        ALL("1"),
        CARD_ONLY("2"),
        APP2("3"),
        APP2_CARD_ONLY("4"),
        APP2_PASS_ONLY("5")
    }

    /**
     * Codes start at "0" here, so one raw string means different options across enums: "1" is
     * APP1_WIDGET_ONLY here but ALL in If0360RequestDispkb.
     */
    enum class If0248RequestWidgetdispkb(val rawValue: String){
        PARAM_NAME("widgetdispkb"),
        APP1_ALL("0"),
        APP1_WIDGET_ONLY("1"),
        APP2_ALL("2"),
        APP2_DATA("3"),
        APP2_POINT("4"),
        APP2_WIDGET("5")
    }

    enum class AuUqGetKb(val rawValue:String) {
        PARAM_NAME("auUqGetKb"),
        AU_UQ("3")
    }

    enum class FaceAuthMethod(val rawValue:String){
        COOKIE("0"),
        ID_TOKEN("1")
    }

    enum class FaceConClfType(val rawValue:String){
        AU_FACE("1"),
        BBC("2"),
        DENKI("3"),
        UQ("4"),
    }

    enum class FaceConSts(val rawValue:String){
        IN_SERVICE("01"), // 利用中
        STOPPING("02"), // 停止中
        CANCEL("03");
    }

    /**
     * The four brand codes run from "0" to "3", so "0" is a real brand and not the unset value;
     * only NONE's empty string means unset.
     */
    enum class Brndkb(val rawValue:String){
        NONE(""), // 未指定
        AU(      "0"),
        UQ(      "1"),
        AU_UQ(   "2"),
        OPEN(    "3"),
    }

    enum class CustKb(val rawValue:String){
        KOJIN(   "1"),
        HOJIN(   "2"),
        GYOMU(   "3"),
        MANSION( "4")
    }

    /**
     * Codes here are two-digit strings, while If0013ConClfType and FaceConClfType use one digit:
     * AU_PHONE is "01" here but "1" there. Converting between these enums has to go by constant,
     * not by raw string, and this one has no fourth category.
     */
    enum class ConClfType(val rawValue:String){
        AU_PHONE("01"),
        BBC(     "02"),
        DENKI(   "03")
    }

    enum class If0013ConClfType(val rawValue:String){
        AU_PHONE("1"),
        BBC(     "2"),
        DENKI(   "3"),
        UQ_PHONE("4")
    }

    /**
     * The codes are single letters and are not consecutive (A, B, F).
     */
    enum class NtwClf(val rawValue:String){
        LTE("A"),
        NSA("B"),
        SA("F")
    }

    enum class PageSize {
        FOUR_KB, // 4096 bytes
        SIXTEEN_KB, // 16384 bytes
        OTHER
    }

    enum class ContractType(val rawValue:String) {

        // NOTE: 並び替えで利用するため、この順番で定義。
        NONE(""),
        AU("au"),
        BBC("bbc"),
        DENKI("でんき"),
        SMAPASS("スマパス"),
        VIDEOPASS("ビデオパス"),
        UTAPASS("うたパス"),
        BOOKPASS("ブックパス"),
        DISNEYPASS("ディズニーパス"),
        LOAN("ローン"),
        INSURANCE("生命ほけん"),
        DMGINSURANCE("損害ほけん"),
        PREPAID("プリペ"),
        CREDIT("クレカ"),
        MARKET("マーケット"),
        IDECO("iDeCo"),
        AUASSETOPERATION("auの資産運用")
        ;

        /**
         * Returns explicit numbers rather than the ordinal. These currently equal the declaration
         * positions 0 to 16, so sorting by either gives the same order. Moving a constant changes
         * its ordinal but not this value. The when has no else branch, so a new constant breaks
         * compilation here until it gets a number.
         */
        fun sortValue():Int {
            return when(this) {
                NONE -> 0
                AU -> 1
                BBC -> 2
                DENKI -> 3
                SMAPASS -> 4
                VIDEOPASS -> 5
                UTAPASS -> 6
                BOOKPASS -> 7
                DISNEYPASS -> 8
                LOAN -> 9
                INSURANCE -> 10
                DMGINSURANCE -> 11
                PREPAID -> 12
                CREDIT -> 13
                MARKET -> 14
                IDECO -> 15
                AUASSETOPERATION -> 16
            }
        }
    }

    /**
     * "02" is DENKI here but STOPPING in FaceConSts; "01" and "03" have matching names in both
     * enums (AU_Phone/IN_SERVICE aside, CANCEL is "03" in both).
     */
    enum class ConSts(val rawValue:String){
        AU_Phone("01"),
        DENKI(   "02"),
        CANCEL(  "03"); // 解約
    }

    enum class VersionCheckStatus(val rawValue:String){
        NONE("none"), // 通常状態
        FORCE_UPDATE("forceUpdate"), // 強制アップデート
        FORCE_STOP("forceStop"), // 利用停止
        UNSUPPORTED_VERSION("unsupportedVersion"), // 非対応バージョン
        OPTIONAL_UPDATE("optionalUpdate"), // 任意アップデート
        SCHEDULED("scheduled"); //予告情報

        companion object {
            /**
             * Does a case-sensitive linear scan of rawValue over the six constants. "forceStop"
             * gives FORCE_STOP, while "ForceStop", "" or an unknown status give null, and the
             * caller chooses the fallback.
             */
            fun fromString(rawValue:String): VersionCheckStatus? {
                for (item in VersionCheckStatus.values() ) {
                    if (item.rawValue == rawValue) {
                        return item
                    }
                }
                return  null
            }
        }
    }

    /**
     * Its property is named value, not rawValue as in most enums in this class, so code that reads
     * rawValue cannot be reused for it.
     */
    enum class MyauActionType(val value:String) {
        EXTERNAL_BROWSER("外部ブラウザ"),
        APP_UI_BROWSER("アプリUI型ブラウザ"),
        INTERNAL_BROWSER("内部ブラウザ"),
        MY_AU_TRANS("アプリ画面連携"),
        MODAL("モーダル"),
        CUSTOM("画面固有アクション"),
        SCHEMA("スキーマ"),
        SCHEMA_NOT_ENCODING("エンコードなしスキーマ"),
        NOT_DECORDING_INTERNAL_BROWSER("デコードなし内部ブラウザ"),
        SCHEMA_FALLBACK_INTERNAL("内部ブラウザスキーマ"),
        SCHEMA_NOT_ENCODING_FALLBACK_INTERNAL("エンコードなし内部ブラウザスキーマ"),
        SCHEMA_ENCODING("エンコード必須")
    }

    enum class MyauOneExecProcType {
        UPDATE, // アプリのアップデート
        SEND_RLL_PERMISSION_STATUS

    }

    enum class MyauIntervalType {
        VER_CHECK,
        NOTIFICATION_RECOMMEND_DIALOG,
        LAUNCH_NEW_UI_ACTIVITY
    }

    enum class MyauTrafficDataType(val rawValue:String) {
        DCOP("dcop"),
        LTE("lte"),
        PACKET("packet"),
        MESSAGE("message"),
        PITATTO("pitatto"),
        UNLIMITED("unlimited"),
        HYBRID("hybrid")
    }

    enum class MyauLoginProcessState {
        NONE,    // 通信未実施時
        LOGIN,   // ログイン済み状態
        LOGOUT,   // ログアウト済み状態
        ERROR,   // エラー状態
        CANCEL  // キャンセル状態
    }

    /**
     * Shares thirteen raw values with CdxIfDataKey below. The scale-out entries differ in both
     * name and raw value, so matching between the two enums by rawValue finds no counterpart for
     * them.
     */
    enum class IFNameForNewUI(val rawValue:String){
        OIFWBWII0826("OIFWBWII0826"),
        OIFWBWII0827("OIFWBWII0827"),
        OIFWBWII0895("OIFWBWII0895"),
        OIFWBWII0423("OIFWBWII0423"),
        OIFWBWII0916("OIFWBWII0916"),
        OIFWBMAP0001("OIFWBMAP0001"),
        OIFWBMAP0002("OIFWBMAP0002"),
        OIFWBWII0486("OIFWBWII0486"),
        OIFWBWII0489("OIFWBWII0489"),
        DISASTER_MESSAGE_BOARD("DISASTER_MESSAGE_BOARD"),   // 掲示板
        DISASTER_VOICE_MESSAGE("DISASTER_VOICE_MESSAGE"),   // ボイスメッセージ
        IMPORTANT_NEWS("IMPORTANT_NEWS"),   // 重要なお知らせ
        CHAT_SETTING("CHAT_SETTING"),   // チャット設定
        SCALEOUT_NOTIFICATION_INFO("SCALEOUT_NOTIFICATION_INFO"),    // プッシュ通知情報取得
        SCALEOUT_RECOMMEND_HOME("SCALEOUT_RECOMMEND_HOME"),    // ホーム画面レコメンド
    }

    enum class PreLoadingState(val rawValue:Int) {
        FINISHED(0), // 完了
        WAITING(1), // PreloadLoading完了待ち
        RUNNING(2) // 稼働中
    }

    /**
     * The two loading enums give the same integers different meanings: 1 is WAITING in
     * PreLoadingState but RUNNING here, and 2 is RUNNING there but CORDOVA_LOADED here. Only 0
     * (FINISHED) means the same in both.
     */
    enum class LoadingState(val rawValue:Int) {
        FINISHED(0), // 完了
        RUNNING(1), // 稼働中
        CORDOVA_LOADED(2)   // Cordovaロード完了
    }

    enum class AccessTotalType {
        NONE, // なし
        CLICK, // クリック
        IMP, // インプレッション
        ERR // エラー
    }

    enum class StsCd(val rawValue:String){
        NORMAL(""),
        A11("A11"),
        A12("A12"),
        A21("A21"),
        A22("A22"),
        A23("A23"),
        A24("A24"),
        A25("A25"),
        A26("A26"),
        A27("A27"),
        A28("A28"),
        A29("A29"),
        H15("H15"),
        H12("H12"),
        H23("H23"),
        H21("H21"),
        E11("E11");

        companion object {
            /**
             * Compares against rawValue, so exist("") is true through NORMAL. The comparison is
             * case-sensitive: "a11" gives false.
             */
            fun exist(value:String):Boolean{
                return values().any{it.rawValue == value}
            }

            /**
             * The checks run in order. A blank string, including NORMAL's empty code, gives false;
             * an unknown code gives false. Only then is the code looked up in a list of ten codes,
             * with A29 removed first when excludeA29 is true. A25, the H codes and E11 exist but
             * are not in the list. Examples: "A29" gives true, ("A29", true) gives false, and
             * "H15" gives false.
             */
            fun isIrregular(value:String, excludeA29:Boolean = false): Boolean {
                return when {
                    value.isBlank() -> return false
                    !exist(value) -> return false
                    else -> {
                        // A new list is built on each call, so remove(A29) does not affect any
                        // other call.
                        return arrayListOf(A11, A12, A21, A22, A23, A24, A26, A27, A28, A29)
                                .run{
                                    if (excludeA29) remove(A29)
                                    // valueOf looks up by constant name, not rawValue. This works
                                    // because every non-blank rawValue equals its constant's name;
                                    // a new constant that broke this rule would pass exist but
                                    // make valueOf throw IllegalArgumentException.
                                    contains(valueOf(value))
                                }
                    }
                }
            }
        }
    }

    enum class AgeCategories(val category: String) {
        AGE_CATEGORY_00("00"), // 0～6歳、無しか無効時設定
        AGE_CATEGORY_01("01"), // 7～12歳
        AGE_CATEGORY_02("02"), // 13～17歳
        AGE_CATEGORY_03("03"), // 18～19歳
        AGE_CATEGORY_04("04") // 20歳以上
    }

    /**
     * Entries are identified by rawValue, which does not always follow the constant name:
     * IS_CLEAR_NEW_DATA_FLG maps to "isClearNewsDataFlg" and LOADING_PROGRESS to
     * "pref_loading_progress". Renaming a constant keeps the key, while editing a rawValue makes
     * it a different key.
     */
    enum class CdxDataBaseKey(val rawValue:String) {
        GET_APP_DATA_COMPLETE_FLAG("getAppDataCompleteFlag"), // アプリ起動後の諸々の準備処理が完了したかのフラグキー
        CHAT_UNREAD_MESSAGE("chatUnreadMessage"), // チャット未読フラグ用キー
        NEWS_RECEIVE_FLG("newsReceiveFlg"), // お知らせ受信可否フラグ用キー
        FILE_VER("fileVer"), // ファイルバージョン用キー
        APP_VER("appVer"), // アプリバージョン用キー
        FULL_APP_VER("fullAppVer"), // フルアプリバージョン用キー
        IS_AGREE_RLL("isAgreeRll"), // RLL利用同意フラグ用キー
        IS_AGREE_KLOP("isAgreeKlop"), // 機能改善プログラム利用同意フラグ用キー
        TOUCH_ID_USE_SETTING_FLG("touchIdUseSettingFlg"), // TouchID利用設定フラグ用キー
        NEW_UI_APP_SCHEME("newUIAppScheme"), // 新UI用urlSchemeの文言用キー
        NEW_UI_EXTERNAL_BROWSER_SCHEME("newUIExternalBrowserScheme"), // 新UIでの外部ブラウザ起動用の文言用キー
        NOTIFICATION_RECOMMEND_FLG("notificationRecommendFlg"), // プッシュ通知受信推奨フラグ用キー
        NEED_RELEASE_NOTE_FLG("needReleaseNoteFlg"), // リリースノート遷移フラグ用キー
        IS_GOOGLE_PLAY("isGooglePlay"), // Google Play判定フラグ用キー
        IS_TABLET("isTablet"), // タブレット判定フラグ用キー
        TEL_NUM_SORT("telNumSort"), // 電話番号の並び順用キー
        IS_OS_THEME_DARK("isOsThemeDark"), // OSテーマダーク設定フラグ用キー
        IS_ALML_ENABLED("isAlmlEnabled"), // ALML有効判定フラグ用キー
        NOTICE_STATUS_OLD_MESSAGE("noticeStatusOldMessage"), // 新UIでおしらせの最新メッセージIDの用キー
        NOTICE_STATUS_READ_MESSAGE("noticeStatusReadMessage"), // 新UIでおしらせの既読済みメッセージIDの用キー
        DIFF_OS_VERSION("diffOsVersion"), // OSの差分確認情報キー
        NOTIFICATION_5G("notification5G"), // 5G案内済フラグキー
        MYAU_VERSION("myauVersion"), // My auバージョン用キー
        OPTIONAL_VERSION("optionalVersion"), // 任意アップデートである場合に、現在のバージョンとアップデートさせるバージョンを示したキー
        USER_AGENT("userAgent"), // ユーザーエージェントを記録するためのキー
        IS_AUID_LOGIN("isAuIdLogin"), // au IDログイン判定用キー
        NEW_UI_TUTORIOL_FLG("newUITutorialFlg"), // 新UIでチュートリアルを遷移済かどうかのフラグキー
        NEW_UI_COACH_MARK_FLG("newUICoachMarkFlg"), // 新UIでコーチマークを表示済かどうかのフラグキー
        OPEN_PERMISSION_FLG("openPermissionFlg"), // 新UIでオープン許諾画面表示済フラグ
        NEED_OPO_PERMISSION_REQUEST_FLG("needOpoPermissionRequestFlg"), // オープン許諾を叩くことが必要か否かを判断するためのフラグ
        NEW_INSTALLED_FLG("newInstalledFlg"), // 新規インストールフラグ
        IS_CLEAR_NEW_DATA_FLG("isClearNewsDataFlg"), // お知らせデータクリア済フラグ用キー
        PPM_REQUEST_STATUS("ppmRequestStatus"), // PPMの同意状態用キー
        PPM_ARGREED_VER_CODE("ppmAgreedVerCode"), // 同意したPPMのversion
        PPM_AGREEMENT_FLG("ppmAgreementFlg"), // PPMでのログイン遷移用フラグ用キー
        MEASURE_MANAGEMENT_NUM("measureManagementNum"), // 計測管理番号用キー
        VERSION_CHECK_STATUS("versionCheckStatus"), // バージョンチェックstatus用キー
        APPLYING_THEME("applyingTheme"), // テーマ適用フラグ
        CONFIG_FILE_NAME("configFileName"), // アプリの起動時に読み込みする設定が記載されているファイル名用キー
        APP_STORE_REVIER_TARGET_COUNT("appStoreReviewTargetCount"), // ストアレビューの対象回数用キー
        RECENT_APP_STORE_REVIER_DISPLAY_DATE("recentAppStoreReviewDisplayDate"), // 直近のストアレビューを表示した日付用キー
        RLL_NO_USE_FLG("rllNoUseFlg"), // RLL全利用停止フラグ
        SCREEN_INFO_FILEVER("screeninfoFilever"), // ScreenInfoのファイルバージョン用キー
        WEB_SCREEN_INFO_FILEVER("webScreeninfoFilever"), // webScreeninfoのファイルバージョン用キー
        WWW_FILEVER("wwwFilever"), // wwwのファイルバージョン用キー
        OS_NOTIFICATION_SETTING("osNotificationSetting"), // Android OSの通知情報権限キー
        OS_LOCATION_SETTING("osLocationSetting"), // Android OSの位置情報権限キー
        DEVICE_LOCATION_SETTING("deviceLocationSetting"), // OSの端末位置情報設定用キー
        CHECK_PERMISSION("checkPermission"), // 各種権限の許諾状態キー
        SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE("shouldShowRequestPermissionRationale"), // パーミッションリクエスト表示判断フラグ
        IS_GOOGLE_PLAY_BUILD("isGooglePlayBuild"), // 利用Build設定名が「google」フラグ
        IS_PRE_IN_APP("isPreInApp"), // プリインアプリか否か判定フラグキー
        /**
         * Has the same trailing description as RLL_NO_USE_FLG but a different raw key
         * ("isRllNoUse" versus "rllNoUseFlg"), so a value written under one is not read through
         * the other.
         */
        IS_RLL_NO_USE("isRllNoUse"), // RLL全利用停止フラグ
        TEL_NUM_SORT_MAP_APP3("telNumSortMapApp3"), // APP3の電話番号の並び順用キー
        OS_VERSION("osVersion"), // OSバージョン判別用キー
        LOADING_PROGRESS("pref_loading_progress"), // ローディング進捗用キー
        SHOULD_CHECK_SCHEMA_URL_WHITE_LIST("shouldCheckSchemaUrlWhiteList"), // スキーマURLのホワイトリスト確認要否
        DEVICE_NAME("deviceName"), // デバイス名用キー
        PUSH_DISPERSE_RANDAM_NUM("pushDisperseRandamNum"), // Push通知分散を決定するランダム値用キー
        PREFIX_REMOTE_CONFIG_KEY("remoteConfig"), // リモートコンフィグへのKey接頭辞
        PREFIX_IS_COMPLETE_AGREEMENT_PROCESS("isCompleteAgreementProcess"), // 同意処理完了判定用キー接頭辞
        ACCESSIBILITY_FONT_SIZE("accessibilityFontSize"), // アクセシビリティのフォントサイズ用キー
        SDK_VER("sdkVer"), // 利用SDKバージョン用キー
        MY_UQ_MOBILE_ID("MyUqMobileId"),
        MY_UQ_MOBILE_PASS("MyUqMobileIdPass"),
        USE_NOTIFICATION_AREA("UseNotificationArea"),
        IS_TURBO_ERROR("isTurboError"), // ターボのエラー状態用キー
        UQ_PORTAL_TURBO_STATE("UqPortalTurboState"), // UQポータルのターボ状態用キー
        TIMER_TURBO_TEL_NO("TimerTurboTelNo"), // 電話番号毎のターボタイマーのキー
        TIMER_TURBO_LIST("TimerTurboList"), // タイマーの管理キー
        IS_EXECUTE_BOOT_COMPLETE_TURBO_CHANGE("IsExecuteBootCompleteTurboChange"), // 起動完了時のターボ切替実行判定キー
        IS_SHOW_NEW_COUPON_DIALOG("IsShowNewCouponDialog"), // 新着クーポンダイアログを表示したかを判断するキー
        AUTO_UPDATE_LAST_RUN_TIME("AutoUpdateLastRunTime"), // 定期アップデートの最終実行時間キー
        AUTO_UPDATE_PRESENT_LAST_RUN_TIME("AutoUpdatePresentLastRunTime"), // 定期アップデートの現在実行時間キー
        SHOULD_REMOVE_CPS_COOKIE_INFO("ShouldRemoveCpsCookieInfo"), // CPSのCookie情報削除要否用キー
        WIDGET_INVALID_VTKT_FLAG("WidgetInvalidVtktFlag") // ウィジェットのVTKT無効フラグ
    }

    enum class CdxIfDataKey(val rawValue:String) {
        OIFWBWII0826("OIFWBWII0826"),
        OIFWBWII0827("OIFWBWII0827"),
        OIFWBWII0895("OIFWBWII0895"),
        OIFWBWII0423("OIFWBWII0423"),
        OIFWBWII0916("OIFWBWII0916"),
        OIFWBMAP0001("OIFWBMAP0001"),
        OIFWBMAP0002("OIFWBMAP0002"),
        OIFWBWII0486("OIFWBWII0486"),
        OIFWBWII0489("OIFWBWII0489"),
        DISASTER_MESSAGE_BOARD("DISASTER_MESSAGE_BOARD"),   // 掲示板
        DISASTER_VOICE_MESSAGE("DISASTER_VOICE_MESSAGE"),   // ボイスメッセージ
        SCALEOUT_NEW_UI_NOTIFICATION("SCALEOUT_NEW_UI_NOTIFICATION"),   // スケールアウト: プッシュ通知情報
        SCALEOUT_NEW_UI_RECOMMEND("SCALEOUT_NEW_UI_RECOMMEND"), // スケールアウトホーム画面レコメンド
        SCALEOUT_NEW_UI_RECOMMEND_ONLINE_SHOP("SCALEOUT_NEW_UI_RECOMMEND_ONLINE_SHOP"), // スケールアウトオンラインショップ遷移
        CHAT_SETTING("CHAT_SETTING"),   // チャット設定
        IMPORTANT_NEWS("IMPORTANT_NEWS"),
    }

    enum class BuildConfigType(val rawValue:String) {
        RELEASE("release"),
        ADHOC("adhoc"),
        DEBUG("debug")
    }

    enum class DataUnit(val rawValue:String) {
        GB("GB"),
        MB("MB"),
        KB("KB")
    }

    enum class RoudingType(val rawValue:String) {
        FLOOR("FLOOR"),
        ROUND("ROUND"),
        CEIL("CEIL")
    }

    /**
     * The codes "0" to "2" are strings and are independent of the ordinal, though they currently
     * equal the ordinals 0, 1 and 2.
     */
    enum class AstServerType(val rawValue: String) {
        COMM("0"),
        K1("1"),
        K3("2")
    }

    enum class AuUqKb(val rawValue: String) {
        Au("0"),
        NewUq("1")
    }

    /**
     * Uses Int codes 0 to 2, while OsLocationSettingState uses the strings "1" to "3": DISAGREED
     * is 2 here but "1" there.
     */
    enum class WebViewLocationState(val rawValue: Int) {
        FIRST_OR_ONECE(0), // OS設定で一度きり許可をユーザー設定されている場合も含め未許可
        AGREED(1), // 位置情報の許可されている
        DISAGREED(2) // 位置情報が未許可
    }

    /**
     * The codes are distinct, run from 300 to 700, and each fits in 16 bits (below 65536).
     */
    enum class RequestCode(val rawValue: Int) {
        LOGIN_PERMISSION(300),
        ANDROID_SETTING(500),
        PERMISSION(600),
        PERMISSION_UPDATE(601),
        WEB_VIEW_LOCATION_PERMISSION(610),
        PERMISSION_CORDOVA_FROM_PLUGIN(611),
        BACKGROUND_PERMISSION(612),
        PERMISSION_APP_START(613),
        PERMISSION_SELA(614),
        NEW_UI(700)
    }

    enum class OsLocationSettingState(val rawValue: String) {
        DISAGREED("1"), // 未許可
        AGREED_ALWAYS("2"), // 許可済み（常に）
        AGREED_APP_USE_ONLY("3") // 許可済み（アプリ使用時のみ）
    }

    enum class OsNotificationSettingState(val rawValue: String) {
        DISAGREED("1"), // 未許可
        AGREED("2") // 許可済み
    }

    enum class HybridPlanType(val rawValue:String) {
        PITATTO("hybridPitatto"),
        HYBRID_TRANSITION("hybridTransition"),
        MAX("hybridMax"),
        NONE("")
    }

    enum class ComparisonResult {
        ORDERED_ASCENDING,
        ORDERED_DESCENDING,
        ORDERED_SAME
    }

    enum class GetResourceStatus(val rawValue: String) {
        SUCCESS("success_update"), // 更新成功
        SUCCESS_ALREADY_UPDATED("success_already_updated"), // 更新不要
        VERSION_CHECK_FAILED("version_check_failed") // 通信失敗
    }

    enum class ZipType(val rawValue: String) { // zipファイルの種別
        APP("app"),
        DX("dx")
    }

    enum class WebUIDialogActionType(val rawValue: String) {
        POSITIVE("positive"), // positiveボタン押下時
        NEGATIVE("negative"); // negativeボタン押下時
        companion object {
            /**
             * Matches the two raw strings exactly: "positive" gives POSITIVE, while "Positive" or
             * "" gives null.
             */
            fun getRawValue(rawValue: String): WebUIDialogActionType? {
                return when (rawValue) {
                    POSITIVE.rawValue -> POSITIVE
                    NEGATIVE.rawValue -> NEGATIVE
                    else -> null
                }
            }
        }
    }

    enum class UserCategory(val rawValue:String) {
        ALL_NEW_UI_PLAN("1"),
        LEAST_ONE_NEW_UI_PLAN("2"),
        NO_NEW_UI_PLAN("3"),
        CORPORATION("4")
    }

    enum class AppUIWebViewOperation(val rawValue: String) {
        CREATE("create"), // 追加
        SHOW("show"), // 表示
        HIDE("hide"), // 非表示
        REMOVE("remove"); // 削除

        companion object {
            fun init(rawValue: String, appScheme: String): AppUIWebViewOperation? {
                // Finds the constant by rawValue before the branches; this result is used only
                // when the scheme test fails.
                val operation = AppUIWebViewOperation.values().firstOrNull { it.rawValue == rawValue }
                return when {
                    rawValue.startsWith(appScheme) -> CREATE
                    operation == null || operation == CREATE -> null
                    else -> operation
                }
            }
        }
    }
}
