/*
 * Runs a background refresh as a chain of flux actions: after network and login checks it starts
 * an app version check, and each later request is started from stored() when the store reports the
 * previous one back. The order is version check, setting-data zip download, emergency notice,
 * customer info, an optional data-use request, and finally a widget refresh. Every action created
 * here carries delegator() as its target and registers this object as an observer, so results come
 * back to stored(). Most failing steps send their ErrorInfo to ErrorManager and end the chain; a
 * customer info error is instead passed on as a flag.
 */
package com.lanretix.cs.main

import android.content.Context

import app.auth2.AppVersionUtils
import app.auth2.VersionInfo
import app.launch.AppLaunchLifecycle
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.ScreenId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.error.ErrorManager
import com.lanretix.auuqcommon.flux.action.AppVersionCheckAction
import com.lanretix.auuqcommon.flux.action.isCustomerInfoApi
import com.lanretix.auuqcommon.flux.action.logIdentifierForCustomerInfoApi
import com.lanretix.auuqcommon.flux.action.isIf0013DailyUseInf
import com.lanretix.auuqcommon.flux.action.logIdentifierForDailyUseApi
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.common.apputil.LoadingImageUtil
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.action.configureForCustomerInfo
import com.lanretix.cs.common.flux.action.configureForDataUseVolume
import com.lanretix.cs.common.flux.action.MyauSettingDataUpdateAction
import com.lanretix.cs.common.logic.widget.WidgetLogic
import com.lanretix.cs.newui.activty.MyauCordovaActivity

import java.util.Date

/**
 * 自動更新（バージョンチェック/IF小アップサービス/IF0248）
 */
object AutoUpdateController : StoreDelegate {

    /**
     * Category string passed to log() for this object's messages.
     */
    private val tag = "自動更新"

    /**
     * Key in the args map of the data-use request; it carries whether the customer info call
     * failed, so handleIFDailyUseInfo can report both results to the widgets.
     */
    private val IF_API_CUSTOMER_INFO_IS_ERROR: String = "ifApiCustomerInfoIsError"
    /**
     * Compared with the AUTO_UPDATE_STOP_FLAG general data value; only this exact value halts the
     * chain.
     */
    private val VALUE_UPDATE_STOP_ENABLE: String = "1"   //強制停止措置有効


    /**
     * 自動更新
     *
     * @param context
     */
    fun receiveUpdateAtBackgroundFetch(context: Context) {
        log("自動更新開始", tag)
        //アクセスログ送信
        AccessTotalUtil.trackPage("アラーム設定", "自動更新", DateUtil.getCurrentTime("HH:mm:ss", Date()), AppConst.AccessTotalType.NONE, null, null, null, "UA-00000000-0")

        //ネットワーク接続チェック
        if (!DeviceUtil.isNetworkConnected(context)) {
            // Without a network nothing is requested and no observer is registered, so the chain
            // ends before it starts.
            ErrorManager.sendError(ErrorInfo(
                    screenId = ScreenId.AUTO_UPDATE.rawValue,
                    sysId = SysId.OS,
                    functionId = FuncId.CHECK_NETWORK,
                    reasonId = ReasonId.NETWORK_OFF
            ))
            log("自動更新: ネットワークOFFエラー")
            return
        }

        //未ログインチェック
        if (!MyauUtil.isAuIdActive()) {
            // A missing active au ID is reported the same way and also ends the run before any
            // request.
            ErrorManager.sendError(ErrorInfo(
                    screenId = ScreenId.AUTO_UPDATE.rawValue,
                    sysId = SysId.APP,
                    functionId = FuncId.CHECK_ACTIVE,
                    reasonId = ReasonId.NO_LOGIN
            ))
            log("自動更新: 未ログインエラー")

            return
        }

        //LOLa初期化
        val status: Boolean = FactoryManager.lolaLoginFactory.createLOLaWrapper().createLolaWithInit(context)
        // A failed LOLa initialisation is only logged; the version check still runs.
        if (!status) {
            log("LOLa初期化 失敗")
        }

        //バージョンチェック
        val action: AppVersionCheckAction = AppVersionCheckAction(
                type = ActionType.AppVersionCheckAction,
                actionName = ActionName.APP_VERSION_CHECK,
                target = this.delegator(),
                context = context!!
        )
        // Registering here and setting target to delegator() is what routes the result back into
        // stored(); without either, the chain would stop silently.
        action.store.addObserver(this)
        action.screenId = ScreenId.AUTO_UPDATE.rawValue
        // Every request this chain starts sets this same flag in its args.
        action.getArgs()["needCancelRequestDuringSELaAuth"] = true
        action.action()
    }

