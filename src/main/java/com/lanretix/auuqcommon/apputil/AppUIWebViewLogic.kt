/*
 * Builds, for each caller-chosen id, an overlay holding a header (back button, page title), a
 * progress bar and a WebView, and adds it to the activity's content view. create reads the target
 * URL, send method and page name from the query of an app-scheme action string, then loads the
 * page. The two maps keep each id's root view and removal callback until remove runs. The back
 * button walks WebView history and closes the overlay once it is empty. show and hide only toggle
 * visibility.
 */
package com.lanretix.auuqcommon.apputil

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.views.appUiWebView.AppUIWebViewSetting

/**
 * アプリUI型ブラウザ：画面の上に id ごとに重ねる、ヘッダー（戻る・タイトル）付きの WebView。
 * action（アプリスキーム）のクエリから表示URL・送信方法・画面名を読む。
 */
object AppUIWebViewLogic {
    /**
     * Both maps share the same ids; create fills them together and remove clears both.
     */
    private val views = HashMap<String, View>()
    private val onRemoves = HashMap<String, () -> Unit>()

    fun create(activity: Activity, id: String, action: String, setting: AppUIWebViewSetting, onRemove: () -> Unit) {
        // Reusing an id first tears down the old overlay, so its onRemove runs before the new one
        // is built.
        remove(activity, id)
        val params = setting.manager
        val uri = Uri.parse(action)
        // Without a URL parameter nothing is built, but any old overlay with this id has already
        // been removed and the new onRemove is never stored.
        val url = uri.getQueryParameter(params.urlKey) ?: return
        val method = uri.getQueryParameter(params.methodTypeKey) ?: params.defaultMethodType
        // A missing or blank page name skips tracking.
        uri.getQueryParameter(params.accessScreenNameKey)?.takeIf { it.isNotBlank() }?.let { AccessTotalUtil.trackPage(it) }

        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val header = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(ContextCompat.getColor(activity, setting.headerBgRes))
        }
        val back = ImageButton(activity).apply { setImageResource(setting.backBtnRes); background = null }
        val title = TextView(activity).apply { setTextColor(ContextCompat.getColor(activity, setting.headerTitleTextRes)); maxLines = 1 }
        header.addView(back)
        // Zero width with weight 1 lets the title take the space left beside the back button.
        header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progressTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, setting.progressBarBgRes))
        }
        val webView = WebView(activity).apply { setBackgroundColor(ContextCompat.getColor(activity, setting.webViewDefaultBgRes)) }
        root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(progress, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Zero height with weight 1 gives the WebView all the height left below the header and
        // progress bar.
        root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        webView.settings.javaScriptEnabled = true
        // The WebView calls onCreateWindow only when multiple windows are supported.
        webView.settings.setSupportMultipleWindows(true)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val link = request.url.toString()
                // http and https pages load inside the WebView; any other scheme is handled here,
                // and returning true cancels the WebView's own load.
                if (request.url.scheme == "http" || request.url.scheme == "https") return false
                // アプリスキームは呼び出し元へ、それ以外は対応するアプリを起動する
                if (setting.onOpenSchemeAU(link)) return true
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: ActivityNotFoundException) {
                    showError(activity, setting, params.noInstallAppliMessageRes)
                } catch (e: Exception) {
                    showError(activity, setting, params.unknownErrorMessageRes)
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, text: String?) {
                title.text = text
            }

            // target="_blank" などの新しいタブは呼び出し元に渡す
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                // hitTestResult.extra is the link under the last touch, so a window opened by
                // script without a tap may give null and be ignored; returning false tells the
                // WebView that no window was created.
                view.hitTestResult.extra?.let { setting.onOpenNewTab(it) }
                return false
            }
        }
        back.setOnClickListener { if (webView.canGoBack()) webView.goBack() else remove(activity, id) }

        // If the content view is not found, the overlay is still recorded under id and the page
        // still loads, but nothing is visible.
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(
            root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        views[id] = root
        onRemoves[id] = onRemove

        if (method.equals("post", true)) {
            webView.postUrl(url.substringBefore("?"), url.substringAfter("?", "").toByteArray())
        } else {
            webView.loadUrl(url)
        }
    }

    fun show(activity: Activity, id: String) {
        views[id]?.visibility = View.VISIBLE
    }

    fun hide(activity: Activity, id: String) {
        views[id]?.visibility = View.GONE
    }

    fun remove(activity: Activity, id: String) {
        val view = views.remove(id) ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        ((view as ViewGroup).getChildAt(2) as? WebView)?.destroy()
        onRemoves.remove(id)?.invoke()
    }

    private fun showError(activity: Activity, setting: AppUIWebViewSetting, messageRes: Int) {
        // The dialog needs an AppCompatActivity; with any other activity the error is dropped
        // without a message.
        val appCompatActivity = activity as? AppCompatActivity ?: return
        setting.manager.alertLogic.createAlertDialog(appCompatActivity, null, activity.getString(messageRes), null, {}, null, null)
    }
}
