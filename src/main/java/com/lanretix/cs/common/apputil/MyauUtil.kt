/*
 * Gathers app-wide helpers as static functions that share stored state through CommonDataProvider,
 * DataMapper, IFDataProvider and the general fixed-value data from ResourceManager, and hold none
 * of their own. clearAuIdData runs logout: it wipes cookies, tokens, intervals, notifications,
 * widgets and scheduled jobs, and clears then reloads DataMapper. Cookie readers copy a found
 * token into CommonDataProvider and fall back to the stored copy when the cookie is empty. Policy
 * versions, cache rules, new-UI OS ranges and user categories are all derived from comma-separated
 * configuration strings. The dialog helpers block the user and finish the activity when a button
 * is pressed.
 */
package com.lanretix.cs.common.apputil

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.auth2.AppVersionUtils
import app.auth2.VersionInfo
import app.bridge.DialogBridge
import app.web.CookieHelper
import com.lanretix.auuqcommon.action.ViewPartsAction
import com.lanretix.auuqcommon.apputil.ChatUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.apputil.IntervalUtil
import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PPMConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.dao.GeneralApiDataKeyUtil
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.logic.FaceDataParseLogic
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.CookieUtil
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.app001.BuildConfig
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.dao.MyauDataProvider
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler
import com.lanretix.cs.common.logic.widget.WidgetLogic
import com.lanretix.cs.common.util.NotificationUtil
import com.lanretix.cs.common.views.dialog.AlertCloseDialogClickListener
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

