package app.bridge

import android.app.Activity
import org.apache.cordova.CordovaWebView
import java.lang.ref.WeakReference

/**
 * Cordova の Web アプリのセッション（どの画面・WebView で動いているか）。
 * initialize4App で登録し、その画面が終わっていなければ有効。
 */
object SessionState {
    private var activity: WeakReference<Activity>? = null
    private var appView: WeakReference<CordovaWebView>? = null

    /** Web アプリを動かす画面と WebView を登録する（Cordova の読み込み・再読み込みの前） */
    fun initialize4App(activity: Activity, appView: CordovaWebView) {
        this.activity = WeakReference(activity)
        this.appView = WeakReference(appView)
    }

    /** 登録した画面が終わっておらず、WebView が残っていれば true */
    fun isActive(): Boolean {
        val current = activity?.get() ?: return false
        return !current.isFinishing && !current.isDestroyed && appView?.get() != null
    }
}
