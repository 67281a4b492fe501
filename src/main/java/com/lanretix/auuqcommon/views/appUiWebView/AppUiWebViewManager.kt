package com.lanretix.auuqcommon.views.appUiWebView

import androidx.annotation.StringRes
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol

/**
 * アプリUI型ブラウザの設定。
 */
class AppUiWebViewManager {

    /**
     * 表示するURLの読み取り方とエラー表示。
     * @param alertLogic エラーダイアログの表示
     * @param urlKey 表示URLを持つクエリのキー
     * @param methodTypeKey 送信方法（get/post）を持つクエリのキー
     * @param defaultMethodType 送信方法の指定がない場合の送信方法
     * @param accessScreenNameKey アクセス解析の画面名を持つクエリのキー
     * @param noInstallAppliMessageRes 起動できるアプリがない場合のメッセージ
     * @param unknownErrorMessageRes 想定外のエラーのメッセージ
     */
    class WebViewParams(
        val alertLogic: AlertLogicProtocol,
        val urlKey: String,
        val methodTypeKey: String,
        val defaultMethodType: String,
        val accessScreenNameKey: String,
        @StringRes val noInstallAppliMessageRes: Int,
        @StringRes val unknownErrorMessageRes: Int
    )
}
