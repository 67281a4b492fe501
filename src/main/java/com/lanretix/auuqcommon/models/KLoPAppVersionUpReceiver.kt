/*
 * One-shot watcher for package replacement: registerReceiver starts listening, the first broadcast
 * sets isUpdated and unregisters, and the registered flag makes both register and unregister safe
 * to repeat.
 */
package com.lanretix.auuqcommon.models

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanretix.auuqcommon.util.log

/**
 * KLoPアプリの更新（パッケージの入れ替え）を待つレシーバ。更新を受けたら isUpdated を立てて登録を外す。
 */
class KLoPAppVersionUpReceiver(private val context: Context) : BroadcastReceiver() {

    /** KLoPアプリの更新を受け取ったら true */
    var isUpdated = false
        private set

    private var registered = false

    fun registerReceiver() {
        if (registered) return
        // Package-replaced broadcasts carry a package: URI, so the filter needs that data scheme
        // to match; a replacement of any package counts.
        val filter = IntentFilter(Intent.ACTION_PACKAGE_REPLACED).apply { addDataScheme("package") }
        context.registerReceiver(this, filter)
        registered = true
    }

    fun unregisterReceiver() {
        if (!registered) return
        context.unregisterReceiver(this)
        registered = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        log("KLoPアプリ更新受信: ${intent.data?.schemeSpecificPart}")
        isUpdated = true
        // Unregistering here means later replacements are not seen until registerReceiver is
        // called again.
        unregisterReceiver()
    }
}
