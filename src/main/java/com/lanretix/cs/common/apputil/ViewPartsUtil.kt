/*
 * Helper functions for screens built from key-value maps: they look up layout resources by name,
 * dispatch component tap actions, and style text, background and image views from map entries.
 * doActionForPlugin reads eventType and action, rewrites server-relative paths through
 * pathForServer, and then does one of three things: it starts NewUIMyauActivity via
 * showNewUIActivity, tries an external scheme with a fallback, or drives an app UI web view inside
 * MyauCordovaActivity. The styling helpers take a view and its map, prefer dark-mode color keys
 * when they are filled, and skip any value that is missing or has the wrong type.
 * scaleAllFontSizeForTablet rewrites fontSize inside the map, so it only has an effect if it runs
 * before setText reads that map.
 */
package com.lanretix.cs.common.apputil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.lanretix.auuqcommon.apputil.AppUIWebViewLogic
import com.lanretix.auuqcommon.apputil.ColorUtil
import com.lanretix.auuqcommon.apputil.CommonStartingAppUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.toSnakeCase
import com.lanretix.auuqcommon.views.appUiWebView.AppUiWebViewManager
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.logic.logics.AlertLogic
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

import app.web.ImageCache
import app.web.UrlUtils

import java.net.URLEncoder
import java.util.HashMap

import com.lanretix.auuqcommon.views.appUiWebView.AppUIWebViewSetting