    /**
     * Returns the simple class name; for example "com.lanretix.cs.main.AutoUpdateController"
     * splits on dots and yields "AutoUpdateController". Both the outgoing target and the check in
     * stored() use this value, so they always match.
     */
    override fun delegator(): String {
        val array = this.javaClass.name.split(".")
        return array.last()
    }

    /**
     * [ObserverをaddObserverでaddされたDelegatorオブジェクトはこのメソッドに処理を受け取る]
     *
     * @param action
     */
    override fun stored(action: BaseAction) {
        //コール対象のStoreか判断
        if (action.target != this.delegator()) {
            // The store can notify this observer about actions started elsewhere; those are
            // ignored here.
            log(action.target + " - " + action.type + " - " + action.actionName, "action実行対象外")
            return
        }

        log()

        val errorInfo: ErrorInfo? = action.errorInfo

        when (action.actionName) {
            // Updated resources are applied only when the action's context is a
            // MyauCordovaActivity, but the observer is removed in either case.
            ActionName.SYNC_UPDATE_ACTION -> {   //アップデート後処理
                val context = action.context
                if (context is MyauCordovaActivity) {
                    log("自動更新: アップデート後処理開始")
                    AppLaunchLifecycle.applyUpdatedResources(context)
                }
                // This is the only branch that unregisters; the other steps leave this object
                // observing.
                action.store.removeObserver(this)
            }
            ActionName.APP_VERSION_CHECK -> {   //定期的なバージョンチェック

                //エラー判定
                if (errorInfo == null || errorInfo.reasonId == ReasonId.OPTIONAL_VERSION_CHECK) {
                } else {
                    // An OPTIONAL_VERSION_CHECK reason counts as success; any other error is
                    // reported and ends the chain.
                    ErrorManager.sendError(errorInfo = errorInfo)
                    log("バージョンチェックエラー、reason: " + errorInfo.reasonId)

                    return
                }

                //backendバージョンチェック
                val verUpError: AppConst.VersionCheckStatus? = action.getState(StateKey.VER_UP_ERROR) as? AppConst.VersionCheckStatus
                //強制アップデート・強制停止・非対応バージョンの場合は処理終了
                when (verUpError) {
                    // These three backend statuses stop the chain and mark the widgets as a
                    // version-check error; null or any other status carries on.
                    AppConst.VersionCheckStatus.FORCE_UPDATE, AppConst.VersionCheckStatus.FORCE_STOP, AppConst.VersionCheckStatus.UNSUPPORTED_VERSION -> {
                        log("バージョンチェックエラー、reason: " + verUpError)
                        //非対応バージョンとしてウィジェットを更新
                        WidgetLogic.updateWidgets(context = action.context!!, isVersionCheckError = true)
                        return
                    }
                    else -> {
                    }
                }

                //バージョン判定
                if (this.checkVer(action = action)) {
                    //アプリ起動時処理実行中の場合、zipファイルダウンロード処理処理中断(定期自動アップデートの処理中断)
                    if (LoadingImageUtil.isLoading()) {
                        // While app-launch processing is showing its loading state, the zip
                        // download is skipped and the chain ends here.
                        log("自動更新: アプリ起動時処理実行中のためZipファイルダウンロード処理中断")
                        return
                    }

                    log("Zipファイルダウンロード開始")

                    //設定データ(zip)取得
                    val staticDataUpdateActionDelegate: MyauSettingDataUpdateAction = MyauSettingDataUpdateAction()
                    // The delegate and the action refer to each other: the action is built with
                    // the delegate, then setSource hands the delegate its action.
                    val settingDataUpdateAction: SettingDataUpdateAction = SettingDataUpdateAction(
                            type = ActionType.SettingDataUpdateAction,
                            actionName = ActionName.SETTING_DATA_UPDATE,
                            target = this.delegator(),
                            context = action.context,
                            delegate = staticDataUpdateActionDelegate
                    )
                    staticDataUpdateActionDelegate.setSource(settingDataUpdateAction)
                    settingDataUpdateAction.screenId = ScreenId.AUTO_UPDATE.rawValue
                    settingDataUpdateAction.getArgs()["needCancelRequestDuringSELaAuth"] = true
                    settingDataUpdateAction.action()
                }
            }
            ActionName.SETTING_DATA_UPDATE -> {   //Zipファイルダウンロード

                //エラー判定
                if (action.errorInfo != null) {
                    // A failed zip download is reported and nothing further is requested.
                    ErrorManager.sendError(errorInfo = action.errorInfo!!)
                    log("Zipファイルダウンロードエラー、reason: " + action.errorInfo?.reasonId)
                    return
                }

                //強制停止措置フラグ取得  バックグラウンド強制停止フラグ
                val autoUpdateStopFlg: String? = ResourceManager.getGeneralData("AUTO_UPDATE_STOP_FLAG")
                // The flag is read only after the setting-data step succeeded; null or any value
                // other than "1" lets the chain continue.
                if (autoUpdateStopFlg == VALUE_UPDATE_STOP_ENABLE) {
                    log("自動更新: 強制停止フラグによる中断 autoUpdateStopFlg = " + autoUpdateStopFlg)
                    ErrorManager.sendError(ErrorInfo(
                        screenId = ScreenId.AUTO_UPDATE.rawValue,
                        sysId = SysId.OS,
                        functionId = FuncId.CHECK_FORCE_STOP,
                        reasonId = ReasonId.BACKGROUND_FORCE_STOP
                    ))

                    return
                }

                //緊急告知を取得する
                val urlCall: BaseAction = this.createAction(actionName = ActionName.EMERGENCY_INFO, context = action.context)
                // createAction has already registered the observer and set the screen id, so only
                // this flag is added before sending.
                urlCall.getArgs()["needCancelRequestDuringSELaAuth"] = true
                urlCall.action()
            }
            ActionName.EMERGENCY_INFO -> {   //IF小アップサービス（緊急告知情報）

                //エラー判定
                if (action.errorInfo != null) {
                    // A failed emergency notice request ends the chain.
                    ErrorManager.sendError(errorInfo = action.errorInfo!!)
                    log("緊急告知 エラー、reason: " + action.errorInfo?.reasonId)
                    return
                }

                //通知文言有効フラグ判定 告知情報表示有無フラグ
                val notifyMsgInfoFlgStr: String = DataMapper.getString(path = "EMERGENCY_INFO.fvGeneral.notificationActiveFlg") ?: "true"
                // A missing path defaults to "true", so only an explicit "false" stops the chain.
                if (notifyMsgInfoFlgStr == "false") {
                    log("自動更新: 緊急停止フラグによる中断 notifyMsgInfoFlgStr = " + notifyMsgInfoFlgStr)
                    return
                }

                //IF0248 告知情報取得時に合わせてデータ利用量も同時取得する
                //アクションオブジェクトを生成
                val baseAction: BaseAction = this.createAction(actionName = ActionName.GENERAL_ACTION, context = action.context)
                //リクエスト情報をセット
                val ifAction: IFAction? = baseAction as? IFAction
                // createAction always builds an IFAction, so the cast succeeds; the options
                // request the APP2_WIDGET display class and the AU_UQ retrieval class.
                ifAction?.let { actionState ->
                    //ウィジェット表示区分
                    val requestWidgetdispkb = AppConst.If0248RequestWidgetdispkb.PARAM_NAME.rawValue to AppConst.If0248RequestWidgetdispkb.APP2_WIDGET.rawValue
                    //au/UQ取得区分
                    val ifCirculAuthkb = AppConst.AuUqGetKb.PARAM_NAME.rawValue to AppConst.AuUqGetKb.AU_UQ.rawValue
                    actionState.configureForCustomerInfo(
                            if0248RequestOption = hashMapOf(requestWidgetdispkb, ifCirculAuthkb))
                }
                //アクション実行
                baseAction.getArgs()["needCancelRequestDuringSELaAuth"] = true
                baseAction.action()
            }
            // An IF0423 result is handled exactly like an IF0013 daily-use result.
            ActionName.IF_API_OIFWBWII_0423 -> {  //IF0423データ利用量・日計取得
                this.handleIFDailyUseInfo(action)
            }
            ActionName.GENERAL_ACTION -> {

                //顧客情報一覧API返却時の処理
                if (action.isCustomerInfoApi()) {
                    //エラー判定
                    val isErrorCustomerInfoApi = action.errorInfo != null
                    // Unlike earlier steps, a customer info error does not end the chain; it is
                    // reported and then remembered for the widget refresh.
                    if (isErrorCustomerInfoApi) {
                        ErrorManager.sendError(errorInfo = action.errorInfo!!)
                        log("${action.logIdentifierForCustomerInfoApi()}一覧取得エラー、reason: " + action.errorInfo?.reasonId)
                    }

                    //IF0013の場合は他の処理は行わない
                    if (action.isIf0013DailyUseInf()) {
                        // A GENERAL_ACTION reporting the IF0013 daily-use call also satisfies
                        // isCustomerInfoApi(), so it is routed to the daily-use handling here and
                        // starts no further request.
                        log("IF0013日次データ利用取得完了")
                        this.handleIFDailyUseInfo(action)
                        return
                    }

                    //IF0423を実行する場合
                    if (WidgetLogic.isActiveWidgetForUseIF0423()) {
                        // A second GENERAL_ACTION configured for data use is sent. For example, if
                        // customer info failed and data use then succeeds, the final refresh gets
                        // is0248Error = true and is0423Error = false.
                        val ifAction: IFAction? = this.createAction(ActionName.GENERAL_ACTION, action.context) as? IFAction
                        ifAction?.configureForDataUseVolume()

                        //顧客情報取得完了済みのフラグを渡す
                        ifAction?.getArgs()?.put(IF_API_CUSTOMER_INFO_IS_ERROR, isErrorCustomerInfoApi)
                        ifAction?.getArgs()?.put( "needCancelRequestDuringSELaAuth", true)
                        ifAction?.action()
                        // Returning here leaves the widget refresh to handleIFDailyUseInfo once
                        // the data-use result arrives; otherwise the widgets are refreshed
                        // straight away.
                        return
                    }

                    //表示データ更新
                    WidgetLogic.updateWidgets(context = action.context!!, is0248Error = isErrorCustomerInfoApi)
                }
            }
            else -> {}
        }
    }

