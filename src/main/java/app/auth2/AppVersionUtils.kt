/*
 * Answers version, device and configuration questions for the app and turns remote settings and
 * URLs into maps, header sets and names. The force-update check starts in checkForceUpdate and
 * passes through getLatestAppVersion. That step keeps only the app_version entries that suit this
 * device (collectTargetVersions) and picks one of them (findLatestVersion) before it is compared
 * with the installed version name. Other helpers read RemoteConfig strings, cookies and AppPrefs.
 * The class keeps no state of its own, but the two cookie token getters write any token they find
 * back to AppPrefs.
 */
package app.auth2

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Build
import app.action.ActionContext
import app.action.ActionType
import app.config.AppConfig
import app.config.RemoteConfig
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import app.web.AppLog
import app.web.AppResources
import app.web.CookieHelper
import app.web.DeviceInfo
import app.web.TextUtils2
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.manager.FactoryManager
import java.net.URLDecoder
import model.ActionEventInfo
import model.LolaEvent

/**
 * Being abstract, the class cannot be created directly, so its helpers are reached through the
 * companion object by the class name.
 */
internal abstract class AppVersionUtils {
    /**
     * Wraps three lambdas in an AsyncTask so callers can pass plain functions. A new instance is
     * made for each run because an AsyncTask can execute only once. The String parameters are
     * never read.
     */
    private class CallbackAsyncTask(
        private val preCallback: () -> Unit = {},
        private val asyncCallback: () -> Unit = {},
        private val postCallback: () -> Unit = {}
    ) : AsyncTask<String, Unit, Unit>() {
        // Runs on the thread that starts the task, before the background step.
        override fun onPreExecute() {
            preCallback()
        }

        // Runs on a worker thread of the executor, so the lambda must not touch views.
        override fun doInBackground(vararg params: String) {
            asyncCallback()
        }

        // Runs on the main thread after doInBackground returns. AsyncTask skips it when the task
        // is cancelled.
        override fun onPostExecute(result: Unit?) {
            postCallback()
        }
    }

