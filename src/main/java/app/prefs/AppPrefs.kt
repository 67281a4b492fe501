package app.prefs

import android.content.SharedPreferences
import app.sela.status.AgreementState
import app.sela.status.AppConstants
import app.sela.status.LaunchAttribute
import app.sela.status.LaunchPattern
import app.web.JsonUtil
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.Preference

/**
 * The app's stored flags and values, over the shared library's common SharedPreferences file. Keys are the
 * shared library's PreferenceConst names, so both layers read the same entries. Flags are kept
 * as booleans; a key never written reads as false / "" / 0.
 */
object AppPrefs {

    /** Callers reach the same store as AppPrefs.accessor. */
    val accessor: AppPrefs get() = this

    /** The shared library's common file (CommonDataProvider's), so a value set by one layer is read and cleared by the other */
    private val prefs: SharedPreferences
        get() = Preference.getCommonSharedPreference()

    fun getString(key: String): String = prefs.getString(key, "") ?: ""
    fun saveString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun putValue(key: String, value: String?) = saveString(key, value)
    private fun getFlag(key: String): Boolean = prefs.getBoolean(key, false)
    private fun setFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    var userAgent: String
        get() = getString(PreferenceConst.USER_AGENT)
        set(value) = saveString(PreferenceConst.USER_AGENT, value)

    var webBuildVersion: String
        get() = getString(PreferenceConst.WEB_BUILD_VERSION)
        set(value) = saveString(PreferenceConst.WEB_BUILD_VERSION, value)

    // schemes the launch hands on to the screen that opens
    fun getIntentScheme(): String = getString(PreferenceConst.INTENT_SCHEME)
    fun setIntentScheme(scheme: String?) = saveString(PreferenceConst.INTENT_SCHEME, scheme)
    fun getNewUiAppScheme(): String = getString(PreferenceConst.NEW_UI_APP_SCHEME)
    fun setNewUiAppScheme(scheme: String?) = saveString(PreferenceConst.NEW_UI_APP_SCHEME, scheme)
    fun clearNewUiAppScheme() = setNewUiAppScheme("")
    fun getNewUiExternalBrowserScheme(): String = getString(PreferenceConst.NEW_UI_EXTERNAL_BROWSER_SCHEME)
    fun setNewUiExternalBrowserScheme(scheme: String?) = saveString(PreferenceConst.NEW_UI_EXTERNAL_BROWSER_SCHEME, scheme)
    fun clearNewUiExternalBrowserScheme() = setNewUiExternalBrowserScheme("")
    fun getSchemeUrl(): String = getString(PreferenceConst.PREF_SCHEME_URL)
    fun setSchemeUrl(url: String?) = saveString(PreferenceConst.PREF_SCHEME_URL, url)

