/*
 * Bridges component data, held as string-keyed maps, to Android views and to screen changes. The
 * styling helpers each read a few keys from one map and apply colour, text, font, size or image to
 * one view, and return quietly when the view or map is null. handleAction is the entry point for
 * events: it checks eventType and action and returns a status and message pair. Depending on the
 * event, it opens the myau screen with the scheme stored in AppPrefs, launches an outside browser
 * or app, or creates, shows, hides or removes a header overlay through OverlayController.
 */
package app.bridge

import HeaderConfig
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.auth2.ColorResolver
import app.auth2.ExternalBrowserLauncher
import app.auth2.MessageProvider
import app.auth2.OverlayController
import app.auth2.ThemeColors
import app.launch.LaunchController
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import app.theme.ColorRole
import app.ui.ComponentHost
import app.web.AppLogger
import app.web.AppResources
import app.web.ImageCache
import app.web.TextUtils2
import app.web.UrlUtils
import app.webview.WebViewController
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.cs.app001.R
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

/**
 * コンポーネント制御ブリッジ
 * ヘッダー・テキスト・イベント処理のロジックを管理する
 */
abstract class ComponentBridge {

    /** コンポーネント描画ロジック */
    @Suppress("TooManyFunctions")
    companion object ComponentRenderer {

        /**
         * 文字サイズを1.5倍に調整する
         *
         * @param data コンポーネントデータ
         */
        fun scaleFont(data: HashMap<String, Any?>) {
            //サイズ調整
            val scale: Float = 1.5f
            // Truncates rather than rounds: 13 × 1.5 = 19.5 becomes 19.
            fun dpToInt(dpValue: Float, scale: Float): Int {
                return (dpValue * scale).toInt()
            }
            // Only a value that parses as a float is replaced, and it is written back as a string.
            // For example, "14" becomes "21". Values such as "abc" are left as they are.
            if (data["fontSize"] != null) {
                val fontSize = (data["fontSize"].toString()).toFloatOrNull()
                if (fontSize != null) {
                    data["fontSize"] = dpToInt(fontSize, scale).toString()
                }
            }
        }

        /**
         * dp値をピクセル値に変換する
         *
         * @param context コンテキスト
         * @param dp 変換するdp値
         * @return ピクセル値
         */
        fun dpToPx(context: Context, dp: Int): Int {
            // Multiplies by density and truncates toward zero. For example, with dp = 10 and
            // density 2.75, 10000 × 2.75 = 27500, then / 1000 = 27.5, giving 27 px.
            return (((dp * 1000).toLong() * context.resources.displayMetrics.density * 1.0f).toDouble() / 1000).toInt()
        }

        /**
         * スキーマを設定して myau コンポーネント画面を表示する
         *
         * @param activity 遷移元のアクティビティ
         * @param scheme 表示するコンポーネントのスキーマ
         */
        fun openMyauActivity(activity: Activity, scheme: String) {
            // The scheme does not go into the intent; it travels through AppPrefs, so it has to be
            // stored before the activity starts.
            AppPrefs.setLastScheme(scheme)

            val intent = Intent(activity, NewUIMyauActivity::class.java)
            // NEW_TASK replaces any flags the intent had.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }

        /**
         * コンポーネントから追加された background 色を反映する
         *
         * @param view 対象のビュー
         * @param data コンポーネントデータ
         * @param bgColor 既存の背景色（指定があれば優先する場合あり）
         * @param hlColor ハイライト色
         */
        fun applyBackground(
            view: View?,
            data: HashMap<String, Any?>?,
            bgColor: Int? = null,
            hlColor: Int? = null
        ) {
            // A null view or data means nothing is changed, not even an existing background.
            if (view == null || data == null) return

            // The dark-mode key wins only when its value is a non-empty string; otherwise the
            // plain backgroundColor key is read.
            val colorKey = if (!TextUtils2.helpers.isNullOrEmpty(data["backgroundColorAfterSupportDarkMode"] as? String)) "backgroundColorAfterSupportDarkMode" else "backgroundColor"
            val newBg = ColorResolver.parse(data[colorKey] as? String)
            val newHl = ColorResolver.parse(data["highlightColor"] as? String)

            // 既存の背景色・ハイライト色が両方ある場合のみ、新しい色が無ければ既存の色を使う
            val finalBg = if (newBg != null || newHl != null || bgColor == null || hlColor == null) newBg else bgColor
            val finalHl = if (newBg != null || newHl != null || bgColor == null || hlColor == null) newHl else hlColor

            val action = data["action"] as? String
            // A pressed-state drawable needs an action plus both colours. Without an action, or
            // without a highlight, only the plain background colour is set.
            if (action != null && finalBg != null && finalHl != null) {
                val stateList = StateListDrawable().apply {
                    // The negative state entry is matched whenever the view is not pressed, so its
                    // order relative to the pressed entry decides which colour shows.
                    addState(intArrayOf(-android.R.attr.state_pressed), ColorDrawable(finalBg))
                    addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(finalHl))
                }
                view.background = stateList
            } else if (finalBg != null) {
                view.setBackgroundColor(finalBg)
            }
        }

        /**
         * コンポーネントから追加された text style を反映する
         *
         * @param view 対象のテキストビュー
         * @param data コンポーネントデータ
         * @param type 文字スタイルの種類
         * @param context applicationContext
         */
        fun applyTextStyle(
            view: TextView?,
            data: HashMap<String, Any?>?,
            type: TextStyleType,
            context: Context
        ) {
            if (view == null || data == null) return

            val textKey: String
            val fontColorKey: String
            val fontFamilyKey: String
            val fontWeightKey: String
            val fontSizeKey: String
            // Only MAIN maps to real keys; any other type looks up empty keys.
            if (type == TextStyleType.MAIN) {
                textKey = "text"
                fontColorKey = "fontColor"
                fontFamilyKey = "fontFamily"
                fontWeightKey = "fontWeight"
                fontSizeKey = "fontSize"
            } else {
                textKey = ""
                fontColorKey = ""
                fontFamilyKey = ""
                fontWeightKey = ""
                fontSizeKey = ""
            }

            // Like the background, the dark-mode colour key is used only when its value is a
            // non-empty string.
            val colorKey = if (!TextUtils2.helpers.isNullOrEmpty(data["${fontColorKey}AfterSupportDarkMode"] as? String)) "${fontColorKey}AfterSupportDarkMode" else fontColorKey
            // Text is set before size, colour and font are applied to the same view.
            applyText(view, data, textKey, context)
            applyTextSize(view, data, fontSizeKey)
            applyTextColor(view, data, colorKey)
            applyFont(view, data, fontFamilyKey, fontWeightKey, context)
        }

        /**
         * コンポーネントから追加された fontColor を反映する
         *
         * @param view 対象のテキストビュー
         * @param data コンポーネントデータ
         * @param key 色を格納しているキー
         */
        fun applyTextColor(
            view: TextView?,
            data: HashMap<String, Any?>?,
            key: String
        ) {
            if (view != null && data != null) {
                // An unparsable or missing colour leaves the current text colour unchanged.
                ColorResolver.parse(data[key] as? String)?.let { view.setTextColor(it) }
            }
        }

        /**
         * 文字のフォントスタイルを変更する
         *
         * @param view 対象のテキストビュー
         * @param data コンポーネントデータ
         * @param familyKey フォントファミリのキー
         * @param weightKey フォント太さのキー
         * @param context アプリケーションコンテキスト
         */
        private fun applyFont(
            view: TextView?,
            data: HashMap<String, Any?>?,
            familyKey: String,
            weightKey: String,
            context: Context?
        ) {
            if (view == null || data == null || context == null) return

            val family = data[familyKey] as? String
            val weight = data[weightKey] as? String

            // An unknown family or weight keeps the current typeface. Under "Default", "Medium" is
            // shown bold, like "Bold" and "Black".
            when (family) {
                "WorkSans" -> when (weight) {
                    "Medium" -> view.typeface = ResourcesCompat.getFont(context, R.font.work_sans_medium)
                    "ExtraLight" -> view.typeface = ResourcesCompat.getFont(context, R.font.work_sans_extra_light)
                    "Regular" -> view.typeface = ResourcesCompat.getFont(context, R.font.work_sans_regular)
                    "Bold" -> view.typeface = ResourcesCompat.getFont(context, R.font.work_sans_bold)
                    "Semibold" -> view.typeface = ResourcesCompat.getFont(context, R.font.work_sans_semibold)
                }
                "Default" -> when (weight) {
                    "Medium" -> view.typeface = Typeface.DEFAULT_BOLD
                    "Regular" -> view.typeface = Typeface.DEFAULT
                    "Bold", "Black" -> view.typeface = Typeface.DEFAULT_BOLD
                }
            }
        }

        /**
         * 文字サイズを反映する
         *
         * @param view 対象のテキストビュー
         * @param data コンポーネントデータ
         * @param key 文字サイズのキー
         * @param rawKey dp単位で設定するかを示すフラグのキー
         */
        fun applyTextSize(
            view: TextView?,
            data: HashMap<String, Any?>?,
            key: String,
            rawKey: String? = null
        ) {
            if (view == null || data == null) return
            val fontSizeStr = data[key] as? String
            // Only an explicit true under rawKey selects dip units. Otherwise the textSize setter
            // applies sp units. A non-numeric size string changes nothing.
            val isRaw = data[rawKey] as? Boolean
            fontSizeStr?.toFloatOrNull()?.let { sz ->
                if (isRaw == true) view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sz) else view.textSize = sz
            }
        }

