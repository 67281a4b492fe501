package app.sela.status

/**
 * The app layer's fixed values. Each enum carries the same codes as its counterpart in the shared
 * library's AppConst (named in the comment), under the names the app's callers use.
 */
object AppConstants {

    /** AppConst.VersionCheckStatus */
    enum class VersionCheckStatus(val value: String) {
        NONE("none"), FORCE_UPDATE("forceUpdate"), FORCE_STOP("forceStop"),
        UNSUPPORTED_VERSION("unsupportedVersion"), OPTIONAL_UPDATE("optionalUpdate"), SCHEDULED("scheduled");

        companion object {
            fun fromString(value: String): VersionCheckStatus? = entries.firstOrNull { it.value == value }
        }
    }

    /** AppConst.LoadingState */
    enum class LoadingState(val value: Int) { FINISHED(0), RUNNING(1), CORDOVA_LOADED(2) }

    /** AppConst.PreLoadingState */
    enum class PreLoadingState(val value: Int) { FINISHED(0), WAITING(1), RUNNING(2) }

    /** AppConst.DscrRslType */
    enum class DscrrslState(val value: String) { NONE(""), CLOSE_ID("0"), OPEN_ID("1"), INVALID_ID("99") }

    /** AppConst.StsCd */
    enum class StatusCode(val code: String) {
        NORMAL(""), A11("A11"), A12("A12"), A21("A21"), A22("A22"), A23("A23"), A24("A24"), A25("A25"),
        A26("A26"), A27("A27"), A28("A28"), A29("A29"), H15("H15"), H12("H12"), H23("H23"), H21("H21"), E11("E11")
    }

    /** AppConst.AgeCategories */
    enum class AgeCategory(val code: String) {
        AGE_CATEGORY_00("00"), AGE_CATEGORY_01("01"), AGE_CATEGORY_02("02"), AGE_CATEGORY_03("03"), AGE_CATEGORY_04("04")
    }

    /** AppConst.BuildConfigType */
    enum class BuildType(val value: String) { RELEASE("release"), ADHOC("adhoc"), DEBUG("debug") }

    /** AppConst.AstServerType */
    enum class ServiceChannel(val value: String) { COMM("0"), K1("1"), K3("2") }

    /** AppConst.FaceAuthMethod */
    enum class AuthMethod(private val raw: String) {
        COOKIE("0"), ID_TOKEN("1");

        fun value(): String = raw
    }

    /** AppConst.ConClfType */
    enum class ConnectionClass(val code: String) { AU_PHONE("01"), BBC("02"), DENKI("03") }

    /** AppConst.ConSts */
    enum class ContractStatus(val code: String) { AU_PHONE("01"), DENKI("02"), CANCEL("03") }

    /** AppConst.CustKb */
    enum class CustomerDivision(val code: String) { KOJIN("1"), HOJIN("2"), GYOMU("3"), MANSION("4") }

    /** AppConst.NtwClf */
    enum class NetworkType(val value: String) { LTE("A"), NSA("B"), SA("F") }

    /** AppConst.MyauTrafficDataType */
    enum class TrafficType(val value: String) {
        DCOP("dcop"), LTE("lte"), PACKET("packet"), MESSAGE("message"), PITATTO("pitatto"), UNLIMITED("unlimited"), HYBRID("hybrid")
    }

    /** AppConst.HybridPlanType */
    enum class HybridState(val value: String) { PITATTO("hybridPitatto"), HYBRID_TRANSITION("hybridTransition"), MAX("hybridMax"), NONE("") }

    /** AppConst.UnlimitedPlanType */
    enum class PlanType(val value: String) { UNLIMITED_PLAN("unlimited"), FLAT_PLAN("flat"), NONE("") }

    /** AppConst.AuUqKb */
    enum class AuUqKb(val value: String) { Au("0"), NewUq("1") }

    /** AppConst.RequestCode (permission and settings request codes) */
    enum class RequestCode(val code: Int) {
        LOGIN_PERMISSION(300), ANDROID_SETTING(500), PERMISSION(600), PERMISSION_UPDATE(601),
        WEB_VIEW_LOCATION_PERMISSION(610), PERMISSION_CORDOVA_FROM_PLUGIN(611), BACKGROUND_PERMISSION(612),
        PERMISSION_APP_START(613), PERMISSION_SELA(614), NEW_UI(700)
    }

    /** AppConst.ComparisonResult */
    enum class CompareResult { ORDERED_ASCENDING, ORDERED_DESCENDING, ORDERED_SAME }

    /** AppConst.MyauActionType: the event types a page's component sends */
    enum class EventType(val value: String) {
        EXTERNAL_BROWSER("外部ブラウザ"), APP_UI_BROWSER("アプリUI型ブラウザ"), INTERNAL_BROWSER("内部ブラウザ"),
        MY_AU_TRANS("アプリ画面連携"), MODAL("モーダル"), CUSTOM("画面固有アクション"), SCHEMA("スキーマ"),
        SCHEMA_NOT_ENCODING("エンコードなしスキーマ"), NOT_DECORDING_INTERNAL_BROWSER("デコードなし内部ブラウザ"),
        SCHEMA_FALLBACK_INTERNAL("内部ブラウザスキーマ"), SCHEMA_NOT_ENCODING_FALLBACK_INTERNAL("エンコードなし内部ブラウザスキーマ"),
        SCHEMA_ENCODING("エンコード必須")
    }

    /** AppConst.AppUIWebViewOperation: what a header web view component is asked to do */
    enum class ActionType(val value: String) {
        CREATE("create"), SHOW("show"), HIDE("hide"), REMOVE("remove");

        companion object {
            /** An app scheme creates the view; an unknown or "create" value asks for nothing. */
            fun fromString(value: String, appScheme: String): ActionType? {
                val operation = entries.firstOrNull { it.value == value }
                return when {
                    value.startsWith(appScheme) -> CREATE
                    operation == null || operation == CREATE -> null
                    else -> operation
                }
            }
        }
    }
}
