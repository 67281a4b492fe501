/*
 * Runs once per action() call. It checks for cancellation and a valid URL, then issues an
 * asynchronous GET. On success it saves the parsed version file before setting state, so a later
 * SettingDataUpdateAction reading VersionDataProvider sees the new file_detail_version. Every path
 * ends in finish, which sets errorInfo (null on success) and dispatches the action once. Progress
 * steps are posted to the main thread only when the context implements ProgressUpdateProtocol.
 */
package com.lanretix.auuqcommon.flux.action

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.auth2.AppVersionUtils
import app.web.ApiRequest
import app.web.HttpClient
import app.web.HttpMethod
import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log

/**
 * アプリバージョンチェック。URLマスタ URL_VERSION_CHECK のバージョンファイル（myauversion.json）を取得し、
 * アプリのバージョンと比べる。結果はステート DATA（バージョンファイルの内容）と VER_UP_ERROR
 * （強制アップデート・利用停止・非対応バージョン、該当なしは null：AppConst.VersionCheckStatus）に入れ、
 * 取得した内容はローカルのバージョン情報として保存する（設定データ更新がこれを見てzipを取得する）。
 */
class AppVersionCheckAction(type: ActionType, actionName: ActionName, target: String, context: Context?)
    : BaseAction(type, actionName, target, context) {

    override fun getStore(): BaseStore = BaseStore()

    override fun action() {
        super.action()
        val request = ApiRequest().also {
            it.url = ResourceManager.getURL("URL_VERSION_CHECK")
            it.method = HttpMethod.GET
        }
        // The cancel check runs before URL validation, so a cancelled launch reports
        // BACKGROUND_FORCE_STOP under SysId.APP even when the URL is also invalid.
        if (HttpUtil.shouldCancelRequest(args)) {
            finish(ErrorInfo(screenId, SysId.APP, FuncId.GET_VERSION_FILE, ReasonId.BACKGROUND_FORCE_STOP))
            return
        }
        if (!HttpUtil.validateRequestUrl(request.url)) {
            finish(ErrorInfo.createUrlError(screenId, SysId.ETC_SERVER, FuncId.GET_VERSION_FILE, request))
            return
        }
        HttpClient.request2(request, { response ->
            report(AppConst.AppLaunchLoadStep.PROGRESS_VERSION_CHECK_DL_COMPLETE)
            // The body is decoded as UTF-8. When toJSONMapDirect returns null, the action ends
            // with PARSE, and nothing is saved or set in state.
            val data = JSONUtil.toJSONMapDirect(response.data?.toString(Charsets.UTF_8))
            if (data == null) {
                finish(ErrorInfo(screenId, SysId.ETC_SERVER, FuncId.GET_VERSION_FILE, ReasonId.PARSE))
                return@request2
            }
            // This must come before finish. Callers reacting to the dispatch expect the new
            // version data to be stored already.
            VersionDataProvider.saveMyauVersion(data)
            setState(StateKey.DATA, data)
            // A null result from checkForceUpdate leaves VER_UP_ERROR set to null, meaning none of
            // the listed statuses applies.
            @Suppress("UNCHECKED_CAST")
            val status = AppVersionUtils.checkForceUpdate(data as HashMap<String, Any?>)
                ?.let { AppConst.VersionCheckStatus.fromString(it.value) }
            log("バージョンチェック結果 $status", "AppVersionCheckAction")
            setState(StateKey.VER_UP_ERROR, status)
            report(AppConst.AppLaunchLoadStep.PROGRESS_VERSION_CHECK_COMPLETE)
            finish(null)
        }, { response ->
            finish(ErrorInfo.createFromResponse(screenId, SysId.ETC_SERVER, FuncId.GET_VERSION_FILE, response, request))
        }, { response ->
            finish(ErrorInfo.createFromResponse(screenId, SysId.ETC_SERVER, FuncId.GET_VERSION_FILE, response, request))
        })
    }

    /**
     * The error is assigned before dispatching, so the store sees it in the same dispatch. A null
     * error means success.
     */
    private fun finish(error: ErrorInfo?) {
        errorInfo = error
        Dispatcher.dispatch(this)
    }

    /** 起動画面（ProgressUpdateProtocol）があれば進捗を出す（メインスレッド） */
    private fun report(step: AppConst.AppLaunchLoadStep) {
        // Without a ProgressUpdateProtocol context, progress is skipped silently. updateProgress
        // is posted to the main looper because the HTTP callbacks may run on another thread.
        val reporter = context as? ProgressUpdateProtocol ?: return
        Handler(Looper.getMainLooper()).post { reporter.updateProgress(step) }
    }
}