        /**
         * テキストコンテンツを表示する
         *
         * @param view 対象のテキストビュー
         * @param data コンポーネントデータ
         * @param key テキスト文字列のキー
         * @param context アプリケーションコンテキスト
         */
        private fun applyText(
            view: TextView?,
            data: HashMap<String, Any?>?,
            key: String,
            context: Context
        ) {
            if (view == null || data == null) return
            (data[key] as? String)?.let { str ->
                val cmds = TextFormatter.parse(str)
                view.text = TextFormatter.format(view, cmds, context)
            }
        }

        /**
         * URL画像を読み込んで表示する
         *
         * @param imageView 対象のImageView
         * @param data コンポーネントデータ
         * @param imageType 画像の種類
         */
        fun applyImage(
            imageView: ImageView?,
            data: HashMap<String, Any?>?,
            imageType: ImageType
        ) {
            if (imageView == null || data == null) return
            // Only MAIN has a key.
            val imageUrlKey = if (imageType == ImageType.MAIN) "imageUrl" else ""
            var imgUrl = ""
            // With no URL, an empty string is still passed to ImageCache.loadImage.
            if(data[imageUrlKey] != null) {
                imgUrl = data[imageUrlKey] as String
            }
            // The image info carries the URL along with fixed extra values.
            val siInfo = ImageCache.SimpleImageInfo(imgUrl, "", 0, true)
            ImageCache.loadImage(imageView, siInfo)
        }