    /**
     * A named companion, so Java callers reach these members through AppVersionUtils.utils.
     */
    companion object utils {
        /**
         * Used by buildFaceHeaders and buildAuthHeaders on the value of the action's _AUTH_METHOD
         * setting.
         */
        private fun isCookieOrIdToken(method: String): Boolean {
            return method == AppConstants.AuthMethod.COOKIE.value() ||
               method == AppConstants.AuthMethod.ID_TOKEN.value()
        }

        /**
         * Picks one version from the candidates collected for this device. "0.0.0" returns at
         * once, and "0.0.1" stays the result once seen unless a later "0.0.0" appears, so both
         * markers win over any ordinary version. Example: ["1.2.0", "0.0.1", "2.0.0"] gives
         * "0.0.1", because "2.0.0" is compared only while latest is not "0.0.1". An empty list
         * gives "".
         */
        private fun findLatestVersion(versions: ArrayList<String>): String {
            if (versions.isEmpty()) {
                return ""
            }

            var latest = ""
            versions.forEach { version ->
                val trimmed = version.replace(" ", "")
                // Matching works on the text with spaces removed, so "1. 2. 3" is treated as
                // "1.2.3".
                val match = TextUtils2.helpers.findGroups("^(\\d+)\\.(\\d+)\\.(\\d+)", trimmed)

                if (match != null) {
                    // A non-null but empty match result skips the entry without changing latest.
                    if (match.isEmpty()) {
                        return@forEach
                    }

                    // The force-stop marker ends the search whatever came before it, but only when
                    // the pattern lookup returned a non-empty result.
                    if (trimmed == "0.0.0") {
                        return trimmed
                    }
                }

                // Ordinary versions are compared part by part, as numbers. A version that fails
                // the pattern still takes part here.
                if ((trimmed == "0.0.1") || (VersionInfo(latest) < VersionInfo(trimmed) && latest != "0.0.1")) {
                    latest = trimmed
                }
            }
            return latest
        }

        private fun fixQueryAmpersand(url: String): String {
            return if (url.contains("&") && !url.contains("?")) {
                url.replaceFirst("&", "?")
            } else url
        }

        private fun putStringEntry(
            details: HashMap<String, Any?>,
            key: String
        ) {
            // A missing key or a non-String value is skipped silently, so nothing is saved for it.
            val value = details[key] as? String ?: return
            VersionDataProvider.saveZipFileDetailVersion(key, value)
        }

        private fun parseQueryPairs(params: ArrayList<String>): HashMap<String, String> {
            val result = HashMap<String, String>()
            params.forEach { param ->
                val parts = param.split("=")
                if (parts.size >= 2) {
                    val key = param.substringBefore("=")
                    val value = param.substringAfter("=")
                    if (key.isNotEmpty() && value.isNotEmpty()) {
                        result[key] = value
                    }
                }
            }
            return result
        }

        // Cuts the query at the nested url=, url_c= and url_o= parameters so each segment keeps its whole value.
        private fun parseUrlParams(filterList: String): HashMap<String, String> {
            // Only the first occurrence of each key is found, so a second url= later in the text
            // stays inside the segment before it.
            val paramKeys = arrayListOf("url=", "url_c=", "url_o=")
            val indices = ArrayList<Int>()

            paramKeys.forEach { key ->
                val index = filterList.indexOf(key)
                if (index != -1) indices.add(index)
            }

            // With none of the keys present, the result is empty and parseQuery keeps only its
            // plain '&' split.
            if (indices.isEmpty()) {
                return HashMap()
            }

            // Sorting puts the keys in text order, so each segment runs from one key to the next
            // whatever order the keys are listed in.
            indices.sort()

            val segments = ArrayList<String>()
            indices.forEachIndexed { position, startIndex ->
                if (startIndex == indices.last()) {
                    segments.add(filterList.substring(startIndex))
                } else {
                    val nextIndex = indices[position + 1]
                    // Each segment ends one character before the next key, which drops the
                    // separator. Example: "a=1&url=x&url_c=y" has keys at 4 and 10, giving "url=x"
                    // and "url_c=y", so the map is url -> x, url_c -> y.
                    segments.add(filterList.substring(startIndex, nextIndex - 1))
                }
            }

            return parseQueryPairs(segments)
        }

        /**
         * Keeps the versions whose keys suit this device: "csapldefault" always, "os(P)" when
         * sdkVersion starts with P, and a key equal to the device model. Example: "os(13)" is cut
         * to "13)" and then to "13", so it matches an sdkVersion starting with "13". Other keys
         * are ignored. The list follows HashMap key order, which is unspecified, so
         * findLatestVersion may see candidates in any order.
         */
        private fun collectTargetVersions(updateFilterList: HashMap<String, String>): ArrayList<String> {
            val osVersion = DeviceInfo.sdkVersion
            val model = DeviceInfo.model
            val versions = ArrayList<String>()

            for (name in updateFilterList.keys) {
                if (name == "csapldefault") {
                    val version = updateFilterList[name]
                    version?.let { versions.add(it) }
                    continue
                }

                if (name.startsWith("os(") && name.endsWith(")")) {
                    val prefix = name.substring(3)
                    if (osVersion.startsWith(prefix.replace(")", ""))) {
                        val version = updateFilterList[name]
                        version?.let { versions.add(it) }
                    }
                    continue
                }

                if (model == name) {
                    val version = updateFilterList[name]
                    version?.let { versions.add(it) }
                }
            }

            AppLog.logObject(versions, "TargetVersion")
            return versions
        }

        /**
         * Reads the deprecated integer versionCode as text. A failed package lookup gives "".
         */
        private fun getVersionCode(): String {
            return try {
                @Suppress("DEPRECATION")
                AppResources.getPackageInfo2().versionCode.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

        // Entries of GENERAL_API_KEY_ARGS_LIST are colon-separated; returns the parts of the first entry
        // whose field matches one of the given non-empty keys.
        private fun findApiKeyArgs(
            key: String = "",
            key2: String = "",
            key3: String = ""
        ): List<String> {
            val args = RemoteConfig.getString("GENERAL_API_KEY_ARGS_LIST")
            val items = args.split(",")

            // Each non-empty key is checked against its own field: key against the first, key2 the
            // second, key3 the third. Calling with no keys therefore returns an empty list.
            // Example: entry "A:B:C" is found by key "A", key2 "B" or key3 "C" and returns [A, B,
            // C].
            val match = items.find { item ->
                (key != "" && item.split(":")[0] == key) ||
                (key2 != "" && item.split(":").getOrNull(1) == key2) ||
                (key3 != "" && item.split(":").getOrNull(2) == key3)
            }

            return match?.let { matched ->
                if (matched.isEmpty()) {
                    return emptyList()
                }
                return matched.split(":")
            } ?: emptyList()
        }

        /**
         * Reads a comma list of "name:value" entries, so "a:1,b:2" gives (a,1) and (b,2). Entries
         * without ':' are skipped, and fields after the second are dropped, so "a:1:x" gives
         * (a,1). Text is not trimmed, so "a:1, b:2" yields the name " b". A blank setting gives an
         * empty list.
         */
        fun getConfigPairs(key: String): List<Pair<String, String>> {
            val raw = RemoteConfig.getString(key)
            val pairs = ArrayList<Pair<String, String>>()

            if (raw.isBlank()) {
                return pairs
            }

            raw.split(",").forEach { entry ->
                if (entry.isBlank() || !entry.contains(":")) {
                    return@forEach
                }

                val parts = entry.split(":")
                pairs.add(Pair(parts[0], parts[1]))
            }

            return pairs
        }

        /**
         * Creates a new wrapper from each factory on every call just to read its version.
         */
        fun getVersionMap(): HashMap<String, String> {
            val versions = HashMap<String, String>()
            versions["LOLA"] = FactoryManager.lolaLoginFactory.createLOLaWrapper().version
            versions["SELA"] = FactoryManager.selaFactory.createSELaWrapper().getVersion()
            return versions
        }

        fun extractFragment(url: String): String {
            if (url.contains('#')) {
                val afterHash = url.substringAfter('#')
                val withoutQuery = afterHash.substringBefore('?')
                val fragment = withoutQuery.substringBefore('&')
                return "#$fragment"
            }
            return ""
        }

        /**
         * Finds a cookie for the URL whose trimmed name contains "VTKT"; when several match, the
         * last one iterated wins. A non-empty value is saved to AppPrefs before being returned, so
         * a later call without the cookie falls back to that stored token.
         */
        fun getVtktToken(url: String): String {
            val cookies = CookieHelper.getCookies(url)
            val prefix = "VTKT"
            var result: Map.Entry<String, String?>? = null

            cookies.entries.forEach { entry ->
                val key = entry.key.trim()
                if (key.contains(prefix)) {
                    result = entry
                }
            }

            val token = result?.value.orEmpty()

            val finalToken = if (TextUtils2.helpers.isNullOrEmpty(token)) {
                AppPrefs.accessor.storedVtktToken()
            } else {
                AppPrefs.accessor.saveVtktToken(token)
                token
            }
            return finalToken
        }

        /**
         * Returns "" both when the package lookup fails and when versionName is null, and
         * checkForceUpdate treats that as unknown and returns null.
         */
        fun getVersionName(): String {
            return try {
                AppResources.getPackageInfo2().versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

        /**
         * Entry 0 of the lookup result is read as the whole match followed by its three groups at
         * positions 1 to 3. A group that fails to convert becomes 0. The pattern is anchored only
         * at the start of the text.
         */
        fun parseVersionParts(ver: String): ArrayList<Int>? {
            val matchResult = TextUtils2.helpers.findGroups("^(\\d+)\\.(\\d+)\\.(\\d+)", ver)
                if (matchResult != null) {
                val parts = matchResult[0] as ArrayList<String>
                val major = TextUtils2.helpers.toIntOrNull(parts[1]) ?: 0
                val minor = TextUtils2.helpers.toIntOrNull(parts[2]) ?: 0
                val patch = TextUtils2.helpers.toIntOrNull(parts[3]) ?: 0
                return arrayListOf(major, minor, patch)
            }
            return null
        }

        /**
         * Joins name and code with a dot, so "4.12.3" and code 41203 give "4.12.3.41203". A failed
         * code lookup leaves a trailing dot.
         */
        fun getVersionWithCode(): String {
            val versionName = getVersionName()
            val versionCode = getVersionCode()
            return "$versionName.$versionCode"
        }

        fun hasStoredSession(): Boolean {
            return AppPrefs.accessor.isAuIdLoggedIn()
        }

        fun isCloseIdState(): Boolean {
            // The stored flag is read afresh on each call, so the answer follows the latest saved
            // value; isInvalidIdState and isOpenIdState work the same way.
            val currentState = AppPrefs.accessor.getDscrrslFlag()
            return currentState == AppConstants.DscrrslState.CLOSE_ID
        }

        /**
         * True when the URL begins with any comma-separated prefix in URL_AUID_COCOA_LOGIN_URLS.
         * Prefixes are not trimmed, and a null URL gives false.
         */
        fun isCocoaLoginUrl(url: String?): Boolean {
            if (url != null) {
                val cocoaUrls = RemoteConfig.getString("URL_AUID_COCOA_LOGIN_URLS").split(",")
                for (cocoaUrl in cocoaUrls) {
                    if (url.startsWith(cocoaUrl)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * A null context counts as not dark. Otherwise only the night bits of uiMode are compared,
         * through getUiMode.
         */
        fun isDarkMode(context: Context?): Boolean {
            if (context == null) {
                return false
            }

            return getUiMode(context) == Configuration.UI_MODE_NIGHT_YES
        }

        fun isInvalidIdState(): Boolean {
            val currentState = AppPrefs.accessor.getDscrrslFlag()
            return currentState == AppConstants.DscrrslState.INVALID_ID
        }

        fun isOpenIdState(): Boolean {
            val currentState = AppPrefs.accessor.getDscrrslFlag()
            return currentState == AppConstants.DscrrslState.OPEN_ID
        }

        fun isNotReleaseBuild(): Boolean {
            val buildType = AppConfig.getInstance().buildType
            return buildType != AppConstants.BuildType.RELEASE.value
        }
        fun isDevtoolViewOnly(): Boolean {
            val viewMode = AppConfig.getInstance().flavor
            // Matched by prefix, so any flavor whose name starts with devtoolViewOnly counts.
            return viewMode.startsWith("devtoolViewOnly")
        }

        /**
         * Null or non-numeric text gives false, while "0" and "0.00" both give true.
         */
        fun isZeroNumber(value: String?): Boolean = value?.toDoubleOrNull() == 0.0

        /**
         * Sends a click event whose label appends the suffix in full-width parentheses. It then
         * stores the same suffix in AppPrefs, replacing any earlier value.
         */
        fun recordLolaRequestType(eventActionSuffix: String) {
            val lolaLoginCompleted = ActionEventInfo(LolaEvent.LOLA_REQUEST_AUTHENTICATION)
            AccessTotalUtil.trackPage(
                lolaLoginCompleted.category,
                "${lolaLoginCompleted.label}（${eventActionSuffix}）",
                lolaLoginCompleted.action,
                AppConst.AccessTotalType.CLICK)
            AppPrefs.accessor.saveString("pref_lola_request_type_for_lola_survey", eventActionSuffix)
        }

        /**
         * Looks up the entry whose third field equals arg and returns its second field. With
         * "A:B:C", getApiKeyValue("C") gives "B". No match gives "".
         */
        fun getApiKeyValue(arg: String): String {
            val args = findApiKeyArgs(key3 = arg)
            if (args.isNotEmpty()) {
                return args[1]
            }
            return ""
        }

        /**
         * Looks up by the second field and puts the first field after a fixed prefix. With
         * "A:B:C", buildEntityIfName("B") gives "IF_OIFWBMAA0013_A". No match gives "".
         */
        fun buildEntityIfName(entityName: String): String {
            val args = findApiKeyArgs(key2 = entityName)
            if (args.isNotEmpty()) {
                return "IF_OIFWBMAA0013_${args[0]}"
            }
            return ""
        }

        /**
         * For GENERAL_ACTION the name comes from args: actionName "buy" with suffix "x" gives
         * "buy*x", and with no suffix gives "buy"; stripWildcard cuts such names back at the '*'.
         * For SCALEOUT_NEW_UI the raw value and suffix are joined with '_', leaving a trailing '_'
         * when there is no suffix. Missing or non-String args read as "".
         */
        fun buildActionName(action: ActionContext): String {
            val name = action.actionName.rawValue
            val actionName = action.args["actionName"] as? String ?: ""
            val suffix = action.args["suffix"] as? String ?: ""
            if (action.actionName == ActionType.GENERAL_ACTION) {
                return if (suffix.isEmpty()) {
                    actionName
                } else {
                    "$actionName*$suffix"
                }
            }
            if (action.actionName == ActionType.SCALEOUT_NEW_UI) {
                return "${name}_$suffix"
            }
            return name
        }

        /**
         * At most one rewrite applies. A base URL containing adjust_reftag gets its first '&'
         * turned into '?'. Otherwise a repro_msg or repro_push flag is removed, checked in that
         * order, and only in its "&...=true" form.
         */
        fun rewriteUrl(baseUrl: String, url: String): String {
            var rewritten = url
            if (baseUrl.contains("adjust_reftag")) {
                rewritten = fixQueryAmpersand(rewritten)
            } else if (rewritten.contains("repro_msg")) {
                rewritten = rewritten.replace("&repro_msg=true", "")
            } else if (rewritten.contains("repro_push")) {
                rewritten = rewritten.replace("&repro_push=true", "")
            }
            return rewritten
        }

        fun runAsync(async: () -> Unit) {
            // Runs on the shared AsyncTask thread pool, so several calls can run at once, and
            // nothing follows on the main thread afterwards.
            CallbackAsyncTask({}, async, {}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        fun runAsyncWithPost(
            async : () -> Unit = {},
            post : () -> Unit
        ) {
            // The post lambda runs on the main thread only after async has returned normally.
            CallbackAsyncTask(asyncCallback = async, postCallback = post).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        fun parseQuery(query: String, shouldDecode: Boolean = true): HashMap<String, String> {
            val start = if (shouldDecode) URLDecoder.decode(query, "UTF-8") else query
            val pairs = HashMap<String, String>()
            var rawUrl = start
            if (!rawUrl.contains("=")) return pairs
            if (rawUrl.contains("://")) {
                val offset = rawUrl.indexOf("://") + 3
                rawUrl = rawUrl.substring(offset)
            }
            if (rawUrl.contains("?")) {
                val offset = rawUrl.indexOf("?") + 1
                rawUrl = rawUrl.substring(offset)
            }
            val nestedUrl = parseUrlParams(rawUrl)
            val qList = rawUrl.split("&")
            for (s in qList) {
                val sList = s.split("=")
                if (sList.size >= 2) {
                    val key = s.substringBefore("=")
                    val value = s.substringAfter("=")
                    if (key.isNotEmpty() && value.isNotEmpty()) {
                        pairs[key] = value
                    }
                }
            }
            pairs.putAll(nestedUrl)
            return pairs
        }

        fun stripWildcard(ifName: String): String {
            // Keeps the part before the first '*', so "buy*x" gives "buy". A name with no '*', or
            // one starting with '*', is returned unchanged.
            val index = ifName.indexOf("*")
            return if (index > 0) {
                ifName.substring(0, index)
            } else {
                ifName
            }
        }

        // True when the server version is not higher than the app version.
        fun isServerVersionNewer(appVersionArr: ArrayList<Int>, serverVersion: ArrayList<Int>): Boolean {
            // Parts are compared major, then minor, then patch, and equal versions give true.
            // Example: app [4,12,3] and server [4,13,0] give false, which checkForceUpdate turns
            // into FORCE_UPDATE. Both lists need at least three entries.
            if (serverVersion[0] < appVersionArr[0]) {
                return true
            } else if (serverVersion[0] == appVersionArr[0]) {
                if (serverVersion[1] < appVersionArr[1]) {
                    return true
                } else if (serverVersion[1] == appVersionArr[1]) {
                    if (serverVersion[2] <= appVersionArr[2]) {
                        return true
                    }
                }
            }
            return false
        }

        fun formatVersion(version: ArrayList<Int>?): String? {
            if (version != null) {
                // Pads each part to two digits, so [4,12,3] gives "04.12.03", and parts above 99
                // keep all their digits. The list needs at least three entries.
                return "%02d.%02d.%02d".format(version[0], version[1], version[2])
            }
            return null
        }

        fun applyVersionDict(versionDict: HashMap<String, Any?>) {
            // Only a HashMap stored under file_detail_version is used; anything else ends the call
            // with nothing saved.
            val detailMap = versionDict["file_detail_version"] as? HashMap<String, Any?>
                ?: return

            putStringEntry(detailMap, "screeninfo")
            putStringEntry(detailMap, "www")
        }

        /**
         * Unlike formatVersion, this does not pad, so version name "4.12.3" gives "4.12.3". When
         * the name is missing or does not parse, the log line reads "appVer null" and "" is
         * returned.
         */
        fun getAppVersionLabel(): String {
            val versionName = getVersionName()
            val versionParts = if (versionName.isNotEmpty()) {
                parseVersionParts(versionName)
            } else {
                null
            }
            val formattedTag = if (versionParts != null) {
                "%d.%d.%d".format(versionParts[0], versionParts[1], versionParts[2])
            } else {
                null
            }

            AppLog.logInfo("appVer $formattedTag")
            return formattedTag ?: ""
        }

        /**
         * Reads the label of this app's own package through the context from AppResources. A
         * failed lookup gives "".
         */
        fun getAppLabel(): String {
            val context = AppResources.getContext()

            return try {
                val packageManager = context.packageManager
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                packageManager.getApplicationLabel(applicationInfo).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                "";
            }
        }

        /**
         * Scans the installed application list for packageName and returns its version name (""
         * when null) together with its enabled flag. It returns null when the package is not in
         * the list. API 33 and above use the flags-object overloads, and older levels use the int
         * ones. A lookup error is printed and the scan continues.
         */
        fun getAppInfo(packageName: String): Pair<String, Boolean>? {
            val pm = AppResources.getContext().packageManager
            val appList = if (Build.VERSION.SDK_INT >= 33) {
                pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
            } else {
                pm.getInstalledApplications(0)
            }
            appList.forEach { appInfo ->
                try {
                    if (appInfo.packageName == packageName) {
                        val pkgInfo = if (Build.VERSION.SDK_INT >= 33) {
                            pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(128L))
                        } else {
                            pm.getPackageInfo(packageName, 128)
                        }
                        return Pair(pkgInfo.versionName ?: "", appInfo.enabled)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * Follows the same steps as getVtktToken, with the name fragment "CCAAUTKT" and its own
         * stored value.
         */
        fun getCcaauthToken(url: String): String {
            val cookies = CookieHelper.getCookies(url)
            val prefix = "CCAAUTKT"
            var result: Map.Entry<String, String?>? = null

            cookies.entries.forEach { entry ->
                val key = entry.key.trim()
                if (key.contains(prefix)) {
                    result = entry
                }
            }

            val token = result?.value.orEmpty()

            val finalToken = if (TextUtils2.helpers.isNullOrEmpty(token)) {
                AppPrefs.accessor.storedCcaauthToken()
            } else {
                AppPrefs.accessor.saveCcaauthToken(token)
                token
            }
            return finalToken
        }

        /**
         * The markers "0.0.0" (FORCE_STOP) and "0.0.1" (UNSUPPORTED_VERSION) are checked before
         * the installed version is read. Otherwise FORCE_UPDATE is returned only when both
         * versions parse and the latest is higher than the installed one. Every other case gives
         * null, including an unknown version name or a latest value that does not parse.
         */
        fun checkForceUpdate(myauappipchk: HashMap<String, Any?>): AppConstants.VersionCheckStatus? {
            val appVersionDict = myauappipchk["app_version"] as? HashMap<String, String> ?: hashMapOf()
            val latestVersion = getLatestAppVersion(appVersionDict)

            if (latestVersion == "0.0.0") {
                return AppConstants.VersionCheckStatus.FORCE_STOP
            }
            if (latestVersion == "0.0.1") {
                return AppConstants.VersionCheckStatus.UNSUPPORTED_VERSION
            }

            val currentVersion = getVersionName()
            if (currentVersion.isEmpty()) {
                return null
            }

            val currentParts = parseVersionParts(currentVersion)
            if (currentParts != null && currentParts.isNotEmpty()) {
                val latestParts = parseVersionParts(latestVersion)
                if (latestParts != null && latestParts.isNotEmpty()) {
                    if (!isServerVersionNewer(currentParts, latestParts)) {
                        return AppConstants.VersionCheckStatus.FORCE_UPDATE
                    }
                }
            }
            return null
        }

        fun getEnvironment(): String {
            return AppConfig.getInstance().flavor
        }

        fun getUiMode(context: Context): Int {
            // Keeps only the night bits of uiMode, so other mode bits never affect the result.
            return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        }

        /**
         * Both system id headers carry the same FACE_SYSTEM_ID value. The ID token header is added
         * only when the action's setting, such as PAY_AUTH_METHOD for "PAY", names cookie or
         * ID-token auth. A missing token is sent as "".
         */
        fun buildFaceHeaders(actionName: String): HashMap<String, String> {
            val headers = HashMap<String, String>()
            val systemId = RemoteConfig.getString("FACE_SYSTEM_ID")
            headers.put("Face-IssuedSystemId", systemId)
            headers.put("Face-RequestSystemId", systemId)

            val authMethod = RemoteConfig.getString("${actionName}_AUTH_METHOD")
            if (isCookieOrIdToken(authMethod)) {
                val idToken = FactoryManager.lolaLoginFactory.createLOLaWrapper().getSecureString(LOLaAuthTokenKeyType.ID_TOKEN) ?: ""
                headers.put("Face-IdToken", idToken)
            }
            return headers
        }

        /**
         * Copies the given headers into a new map, so the caller's map is left unchanged, and null
         * starts from an empty map. It then adds prmsnDscr, holding the auth method itself, when
         * that method is cookie or ID token.
         */
        fun buildAuthHeaders(actionName: String, headers: HashMap<String, String>? = null): HashMap<String, String> {
            val ifNameHeaders = HashMap<String, String>()
            headers?.let {
                it.forEach { (key, value) ->
                    ifNameHeaders[key] = value
                }
            }

            val authMethod = RemoteConfig.getString("${actionName}_AUTH_METHOD")
            if (isCookieOrIdToken(authMethod)) {
                ifNameHeaders.put("prmsnDscr", authMethod)
            }
            return ifNameHeaders
        }

        fun getLatestAppVersion(appVersionDict: HashMap<String, String>): String {
            // An empty map returns "" without reading any device data.
            if (appVersionDict.isEmpty()) {
                return ""
            }
            val versions = collectTargetVersions(appVersionDict)
            val latestVersion = findLatestVersion(versions)
            return latestVersion
        }

        /**
         * The IF_SC2 prefix is checked first, then three names that map to their own keys. Any
         * other name is looked up as "URL_" plus the name, so "ABC" reads URL_ABC.
         */
        fun getIfUrl(ifName: String): String {
            if (ifName.startsWith("IF_SC2")) {
                return RemoteConfig.getUrl("URL_IF_SC2")
            }
            if (ifName == "OIFWBWII0486") {
                return RemoteConfig.getUrl("URL_IF_API_OIFWBWII_0486")
            }
            if (ifName == "OIFWBWII0489") {
                return RemoteConfig.getUrl("URL_IF_API_OIFWBWII_0489")
            }
            if (ifName == "LEMONADE") {
                return RemoteConfig.getUrl("URL_IF_LEMONADE")
            }
            return RemoteConfig.getUrl("URL_$ifName")
        }

    }
}
