/*
 * Applies the shared header bar's state for whichever fragment is showing. initHeader binds the
 * fixed button handlers once per NewUIMyauActivity, and refreshHeader reads the fragment's custom
 * header getters and sets visibility, listeners, margins, title and padding. Each step looks up
 * views in the parent CommonModalL's view when the fragment sits in that modal, and in the
 * activity otherwise, so the modal's header copy gets its own defaults. MiniAppViewFragment uses a
 * separate view set (sub_container and the *_mini_app ids). The refresh steps run in a fixed order
 * because some read view state that an earlier step wrote.
 */
package com.lanretix.cs.common.apputil

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.AppUIUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.common.views.dialog.ModalDialogFragment as CommonModalL
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.views.webview.App3BrowserViewFragment
import com.lanretix.cs.views.webview.MiniAppViewFragment

/**
 * Has only companion functions and keeps no fields; all state lives in the views and in the
 * fragment getters read on each refresh.
 */
class HeaderUtil {
    companion object {

        /**
         * Leaves header_wrapper INVISIBLE, so it keeps its layout space while hidden. The layout
         * must contain header_wrapper, header_back and header_chat, because these are dereferenced
         * with !!. header_close_left is optional and is bound only if present.
         */
        fun initHeader(activity: NewUIMyauActivity) {
            activity.findViewById<View>(R.id.header_wrapper)!!.visibility = View.INVISIBLE
            activity.findViewById<View>(R.id.header_back)!!.setOnClickListener {
                activity.backFragment()
            }
            val headerCloseLeft = activity.findViewById<View>(R.id.header_close_left)
            if (headerCloseLeft != null) {
                headerCloseLeft.setOnClickListener {
                    // The fragment is resolved when the button is tapped, not when it is bound, so
                    // the handler acts on whatever fragment is current at that moment.
                    val currentFragment = AppUIUtil.getCurrentFragment(activity)
                    if (currentFragment is App3BrowserViewFragment) {
                        currentFragment.onHeaderCloseClick()
                        // The browser fragment is notified first. backFragment is passed in the
                        // callback, so closeWebViewWithSessionReset decides when navigation back
                        // happens. Other fragments go back at once.
                        currentFragment.closeWebViewWithSessionReset {
                            log("WebViewを閉じる（×ボタンタップ）")
                            activity.backFragment()
                        }
                    } else {
                        activity.backFragment()
                    }
                }
            }
            val headerChat = activity.findViewById<View>(R.id.header_chat)
            headerChat!!.setOnClickListener {
                // The button disables itself on tap, so further taps are ignored until
                // refreshHeaderChatVisibility sets isEnabled back to true on the next refresh.
                it.isEnabled = false
// 過去会話ページ
                val url = "myauaplcall://?url=" + ResourceManager.getURL("URL_CHAT_HISTORY")
                ViewPartsUtil.showNewUIActivity(activity, url)
                // Records the tap as a CLICK access event, using the chat header title as the page
                // name and a fixed label, with the third argument left empty.
                AccessTotalUtil.trackPage(
                    ContextUtil.getString(R.string.header_title_chat),
                    "過去会話閲覧",
                    "",
                    AppConst.AccessTotalType.CLICK
                )
            }
        }

        /**
         * ヘッダの表示状態を更新する
         */
        fun refreshHeader(fragment: BaseFragment) {
            // Order matters: refreshHeaderBackVisibility must run before refreshHeaderMenuMargin,
            // because the menu's start margin is chosen from header_back's visibility as set in
            // this same pass. Each step is null-tolerant, so a detached fragment leaves the views
            // unchanged.
            refreshHeaderVisibility(fragment)
            refreshHeaderMenuVisibility(fragment)
            refreshHeaderBackVisibility(fragment)
            refreshHeaderBackMargin(fragment)
            refreshHeaderBackListener(fragment)
            refreshHeaderMenuMargin(fragment)
            refreshHeaderTitle(fragment)
            refreshHeaderTitleMargin(fragment)
            refreshHeaderChatVisibility(fragment)
            refreshHeaderChatMargin(fragment)
            refreshHeaderTitlePadding(fragment)
            refreshHeaderCloseVisibility(fragment)
            // The close listener is set after its visibility. For non-mini-app fragments it is
            // only replaced when the fragment supplies one.
            setCustomHeaderCloseListener(fragment)
            refreshHeaderCloseMargin(fragment)
            refreshHeaderCloseLeftVisibility(fragment)
            refreshHeaderCloseLeftMargin(fragment)
            refreshHeaderTelVisibility(fragment)
            refreshHeaderTelMargin(fragment)
            refreshHeaderShopVisibility(fragment)
            refreshHeaderShopMargin(fragment)
            refreshHeaderReloadListener(fragment)

            // Screen reader labels are set last and only affect the mini-app buttons.
            setScreenReaderLabel(fragment)
        }

        /**
         * A mini-app shows sub_container and hides main_container; every other fragment gets the
         * reverse, and then its own header view is shown or hidden.
         */
        private fun refreshHeaderVisibility(fragment: BaseFragment) {
            if (fragment is MiniAppViewFragment) {
                (fragment.activity?.findViewById<View>(R.id.sub_container) as RelativeLayout?)?.visibility = View.VISIBLE
                (fragment.activity?.findViewById<View>(R.id.main_container) as RelativeLayout?)?.visibility = View.GONE
            } else {
                (fragment.activity?.findViewById<View>(R.id.sub_container) as RelativeLayout?)?.visibility = View.GONE
                (fragment.activity?.findViewById<View>(R.id.main_container) as RelativeLayout?)?.visibility = View.VISIBLE
                if (fragment.parentFragment is CommonModalL) {
                    // The fragment names which view is its header and what visibility it wants.
                    // The view is looked up in the modal's view when it sits in CommonModalL.
                    fragment.parentFragment?.view?.findViewById<View>(fragment.getHeaderViewId())?.visibility = fragment.getHeaderVisibility()
                } else {
                    fragment.activity?.findViewById<View>(fragment.getHeaderViewId())?.visibility = fragment.getHeaderVisibility()
                }
            }
        }

        private fun refreshHeaderMenuVisibility(fragment: BaseFragment) {
            // Inside CommonModalL the menu is always GONE and the badge is left untouched. The
            // fragment's custom visibility only applies outside the modal.
            val customHeaderMenuVisibility = fragment.getCustomHeaderMenuVisibility()
            if (fragment.parentFragment is CommonModalL) {
                fragment.parentFragment?.view?.findViewById<View>(R.id.header_menu)?.visibility = View.GONE
            } else {
                fragment.activity?.let { activity ->
                    val menuCtrlInfo = DataMapper.getDataMap("menuCtrlInfo") ?: HashMap()
                    if (menuCtrlInfo["headerBadgeShowFlg"] == "1") {
                        activity.findViewById<View>(R.id.menuBadge)?.visibility = View.VISIBLE
                    } else {
                        activity.findViewById<View>(R.id.menuBadge)?.visibility = View.GONE
                    }
                    // メニュー表示／非表示
                    if (customHeaderMenuVisibility != null) {
                        // With no override, the menu is VISIBLE by default.
                        activity.findViewById<View>(R.id.header_menu)?.visibility = customHeaderMenuVisibility
                    } else {
                        activity.findViewById<View>(R.id.header_menu)?.visibility = View.VISIBLE
                    }
                }
            }
        }

        private fun refreshHeaderBackVisibility(fragment: BaseFragment) {
            // Default back visibility: INVISIBLE in a modal, which keeps its space; outside a
            // modal it is GONE when the fragment was opened as root, otherwise VISIBLE. A non-null
            // custom value overrides both.
            val customHeaderBackVisibility = fragment.getCustomHeaderBackVisibility()
            if (fragment.parentFragment is CommonModalL) {
                val headerBack = fragment.parentFragment?.view?.findViewById<View>(R.id.header_back)
                if (customHeaderBackVisibility != null) {
                    headerBack?.visibility = customHeaderBackVisibility
                } else {
                    headerBack?.visibility = View.INVISIBLE
                }
            } else {
                fragment.activity?.let { activity ->
                    if (customHeaderBackVisibility != null) {
                        activity.findViewById<View>(R.id.header_back)?.visibility = customHeaderBackVisibility
                    } else {
                        // For example, arguments with transType "root" give GONE, while missing
                        // arguments or any other value give VISIBLE.
                        if (!isRootTransType(fragment)) {
                            activity.findViewById<View>(R.id.header_back)?.visibility = View.VISIBLE
                        } else {
                            activity.findViewById<View>(R.id.header_back)?.visibility = View.GONE
                        }
                    }
                }
            }
        }

        private fun refreshHeaderBackMargin(fragment: BaseFragment) {
            // Gives header_back a start margin of DeviceUtil.sideMargin dp, converted to pixels
            // for this activity.
            fragment.activity?.let { activity ->
                setViewMargin(
                    fragment = fragment,
                    R.id.header_back,
                    startMargin = ViewPartsUtil.dipToPx(activity, DeviceUtil.sideMargin)
                )
            }
        }

        private fun refreshHeaderBackListener(fragment: BaseFragment) {
            fragment.activity?.let { activity ->
                val customHeaderBackListener = fragment.getCustomHeaderBackListener()
                // Only a mini-app gets this treatment. Its header_wrapper background is set to the
                // color resource from MyauColorUtil.getAuOrangeId.
                if (fragment is MiniAppViewFragment) {
                    val color = MyauColorUtil.getAuOrangeId(activity)
                    fragment.activity?.findViewById<View>(R.id.header_wrapper)?.let {
                        it.setBackgroundColor(ContextCompat.getColor(activity, color))
                        ColorStateList.valueOf(ContextCompat.getColor(activity, color))
                    }
                    // The fragment's listener is passed through as is, including null, onto the
                    // mini-app back button.
                    fragment.activity?.findViewById<View>(R.id.header_back_mini_app)?.setOnClickListener(customHeaderBackListener)
                }
            }
        }

        private fun refreshHeaderMenuMargin(fragment: BaseFragment) {
            fragment.activity?.let { activity ->
                var headerBack = activity.findViewById<View>(R.id.header_back)

                if (fragment.parentFragment is CommonModalL) {
                    headerBack = fragment.parentFragment?.view?.findViewById<View>(R.id.header_back)
                }

                var sideMargin: Int = DeviceUtil.sideMargin
                // If back is VISIBLE, the menu gets 18 dp after it; otherwise it takes the
                // sideMargin dp start margin that header_back would have had. For example, with
                // back GONE and sideMargin 16, the menu starts 16 dp from the edge.
                if (headerBack?.visibility == View.VISIBLE) {
                    sideMargin = 18
                }
                setViewMargin(
                    fragment = fragment,
                    R.id.header_menu,
                    startMargin = ViewPartsUtil.dipToPx(activity, sideMargin)
                )
            }
        }

        private fun refreshHeaderTitle(fragment: BaseFragment) {
            // Returns when detached, before any lookup.
            if (fragment.activity == null) return
            if (fragment is MiniAppViewFragment) {
                // Mini-app titles go into their own text view; the regular title and logo are not
                // touched.
                fragment.activity?.findViewById<TextView>(R.id.header_title_mini_app)?.text = fragment.getHeaderTitle()
            } else {
                // Inside a modal the text title is always shown and the logo image hidden,
                // whatever the logo setting is.
                if (fragment.parentFragment is CommonModalL) {
                    (fragment.parentFragment as CommonModalL).let { modalL ->
                        modalL.view?.findViewById<TextView>(R.id.header_title)?.visibility = View.VISIBLE
                        modalL.view?.findViewById<TextView>(R.id.header_title)?.text = fragment.getHeaderTitle()
                        modalL.view?.findViewById<View>(R.id.headerTitleImage)?.visibility = View.GONE
                    }
                } else {
                    // Outside a modal, exactly one of text title or logo image is shown, chosen by
                    // getCustomHeaderLogoVisibility.
                    if (fragment.getCustomHeaderLogoVisibility() == View.VISIBLE) {
                        // ロゴイメージを表示
                        fragment.activity?.findViewById<View>(R.id.header_title)?.visibility = View.GONE
                        fragment.activity?.findViewById<View>(R.id.headerTitleImage)?.visibility = View.VISIBLE
                    } else {
                        // ロゴイメージをGONE
                        fragment.activity?.findViewById<View>(R.id.header_title)?.visibility = View.VISIBLE
                        fragment.activity?.findViewById<TextView>(R.id.header_title)?.text = fragment.getHeaderTitle()
                        fragment.activity?.findViewById<View>(R.id.headerTitleImage)?.visibility = View.GONE
                    }
                }
            }
        }

        private fun refreshHeaderTitleMargin(fragment: BaseFragment) {
            // Skipped entirely for NewUIMyauActivity.
            fragment.activity?.let { activity ->
                if (isNewUiHeader(activity)) return

                // Uses the same choice as refreshHeaderTitle: the text title in a modal or when
                // the logo is not VISIBLE, otherwise the logo image. The margin therefore lands on
                // the view that is showing: 7 dp start and 14 dp end.
                if (fragment.parentFragment is CommonModalL || fragment.getCustomHeaderLogoVisibility() != View.VISIBLE) {
                    setViewMargin(
                        fragment = fragment,
                        R.id.header_title,
                        ViewPartsUtil.dipToPx(activity, 7),
                        ViewPartsUtil.dipToPx(activity, 14)
                    )
                } else {
                    setViewMargin(
                        fragment = fragment,
                        R.id.headerTitleImage,
                        ViewPartsUtil.dipToPx(activity, 7),
                        ViewPartsUtil.dipToPx(activity, 14)
                    )
                }
            }
        }

        private fun refreshHeaderChatVisibility(fragment: BaseFragment) {
            // Both modal and activity paths set isEnabled back to true, undoing the self-disable
            // done by the chat click handler in initHeader.
            val customHeaderChatVisibility = fragment.getCustomHeaderChatVisibility()
            if (fragment.parentFragment is CommonModalL) {
                fragment.parentFragment?.view?.findViewById<View>(R.id.header_chat)?.let { headerChat ->
                    headerChat.isEnabled = true
                    if (customHeaderChatVisibility != null) {
                        headerChat.visibility = customHeaderChatVisibility
                    } else {
                        // In a modal the chat button is GONE unless the fragment overrides it.
                        headerChat.visibility = View.GONE
                    }
                }
            } else {
                fragment.activity?.findViewById<View>(R.id.header_chat)?.let { headerChat ->
                    headerChat.isEnabled = true
                    if (customHeaderChatVisibility != null) {
                        headerChat.visibility = customHeaderChatVisibility
                    } else if (CommonDataProvider.getDscrRsl() == AppConst.DscrRslType.OPEN_ID) {
                        headerChat.visibility = View.INVISIBLE
                    } else {
                        headerChat.visibility = View.INVISIBLE
                    }
                }
            }
        }

        private fun refreshHeaderChatMargin(fragment: BaseFragment) {
            // The end margin is 7 dp less than sideMargin; for example, sideMargin 16 gives 9 dp.
            // The value is converted to pixels.
            fragment.activity?.let { activity ->
                setViewMargin(
                    fragment = fragment,
                    R.id.header_chat,
                    endMargin = ViewPartsUtil.dipToPx(activity, DeviceUtil.sideMargin - 7)
                )
            }
        }

        private fun refreshHeaderTitlePadding(fragment: BaseFragment) {
            // Adds end padding equal to header_button_size to the title, truncated to whole
            // pixels, so the title text avoids the space of a right-side button. It is skipped for
            // NewUIMyauActivity.
            fragment.activity?.let { activity ->
                val customHeaderTitlePaddingVisibility = fragment.getCustomHeaderTitlePaddingVisibility()

                if (isNewUiHeader(activity)) return

                val headerPadding = activity.resources.getDimension(R.dimen.header_button_size)
                var headerTitle: View?

                val closeVisibility: Int
                // The custom value is a nullable Boolean with different defaults. In a modal,
                // padding applies only when it is true. Outside a modal, padding applies unless it
                // is false. So null gives 0 in a modal but the full button size elsewhere.
                val isModal = fragment.parentFragment is CommonModalL
                if (isModal) {
                    headerTitle = fragment.parentFragment?.view?.findViewById<View>(R.id.header_title)
                    closeVisibility = if (customHeaderTitlePaddingVisibility == true) headerPadding.toInt() else 0
                } else {
                    headerTitle = activity.findViewById<View>(R.id.header_title)
                    closeVisibility = if (customHeaderTitlePaddingVisibility == false) 0 else headerPadding.toInt()
                }
                // Only the end padding changes; start, top and bottom are reset to 0.
                headerTitle?.setPadding(0, 0, closeVisibility, 0)
            }
        }

        /**
         * True only for NewUIMyauActivity; title margin and padding are skipped for it.
         */
        private fun isNewUiHeader(activity: Context): Boolean {
            return activity is NewUIMyauActivity
        }

        private fun refreshHeaderCloseLeftVisibility(fragment: BaseFragment) {
            // Same default of GONE in both modal and activity; only a non-null custom value shows
            // it.
            val customHeaderCloseLeftVisibility = fragment.getCustomHeaderCloseLeftVisibility()
            if (fragment.parentFragment is CommonModalL) {
                val headerCloseLeft = fragment.parentFragment?.view?.findViewById<View>(R.id.header_close_left)
                headerCloseLeft?.visibility = customHeaderCloseLeftVisibility ?: View.GONE
            } else {
                val headerCloseLeft = fragment.activity?.findViewById<View>(R.id.header_close_left)
                headerCloseLeft?.visibility = customHeaderCloseLeftVisibility ?: View.GONE
            }
        }

        private fun refreshHeaderCloseLeftMargin(fragment: BaseFragment) {
            // Uses the same sideMargin dp start margin as header_back, so either button starts at
            // the same position.
            fragment.activity?.let { activity ->
                setViewMargin(
                    fragment = fragment,
                    R.id.header_close_left,
                    startMargin = ViewPartsUtil.dipToPx(activity, DeviceUtil.sideMargin)
                )
            }
        }

        private fun refreshHeaderTelVisibility(fragment: BaseFragment) {
            // Picks the modal's or the activity's copy, re-enables it and applies the custom
            // visibility, defaulting to GONE.
            val customHeaderTelVisibility = fragment.getCustomHeaderTelVisibility()

            val headerTel =
                if (fragment.parentFragment is CommonModalL) {
                    fragment.parentFragment?.view?.findViewById<View>(R.id.header_tel)
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_tel)
                }

            headerTel?.apply {
                isEnabled = true
                visibility = customHeaderTelVisibility ?: View.GONE
            }
        }

