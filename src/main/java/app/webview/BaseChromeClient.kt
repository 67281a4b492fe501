package app.webview

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.alert.AlertLogic
import app.web.AppResources

abstract class BaseChromeClient(private val alertLogic: AlertLogic) : WebChromeClient() {

    private fun confirmAction(result: JsResult) {
        result.confirm()
    }

    private fun cancelAction(result: JsResult) {
        result.cancel()
    }

    override fun onJsConfirm(
        view: WebView, url: String, message: String, result: JsResult
    ): Boolean {
        val context = view.context
        if (context is AppCompatActivity) {
            val activity = context
            alertLogic.showConfirm(
                activity,
                message = message,
                positiveLabel = AppResources.getString(android.R.string.ok),
                onPositive = { confirmAction(result) },
                negativeLabel = AppResources.getString(android.R.string.cancel),
                onNegative = { cancelAction(result) })
        } else {
            cancelAction(result)
        }
        // Returning true tells WebView the app shows its own dialog, so the default one is not
        // shown. Only the OK or Cancel action settles the result, unless no activity can show it.
        return true
    }
}
