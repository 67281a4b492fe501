package com.lanretix.cs.main

import resource.ResourceHandle
import app.auth2.KlopLauncher
import core.WebViewChecker
import launch.InputHelper
import support.LaunchMode
import app.launch.RemoteSupportLauncher
import app.web.AppLog

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

class RemoteSupportTerminalActivity : AppCompatActivity() {

    private var resourceHandle: ResourceHandle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.logObject("start")

        if (!WebViewChecker.isWebViewEnabled()) {
            AppLog.logObject("WebView有効化案内ダイアログ表示")
            InputHelper.showWebViewEnableDialog(this)
            return
        }

        val handle = KlopLauncher.start(this, CVSendAppDataPluginLogic.getInstance())
        if (handle != null) {
            resourceHandle = handle
            return
        }

        handleCallSmsIntent()
    }

    private fun handleCallSmsIntent() {
        val intent = intent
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
        resourceHandle?.release()
    }

    override fun onResume() {
        super.onResume()
        resourceHandle ?: return
        KlopLauncher.resume(this, LaunchMode.DEFAULT) {
            handleCallSmsIntent()
        }
    }
}