    /**
     * [handleIFDailyUseInfo IF0013日次データ利用情報 IF0423データ利用量・日計を実行したあとの処理をまとめる]
     **/
    private fun handleIFDailyUseInfo(action: BaseAction) {
        // An absent or non-Boolean value reads as false, so a daily-use action started without
        // this key reports no customer info error.
        val state: Any? = action.getArgs()[IF_API_CUSTOMER_INFO_IS_ERROR]
        val ifApiCustomerInfoIsError: Boolean = (state as? Boolean) ?: false
        //エラー判定
        val isError = action.errorInfo != null
        // An error is reported, but the widgets are still refreshed with the error flags.
        if (action.errorInfo != null) {
            ErrorManager.sendError(errorInfo = action.errorInfo!!)
            log("${action.logIdentifierForDailyUseApi()}日別データ利用一覧取得エラー、reason: " + action.errorInfo?.reasonId)
        }
        //表示データ更新
        WidgetLogic.updateWidgets(context = action.context!!, is0248Error = ifApiCustomerInfoIsError, is0423Error = isError)
    }

    /**
     * バージョンチェック
     *
     * @param action
     */
    private fun checkVer(action: BaseAction): Boolean {

        // A missing DATA state, or an empty or absent auto_update_permit_version, falls through
        // and returns true, which allows the download.
        val state: HashMap<*, *>? = action.getState(StateKey.DATA) as? HashMap<*, *>
        if (state != null) {
            //自動更新許可バージョン
            var autoUpdatePermitVersion: String = (state["auto_update_permit_version"] as? String ?: "")
            if (autoUpdatePermitVersion.isNotEmpty()) {

                // The comparison below uses the dotted strings wrapped in VersionInfo; the
                // dot-free forms are only logged.
                val appVersion: String = AppVersionUtils.getVersionName()
                val permitVersionWithDot: String = autoUpdatePermitVersion
                autoUpdatePermitVersion = StringUtil.removeDot(str = autoUpdatePermitVersion)
                val localVersion: String = StringUtil.removeDot(str = appVersion)
                log("autoUpdatePermitVersion:" + autoUpdatePermitVersion + ",appVersion:" + localVersion)

                //自動更新許可バージョンとアプリバージョン比較
                if (VersionInfo(permitVersionWithDot) > VersionInfo(appVersion)) {
                    //対象バージョン未満
                    log("対象バージョン未満なので未実施", "autoUpdatePermitVersion")
                    // When the permitted version is above the installed one, this error is
                    // reported and false stops the zip download.
                    ErrorManager.sendError(ErrorInfo(
                            screenId = ScreenId.AUTO_UPDATE.rawValue,
                            sysId = SysId.OS,
                            functionId = FuncId.CHECK_PERMIT_VERSION,
                            reasonId = ReasonId.BACKGROUND_PERMIT_VERSION
                    ))
                    log("バージョンチェックエラー")
                    return false
                }
            }
        }

        // True means that no blocking version condition was found.
        return true
    }

    /**
     * IFアクションを生成
     *
     * @param actionName
     * @param context
     * @return
     */
    private fun createAction(actionName: ActionName, context: Context?): BaseAction {
        log()

        // Every action made here is an IFAction that is registered with the store and tagged with
        // the AUTO_UPDATE screen id, so callers only add args and call action(); a null context
        // throws here.
        val action: BaseAction = IFAction(
                type = ActionType.IFAction,
                actionName = actionName,
                target = this.delegator(),
                context = context!!
        )
        action.store.addObserver(this)
        action.screenId = ScreenId.AUTO_UPDATE.rawValue

        return action
    }

}
