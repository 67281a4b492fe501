/*
 * Handles csaplcallsms links. It first checks that a browser is available. If startKlop returns a
 * handle, it waits until that handle's update check calls back. It then passes the link to
 * RemoteSupportLauncher, and it always finishes itself.
 */
package com.lanretix.cs.main

import app.auth2.BrowserCheck
import app.auth2.KlopLauncher
import com.lanretix.auuqcommon.models.KLoPAppVersionUpReceiver
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.logic.logics.AlertLogic
import app.launch.RemoteSupportLauncher
import app.web.AppLog

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

class RemoteSupportTerminalActivity : AppCompatActivity() {

    private var resourceHandle: KLoPAppVersionUpReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.logObject("start")

        if (!BrowserCheck.isBrowserAvailable()) {
            AppLog.logObject("WebView有効化案内ダイアログ表示")
            MyauUtil.showWebViewInvalidDialog(this)
            return
        }

        // startKlop is tried only when no plugin instance exists. A returned handle defers the
        // work to onResume and is kept so onDestroy can unregister it.
        val handle = if (CVSendAppDataPluginLogic.getInstance() != null) null else KlopLauncher.startKlop(this, null)
        if (handle != null) {
            resourceHandle = handle
            return
        }

        handleCallSmsIntent()
    }

    private fun handleCallSmsIntent() {
        val intent = intent
        // Any other data URL, or none, only closes the activity.
        if (intent.data != null && intent.data.toString().startsWith("csaplcallsms://")) {
            val helper = RemoteSupportLauncher(this)
            helper.handleIntent(intent)
            finish()
        } else {
            finish()
            AppLog.logObject("end")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resourceHandle?.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so a deferred start continues here once
        // checkUpdateAndShow calls back.
        resourceHandle ?: return
        KlopLauncher.checkUpdateAndShow(this, AlertLogic) {
            handleCallSmsIntent()
        }
    }
}
