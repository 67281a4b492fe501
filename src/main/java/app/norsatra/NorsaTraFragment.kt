/*
 * Shows a notice screen that asks the user to update their web browser. It is built from four
 * views whose text, colors, images and click behavior come from hash maps that this fragment
 * builds and applies through ComponentBridge. onViewCreated looks up each view and passes it, with
 * its map, to a bind method that stores it in a lateinit field. The map's "eventType" picks each
 * button's listener: the SCHEMA value gets a listener that opens the map's "action" URI, and any
 * other value gets one whose onAction does nothing. The back key finishes the host activity, and
 * handleViewClick does the same when given the close button.
 */
package app.norsatra

import app.config.RemoteConfig
import app.base.BaseFragment
import app.auth2.ColorResolver
import app.auth2.ViewUtils
import app.bridge.ComponentBridge
import app.bridge.ExecutorDispatcher
import app.bridge.ExternalBrowserLauncher
import app.bridge.MainDispatcher
import app.sela.status.AppConstants
import app.web.AppLog
import app.event.BaseClickListener
import app.event.ViewEventDelegate
import com.lanretix.cs.app001.R
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.util.HashMap

/**
 * Implements ViewEventDelegate so that it can pass itself as the delegate to every click listener
 * it creates.
 */
class NorsaTraFragment : BaseFragment(), ViewEventDelegate {
    /**
     * These four lateinit fields are assigned only by the bind methods called from onViewCreated,
     * so reading them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var showDetailButton: FrameLayout
    private lateinit var closeAppButton: FrameLayout
    private lateinit var aboutUpdateText: TextView
    private lateinit var checkImageView: ImageView

    companion object

    override fun getTitle(): String? { return "重要なお知らせ" }

    override fun getLayoutResId(): Int { return R.layout.fragment_webview_update }

    override fun getLayoutPriority(): Int? { return 4 }

    override fun getThemeId(): Int? { return 4 }

    /**
     * Always returns false, whatever view or listener it is given.
     */
    override fun onLateEvent(view: View, lateEventListener: BaseClickListener): Boolean { return false }

    override fun onViewBound(view: View) {}