        /**
         * 「myauaplcall」関数の中でコンポーネント（ヘッダー/ボタン）を表示・非表示などの処理を実行する
         *
         * @param activity 処理を実行する Activity
         * @param data コンポーネントデータ
         * @param action myau画面操作
         */
        private fun handleMyauCall(
            activity: Activity,
            data: HashMap<String, Any?>,
            action: String
        ) {
            val id = data["id"] as? String
            // The action string is mapped to an ActionType in the context of "myauaplcall".
            val enumAction = AppConstants.ActionType.fromString(action, "myauaplcall")
            // Nothing happens unless the activity is a ComponentHost, data has a string id and the
            // action maps to a known ActionType; no error is reported.
            if (activity is ComponentHost && id != null && enumAction != null) {
                when (enumAction) {
                    // Only CREATE builds a new header; SHOW, HIDE and REMOVE act on an overlay
                    // already registered under the same id.
                    AppConstants.ActionType.CREATE -> showHeaderView(activity, id, action)
                    AppConstants.ActionType.SHOW -> OverlayController.show(activity, id)
                    AppConstants.ActionType.HIDE -> OverlayController.hide(activity, id)
                    AppConstants.ActionType.REMOVE -> OverlayController.remove(activity, id)
                }
            }
        }

        /**
         * myau画面にコンポーネントを追加する
         *
         * @param activity myau画面
         * @param id コンポーネントID
         * @param action myau画面操作
         */
        private fun showHeaderView(
            activity: ComponentHost,
            id: String,
            action: String
        ) {
            // Header colours are resolved from the activity's theme roles each time a header is
            // created.
            val headerView = HeaderConfig(
                backgroundColor = ThemeColors.resolveColor(activity, ColorRole.HEADER_BG),
                titleTextColor = ThemeColors.resolveColor(activity, ColorRole.HEADER_TITLE),
                headerBtnTextColor = ThemeColors.resolveColor(activity, ColorRole.HEADER_BTN),
                backBtnIconId = com.lanretix.auuqcommon.R.drawable.ic_icon_header_arrow_left,
                myAuTransBtnTextColor = ThemeColors.resolveColor(activity, ColorRole.AU_ORANGE),
                myAuTransBtnBgColor = ThemeColors.resolveColor(activity, ColorRole.AU_ORANGE),
                refreshBtnBgColor = com.lanretix.auuqcommon.R.color.common_color_refresh_bg,
                webViewParams = WebViewController.WebViewParams(
                    LaunchController,
                    "myauaplcall",
                    MessageProvider.getMessage(
                        "Common.Message.Message7",
                        AppResources.getString(com.lanretix.auuqcommon.R.string.common_message_message7)
                    ),
                    R.string.msg_err_unknown
                ),
                showAlertDialog = {
                },
                onMyAuTransBtnClicked = { uri ->
                    openMyauActivity(activity, uri)
                    true
                },
                onHeaderHeightChanged = null
            )
            // The trailing lambda runs clearBackgroundMask when OverlayController.create calls it
            // back.
            OverlayController.create(activity, id, action, headerView) {
                clearBackgroundMask()
            }
        }