    // launch flags
    fun isNewUiExecAppLaunch(): Boolean = getFlag(PreferenceConst.PREF_NEW_UI_EXEC_APP_LAUNCH_FLAG)
    fun setNewUiExecAppLaunchFlag(flag: Boolean) = setFlag(PreferenceConst.PREF_NEW_UI_EXEC_APP_LAUNCH_FLAG, flag)
    fun isNewUiButtonSchemeFlag(): Boolean = getFlag(PreferenceConst.NEW_UI_SCHEME_ACTION_FLG)
    fun setNewUiButtonSchemeFlag(flag: Boolean) = setFlag(PreferenceConst.NEW_UI_SCHEME_ACTION_FLG, flag)
    fun clearNewUiButtonSchemeFlag() = setNewUiButtonSchemeFlag(false)
    fun isShouldCheckSchemaUrlWhiteList(): Boolean = getFlag(PreferenceConst.PREF_SHOULD_CHECK_SCHEMA_URL_WHITE_LIST)
    fun setShouldCheckSchemaUrlWhiteList(flag: Boolean) = setFlag(PreferenceConst.PREF_SHOULD_CHECK_SCHEMA_URL_WHITE_LIST, flag)
    fun isInBackground(): Boolean = getFlag(PreferenceConst.PREF_IS_APP_BACKGROUND)
    fun setInBackground(flag: Boolean) = setFlag(PreferenceConst.PREF_IS_APP_BACKGROUND, flag)
    fun isDuringSelaAuth(): Boolean = getFlag(PreferenceConst.PREF_IS_DURING_SELA_AUTH)
    fun setDuringSelaAuth(flag: Boolean) = setFlag(PreferenceConst.PREF_IS_DURING_SELA_AUTH, flag)
    fun isOpoPermissionRequired(): Boolean = getFlag(PreferenceConst.OPO_PERMISSION_REQUEST_FLG)
    fun setOpoPermissionRequired(flag: Boolean) = setFlag(PreferenceConst.OPO_PERMISSION_REQUEST_FLG, flag)
    fun isLemonadeRequested(): Boolean = getFlag(PreferenceConst.PREF_REQUEST_LEMONADE_FLAG)
    fun setLemonadeRequested(flag: Boolean) = setFlag(PreferenceConst.PREF_REQUEST_LEMONADE_FLAG, flag)
    fun setCrearNewsDataFlag(flag: Boolean) = setFlag(PreferenceConst.PREF_CLEAR_NEWS_DATA_FLG, flag)
    fun isCrearNewsDataFlag(): Boolean = getFlag(PreferenceConst.PREF_CLEAR_NEWS_DATA_FLG)

    var isNeedKppDeprovisioning: Boolean
        get() = getFlag(PreferenceConst.PREF_NEED_KPP_DEPROVISIONING)
        set(value) = setFlag(PreferenceConst.PREF_NEED_KPP_DEPROVISIONING, value)

    // auto update
    val autoUpdateProcessing: Boolean get() = getFlag(PreferenceConst.PREF_AUTO_UPDATE_PROCESSING)
    fun setAutoUpdateProcessing(flag: Boolean) = setFlag(PreferenceConst.PREF_AUTO_UPDATE_PROCESSING, flag)
    fun getAutoUpdateStartTime(): Long = prefs.getLong(PreferenceConst.PREF_AUTO_UPDATE_START_TIME, 0L)
    fun setAutoUpdateStartTime(time: Long) = prefs.edit().putLong(PreferenceConst.PREF_AUTO_UPDATE_START_TIME, time).apply()

    // sign-in state
    fun isAuIdLoggedIn(): Boolean = getFlag(PreferenceConst.PREF_AU_ID_LOGIN_STATUS)
    fun setAuIdLoginStatus(loggedIn: Boolean) = setFlag(PreferenceConst.PREF_AU_ID_LOGIN_STATUS, loggedIn)
    fun getAcst(): String = getString(PreferenceConst.PREF_ACST)
    fun setAcst(acst: String?) = saveString(PreferenceConst.PREF_ACST, acst)
    fun getDscrrslFlag(): AppConstants.DscrrslState =
        getString(PreferenceConst.PREF_DSCRRSL_FLAG).let { v -> AppConstants.DscrrslState.entries.firstOrNull { it.value == v } ?: AppConstants.DscrrslState.NONE }
    fun setDscrrslFlag(state: AppConstants.DscrrslState) = saveString(PreferenceConst.PREF_DSCRRSL_FLAG, state.value)
    fun storedVtktToken(): String = getString(PreferenceConst.PREF_VTKT)
    fun saveVtktToken(token: String?) = saveString(PreferenceConst.PREF_VTKT, token)
    fun storedCcaauthToken(): String = getString(PreferenceConst.PREF_CCAAUTKT)
    fun saveCcaauthToken(token: String?) = saveString(PreferenceConst.PREF_CCAAUTKT, token)

    var deviceToken: String
        get() = getString(PreferenceConst.PREF_DEVICE_TOKEN)
        set(value) = saveString(PreferenceConst.PREF_DEVICE_TOKEN, value)