/** xml向けユーティリティ  */
class ViewPartsUtil {
    /**
     * Every member lives in the companion so callers use the class name without an instance; the
     * only value stored here is the image base prefix constant at the end, so calls share no
     * mutable state through this object.
     */
    companion object {

        /** リソース IDの取得  */
        fun getResourceId(
            context: Context,
            name: String?,
            defType: String = "layout"
        ): Int? {
            // 名前をスネークケースに変換し、「d_」を付けたリソース名で検索する
            val id = context.resources.getIdentifier(
                "d_" + name?.toSnakeCase(),
                defType,
                context.packageName
            )
            // getIdentifier yields 0 when nothing matches; with a null name the template becomes
            // the literal "d_null", which normally matches nothing and lands here.
            if (id == 0) {
                log("not found resource id:$name:$defType")
            }
            // The 0 from a failed lookup is returned as is rather than null, so callers have to
            // test for 0 themselves.
            return id
        }

        /**
         * プラグイン処理
         * @param componentData 要素の情報
         * @param activity アクティビティ
         * @return ここでのプラグインの処理のステータス
         */
        fun doActionForPlugin(
            componentData: HashMap<String, Any?>,
            activity: Activity
        ): Pair<CVCommonSendAppDataPluginLogic.CommandStatus, String> {
            log("コンポーネントのデータを出力")
            log(componentData)

            // Status starts as OK and only the two final branches set ERROR; a known event type
            // whose target is blank or cannot be launched still reports OK with an empty message.
            var status = CVCommonSendAppDataPluginLogic.CommandStatus.OK
            var errorMessage = ""
            // Both values must be strings; the safe casts treat a non-string value exactly like a
            // missing key.
            val eventType = componentData["eventType"] as? String
            val action = componentData["action"] as? String
            // Both keys are required, otherwise the outer else reports missing parameters.
            if (eventType != null && action != null) {
                if (eventType == AppConst.MyauActionType.MY_AU_TRANS.value) {
                    // The MY_AU_TRANS case passes the action straight to the new UI activity with
                    // no path rewriting, unlike the other branches.
                    showNewUIActivity(activity, action)
                } else if (eventType == AppConst.MyauActionType.INTERNAL_BROWSER.value) {
                    log("【遷移ログ】 type=内部ブラウザ遷移 url=$action")
                    // The server-relative prefix is swapped for the server base URL before
                    // deciding how to open the link; a blank result opens nothing.
                    val link = pathForServer(action)
                    if (!link.isBlank()) {
                        // PDFビューアで開けないPDFは外部アプリで開く
                        if (UrlUtils.isPdfUrl(link) && !CommonStartingAppUtil.canOpenPdfViewer()) {
                            // A PDF link that the in-app viewer cannot show goes to an external
                            // app instead of the new UI activity.
                            CommonStartingAppUtil.startExternalPdfFile(activity, link)
                        } else {
                            showNewUIActivity(activity, link)
                        }
                    }
                } else if (eventType == AppConst.MyauActionType.SCHEMA.value || eventType == AppConst.MyauActionType.SCHEMA_NOT_ENCODING.value) {
                    val link = pathForServer(action)
                    if (!link.isBlank()) {
                        // For the plain scheme types the link is parsed unchanged; if no activity
                        // takes it, the whole component map goes to the fallback starter, which is
                        // why the map is cast to a non-null value type.
                        val uri = Uri.parse(link)
                        if (!StartingAppUtil.startActivityForScheme(ContextUtil.getApplicationContext(), uri)) {
                            // 対応しているアプリがない場合
                            StartingAppUtil.startFallback(ContextUtil.getApplicationContext(), componentData as HashMap<String, Any>)
                        }
                    }
                }  else if (eventType == AppConst.MyauActionType.SCHEMA_FALLBACK_INTERNAL.value || eventType == AppConst.MyauActionType.SCHEMA_NOT_ENCODING_FALLBACK_INTERNAL.value) {
                    val link = pathForServer(action)
                    if (!link.isBlank()) {
                        val uri = Uri.parse(link)
                        // The launch attempt is the same as above, but here the fallback is the
                        // component's fallbackUrl opened inside the app after the same path
                        // rewriting; a missing or blank fallbackUrl means the tap does nothing.
                        if (!StartingAppUtil.startActivityForScheme(ContextUtil.getApplicationContext(), uri)) {
                            // 対応しているアプリがない場合
                            val fallbackUrl = componentData["fallbackUrl"] as? String
                            log("【遷移ログ】 type=内部ブラウザ遷移 url=$fallbackUrl")
                            val fbUrl = fallbackUrl?.let { pathForServer(it) }
                            if (!fbUrl.isNullOrBlank()) {
                                // isNullOrBlank has already ruled out null, which the non-null
                                // assertion relies on.
                                showNewUIActivity(activity, fbUrl!!)
                            }
                        }
                    }
                }else if (eventType == AppConst.MyauActionType.SCHEMA_ENCODING.value) {
                    val link = pathForServer(action)
                    if (!link.isBlank()) {
                        // URLEncoder form-encodes the whole link with the ISO-8859-1 charset, so
                        // separators such as ':' and '/' become percent escapes before the string
                        // is parsed as a URI.
                        val encodingAction = URLEncoder.encode(link, "iso-8859-1")
                        if (!encodingAction.isNullOrBlank()) {
                            val uri = Uri.parse(encodingAction)
                            if (!StartingAppUtil.startActivityForScheme(ContextUtil.getApplicationContext(), uri)) {
                                // 対応しているアプリがない場合
                                StartingAppUtil.startFallback(ContextUtil.getApplicationContext(), componentData as HashMap<String, Any>)
                            }
                        }
                    }
                } else if (eventType == AppConst.MyauActionType.APP_UI_BROWSER.value) {
                    // App UI browser events are not checked for id or operation here; the helper
                    // ignores invalid ones, so they still report OK.
                    doAppUIWebBrowserAction(activity, componentData, action)
                } else {
                    // An unknown event type is reported through the returned pair rather than
                    // thrown.
                    status = CVCommonSendAppDataPluginLogic.CommandStatus.ERROR
                    errorMessage = "不正なイベントタイプ"
                }
            } else {
                status = CVCommonSendAppDataPluginLogic.CommandStatus.ERROR
                errorMessage = "パラメータが不足している"
            }

            // Status and message are returned together so the plugin caller can pass both on.
            return status to errorMessage
        }

        /**
         * appUIブラウザのプラグインの処理
         */
        private fun doAppUIWebBrowserAction(
            context: Activity,
            data: HashMap<String, Any?>,
            action: String
        ) {
            val id = data["id"] as? String
            // AppConst resolves the operation from the action and the myauaplcall key; a null
            // operation, a missing id or a host activity that is not a MyauCordovaActivity leaves
            // everything untouched.
            val operation = AppConst.AppUIWebViewOperation.init(action, "myauaplcall")
            if (context is MyauCordovaActivity && id != null && operation != null) {
                // Only create, show, hide and remove act; any other operation falls into the empty
                // else branch.
                when (operation) {
                    AppConst.AppUIWebViewOperation.CREATE -> {
                        // Create needs the full action string as well as the id, because it is
                        // passed on to AppUIWebViewLogic.create.
                        createAppUIWebView(context, id, action)
                    }

                    AppConst.AppUIWebViewOperation.SHOW -> {
                        AppUIWebViewLogic.show(context, id)
                    }

                    AppConst.AppUIWebViewOperation.HIDE -> {
                        AppUIWebViewLogic.hide(context, id)
                    }

                    AppConst.AppUIWebViewOperation.REMOVE -> {
                        AppUIWebViewLogic.remove(context, id)
                    }

                    else -> {}
                }
            }
        }

        /**
         * アプリUIブラウザの生成
         */
        private fun createAppUIWebView(
            context: MyauCordovaActivity,
            id: String,
            action: String
        ) {
            // These key names go into WebViewParams together with the "post" method, AlertLogic
            // and the two error message resources.
            val urlKey = "myauaplcall"
            val methodTypeKey = "myauaplParam_methodType"
            val accessScreenNameKey = "myauaplParam_accessScreenName"
            val webViewParams = AppUiWebViewManager.WebViewParams(
                AlertLogic,
                urlKey,
                methodTypeKey,
                "post",
                accessScreenNameKey,
                R.string.msg_err_no_install_appli,
                R.string.msg_err_unknown
            )
            // Header and progress bar use the orange color with white title text; new-tab requests
            // are ignored, and links reported through onOpenSchemeAU are rewritten by
            // pathForServer, opened in the new UI activity and answered with true.
            val setting = AppUIWebViewSetting(
                headerBgRes = R.color.color_au_orange,
                headerTitleTextRes = R.color.color_white_text,
                backBtnRes = com.lanretix.auuqcommon.R.drawable.ic_icon_header_arrow_left,
                progressBarBgRes = R.color.color_au_orange,
                webViewDefaultBgRes = com.lanretix.auuqcommon.R.color.common_color_refresh_bg,
                manager = webViewParams,
                onOpenNewTab = {
                },
                onOpenSchemeAU = { url ->
                    val link = pathForServer(url)
                    showNewUIActivity(context, link)
                    true
                }
            )
            // When the web view is removed, the current plugin activity, if it is a
            // MyauCordovaActivity, is told through JavaScript to clear its background mask; any
            // null along that chain skips the call.
            AppUIWebViewLogic.create(
                context,
                id,
                action,
                setting,
                onRemove = {
                    CVSendAppDataPluginLogic.getInstance()?.mPlugin?.activity?.let {
                        (it as? MyauCordovaActivity)?.run {
                            callJsFunction("clearBackgroundMask")
                        }
                    }
                }
            )
        }

        /**newUIAPPを立ち上げる
         * */
        fun showNewUIActivity(activity: Activity, scheme: String) {

            // The intent built below has no extras, so this stored scheme is the only data handed
            // over and has to be saved before the activity starts.
            CommonDataProvider.saveIntentScheme(scheme)

            val intent = Intent(activity, NewUIMyauActivity::class.java).apply {
                // Assigning flags replaces the whole flag value with FLAG_ACTIVITY_NEW_TASK.
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
        }

        /**
         * DIPをPXに変換
         * @param context コンテキスト
         * @param dip    DP
         *
         * @return PX
         */
        fun dipToPx(context: Context, dip: Int): Int {
            // Metrics come from the default display through WindowManager; scaledDensity includes
            // the user's font scale, so the result grows with the system font size setting.
            val dm = DisplayMetrics()
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            manager.defaultDisplay.getMetrics(dm)
            // Computed as dip*1000 times scaledDensity, divided by 1000 and truncated toward zero;
            // for example 10 dip at scaledDensity 2.625 gives 10000*2.625/1000 = 26.25, returned
            // as 26.
            return (((dip * 1000).toLong() * dm.scaledDensity * 1f).toDouble() / 1000).toInt()
        }

        /**
         * text UI要素にテキストや背景色やフォントサイズを設定する
         * @param dict: JSONファイルをhashマップとして処理
         * @param type: テキスト要素の種類 
         * @param context: 現在の app context state
         */
        fun setText(
            textView: TextView?,
            dict: HashMap<String, Any?>?,
            type: DynamicViewPartsTextType,
            context: Context
        ) {
            // A view and a map are both required; if either is null nothing changes.
            if (textView != null && dict != null) {
                var textKey = ""
                var fontColorKey = ""
                var fontSizeKey = ""
                var fontFamilyKey = ""
                var fontWeightKey = ""

                // Only MAIN maps to keys; any other type leaves every key empty, so the lookups
                // below find nothing unless the map has an empty-string key.
                when (type) {
                    DynamicViewPartsTextType.MAIN -> {
                        textKey = "text"
                        fontColorKey = "fontColor"
                        fontSizeKey = "fontSize"
                        fontFamilyKey = "fontFamily"
                        fontWeightKey = "fontWeight"
                    }
                    else -> {
                    }
                }

                // The dark-mode color is preferred: for MAIN, fontColorAfterSupportDarkMode is
                // used unless StringUtil.isEmpty reports it empty, in which case fontColor is
                // read.
                var resolvedFontColorKey = "${fontColorKey}AfterSupportDarkMode"
                if (StringUtil.isEmpty(dict[resolvedFontColorKey] as? String)) {
                    resolvedFontColorKey = fontColorKey
                }
                // set text Text data
                this.setTextStr(textView, dict, textKey, context)
                // set text size data
                this.setTextSize(textView, dict, fontSizeKey)
                // set text color
                this.setTextColor(textView, dict, resolvedFontColorKey)
                // set text Font Family and weight
                this.setTextFontFamilyWeight(textView, dict, fontFamilyKey, fontWeightKey, context)
            }
        }

        /**
         * テキストUI要素内のデータ分析および装飾
         * @param textView   対象のテキスト要素
         * @param data        対象の親要素のJSONデータ (テキスト内容を含むもの)
         * @param textKey:    UIテキスト要素のJSONキーの名前 (テキスト要素名)
         * @param context:   app context state
         */
        private fun setTextStr(textView: TextView?, data: HashMap<String, Any?>?, textKey: String, context: Context) {
            if (textView != null && data != null) {
                // Only string values are used; DecorationTextUtil parses the text for decoration
                // markup, and the result, built against this view and context, replaces the view's
                // text.
                val text = data[textKey] as? String

                if (text != null) {
                    val componentDict = DecorationTextUtil.parseDecoratedText(text)
                    val decoratedText = DecorationTextUtil.decorateText(
                        textView,
                        componentDict,
                        context
                    )

                    textView.setText(decoratedText)
                }
            }
        }

        /**
         * テキストUI要素の文字サイズの更新
         * @param textView      対象のテキスト要素
         * @param dict           対象の親要素のJSONデータ (テキスト内容を含むもの)
         * @param key:   UIテキスト要素の textSize のJSONキーの名前 (UI要素名)
         * @param fontDpKey: [optional] dp 単位で設定するかを示すJSONキーの名前
         */
        fun setTextSize(
            textView: TextView?,
            dict: HashMap<String, Any?>?,
            key: String,
            fontDpKey: String? = null
        ) {
            if (textView != null && dict != null) {
                // The size must be stored as a string such as "14"; a number object or unparsable
                // text leaves the size unchanged.
                val textSize = dict[key] as? String
                // The dp flag is read only when a key is given and must be a Boolean true;
                // anything else falls back to the default unit.
                val isDp = (fontDpKey?.let { dict[it] } as? Boolean)

                if (textSize != null) {
                    val textSizeFloat = textSize.toFloatOrNull()
                    if (textSizeFloat != null) {
                        if (isDp == true) {
                            // dp 単位で設定
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeFloat)
                        } else {
                            // The one-argument TextView.setTextSize uses scaled pixels, so "14"
                            // becomes 14sp unless the dp flag is set.
                            textView.setTextSize(textSizeFloat)
                        }

                    }
                }
            }
        }

        /**
         * テキストUI要素の文字色の更新
         * @param textView     対象のテキスト要素
         * @param dict          対象の親要素のJSONデータ (テキスト内容を含むもの)
         * @param key:   UIテキスト要素のJSONキーの名前 (テキストの色要素名)
         */
        fun setTextColor(textView: TextView?, dict: HashMap<String, Any?>?, key: String) {
            if (textView != null && dict != null) {
                // A missing or non-string value becomes an empty string before ColorUtil.getColor;
                // when that yields null, the current color is kept.
                val textColor = ColorUtil.getColor(dict[key] as? String ?: "")
                if (textColor != null) {
                    textView.setTextColor(textColor)
                }
            }
        }

        /**
         * テキストUI要素のフォントと重さの更新
         * @param textView        対象のテキスト要素
         * @param data             対象の親要素のJSONデータ (テキスト内容を含むもの)
         * @param fontFamilyKey:    UIテキスト要素のJSONキーの名前 (テキストのフォントファミリー要素名)
         * @param fontWeightKey:    UIテキスト要素のJSONキーの名前 (テキストのフォント重量要素名)
         * @param context:          現在のアプリコンテキスト
         */
        private fun setTextFontFamilyWeight(
            textView: TextView?,
            data: HashMap<String, Any?>?,
            fontFamilyKey: String,
            fontWeightKey: String,
            context: Context?
        ) {
            // Family and weight must match exact, case-sensitive strings; any other family or
            // weight leaves the typeface as it was.
            if (textView != null && data != null && context != null) {

                val fontFamily = data[fontFamilyKey] as? String
                val fontWeight = data[fontWeightKey] as? String

                // WorkSans weights load bundled font resources through ResourcesCompat.getFont.
                if (fontFamily == "WorkSans") {

                    when (fontWeight) {
                        "Medium" -> {
                            textView.typeface =
                                ResourcesCompat.getFont(context, R.font.work_sans_medium)
                        }
                        "ExtraLight" -> {
                            textView.typeface =
                                ResourcesCompat.getFont(context, R.font.work_sans_extra_light)
                        }
                        "Regular" -> {
                            textView.typeface =
                                ResourcesCompat.getFont(context, R.font.work_sans_regular)
                        }
                        "Bold" -> {
                            textView.typeface =
                                ResourcesCompat.getFont(context, R.font.work_sans_bold)
                        }
                        "Semibold" -> {
                            textView.typeface =
                                ResourcesCompat.getFont(context, R.font.work_sans_semibold)
                        }
                    }

                } else if (fontFamily == "Default") {

                    // For the Default family, Medium, Bold and Black all map to the platform bold
                    // typeface and Regular maps to the normal one, so there is no separate medium
                    // or black weight here.
                    when (fontWeight) {
                        "Medium" -> {
                            textView.typeface = Typeface.DEFAULT_BOLD
                        }
                        "Regular" -> {
                            textView.typeface = Typeface.DEFAULT
                        }
                        "Bold" -> {
                            textView.typeface = Typeface.DEFAULT_BOLD
                        }
                        "Black" -> {
                            textView.typeface = Typeface.DEFAULT_BOLD
                        }
                    }
                }
            }
        }

        private fun scaleFontSize(data: HashMap<String, Any?>, key: String) {
            // Any value type is accepted by parsing its toString; non-numeric values stay in the
            // map untouched.
            data[key]?.let {
                val sizeValue = it
                val sizeFloat = sizeValue.toString().toFloatOrNull()
                sizeFloat?.let {
                    // The size is multiplied by 1.5, truncated and written back as a string so
                    // setTextSize can read it; for example "14" becomes "21", and "15" becomes
                    // "22" because 22.5 is truncated.
                    val newValue = (it * 1.5f).toInt()
                    data[key] = "$newValue"
                }
            }
        }

        /**テキストサイズの変更*/
        fun scaleAllFontSizeForTablet(data: HashMap<String, Any?>) {
            // Only the fontSize key is scaled, and the map is changed in place; calling this twice
            // on the same map scales it twice, 14 to 21 to 31.
            scaleFontSize(data, "fontSize")
        }

        /**
         * UIの背景色を変更する
         * @param view   対象の要素
         * @param dict      対象の要素のJSONデータ
         */
        fun setBackgroundColor(
            view: View?,
            dict: HashMap<String, Any?>?,
            defaultBgColor: Int? = null,
            defaultHighlightColor: Int? = null
        ) {
            if (view != null && dict != null) {
                var backgroundColorKey = "backgroundColor"
                val backgroundColorAfterSupportDarkModeKey = "backgroundColorAfterSupportDarkMode"
                // As with text color, the dark-mode background key wins whenever
                // StringUtil.isEmpty does not report it empty.
                if (!StringUtil.isEmpty(dict[backgroundColorAfterSupportDarkModeKey] as? String)) {
                    backgroundColorKey = backgroundColorAfterSupportDarkModeKey
                }

                var backgroundColor = ColorUtil.getColor(dict[backgroundColorKey] as? String ?: "")
                var highlightColor = ColorUtil.getColor(dict["highlightColor"] as? String ?: "")
                // Defaults apply only when both parsed colors are null and both defaults are
                // given; if just one color parses, no default fills in the other.
                if (backgroundColor == null && highlightColor == null && defaultBgColor != null && defaultHighlightColor != null) {
                    backgroundColor = defaultBgColor
                    highlightColor = defaultHighlightColor
                }

                val action = dict["action"] as? String
                // A pressed-state highlight is set only for elements that have an action string
                // and both colors; otherwise the plain background color is applied, if there is
                // one.
                if (action != null) {

                    if (backgroundColor != null && highlightColor != null) {
                        // 押下状態に応じて背景色を切り替える
                        val states = StateListDrawable().apply {
                            // The unpressed entry comes first and its negated attribute matches
                            // any state without pressed; StateListDrawable uses the first entry
                            // that matches.
                            addState(intArrayOf(-android.R.attr.state_pressed), ColorDrawable(backgroundColor)) // 非押下時
                            addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(highlightColor))   // 押下時
                        }
                        view.background = states
                        // Returning here keeps the plain color below from overwriting the state
                        // list.
                        return
                    }
                }

                if (backgroundColor != null) {
                    view.setBackgroundColor(backgroundColor)
                }
            }
        }