        /**
         * MyauActivity側のマスクをクリアするメソッドを呼び出す
         */
        private fun clearBackgroundMask() {
            // If there is no plugin instance, or its activity is not a MyauCordovaActivity,
            // nothing runs.
            val jsActivity = (CVSendAppDataPluginLogic.getInstance()?.mPlugin?.activity as? MyauCordovaActivity)
            jsActivity?.runJsFunction("clearBackgroundMask")
        }

        /**
         * イベントタイプに応じて画面遷移・コンポーネント操作を行う
         *
         * @param componentData コンポーネントデータ
         * @param activity 処理を実行する Activity
         * @return 処理結果のステータスとメッセージ
         */
        fun handleAction(
            componentData: HashMap<String, Any?>,
            activity: Activity
        ): Pair<CVCommonSendAppDataPluginLogic.CommandStatus, String> {
            // The whole component map is written to the log before any check.
            AppLogger.logMessage("コンポーネントのデータを出力")
            AppLogger.logMessage(componentData)
            val eventType: String? = componentData["eventType"] as? String
            val action: String? = componentData["action"] as? String
            // Both eventType and action must be strings, or an ERROR status is returned with a
            // message that parameters are missing.
            if (eventType == null || action == null) {
                return CVCommonSendAppDataPluginLogic.CommandStatus.ERROR to "パラメータが不足している"
            }
            when (eventType) {
                //myauを開く
                AppConstants.EventType.MY_AU_TRANS.value -> {
                    openMyauActivity(activity, action)
                }
                //Webページを開く
                AppConstants.EventType.INTERNAL_BROWSER.value -> {
                    AppLogger.logMessage("【遷移ログ】 type=内部ブラウザ遷移 url=$action")
                    // A blank URL is skipped, yet the method still returns OK.
                    if (action.isNotBlank()) {
                        // External URLs go to an outside browser. Anything else is treated as a
                        // scheme and opened on the myau screen.
                        if (UrlUtils.helpers.isExternal(action)) {
                            ExternalBrowserLauncher.open(activity, action)
                        } else {
                            openMyauActivity(activity, action)
                        }
                    }
                }
                //アプリを開く
                AppConstants.EventType.SCHEMA.value -> {
                    if (action.isNotBlank()) {
                        val uri = Uri.parse(action)
                        // Uses the application context from AppResources, not the calling
                        // activity.
                        ExternalBrowserLauncher.launch(AppResources.getContext(), uri)
                    }
                }
                //ヘッダーの作成・表示・非表示・削除
                AppConstants.EventType.APP_UI_BROWSER.value -> handleMyauCall(activity, componentData, action)
                else -> return CVCommonSendAppDataPluginLogic.CommandStatus.ERROR to "不正なイベントタイプ"
            }
            // Every handled event type returns OK with an empty message, even when nothing was
            // done.
            return CVCommonSendAppDataPluginLogic.CommandStatus.OK to ""
        }

    }

}