    // device and display
    fun isRealDevice(): Boolean = prefs.getBoolean("pref_is_real_device", true)
    fun setRealDevice(real: Boolean) = prefs.edit().putBoolean("pref_is_real_device", real).apply()
    fun isContrastEnabled(): Boolean = getString(PreferenceConst.CONTRAST_SETTING) == PreferenceConst.PREF_CODE_TRUE
    fun isHighContrast(): Boolean = isContrastEnabled()
    val osTheme: String get() = getString(PreferenceConst.PREF_OS_THEME)
    fun getLoadingState(): Int = prefs.getInt(PreferenceConst.PREF_LOADING_STATE, PreferenceConst.DEFAULT_VALUE_INT)
    fun setLoadingState(state: Int) = prefs.edit().putInt(PreferenceConst.PREF_LOADING_STATE, state).apply()

    // SFMC link and the push token handed to it
    fun isSmcLinked(): Boolean = getFlag(PreferenceConst.PREF_SFMC_SALES_FORCE)
    fun setSmcLinked(linked: Boolean) = setFlag(PreferenceConst.PREF_SFMC_SALES_FORCE, linked)
    fun getRegisteredToken(): String = getString(PreferenceConst.PREF_FCM_TOKEN)
    fun setPushToken(token: String?) = saveString(PreferenceConst.PREF_FCM_TOKEN, token)

    // OPO push serial ids already received, with the time each was stored (ms)
    fun getReceivedOpoKppSerialIdList(): HashMap<String, Any> =
        JsonUtil.parseToMap(getString(PreferenceConst.PREF_RECEIVED_OPO_KPP_SERIAL_ID_LIST)) ?: HashMap()
    fun saveReceivedOpoKppSerialIdList(map: HashMap<String, Any>) =
        saveString(PreferenceConst.PREF_RECEIVED_OPO_KPP_SERIAL_ID_LIST, JsonUtil.toJsonString(map))

    // OPO reports to send again, per report API (ActionType raw value): opoId -> paramString. Kept
    // under PREF_OPO_RETRY_DATA_PREFIX, so CommonDataProvider.clearRetryOpoData() clears them
    fun getPendingReports(actionName: String): Map<String, String> =
        (JsonUtil.parseToMap(getString(PreferenceConst.PREF_OPO_RETRY_DATA_PREFIX + actionName))
            ?: HashMap()).mapValues { it.value.toString() }
    private fun savePendingReport(actionName: String, opoId: String, paramString: String?) {
        val map = HashMap<String, Any>(getPendingReports(actionName))
        if (paramString == null) map.remove(opoId) else map[opoId] = paramString
        saveString(PreferenceConst.PREF_OPO_RETRY_DATA_PREFIX + actionName, JsonUtil.toJsonString(map))
    }
    fun saveOpoRetryParam(opoId: String, paramString: String) =
        savePendingReport(app.action.ActionType.IF_API_OPO_PUSH_RESULT_REPORTING.rawValue, opoId, paramString)
    fun saveClickThroughParam(opoId: String, paramString: String) =
        savePendingReport(app.action.ActionType.IF_API_OPO_CLICK_THROUGH_REPORT.rawValue, opoId, paramString)
    // The report was sent, or failed for good: it is no longer pending
    fun updateReportResult(actionName: String, opoId: String) = savePendingReport(actionName, opoId, null)

    // Premier-info push last notified to the screen (push data without its delivery fields, with the
    // received date): the same info again on the same day is not notified twice
    fun shouldNotifyPremierInfo(info: HashMap<String, String>): Boolean {
        if (JsonUtil.parseToMap(getString("pref_last_premier_info")) == info) return false
        saveString("pref_last_premier_info", JsonUtil.toJsonString(info))
        return true
    }

    // Set while a login from the login screen is in progress
    fun setLoginProcessing(flag: Boolean) = setFlag("pref_login_processing", flag)