        /**
         * 画像 UI要素に画像を設定する
         * @param dict: JSONファイルをhashマップとして処理
         * @param imageType: イメージ要素の種類
         */
        fun setImage(
            imageView: ImageView?,
            dict: HashMap<String, Any?>?,
            imageType: DynamicViewPartsImageType
        ) {
            if (imageView != null && dict != null) {
                var imageUrlKey = ""
                when (imageType) {
                    DynamicViewPartsImageType.MAIN -> {
                        imageUrlKey = "imageUrl"
                    }

                    else -> {
                    }
                }

                // A missing URL becomes an empty string and is still passed to ImageCache, so the
                // view is handed to the cache in every case.
                var imageUrl = ""
                if (dict[imageUrlKey] != null) {
                    imageUrl = dict[imageUrlKey] as String
                }
                ImageCache.displayImage(
                    imageView,
                    ImageCache.SimpleImageInfo(imageUrl, "", 0L, true)
                )
            }

        }

        /**
         * [data:key]の値を取得
         * @param data  解析データ
         * @param key キー
         * @return 取得できた値(取得できない場合は""を返す)
         */
        fun getValue(data: Map<String, *>, key: String): String {
            val value = data[key]
            // Only String values are returned, after cleaning; other types and missing keys give
            // an empty string.
            if (value != null && value is String) {
                return replaceSpecialStringForCsXML(value)
            }
            return ""
        }

