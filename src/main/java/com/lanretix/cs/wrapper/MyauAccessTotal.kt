/*
 * Supplies the app-specific values that AccessTotalUtil puts into analytics sends: the last
 * customer-data update time, a login-state title suffix, caller info for logs, the launch type and
 * Web view names. It also fires scale-out analytics requests.
 */
package com.lanretix.cs.wrapper

import android.content.Context
import androidx.fragment.app.Fragment
import app.auth2.AppVersionUtils
import app.prefs.AppPrefs
import app.web.ApiRequest
import app.web.HttpClient
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.manager.protocol.AccessTotal
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.flux.fragment.BaseFragment

/**
 * アプリ側のアクセス解析情報（AccessTotalUtil が送信内容を組み立てるときに使う）。
 */
class MyauAccessTotal : AccessTotal {

    /** 顧客情報（IF0248）の最終更新日時。未取得なら空文字 */
    override fun getLastUpdateDt(): String =
        DateDataProvider.getLastUpdateEndDate(CommonUtil.convertApiNameToOldName("OIFWBWII0826"))
            ?.let { DateUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss", it) } ?: ""

    /** au ID のログイン状態（ログイン／未ログイン）を画面名の後ろに付ける */
    override fun addLoginKbnSuffixIfNeeded(title: String): String =
        title + if (MyauUtil.isAuIdActive()) "_ログイン" else "_未ログイン"

    /** 送信を呼び出したクラス・メソッド（ログ用）。解析の送信処理自身は飛ばす */
    override fun getCallerLogText(): String {
        // Skips VM and java frames, AccessTotalUtil and this wrapper package, so the first frame
        // left is the code that asked to track. Example result: caller:HomeFragment.onResume(120).
        val caller = Thread.currentThread().stackTrace.firstOrNull {
            !it.className.startsWith("java.") && !it.className.startsWith("dalvik.") &&
                !it.className.startsWith(ACCESS_TOTAL_UTIL) && !it.className.startsWith("com.lanretix.cs.wrapper.")
        } ?: return ""
        // substringAfterLast drops the package, so only the simple class name is shown.
        return "caller:${caller.className.substringAfterLast('.')}.${caller.methodName}(${caller.lineNumber})"
    }

    /** 起動種別（プロセスあり起動／プロセスなし起動。アプリが起動時に記録したもの） */
    override fun getAppStartType(context: Context?): String = AppPrefs.getLaunchAttribute()

    /**
     * Null for any fragment that is not a BaseFragment.
     */
    override fun getPageViewTitle(view: Fragment?): String? = (view as? BaseFragment)?.getPageViewTitle()

    /** 画面名は変えずに送る */
    override fun screenNameToTrack(title: String): String? = null

    /** 分析機能用URLへリクエストする（結果は使わない） */
    override fun sendScaleOutAnalytics(url: String?) {
        if (url.isNullOrEmpty()) return
        // Only failure is logged; the success and remaining callbacks do nothing.
        HttpClient.request2(ApiRequest().apply { this.url = url }, {}, { log("分析機能用URLへのリクエスト失敗 ${it.reason}") }, {})
    }

    /** 画面タイトル + URLのハッシュ（#以降） */
    override fun createWebViewAccessTotalName(title: String?, url: String?): String? =
        title?.let { it + AppVersionUtils.extractFragment(url ?: "") }

    companion object {
        /**
         * Matched as a prefix, so nested classes of AccessTotalUtil are skipped too.
         */
        private const val ACCESS_TOTAL_UTIL = "com.lanretix.auuqcommon.apputil.AccessTotalUtil"
    }
}