    // KLoP agreement and update dialog
    var klopAgreeFlag: AgreementState
        get() = AgreementState.fromValue(getString(PreferenceConst.PREF_KLOP_AGREE_FLAG))
        set(value) = saveString(PreferenceConst.PREF_KLOP_AGREE_FLAG, value.value)
    var isKlopAgreeFlagRestorable: Boolean
        get() = getFlag(PreferenceConst.PREF_IS_KLOP_AGREE_FLAG_RESTORABLE)
        set(value) = setFlag(PreferenceConst.PREF_IS_KLOP_AGREE_FLAG_RESTORABLE, value)
    var showKlopUpdateDialogCount: Int
        get() = prefs.getInt(PreferenceConst.PREF_SHOW_KLOP_UPDATE_DIALOG_COUNT, 0)
        set(value) = prefs.edit().putInt(PreferenceConst.PREF_SHOW_KLOP_UPDATE_DIALOG_COUNT, value).apply()
    fun getVersionCheckStatus(): AppConstants.VersionCheckStatus? =
        AppConstants.VersionCheckStatus.fromString(getString(PreferenceConst.PREF_VERSION_CHECK_STATUS))
    fun setVersionCheckStatus(status: AppConstants.VersionCheckStatus) = saveString(PreferenceConst.PREF_VERSION_CHECK_STATUS, status.value)
    // launch flags (AppLaunchLifecycle)
    fun is800MigrateLogout(): Boolean = getFlag(PreferenceConst.PREF_800_MIGRATE_LOGOUT_FLG)
    fun set800MigrateLogoutFlag(flag: Boolean) = setFlag(PreferenceConst.PREF_800_MIGRATE_LOGOUT_FLG, flag)
    fun isCdxWwwUpdate(): Boolean = getFlag(PreferenceConst.PREF_CDX_WWW_UPDATE_FLG)
    fun setCdxWwwUpdateFlag(flag: Boolean) = setFlag(PreferenceConst.PREF_CDX_WWW_UPDATE_FLG, flag)
    fun isScreenInfoUpdated(): Boolean = getFlag(PreferenceConst.PREF_SCREEN_INFO_UPDATE_FLG)
    fun setScreenInfoUpdateFlag(flag: Boolean) = setFlag(PreferenceConst.PREF_SCREEN_INFO_UPDATE_FLG, flag)
    fun setLoadingProgress(progress: String) = saveString(PreferenceConst.PREF_LOADING_PROGRESS, progress)
    fun setExecShiftToLola(flag: Boolean) = setFlag(PreferenceConst.PREF_EXEC_SHIFT_TO_LOLA, flag)
    // How this launch was started (TerminalActivity: push / scheme), kept for the app-launch access-total event:
    // a JSON object of the given flags in LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE, flags not given are kept
    fun setLaunchAttributes(isPush: Boolean? = null, isScheme: Boolean? = null) {
        val attributes = JsonUtil.parseToMap(getString(PreferenceConst.LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE)) ?: HashMap()
        isPush?.let { attributes["isPush"] = it }
        isScheme?.let { attributes["isScheme"] = it }
        saveString(PreferenceConst.LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE, JsonUtil.toJsonString(attributes))
    }
    // Whether the process already existed (MyAuApplication), key "process" of the same JSON object
    fun recordLaunchAttribute(attribute: LaunchAttribute) {
        val attributes = JsonUtil.parseToMap(getString(PreferenceConst.LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE)) ?: HashMap()
        attributes["process"] = attribute.label
        saveString(PreferenceConst.LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE, JsonUtil.toJsonString(attributes))
    }
    // The start type of this launch: push / scheme start, else the process state
    fun getLaunchAttribute(): String {
        val attributes = JsonUtil.parseToMap(getString(PreferenceConst.LAUNCH_APP_ACCESS_TOTAL_ATTRIBUTE)) ?: HashMap()
        return when {
            attributes["isPush"] == true -> LaunchPattern.push.label
            attributes["isScheme"] == true -> LaunchPattern.schema.label
            else -> attributes["process"] as? String ?: ""
        }
    }
    // The launch has been counted (its event sent): push / scheme belonged to it, the process state stays
    fun onAppLaunched() = setLaunchAttributes(isPush = false, isScheme = false)
}