        /**
         * [data:key]の値をInt型で取得
         * @param data  解析データ
         * @param key キー
         * @return 取得できた値(取得できない場合はnullを返す)
         */
        fun getIntValue(data: Map<String, *>, key: String): Int? {
            val value = getValue(data, key)

            // toInt runs only after StringUtil.isDigit accepts the cleaned text; otherwise null is
            // returned instead of a parse exception.
            return if (StringUtil.isDigit(value)) {
                value.toInt()
            } else {
                null
            }
        }

        /**
         * [data:key]の値をDouble型で取得
         * @param data  解析データ
         * @param key キー
         * @return 取得できた値(取得できない場合はnullを返す)
         */
        fun getDoubleValue(data: Map<String, *>, key: String): Double? {
            val value = getValue(data, key)

            return if (StringUtil.isDigitWithDot(value)) {
                value.toDouble()
            } else {
                null
            }
        }

        /**
         * 改行などの特殊記号変換
         * @param value 対象文字列
         * @return  編集後文字列
         */
        private fun replaceSpecialStringForCsXML(value: String): String {
            // Existing CR and LF are removed first, then each marker becomes a line break; "##n##
            // " with its trailing space is replaced before bare "##n##" so the space is not left
            // at the start of the next line. For example, "a\r\nb##n## c<br/>d" becomes "ab", "c"
            // and "d" on three lines.
            var editedValue = value
                .replace("\r", "")  // 元の改行を削除
                .replace("\n", "")  // 元の改行を削除
                .replace("##n## ", "\n")
                .replace("##n##", "\n")
                .replace("<br>", "\n")
                .replace("<BR>", "\n")
                .replace("<br/>", "\n")
                .replace("<BR/>", "\n")
            return editedValue
        }

        /**
         * サーバ連携のパスの編集
         */
        fun pathForServer(url: String) : String {
            // An empty url is returned unchanged.
            if (StringUtil.isEmpty(url)) {
                return url
            }
            // Only paths starting with /i_screeninfo/ are rewritten, using the
            // URL_SCREEN_INFO_BASE value from ResourceManager; replace swaps every occurrence in
            // the string, not just the leading one, and other URLs pass through unchanged.
            if (url.startsWith(DYNAMIC_LAYOUT_IMAGE_BASE_DIRECTORY)) {
                return url.replace(DYNAMIC_LAYOUT_IMAGE_BASE_DIRECTORY, ResourceManager.getURL("URL_SCREEN_INFO_BASE"))
            } else {
                return url
            }
        }

        /**
         * This prefix marks server-relative image paths and is checked by pathForServer.
         */
        private const val DYNAMIC_LAYOUT_IMAGE_BASE_DIRECTORY = "/i_screeninfo/"

    }
}
