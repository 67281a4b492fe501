/*
 * Entry activity that shows the splash screen, stops with a dialog when the WebView is
 * unavailable, and otherwise either goes straight to MyauCordovaActivity or keeps the session
 * returned by KlopLauncher.startKlop. When a session is kept, onResume runs the update check,
 * whose callback opens MyauCordovaActivity, and onDestroy unregisters that session's receiver.
 */
package com.lanretix.cs.app001

import app.auth2.BrowserCheck
import app.auth2.KlopLauncher
import com.lanretix.cs.common.apputil.MyauUtil
import app.web.AppLog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.lanretix.auuqcommon.models.KLoPAppVersionUpReceiver
import com.lanretix.cs.common.logic.logics.AlertLogic
import com.lanretix.cs.newui.activty.MyauCordovaActivity

class Agreement : AppCompatActivity() {

    private var webSession: KLoPAppVersionUpReceiver? = null

    override fun onCreate(savedInstanceState : Bundle?){
        // The splash screen is installed before super.onCreate, which is the order the
        // SplashScreen library expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // WebView利用可否を取得し、利用不可であれば処理を阻害しその旨をダイアログ表示
        if(!BrowserCheck.isBrowserAvailable()){
            AppLog.log("WebView有効化案内ダイアログ表示")
            MyauUtil.showWebViewInvalidDialog(this)
            // Returning here leaves webSession null, so onResume does nothing and the dialog stays
            // on screen.
            return
        }

        val session = KlopLauncher.startKlop(this, null)
        if (session != null) {
            // WebViewによる表示を行う場合、WebViewの終了を待ちMyauCordovaActivityに遷移させる
            webSession = session
        } else {
            // WebViewを使わずMyauCordovaActivityに遷移させる
            openCordovaActivity()
        }
    }

    private fun openCordovaActivity() {
        val intent = Intent(this, MyauCordovaActivity::class.java)
        startActivity(intent)
        // Finishing removes this activity from the back stack, so Back from the Cordova screen
        // does not return here.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // WebViewのセッションが残っていればここで終わらせる
        webSession?.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()

        if (webSession == null) return
        // onResume also follows onCreate on first start, so the check runs as soon as a session is
        // stored and again each time the activity returns to the foreground.
        KlopLauncher.checkUpdateAndShow(this, AlertLogic) { openCordovaActivity() }
    }

}