        private fun refreshHeaderTelMargin(fragment: BaseFragment) {
            fragment.activity?.let { activity ->
                setViewMargin(
                    fragment = fragment,
                    R.id.header_tel,
                    endMargin = ViewPartsUtil.dipToPx(activity, 18)
                )
            }
        }

        private fun refreshHeaderShopVisibility(fragment: BaseFragment) {
            // Works like the tel button: re-enabled, with visibility GONE unless the fragment
            // overrides it.
            val customHeaderShopVisibility = fragment.getCustomHeaderShopVisibility()

            val headerShop =
                if (fragment.parentFragment is CommonModalL) {
                    fragment.parentFragment?.view?.findViewById<View>(R.id.header_shop)
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_shop)
                }

            headerShop?.apply {
                isEnabled = true
                visibility = customHeaderShopVisibility ?: View.GONE
            }
        }

        private fun refreshHeaderShopMargin(fragment: BaseFragment) {
            // End margin of sideMargin dp, the same as header_close.
            fragment.activity?.let { activity ->
                setViewMargin(
                    fragment = fragment,
                    R.id.header_shop,
                    endMargin = ViewPartsUtil.dipToPx(activity, DeviceUtil.sideMargin)
                )
            }
        }

        private fun refreshHeaderCloseVisibility(fragment: BaseFragment) {
            // The default depends on context: VISIBLE inside CommonModalL, so a modal can always
            // be closed, and GONE in the activity header.
            val customHeaderCloseVisibility = fragment.getCustomHeaderCloseVisibility()
            if (fragment.parentFragment is CommonModalL) {
                (fragment.parentFragment as CommonModalL).view?.findViewById<View>(R.id.header_close)?.visibility =
                    customHeaderCloseVisibility ?: View.VISIBLE
            } else {
                fragment.activity?.findViewById<View>(R.id.header_close)?.visibility =
                    customHeaderCloseVisibility ?: View.GONE
            }
        }

        private fun refreshHeaderCloseMargin(fragment: BaseFragment) {
            fragment.activity?.let { activity ->
                setViewMargin(
                    fragment = fragment,
                    R.id.header_close,
                    endMargin = ViewPartsUtil.dipToPx(activity, DeviceUtil.sideMargin)
                )
            }
        }

        private fun setCustomHeaderCloseListener(fragment: BaseFragment) {
            // A mini-app always gets the fragment's value, so null is also set. Elsewhere a null
            // listener leaves the previously bound listener in place, because the call is skipped.
            val customHeaderCloseListener = fragment.getCustomHeaderCloseListener()
            if (fragment is MiniAppViewFragment) {
                fragment.activity?.findViewById<View>(R.id.header_close_mini_app)?.setOnClickListener(customHeaderCloseListener)
            } else {
                if (fragment.parentFragment is CommonModalL) {
                    customHeaderCloseListener?.let {
                        fragment.parentFragment?.view?.findViewById<View>(R.id.header_close)?.setOnClickListener(customHeaderCloseListener)
                    }
                } else {
                    customHeaderCloseListener?.let {
                        fragment.activity?.findViewById<View>(R.id.header_close)?.setOnClickListener(customHeaderCloseListener)
                    }
                }
            }
        }

        private fun refreshHeaderReloadListener(fragment: BaseFragment) {
            // Only mini-app fragments bind reload; the fragment's listener is set as is, including
            // null.
            val customHeaderReloadListener = fragment.getCustomHeaderReloadListener()
            if (fragment is MiniAppViewFragment) {
                fragment.activity?.findViewById<View>(R.id.header_reload_mini_app)?.setOnClickListener(customHeaderReloadListener)
            }
        }

        private fun setScreenReaderLabel(fragment: BaseFragment) {
            // Gives the three mini-app header buttons spoken labels from string resources for
            // screen readers; other fragments' buttons are not touched here.
            if (fragment is MiniAppViewFragment) {
                fragment.activity?.findViewById<View>(R.id.header_back_mini_app)?.contentDescription =
                    ContextUtil.getString(R.string.common_sr_rewindButton)
                fragment.activity?.findViewById<View>(R.id.header_close_mini_app)?.contentDescription =
                    ContextUtil.getString(R.string.common_sr_closeButton)
                fragment.activity?.findViewById<View>(R.id.header_reload_mini_app)?.contentDescription =
                    ContextUtil.getString(R.string.common_sr_refreshButton)
            }
        }

        private fun isRootTransType(fragment: BaseFragment): Boolean {
            // Missing arguments or a missing key compare unequal to "root", so such fragments
            // count as non-root.
            return fragment.arguments?.getString("transType") == "root"
        }

        private fun setViewMargin(
            fragment: BaseFragment,
            id: Int,
            startMargin: Int? = null,
            endMargin: Int? = null
        ) {
            // Looks the view up in the activity, then switches to the modal's view when the
            // fragment sits in CommonModalL. A null margin leaves that side as it was.
            fragment.activity?.let {
                var view = fragment.activity?.findViewById<View>(id)

                if (fragment.parentFragment is CommonModalL) {
                    view = fragment.parentFragment?.view?.findViewById<View>(id)
                }

                // The safe cast yields null for params that are not MarginLayoutParams; then
                // neither margin is changed.
                val layoutParams = view?.layoutParams as? ViewGroup.MarginLayoutParams
                if (startMargin != null && layoutParams != null) {
                    layoutParams.marginStart = startMargin
                }
                if (endMargin != null && layoutParams != null) {
                    layoutParams.marginEnd = endMargin
                }
                // Assigning layoutParams back makes the view request a new layout, so edits made
                // in place on the params take effect.
                view?.layoutParams = layoutParams
            }
        }
    }
}