class MyauUtil {
    companion object {
        fun sideMargin(): String {
            // Returns the margin as text rather than a number: "27" on tablets and "18" on other
            // devices.
            return if (DeviceUtil.isTablet()) "27" else "18"
        }

        fun isAuIdActive(): Boolean {
            return CommonDataProvider.isAuIdLogin()
        }

        fun clearAuIdData(context: Context) {
            // Any context that is not an AppCompatActivity makes the whole cleanup a silent no-op,
            // because the chat logout below needs an activity. Nothing is cleared in that case.
            val activity: AppCompatActivity = context as? AppCompatActivity ?: return

            log("clearAuIdData start")

            // DTKTクッキー削除
            CookieHelper.removeCookies(HashMap(ResourceManager.getUrlData()), "DTKT")

            // 契約再取得
            DateDataProvider.clearLastUpdateEndDate()

            //　いちおう期間は消しておく
            clearAllIntervals()

            // 選択情報削除
            CommonDataProvider.removeSelectedData()

            // ACST削除
            CommonDataProvider.clearACST()

            // CCAANCH削除
            CommonDataProvider.clearCCAANCH()

            // CCAAUTKT削除
            CommonDataProvider.clearCCAAUTKT()

            // VTKT削除
            CommonDataProvider.clearVTKT()

            // ウィジェット設定削除
            val data = IFDataProvider.createIFKey(
                    "WidgetSettingsEntity",
                    "pref_if_data"
            )
            // The widget settings key is built from an entity name and a preference name, then
            // removed. DataMapper is cleared and reloaded straight after, so its in-memory data
            // matches the trimmed store.
            IFDataProvider.clearIFData(arrayListOf(data))
            DataMapper.clearData()
            DataMapper.loadData()

            // au IDログイン状態保存
            CommonDataProvider.saveAuIdLogin(false)

            // Notification削除
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
            //未読メッセージクリア
            CommonDataProvider.clearUnreadMessage()

            // ウィジェット無効化
            WidgetLogic.disableWidgets(context)

            // ジョブスケジュール削除
            PeriodicJobScheduler.resetAllSchedules()

            CommonDataProvider.clearDscrRsl()

            //OIFWBWOI0248中考慮
            CommonDataProvider.clearIf0248ProcessingFlg()

            // チャットのアカウント情報削除
            ChatUtil.livePersonLogout(activity, "YOUR_LIVEPERSON_ACCOUNT_ID", "com.lanretix.cs.app001")

            // KLOPアプリ権限削除
            KlopUtil.deleteKlopAppPermssion()

            // OPO再送リトライカウント情報を消す
            CommonDataProvider.clearRetryOpoData()

            // 新UIのスキーム情報を消す
            CommonDataProvider.clearNewUIAppScheme()
            CommonDataProvider.clearNewUIExternalBrowserScheme()

            // ログイン完了遷移後の同意処理実行済）であることのフラグを消す
            CommonDataProvider.saveIsCompleteAgreementProcess(false)

            // ログアウト時に消すデータを削除する
            clearDataByLogout()
        }

        /**
         * 全ての期間を初期化する
         */
        fun clearAllIntervals() {
            // The version-check interval is reset twice: once through IntervalUtil by interval
            // type with its fixed-value key, and once directly by key in CommonDataProvider below.
            IntervalUtil.clearInterval(
                    AppConst.MyauIntervalType.VER_CHECK,
                    fixedValueKey = "VERSION_CHECK_INTERVAL")
            CommonDataProvider.clearIntervals("UPDATE_CHECK_INTERVAL")
            CommonDataProvider.clearIntervals("VERSION_CHECK_INTERVAL")
            CommonDataProvider.clearIntervals("TEL_NUM_SORT_INTERVAL")
        }

        /**
         * Returns true as soon as the URL begins with any prefix in the comma-separated
         * URL_AUID_COCOA_LOGIN_URLS list. A null URL returns false without reading the list.
         */
        fun isCocoaLoginURL(url: String?): Boolean {
            url?.let {
                val cocoaLoginURLList = ResourceManager.getGeneralData("URL_AUID_COCOA_LOGIN_URLS").split(",")

                for (cocoaLoginURL in cocoaLoginURLList) {
                    if (url.startsWith(cocoaLoginURL)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Checks the CCAAUTKT cookie on the URL of the IF_OIFWBMAA0013 action first, and only then
         * the VTKT cookie on the after-login URL. Either cookie being present counts as valid.
         */
        fun isExistValidCookie(): Boolean {
            val cocoaLoginUrl = CommonUtil.getGeneralActionUrl("IF_OIFWBMAA0013")
            val isExistCCAAUTKTCookie = CookieUtil.isExistCookie("CCAAUTKT", cocoaLoginUrl)
            if (isExistCCAAUTKTCookie) {
                return true
            }
            val wwwUrl = ResourceManager.getURL("URL_AFTER_COCOA_LOGIN")
            return CookieUtil.isExistCookie("VTKT", wwwUrl)
        }

        /**
         * ACSTを取得
         *
         * @return ACST
         */
        fun getACST(url: String): String {
            // Prefers the exact CCAAUACST cookie. If it is missing or empty, the loop takes the
            // first cookie whose trimmed name contains ACST, in the map's iteration order.
            val cookie = CookieUtil.getCookie(url)

            var acst = cookie["CCAAUACST"]
            if (acst.isNullOrEmpty()) {
                // CCAAUACSTが取れない場合は、キーにACSTを含むCookieを探す
                for ((key, value) in cookie) {
                    if (key.trim().contains("ACST")) {
                        acst = value
                        break
                    }
                }
            }

            // A non-empty value found in the cookies is saved so later calls can fall back to it.
            // An empty or missing value returns the previously saved ACST and leaves it unchanged.
            acst?.let {
                // CCAAUACSTorACST の取得に成功した場合
                if (!StringUtil.isEmpty(it)) {
                    // 取得したCCAAUACSTもしくはACSTをCommonDataProviderに保存
                    CommonDataProvider.saveACST(it)
                    return it
                }
            }

            // CommonDataProviderに保存済みのACSTを返す
            return CommonDataProvider.getACST()
        }

        /**
         * CCAANCHを取得
         *
         * @return CCAANCH
         */
        fun getCCAANCH(url: String): String {
            val cookie =  CookieUtil.getCookie(url)
            var ccaanch = ""

            // Unlike getACST, this loop does not stop at the first match, so when several cookie
            // names contain CCAANCH the last one in iteration order wins.
            cookie.entries.forEach {
                if (it.key.trim().contains("CCAANCH")) {
                    // CCAANCHの取得に成功した場合
                    ccaanch = it.value
                }
            }

            // An empty result falls back to the stored value without overwriting it. A found value
            // replaces the stored one before it is returned.
            if (StringUtil.isEmpty(ccaanch)) {
                return CommonDataProvider.getCCAANCH()
            }
            CommonDataProvider.saveCCAANCH(ccaanch)
            return ccaanch
        }

        /**
         * CCAAUTKTを取得
         *
         * @return CCAAUTKT
         */
        fun getCCAAUTKT(url: String): String {
            val cookie =  CookieUtil.getCookie(url)
            var ccaautkt = ""

            // Same scan as getCCAANCH: the last cookie whose trimmed name contains CCAAUTKT wins,
            // and an empty result falls back to the stored token.
            cookie.entries.forEach {
                if (it.key.trim().contains("CCAAUTKT")) {
                    // CCAAUTKTの取得に成功した場合
                    ccaautkt = it.value
                }
            }

            if (StringUtil.isEmpty(ccaautkt)) {
                return CommonDataProvider.getCCAAUTKT()
            }
            CommonDataProvider.saveCCAAUTKT(ccaautkt)
            return ccaautkt
        }

        /**
         * ASTILib取得時のサーバurlタイプ取得
         *
         * @return ServerType
         */
        fun getASTILibConnectionServerType(): AppConst.AstServerType {
            // Matching ignores case, and K1 is tested before K3, so a flavor name containing both,
            // such as "k1k3", maps to K1. Any other flavor maps to COMM.
            val flavor: String = BuildConfig.FLAVOR
            return if (flavor.contains("K1", true)) {
                AppConst.AstServerType.K1
            } else if (flavor.contains("K3", true)) {
                AppConst.AstServerType.K3
            } else {
                AppConst.AstServerType.COMM
            }
        }

        /**
         * Returns true at the first interface name that starts with IF_COMMON_API. An empty list
         * logs the "none" message and returns false.
         */
        fun isContainCommonApiAction(ifNameList: ArrayList<String>): Boolean {
            for (ifName in ifNameList) {
                if (isCommonApiIf(ifName)) {
                    log("!!!!!共通APIのactionあり")
                    return true
                }
            }
            log("!!!!!共通APIのactionなし")
            return false
        }

        /**
         * An action uses its cache only when it is listed in EXECUTE_BY_LAUNCH_ACTION_LIST and is
         * already recorded in the executedActionByLaunch array. A listed action that has not been
         * recorded yet returns false, so it is requested again. A missing array is treated as
         * empty.
         */
        fun shouldUseCacheIf(ifName: String):Boolean {
            // 起動時に通信せず、キャッシュを利用するactionか
            val byLaunchActionList = ResourceManager.getGeneralData("EXECUTE_BY_LAUNCH_ACTION_LIST").split(",")
            if (!byLaunchActionList.contains(ifName)) {
                return false
            }

            // 起動後に通信済みのactionか
            val executedActions = DataMapper.getArray("executedActionByLaunch") ?: ArrayList()
            return executedActions.contains(ifName)
        }

        /**
         * The mirror of shouldUseCacheIf for CLEAR_DATA_BY_LAUNCH_ACTION_LIST. A listed action
         * returns true only while it is absent from executedActionByLaunch, so once it is recorded
         * its data is no longer cleared.
         */
        fun shouldClearDataByLaunchIf(ifName: String):Boolean {
            // 起動時にキャッシュをクリアし、通信させるactionか
            val byLaunchActionList = ResourceManager.getGeneralData("CLEAR_DATA_BY_LAUNCH_ACTION_LIST").split(",")
            if (!byLaunchActionList.contains(ifName)) {
                return false
            }

            // まだ通信していないactionか
            val executedActions = DataMapper.getArray("executedActionByLaunch") ?: ArrayList()
            return !executedActions.contains(ifName)
        }

        /**
         * Removes the key from both the persisted interface data and DataMapper's copy, so neither
         * layer keeps serving the old entry.
         */
        fun clearCacheData(key: String) {
            IFDataProvider.clearIFData(key)
            DataMapper.clearData(key)
        }

        fun isCommonApiIf(ifName: String): Boolean {
            if (ifName.startsWith("IF_COMMON_API")){
                return true
            }
            return false
        }

        /**
         * Returns true only when the action is in EXECUTE_BY_WWW_VER_UP_IF_LIST, has a recorded
         * executed version, and that version, compared as a VersionInfo, is at least the local www
         * zip version. Example: recorded 1.2.0 with local 1.3.0 returns false, so the action is
         * requested again. Recorded 1.3.0 returns true and the cache is used.
         */
        fun shouldUseCacheIfByWwwVerUp(ifName: String):Boolean {
            // wwwバージョンアップの毎に叩くactionか
            val verUpActionList = ResourceManager.getGeneralData("EXECUTE_BY_WWW_VER_UP_IF_LIST")
            if (!verUpActionList.split(",").contains(ifName)) {
                log("wwwのバージョンアップ毎に叩くActionでない")
                return false
            }

            //　１度でも実行しているか
            val executedVersionMap = CommonDataProvider.getExecutedIfInfoByVerUp()
            val executedVersion = executedVersionMap[ifName]
            if (executedVersion == null) {
                log("一度もリクエストを実施していない")
                return false
            }
           log("実行済みバージョン=${executedVersion} ローカルのwwwバージョン=${VersionDataProvider.getZipFileDetailVersion("www")}")

            // 実行済みのバージョンが現状のバージョンより低ければ false
            return VersionInfo(executedVersion) >= VersionInfo(VersionDataProvider.getZipFileDetailVersion("www"))
        }

        /**
         * Returns the raw PPM_VER_LIST string unparsed. getPpmVerData splits it into codes and
         * versions.
         */
        fun getPpmId(): String {
            return ResourceManager.getGeneralData("PPM_VER_LIST")
        }

        fun getPpmVerCode(plyCode: PPMConst.PPMPlyCode): String {
            // An empty string means the code has no entry in the parsed list. isExistInPpmVerList
            // relies on this.
            return getPpmVerData()[plyCode] ?: ""
        }

        fun isExistInPpmVerList(plyCode: PPMConst.PPMPlyCode): Boolean {
            return (getPpmVerCode(plyCode) != "")
        }

        /**
         * ポリシーバージョン取得
         *
         * @return ポリシーコード、バージョンのマップ
         */
        fun getPpmVerData(): HashMap<PPMConst.PPMPlyCode, String> {
            // Parses comma-separated code=version entries without trimming them. Example: "A=3,B,
            // Z=1", with only A defined in PPMPlyCode, yields {A: "3"}. B is dropped for not
            // splitting into exactly two parts, and " Z" matches no enum plyCode. A later
            // duplicate code overwrites an earlier one. An empty setting returns an empty map.
            val ppmVerStr = getPpmId()
            if (StringUtil.isEmpty(ppmVerStr)) {
                log("固定値XML 許諾バージョン なし")
                return HashMap()
            }

            val ppmVerList = ppmVerStr.split(",")
            val userData = HashMap<PPMConst.PPMPlyCode, String>()
            for (i in ppmVerList) {
                val pair = i.split("=")
                if (pair.size != 2) continue

                //　XMLからplyCode取れたがenumに無ければ追加しない
                val existPlyCodes =  PPMConst.PPMPlyCode.values().filter {
                    pair[0] == it.plyCode
                }
                if (existPlyCodes.isNullOrEmpty()) continue

                userData[existPlyCodes.first()] = pair[1]
            }
            log("固定値XML 許諾バージョン $userData")
            return userData
        }

        /**
         * 最新の同意済みバージョンコードを保存
         *
         * @param plyCode ポリシーコード
         */
        fun savePpmAgreedVerCode(plyCode: PPMConst.PPMPlyCode, plyVerCode: String? = null){
            // Codes absent from PPM_VER_LIST are never saved, even when the response supplied a
            // version. A supplied plyVerCode takes priority over the version from the fixed-value
            // list.
            if (!isExistInPpmVerList(plyCode)) {
                log("PPM_VER_LISTに定義されていないため、最新同意バージョン保存失敗 コード: $plyCode")
                return
            }

            // レスから取得した自動取得用バージョンが来ていたら
            plyVerCode?.let {
                CommonDataProvider.savePpmAgreedVerCode(plyCode, it)
                log("最新同意バージョン保存 コード:バージョン $plyCode $it")
                return
            }

            // 固定値XMLのバージョン
            val pairs = getPpmVerCode(plyCode)
            pairs?.let {
                CommonDataProvider.savePpmAgreedVerCode(plyCode, it)
                log("最新同意バージョン保存 コード:バージョン $plyCode $it")
            }
        }

        /**
         * 同意フラグを保存
         *
         * @param plyCode ポリシーコード
         * @param agreementFlg アワグレメントフラグ
         */
        fun savePpmAgreementFlg(plyCode: PPMConst.PPMPlyCode, agreementFlg: PPMConst.MyauAgreementFlg) {
            // Same guard as savePpmAgreedVerCode: the flag is stored only for codes defined in
            // PPM_VER_LIST.
            if (!isExistInPpmVerList(plyCode)) {
                log("PPM_VER_LISTに定義されていないため、同意フラグ保存失敗 コード: $plyCode")
                return
            }

            CommonDataProvider.savePpmAgreementFlg(plyCode, agreementFlg)
            log("同意フラグ保存(0:未選択、1:同意、2:未同意) $plyCode $agreementFlg")
        }

        /**
         * 同意フラグを保存
         *
         * @param plyCd 最新ポリシーコード
         * @param vldCstUm 最新が同意されているか否か
         */
        fun savePpmRefData(plyCd: PPMConst.PPMPlyCode, vldCstUm: String?) {
            // Maps vldCstUm "0" to DISAGREED, "1" to AGREED and any other non-null value to NONE.
            // A null value leaves stored state untouched. For AGREED or DISAGREED, the fixed-list
            // version is recorded before the flag. In every non-null case the flag itself is
            // saved.
            if (vldCstUm == null) {
                return
            }

            //　有効/無効を保存
            val result = if (vldCstUm == "0") {
                PPMConst.MyauAgreementFlg.DISAGREED
            } else if (vldCstUm == "1") {
                PPMConst.MyauAgreementFlg.AGREED
            } else {
                PPMConst.MyauAgreementFlg.NONE
            }

            //　有効時は 同意バージョンを保存
            if (result != PPMConst.MyauAgreementFlg.NONE) {
                savePpmAgreedVerCode(plyCd)
            }

            //　同意フラグを保存
            savePpmAgreementFlg(plyCd, result)
        }

        fun clearNewsData() {
            // Clears the same six actions in three layers: the last-update date, the persisted
            // interface data and DataMapper's copy. An action added here must be added to all
            // three groups, or a layer will keep serving stale data.
            DateDataProvider.clearLastUpdateEndDate(ActionName.IMPORTANT_NEWS.rawValue)
            DateDataProvider.clearLastUpdateEndDate(ActionName.MY_AU_INFO.rawValue)
            DateDataProvider.clearLastUpdateEndDate(ActionName.DISASTER_MESSAGE_BOARD.rawValue)
            DateDataProvider.clearLastUpdateEndDate(ActionName.DISASTER_VOICE_MESSAGE.rawValue)
            DateDataProvider.clearLastUpdateEndDate(ActionName.EMERGENCY_INFO.rawValue)
            DateDataProvider.clearLastUpdateEndDate(ActionName.CHAT_SETTING.rawValue)
            IFDataProvider.clearIFData(ActionName.IMPORTANT_NEWS.rawValue)
            IFDataProvider.clearIFData(ActionName.MY_AU_INFO.rawValue)
            IFDataProvider.clearIFData(ActionName.DISASTER_MESSAGE_BOARD.rawValue)
            IFDataProvider.clearIFData(ActionName.DISASTER_VOICE_MESSAGE.rawValue)
            IFDataProvider.clearIFData(ActionName.EMERGENCY_INFO.rawValue)
            IFDataProvider.clearIFData(ActionName.CHAT_SETTING.rawValue)
            DataMapper.clearData(ActionName.IMPORTANT_NEWS.rawValue)
            DataMapper.clearData(ActionName.MY_AU_INFO.rawValue)
            DataMapper.clearData(ActionName.DISASTER_MESSAGE_BOARD.rawValue)
            DataMapper.clearData(ActionName.DISASTER_VOICE_MESSAGE.rawValue)
            DataMapper.clearData(ActionName.EMERGENCY_INFO.rawValue)
            DataMapper.clearData(ActionName.CHAT_SETTING.rawValue)
        }

        fun prepareNotificationsAuthorization(onOff: Boolean){
            // Stores the news receive flag as "1" for on and "0" for off.
            val flag = if (onOff) "1" else "0"
            IFDataProvider.saveNewsReceiveFlg(flag)
        }

        /**
         * Unlike clearAuIdData, this keeps login state, cookies and tokens. It resets developer
         * URL selections, the contract update date and all cached interface data, then reloads
         * DataMapper so common data is available again.
         */
        fun clearData() {
            // 開発者モード設定項目の削除
            DevDataProvider.clearUrlSelectedDict()

            // 契約再取得
            DateDataProvider.clearLastUpdateEndDate()

            // IFデータ・インターフェースデータ削除
            IFDataProvider.clearIFData()
            DataMapper.clearData()

            // 共通データ再読み込み
            DataMapper.loadData()
        }

        fun shouldShowRuntimePermissionDialog(activity: Activity): Boolean {
            // True when either location or phone-state permission is not granted and the system
            // would not show a rationale for it. Because && binds tighter than ||, this reads as
            // (location denied and no rationale) or (phone state denied and no rationale).
            return (ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) ||
                    ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                            activity,
                            Manifest.permission.READ_PHONE_STATE)
                    )
        }

        fun isAllRuntimePermited(context:Context): Boolean {
            // True only when both permissions are granted. This is not the negation of
            // shouldShowRuntimePermissionDialog: a denied permission for which a rationale would
            // be shown fails both checks.
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED)
        }

        fun isGooglePlayBuild(): Boolean {
            // Case-insensitive match on the build flavor name.
            return BuildConfig.FLAVOR.contains("google", true)
        }

        /**
         * Starts from "4", which is returned whenever the OIFWBWOI0248 data, its
         * useStaGetDemdResEntity map or its conInfLst list is missing or has the wrong type.
         */
        fun getUserCategory(): String {
            var userCategory = "4"

            // When the general API is used for 2408, the category comes from FaceDataParseLogic
            // instead of the stored response, and the branch below is skipped.
            if (GeneralApiDataKeyUtil().isUseGeneralApiFor2408()) {
                userCategory = FaceDataParseLogic.getUserCategory()
            }
            else {
                val dataMap = DataMapper.getDataMap("OIFWBWOI0248")?: return userCategory

                val useStaGetDemdResEntity = dataMap["useStaGetDemdResEntity"] as? HashMap<String, Any?> ?: return userCategory

                val conInfLst = useStaGetDemdResEntity["conInfLst"] as? ArrayList<HashMap<String, Any?>> ?: return userCategory
                // A missing csDiv becomes empty and so differs from KOJIN. That returns
                // CORPORATION before any line is examined.
                val csDiv = useStaGetDemdResEntity["csDiv"] as? String ?: ""

                // 個人契約ではない場合
                if (csDiv != AppConst.CustKb.KOJIN.rawValue) {
                    // 利用ユーザ属性は法人
                    return AppConst.UserCategory.CORPORATION.rawValue
                }

                // Keeps only AU_PHONE lines first, then narrows those to plans that isPlanForNewUI
                // accepts.
                val filteredAuIdList = ArrayList(conInfLst.filter { conInf ->
                    // conClfがau電話でないものをリストから除外
                    val conCls = (conInf["conClf"] as? String ?: "")
                    conCls == AppConst.ConClfType.AU_PHONE.rawValue
                })

                val filteredNewUiPlanList = ArrayList(filteredAuIdList.filter { conInf ->
                    // 新UIに対応していない場合除外
                    isPlanForNewUI(conInf)
                })

                // Example: three phone lines with one new-UI plan gives LEAST_ONE_NEW_UI_PLAN,
                // three of three gives ALL_NEW_UI_PLAN, and zero gives NO_NEW_UI_PLAN.
                // NO_NEW_UI_PLAN is also the result when no line is an AU_PHONE line, because the
                // empty check comes first.
                userCategory = if (filteredNewUiPlanList.isEmpty()) {
                    AppConst.UserCategory.NO_NEW_UI_PLAN.rawValue
                } else if (filteredAuIdList.size == filteredNewUiPlanList.size) {
                    AppConst.UserCategory.ALL_NEW_UI_PLAN.rawValue
                } else {
                    AppConst.UserCategory.LEAST_ONE_NEW_UI_PLAN.rawValue
                }
            }
            return userCategory
        }

        fun isPlanForNewUI(conInf: HashMap<String, Any?>): Boolean {

            // A line qualifies only with conSts AU_Phone and an stsCd other than A11. Its plan's
            // apynOpcd must then be in the target plan codes or be missing or empty. A missing
            // feeplnInf map counts as an empty option code and so qualifies.
            if ((conInf["conSts"] as? String ?: "") != AppConst.ConSts.AU_Phone.rawValue) {
                // ステータスがau Phoneでないものは除外
                return false
            }
            if ((conInf["stsCd"] as? String ?: "") == AppConst.StsCd.A11.rawValue) {
                // ステータスコードがA11のものは除外
                return false
            }
            val plan = conInf["feeplnInf"] as? HashMap<String, Any?> ?: HashMap()
            return getNewUIPlanCode().contains(plan["apynOpcd"] as? String ?: "") ||
                    (plan["apynOpcd"] as? String ?: "") == ""
        }

        fun getNewUIPlanCode(): ArrayList<String> {
            val packageApplyOptionCodesList: ArrayList<String> = ArrayList<String>()
            // Two-level lookup: TARGET_PLAN_LIST names further restriction lists, and each of
            // those lists adds its codes in order. Duplicates are kept, which does not affect the
            // contains check in isPlanForNewUI.
            val targetPlanListKeys = ViewPartsAction.getRestrictionList("TARGET_PLAN_LIST")
            for (key in targetPlanListKeys) {
                val tergetPlan = ViewPartsAction.getRestrictionList(key)
                for (planCode in tergetPlan) {
                    // パッケージプランの適用オプションコードを格納
                    packageApplyOptionCodesList.add(planCode)
                }
            }
            return packageApplyOptionCodesList
        }

        fun isInternalBrowserUrl(scheme : String) : Boolean{
            if(scheme.startsWith("myauaplcall://")){
                val myauUrl = AppVersionUtils.parseQuery(scheme, false)

                if (!myauUrl["url_o"].isNullOrBlank() || !myauUrl["url_c"].isNullOrBlank() ||
                        !myauUrl["url"].isNullOrBlank()
                ) {
                    return true
                }
            }
            return false

        }

        /**
         * A null context is treated as not dark.
         */
        fun isDarkMode(context: Context?): Boolean =
                context?.run { getCurrentDeviceUiMode(this) == Configuration.UI_MODE_NIGHT_YES } ?: false

        /**
         * Masks uiMode down to its night bits, giving UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
         * UI_MODE_NIGHT_UNDEFINED.
         */
        fun getCurrentDeviceUiMode(context: Context): Int =
                context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        /**
         * actionごとの指定サフィックスを除いて返す
         *
         */
        fun removeAfterSuffix(ifName: String): String {
            // Cuts at the first '*', so "IF_ABC*2" becomes "IF_ABC". Because the test is index >
            // 0, a name that starts with '*' is returned unchanged, as is one with no '*'.
            val index = ifName.indexOf("*")
            if (index > 0) {
                return ifName.substring(0, index)
            }
            return ifName
        }

        fun isNewUISupportedOS(): Boolean {
            // NEW_UI_SUPPORTED_OS_LIST acts as an exception list: a version is rejected only when
            // it is in NEW_UI_UNSUPPORTED_OS_LIST and not in the supported list. Example:
            // unsupported "8-10" and supported "9" make 9 supported, 8 unsupported and 11
            // supported, because 11 lies outside the range.
            val osVersion = DeviceUtil.getOSVersion()
            log("端末のAPIレベル: $osVersion")

            // 新UI非対応OSのリストを取得
            val newUINonSupportedList = ResourceManager.getGeneralData("NEW_UI_UNSUPPORTED_OS_LIST").split(",")
            log("新UI非対応OSリスト: $newUINonSupportedList")

            // 非対応リストになければ新UI対応
            if (!compareVersionWithRangeList(newUINonSupportedList, osVersion)) {
                log("新UI非対応OSリストに含まれなかったので、新UI対象OSと判定する")
                return true

            }
            else {
                // 新UI対応OSのリストを取得
                val newUISupporteList = ResourceManager.getGeneralData("NEW_UI_SUPPORTED_OS_LIST").split(",")
                log("新UI対応OSリスト: $newUISupporteList")

                if (compareVersionWithRangeList(newUISupporteList, osVersion)) {
                    log("新UI非対応OSリストに含まれたが、新UI対応OSリストに含まれたので、新UI対象OSと判定する")
                    return true
                } else {
                    log("新UI非対応OSリストに含まれ、新UI対応OSリストには含まれていないので、新UI対象OSではないと判定する")
                    return false
                }
            }
        }

        /**
         * Each entry is either "min-max" or a single version, and a single version is checked as a
         * range with equal bounds. The first match returns true. Entries are not trimmed, so " 9"
         * fails the numeric parse and never matches. A '-' at index 0 makes the entry a single
         * version.
         */
        fun compareVersionWithRangeList(checkVersionList: List<String>, comparedVersion: String): Boolean {
            checkVersionList.forEach { checkVersionRange ->
                val index = checkVersionRange.indexOf("-")
                // 大小比較
                if (index > 0) {
                    // 範囲指定の場合
                    val minValue = checkVersionRange.substring(0, index)
                    val maxValue = checkVersionRange.substring(index + 1)
                    if (isVersionWithInRange(minValue, maxValue, comparedVersion)) {
                        return true
                    }
                } else {
                    // 単一指定の場合
                    if (isVersionWithInRange(checkVersionRange, checkVersionRange, comparedVersion)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Compares dot-separated numeric parts from the left. Against the minimum, a larger bound
         * part rejects and a smaller one ends that check. Against the maximum, a smaller bound
         * part rejects and a larger one accepts at once. Any non-numeric part returns false.
         * Example: min "7.1" with "7.0" gives 7=7, then 1>0, so it is rejected. Max "9" with "9.5"
         * gives 9=9, then the bound runs out, so it is accepted.
         */
        fun isVersionWithInRange(minValue: String, maxValue: String, comparedVersion: String): Boolean {
            val vsMinVersion = minValue.split(".")
            val vsMaxVersion = maxValue.split(".")
            val compVersion = comparedVersion.split(".")

            //最小値より上位の桁が小さい場合はエラー
            for ((index, value) in vsMinVersion.withIndex()) {
                // Stopping when the compared version runs out means a shorter version such as "7"
                // passes a minimum of "7.1".
                if (index >= compVersion.size) break
                val checkVal = compVersion[index].toIntOrNull() ?: return false
                val vsVal = value.toIntOrNull() ?: return false
                if (vsVal > checkVal) { return false }
                if (vsVal < checkVal) break
            }

            //最大値より上位の桁が大きい場合はエラー
            for ((index, value) in vsMaxVersion.withIndex()) {
                if (index >= compVersion.size) break
                val checkVal = compVersion[index].toIntOrNull() ?: return false
                val vsVal = value.toIntOrNull() ?: return false
                if (vsVal < checkVal) return false
                if (vsVal > checkVal) return true // 最大値に含まれる
            }

            return true
        }

        fun saveOptionalVersion() {
            // Reads csapldefault from the optional_app_version map of the stored version data. A
            // missing map, a missing key or an empty value leaves the saved optional version
            // unchanged.
            val myAuVersionMap = VersionDataProvider.getMyauVersion()
            val optionalVersionMap = myAuVersionMap["optional_app_version"] as? HashMap<String, Any?> ?: HashMap()
            val csapldefault = optionalVersionMap["csapldefault"] as? String ?: ""
            if (csapldefault.isEmpty()) {
                return
            }

            VersionDataProvider.saveOptionalVersion(csapldefault)
        }

        /**
         * 新UIアクティビティかの判定
         * return: NewUIMyauActivityかMyauCordovaActivityなら true
         */
        fun isNewUIActivity(activity: AppCompatActivity): Boolean {
            return (activity is NewUIMyauActivity || activity is MyauCordovaActivity)
        }

        /**
         * 通知設定がONになっているかどうかを確認する
         * @param context: Context
         * @return boolean
         */
        fun getNotificationSettings(context: Context): Boolean {
            // On Android 8 and later, both the app-level switch and the MyAu channel must be on,
            // and a channel with IMPORTANCE_NONE counts as off. Earlier versions have no channels,
            // so only the app-level switch is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //通知設定（android８以上)
                log("Android8以上の場合")
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                //通知チャネルがない場合は作成する
                if(manager.getNotificationChannel("MyAu") == null){
                    log("通知チャネルを作成する")
                    NotificationUtil.createGeneralNotificationBuilder()
                }
                if(manager.areNotificationsEnabled()){
                    log("通知設定がONになっています")
                    if(manager.getNotificationChannel("MyAu").importance != NotificationManager.IMPORTANCE_NONE){
                        log("通知チャネル設定がONになっています")
                        return true
                    }
                }
                return false
            } else {
                //通知設定（android８未満)
                log("Android8未満の場合")
                val manager = NotificationManagerCompat.from(context)
                if(manager.areNotificationsEnabled()){
                    log("通知設定が許可されている場合、対象外")
                    return true
                }
                return false
            }
        }

        fun convertManifestPermission(permission: String): String {
            // Maps plugin permission names to Manifest constants. ACCESS_BACKGROUND_LOCATION maps
            // only on Android 10 (Q) and later, where that permission exists. Unknown names, and
            // background location on older versions, yield an empty string.
            return if (permission == CVSendAppDataPluginLogic.PermissionName.READ_PHONE_STATE.rawValue) {
                Manifest.permission.READ_PHONE_STATE
            } else if (permission == CVSendAppDataPluginLogic.PermissionName.ACCESS_FINE_LOCATION.rawValue) {
                Manifest.permission.ACCESS_FINE_LOCATION
            } else if (permission == CVSendAppDataPluginLogic.PermissionName.ACCESS_BACKGROUND_LOCATION.rawValue
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            } else {
                ""
            }
        }

        /**
         * ログアウト時に消す必要のあるデータを削除する
         */
        private fun clearDataByLogout() {

            // ログアウト時に端末に保存されている情報のうち、削除する必要のある情報一覧（カンマ区切りで格納）
            val preferenceKey = ResourceManager.getGeneralData("CLEAR_DATA_BY_LOGOUT", "")
            // CLEAR_DATA_BY_LOGOUT holds comma-separated Preference keys and defaults to empty, so
            // nothing is removed when it is absent. Keys are not trimmed, so "a, b" removes "a"
            // and " b".
            if(preferenceKey.isEmpty()){
                log("ログアウト時に消す必要のある情報はありませんでした")
                return
            }

            preferenceKey.split(",").forEach { key ->
                Preference.removeObject(key)
                log("ログアウト時に消す必要のある情報が削除されました key= $key")
            }
        }

        fun getOnCreatePassed(context: Context): Boolean {
            // The flag lives on the MyAuApplication shared instance, so every caller in the
            // process reads and writes one value through these three functions.
            return MyAuApplication.sharedInstance.enabled
        }

        fun onOnCreatePassed() {
            MyAuApplication.sharedInstance.enabled = true
        }

        fun offOnCreatePassed() {
            MyAuApplication.sharedInstance.enabled = false
        }

        fun showWebViewInvalidDialog(activity: AppCompatActivity) {
            // Shows a dialog that is passed cancelable = false, with two buttons that both finish
            // the activity. Close only finishes. The info button first opens the store page in an
            // external browser: com.android.chrome on Android 9 (P) and below, and
            // com.google.android.webview on later versions.
            DialogBridge.showAlert(
                activity,
                ContextUtil.getString(R.string.title_webView_invalid_dialog),
                ContextUtil.getString(R.string.msg_webView_invalid_dialog),
                ContextUtil.getString(R.string.close_webView_invalid_dialog),
                object : AlertCloseDialogClickListener() {
                    override fun onClick(dialog: DialogInterface) {
                        activity.finish()
                    }
                },
                ContextUtil.getString(R.string.info_webView_invalid_dialog),
                object : AlertCloseDialogClickListener() {
                    override fun onClick(dialog: DialogInterface) {
                        val storeUrl = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                            "https://play.google.com/store/apps/details?id=com.android.chrome"
                        } else {
                            "https://play.google.com/store/apps/details?id=com.google.android.webview"
                        }
                        StartingAppUtil.startExternalBrowser(activity, storeUrl)
                        activity.finish()
                    }
                },
                cancelable = false)
        }

        /**
         * 容量不足ダイアログ表示
         * アプリを終了させる挙動
         */
        fun showLowStorageDialog(activity: AppCompatActivity, onPreFinish: () -> (Unit)) {
            // Shows a dialog passed cancelable = false, leaving its single button as the way out.
            // onPreFinish runs before finish, so the caller's cleanup still sees a live activity.
            DialogBridge.showAlert(
                    activity,
                    ContextUtil.getString(R.string.title_low_storage_dialog),
                    ContextUtil.getString(R.string.msg_low_storage_dialog),
                    ContextUtil.getString(R.string.close_low_storage_dialog),
                    object: AlertCloseDialogClickListener() {
                        override fun onClick(dialog: DialogInterface) {
                            onPreFinish()
                            activity.finish()
                        }
                    },
                    cancelable = false)
        }


        /**
         * サブユーザダイアログ表示
         * アプリを終了させる挙動
         */
        fun showSubUserDialog(activity: AppCompatActivity, onPreFinish: () -> (Unit)) {
            // Same flow as showLowStorageDialog with sub-user texts: onPreFinish runs first, then
            // the activity finishes.
            DialogBridge.showAlert(
                    activity,
                    ContextUtil.getString(R.string.title_sub_user_dialog),
                    ContextUtil.getString(R.string.msg_sub_user_dialog),
                    ContextUtil.getString(R.string.close_sub_user_dialog),
                    object: AlertCloseDialogClickListener() {
                        override fun onClick(dialog: DialogInterface) {
                            onPreFinish()
                            activity.finish()
                        }
                    },
                    cancelable = false)
        }


        /**
         * 並び替えデータをもとにウィジェット用の表示IDリストを並べ替える
         *
         * @param telNumList 表示対象の電話番号リスト
         * @return 並び替え後の電話番号リスト
         */
        fun sortTelNumListForWidget(telNumList: ArrayList<String>): ArrayList<String> {
            //　JSON データを取得
            val sortJsonStr = MyauDataProvider.getTelNumSortForWidget()
            // The stored JSON holds the wanted order under telNumList, as numbers without hyphens.
            // A null map, a missing list or an empty list returns the input list itself rather
            // than a copy.
            val sortJsonMap = JSONUtil.toJSONMapDirect(sortJsonStr)

            //　並び替えデータがない場合はそのまま返却
            val orderList = sortJsonMap?.get("telNumList") as? ArrayList<String> ?: ArrayList()
            if (orderList.isNullOrEmpty()) {
                return telNumList
            }
            // Numbers are matched with hyphens removed. Unknown numbers get telNumList.size as
            // their key, which places them after all known ones, and sortedBy is stable, so they
            // keep their relative order. Example: order ["222","111"] and input
            // ["111","333","2-22"] give keys 1, 3 and 0, so the result is ["2-22","111","333"].
            val sortedTo = telNumList.sortedBy {
                val index = orderList.indexOf(it.replace("-", ""))
                if (index < 0) {
                    telNumList.size
                } else {
                    index
                }
            }
            return ArrayList(sortedTo)
        }
    }
}
