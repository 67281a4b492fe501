/*
 * Maps each screen kind to the Fragment class that shows it, a screen file name, and flags for
 * being a stack root and for belonging to the new UI. The screensFileName constructor argument is
 * only a default; the property of the same name is worked out once per constant. Both that
 * property and isStackRootScreen are vars on enum singletons, so a change made at runtime is seen
 * everywhere that constant is used.
 */
package com.lanretix.cs.setting

import com.lanretix.cs.views.appupdate.NorsaTraFragment
import com.lanretix.cs.views.ast.WebBrowserAuIdFragment
import com.lanretix.cs.views.chat.ChatManageFragment
import com.lanretix.cs.views.general.GeneralFragment
import com.lanretix.cs.views.home.StartCdxFragment
import com.lanretix.cs.views.webview.App3BrowserViewFragment
import com.lanretix.cs.views.webview.MiniAppViewFragment
import com.lanretix.cs.views.webview.PDFViewFragment

/**
 * 遷移先の画面種類
 * @param screensFileName 画面ファイル名（空の場合は列挙名を使用）
 * @param transitionClass 遷移先の Fragment の Class
 * @param isStackRootScreen スタックのルート画面か
 * @param isNewUIScreen 新UIの画面の場合に true
 */
enum class TransitionConst(
    screensFileName: String = "",
    val transitionClass: Class<*>,
    var isStackRootScreen: Boolean = false,
    val isNewUIScreen: Boolean = false,
) {

    /**
     * The only constant flagged as a stack root; with no file name given, its screensFileName
     * falls back to MAV004001.
     */
    MAV004001(
        transitionClass = StartCdxFragment::class.java,
        isStackRootScreen = true,
        isNewUIScreen = false
    ),
    /**
     * The _5 suffix gives this constant its own name while screensFileName still resolves to
     * MAV004005.
     */
    MAV004005_5(
        screensFileName = "MAV004005",
        transitionClass = NorsaTraFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    MAV005001(
        screensFileName = "none",
        transitionClass = ChatManageFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    /**
     * Several constants share GeneralFragment, so transitionClass alone does not identify the
     * constant.
     */
    MAV013015(
        transitionClass = GeneralFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    MAV025001(
        transitionClass = GeneralFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    /**
     * HTTP, HTTPS and FILE route to the same browser fragment; their file name stays the literal
     * none, since only a blank string falls back to the constant name.
     */
    HTTP(
        screensFileName = "none",
        transitionClass = App3BrowserViewFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    HTTPS(
        screensFileName = "none",
        transitionClass = App3BrowserViewFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    FILE(
        screensFileName = "none",
        transitionClass = App3BrowserViewFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    LOGIN(
        screensFileName = "none",
        transitionClass = WebBrowserAuIdFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    MODAL_DEFAULT(
        transitionClass = GeneralFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    MINIAPP(
        screensFileName = "none",
        transitionClass = MiniAppViewFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false
    ),
    /**
     * MAV100001 and MAV101001 are the only constants with isNewUIScreen set to true.
     */
    MAV100001(
        transitionClass = GeneralFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = true,
    ),
    MAV101001(
        transitionClass = GeneralFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = true,
    ),
    PDF(
        transitionClass = PDFViewFragment::class.java,
        isStackRootScreen = false,
        isNewUIScreen = false,
    ),
    ;

    /**
     * A blank argument becomes the constant name: MAV013015 gives MAV013015, MAV004005_5 gives
     * MAV004005, and LOGIN keeps none.
     */
    var screensFileName: String = screensFileName.takeIf { it.isNotBlank() } ?: this.name
}
