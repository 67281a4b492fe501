package com.lanretix.auuqcommon.views.appUiWebView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * アプリUI型ブラウザの見た目と、新しいタブ／アプリスキーム遷移の処理。
 * onOpenSchemeAU は処理した場合 true を返す。
 */
class AppUIWebViewSetting(
    @ColorRes val headerBgRes: Int,
    @ColorRes val headerTitleTextRes: Int,
    @DrawableRes val backBtnRes: Int,
    @ColorRes val progressBarBgRes: Int,
    @ColorRes val webViewDefaultBgRes: Int,
    val manager: AppUiWebViewManager.WebViewParams,
    val onOpenNewTab: (url: String) -> Unit,
    val onOpenSchemeAU: (url: String) -> Boolean
)