    /**
     * Reads closeAppButton.id, so it needs bindCloseAppButton to have run first. It returns true
     * for every view, including views that are not the close button.
     */
    override fun handleViewClick(view: View): Boolean {
        if (view.id == closeAppButton.id) {
            activity?.finish()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // view is null when no view has been created, and the call is then skipped.
        view?.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back handler is registered before any child view is bound, so the back key works
        // even if a later bind step fails.
        ViewUtils.setBackHandler(view) {
            // バックキー押下時はこの Activity を終了する
            activity?.finish()
        }
        val checkImage = view.findViewById<ImageView>(R.id.check_image)
        bindCheckImage(checkImage, buildCheckImageData())
        val aboutUpdateTextView = view.findViewById<TextView>(R.id.about_update_text)
        bindAboutUpdateText(aboutUpdateTextView, buildAboutTextData())
        val showDetailButton = view.findViewById<FrameLayout>(R.id.show_detail_button)
        bindShowDetailButton(showDetailButton, buildShowDetailButtonData())
        val closeAppButton = view.findViewById<FrameLayout>(R.id.close_app_button)
        bindCloseAppButton(closeAppButton, buildCloseAppButtonData())
    }

    private fun bindCheckImage(imageView: ImageView, layoutData: HashMap<String, Any?>?) {
        // チェックイメージ
        checkImageView = imageView
        ComponentBridge.applyImage(imageView, layoutData, MainDispatcher.MAIN)
    }

    private fun bindAboutUpdateText(textView: TextView, layoutData: HashMap<String, Any?>?) {
        // Chromeのバージョンアップを促すメッセージ
        this.aboutUpdateText = textView
        // Text styling here is given ExecutorDispatcher.MAIN, while the image bind above uses
        // MainDispatcher.MAIN.
        ComponentBridge.applyTextStyle(this.aboutUpdateText, layoutData, ExecutorDispatcher.MAIN, requireContext())
    }

    private fun bindShowDetailButton(buttonView: FrameLayout, layoutData: HashMap<String, Any?>?) {
        // 詳細を確認するボタン
        showDetailButton = buttonView
        val buttonTextView = buttonView.findViewById<TextView>(R.id.show_detail_button_text)
        // One map drives both views: text and font keys style the inner TextView, and the
        // background keys are applied to the outer FrameLayout.
        ComponentBridge.applyTextStyle(buttonTextView, layoutData, ExecutorDispatcher.MAIN, requireContext())
        ComponentBridge.applyBackground(showDetailButton, layoutData)
        showDetailButton.setOnClickListener(createClickListener(this, layoutData))
    }

    private fun bindCloseAppButton(buttonView: FrameLayout, layoutData: HashMap<String, Any?>?) {
        // アプリを閉じるボタン
        closeAppButton = buttonView
        val buttonTextView = buttonView.findViewById<TextView>(R.id.close_app_button_text)
        ComponentBridge.applyTextStyle(buttonTextView, layoutData, ExecutorDispatcher.MAIN, requireContext())
        ComponentBridge.applyBackground(closeAppButton, layoutData)
        closeAppButton.setOnClickListener(createClickListener(this, layoutData))
    }

    /**
     * The show-detail map sets eventType to SCHEMA, so it gets an ActionClickListener. The close
     * map sets CUSTOM, so it gets a NoOpClickListener. A null map gives null, which never equals
     * SCHEMA, so it also gets a NoOpClickListener.
     */
    private fun createClickListener(delegate: ViewEventDelegate, partsData: HashMap<String, Any?>?): View.OnClickListener {
        return if (partsData?.get("eventType") == AppConstants.EventType.SCHEMA.value) {
            ActionClickListener(partsData, delegate)
        } else {
            NoOpClickListener(partsData, delegate)
        }
    }

    private class ActionClickListener(private val partsData: HashMap<String, Any?>?, delegate: ViewEventDelegate) :
        BaseClickListener(partsData, delegate) {

        /**
         * Returns early for a null view, or when "action" is missing, not a String, or blank. A
         * tel URI such as tel:123 opens the dialer. Any other URI goes to openExternalUri, and
         * only when that returns false is the whole map handed to openFallbackUrl.
         */
        override fun onAction(view: View?) {
            if (view != null) {
                val action = partsData?.get("action") as? String
                if (action.isNullOrBlank()) return

                val uri = Uri.parse(action)
                if (uri.scheme == "tel") {
                    AppLog.log("【遷移ログ】 type=電話番号遷移 url=$uri")
                    val intent = Intent(Intent.ACTION_DIAL, uri).apply {
                        // Assigning flags replaces any existing flags. NEW_TASK lets the dial
                        // screen start even when view.context is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    ExternalBrowserLauncher.startIntentSafely(view.context, intent)
                } else if (!ExternalBrowserLauncher.openExternalUri(view.context, uri)) {
                    ExternalBrowserLauncher.openFallbackUrl(view.context, partsData)
                }
            }
        }
    }

    private class NoOpClickListener(partsData: HashMap<String, Any?>?, delegate: ViewEventDelegate) :
        BaseClickListener(partsData, delegate) {

        override fun onAction(view: View?) {
            // 何もしない
        }
    }

    /**
     * The image URL is read from remote config each time the view is created.
     */
    private fun buildCheckImageData(): HashMap<String, Any?> =
        hashMapOf(
            "imageUrl" to RemoteConfig.getString("URL_IMAGE_IC_L_FORCE_CHECK"),
        )

    /**
     * Font size is passed as a string, while the font color is already resolved from the color
     * resource.
     */
    private fun buildAboutTextData(): HashMap<String, Any?> =
        hashMapOf(
            "text" to "Google Chromeの最新版へのバージョンアップをお願いいたします。",
            "fontColor" to ColorResolver.resolveColor(requireContext(), R.color.color_black),
            "fontSize" to "15",
            "fontFamily" to "Default",
            "fontWeight" to "Medium",
        )

    /**
     * If remote config returns a blank URL, ActionClickListener returns without opening anything.
     */
    private fun buildShowDetailButtonData(): HashMap<String, Any?> =
        hashMapOf(
            "eventType" to AppConstants.EventType.SCHEMA.value,
            "action" to RemoteConfig.getString("URL_WEB_VIEW_UPDATE_HELP"),
            "text" to "詳細を確認する",
            "backgroundColor" to ColorResolver.resolveColor(
                requireContext(),
                ColorResolver.defaultBackgroundColor(requireContext()),
            ),
            "fontColor" to ColorResolver.resolveColor(requireContext(), R.color.color_white_text),
            "fontSize" to "12",
            "fontWeight" to "Medium",
            "fontFamily" to "Default",
            "highlightColor" to ColorResolver.resolveColor(requireContext(), R.color.color_apricot),
        )

    /**
     * Because eventType is CUSTOM, this button gets a NoOpClickListener. The only closing logic
     * shown here is the id check in handleViewClick.
     */
    private fun buildCloseAppButtonData(): HashMap<String, Any?> =
        hashMapOf(
            "text" to "アプリを閉じる",
            "eventType" to AppConstants.EventType.CUSTOM.value,
            "action" to "xxx",
            "backgroundColor" to ColorResolver.resolveColor(requireContext(), R.color.color_medium_silver),
            "fontColor" to ColorResolver.resolveColor(requireContext(), R.color.color_midnight),
            "fontSize" to "12",
            "fontWeight" to "Medium",
            "fontFamily" to "Default",
            "highlightColor" to ColorResolver.resolveColor(requireContext(), R.color.color_darkest_silver),
        )
}
