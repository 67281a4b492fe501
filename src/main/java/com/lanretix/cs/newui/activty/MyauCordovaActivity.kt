/*
 * Hosts the Cordova WebView with a full-screen overlay container above it and forwards launch
 * lifecycle steps to AppLaunchLifecycle. onCreate builds the views, shows the loading image, then
 * queues the launch work. loadLaunchUrl later chooses the start page from the downloaded web
 * directory when the page exists there. Other components push JavaScript calls into the WebView
 * and progress updates into the loading image.
 */
package com.lanretix.cs.newui.activty

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import app.launch.AppLaunchLifecycle
import app.update.SyncAction
import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.apputil.LoadingImageUtil
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic
import org.apache.cordova.CordovaActivity
import org.apache.cordova.CordovaWebView
import java.io.File

/**
 * Cordova の Web アプリ（起動ページは res/xml/config.xml の content）を表示するメイン画面。
 * 起動中はローディング画面を重ね、プラグインや起動処理から進捗・JS 呼び出しを受ける。
 */
open class MyauCordovaActivity : CordovaActivity(), ProgressUpdateProtocol {

    /** WebView とログイン処理中ビューの親 */
    var rootView: ViewGroup? = null
        private set

    /** ログイン処理中ビューを載せるコンテナ（WebView の前面） */
    var loginProcessingContainer: ViewGroup? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // onPreCreate runs before Cordova's own onCreate, so it sees the activity before any
        // Cordova setup.
        launchLifecycle.onPreCreate(this)
        super.onCreate(savedInstanceState)
        // 画面（WebView）を作ってからローディング画面を重ねる
        init()
        // The loading image is shown only after init() has built the WebView and views, so it can
        // be placed over them.
        LoadingImageUtil.show(this)
        // 起動アクションを積む: AppLaunchController が起動ページを読み込む（loadLaunchUrl）
        launchLifecycle.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        launchLifecycle.onResume(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // プラグインのログイン処理などが要求した権限の結果を渡す（MyAuActivity と同じ）
        CVSendAppDataPluginLogic.getInstance()?.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun createViews() {
        val root = FrameLayout(this)
        val container = FrameLayout(this)
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        root.addView(appView.view, ViewGroup.LayoutParams(match, match))
        // The container is added after the WebView, so the FrameLayout draws it on top of the
        // page.
        root.addView(container, ViewGroup.LayoutParams(match, match))
        rootView = root
        loginProcessingContainer = container
        setContentView(root)
        appView.view.requestFocusFromTouch()
    }

    /**
     * 起動ページ（config.xml の content src）を読み込む。Web 資材ディレクトリ（res().localCdxWebPath():
     * 腹持ち www のコピー、またはダウンロードして切り替えた www）にあればそこから、無ければ腹持ちの assets/www から
     */
    fun loadLaunchUrl() {
        val page = launchUrl.removePrefix("file:///android_asset/www/")
        val url = if (File(res().localCdxWebPath(), page).isFile) "${res().webScreenUrlToMyDirectory()}/$page" else launchUrl
        log("loadLaunchUrl $url")
        loadUrl(url)
    }

    /**
     * Web アプリを起動ページから読み込み直す
     */
    fun reloadApp() {
        loadLaunchUrl()
    }

    fun getAppView(): CordovaWebView = appView

    /** 起動処理（AppLaunchLifecycle）。自動更新後の同期アクションを預かり、onResume で実行する */
    val launchLifecycle = AppLaunchLifecycle()

    fun setAutoUpdateSyncAction(action: SyncAction) = launchLifecycle.setAutoUpdateSyncAction(action)

    /**
     * Web アプリのグローバル関数 functionName を引数なしで呼ぶ
     */
    fun callJsFunction(functionName: String) {
        appView.loadUrl("javascript:$functionName()")
    }

    /**
     * Web アプリに document イベント eventName を送る
     */
    fun fireEvent(eventName: String) {
        // eventName is placed inside single quotes without escaping, so it must not contain a
        // quote.
        appView.loadUrl("javascript:cordova.fireDocumentEvent('$eventName');")
    }

    /**
     * ローディング画面の進捗（バーとメッセージ）を更新する
     */
    override fun updateProgress(step: AppConst.AppLaunchLoadStep, value: Int?) {
        // Callers may be off the main thread; runOnUiThread runs the update at once when already
        // on it.
        runOnUiThread { LoadingImageUtil.updateProgress(step, value) }
    }
}
