/*
 * Draws and updates a shared header bar through static companion functions. setupHeader runs once
 * per NewUIMyauActivity: it colors the header, hides its wrapper and binds the back, left-close
 * and chat click handlers. applyHeader then runs for each screen's BaseFragment. It asks the
 * fragment for visibilities, listeners, a title and a title image type, and writes them into
 * matching view ids. Those views are the activity's own, or the dialog's when the fragment's
 * parent is a ModalDialogFragment. MiniAppBrowserFragment screens switch to a separate container
 * with their own title, back, close and reload views. Margins come from DeviceInfo dp values,
 * converted to pixels with ComponentBridge.dpToPx.
 */
package app.bridge

import app.auth2.ActionLogger
import app.auth2.AppVersionUtils
import app.auth2.ColorResolver
import app.auth2.DeviceChecks
import app.auth2.KlopColors
import app.auth2.MessageProvider
import app.auth2.ViewUtils
import app.browser.BrowserFragment
import app.browser.MiniAppBrowserFragment
import app.config.RemoteConfig
import app.data.JsonParser
import app.fragment.BaseFragment
import app.web.AppLog
import app.web.AppResources
import app.web.DeviceInfo
import app.sela.Status.EventType2
import app.theme.ColorRole
import com.lanretix.auuqcommon.plugin.AppEventDispatcher
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.views.dialog.ModalDialogFragment
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * ヘッダーの描画・表示制御を一手に担うclass
 * 各Fragmentから呼び出されることで、表示タイトルやボタンの表示状態を切り替えます
 */
abstract class HeaderBar {

    /**
     * All entry points live in the companion, so callers never build a HeaderBar. No fields are
     * declared here: the only lasting state is each view's visibility, margins, colors and click
     * listeners, which later applyHeader calls overwrite.
     */
    companion object {

        // ==========================================================================
        // Public入口
        // ==========================================================================

        //region 0. エントリーポイント
        /** ヘッダー全体をセットアップします */
        fun setupHeader(activity: NewUIMyauActivity) {
            // Colors are resolved with the activity as context, before the wrapper is hidden and
            // before any listener is bound. Only views under header_wrapper are recolored here;
            // the chat icon gets its tint further down.
            applyHeaderColors(activity)

            // ヘッダーを非表示にします
            activity.findViewById<View>(R.id.header_wrapper).visibility = View.INVISIBLE

            // --- 戻るボタン ---
            activity.findViewById<View>(R.id.header_back).setOnClickListener { view ->
                onBackClick(activity, view)
            }

            // --- ×ボタン（存在する場合のみ）---
            activity.findViewById<View>(R.id.header_close_left)
                ?.setOnClickListener { view ->
                    onCloseLeftClick(activity, view)
                }

            // --- チャットボタン ---
            val chatBtn = activity.findViewById<View>(R.id.header_chat)
            // The lambda captures chatBtn itself so onChatClick can disable that exact view.
            // setChatVisibility sets it enabled again on the next applyHeader.
            chatBtn.setOnClickListener { view ->
                onChatClick(chatBtn, activity, view)
            }
            // The chat icon lookup is optional: if the layout has no header_chat_icon, neither the
            // description nor the tint is set. The description comes from MessageProvider under a
            // message key, with the bundled string resource passed as the second argument.
            activity.findViewById<ImageView>(R.id.header_chat_icon)?.let { iv ->
                iv.contentDescription = MessageProvider.getMessage("MessageSupport.Accessibility.Message2", AppResources.getString2(com.lanretix.auuqcommon.R.string.messageSupport_accessibility_message2))
                // The tint uses the HEADER_BTN color role, the same role applyHeaderColors uses
                // for the back icon and applyMiniAppColors uses for the mini-app buttons.
                iv.imageTintList = ColorStateList.valueOf(KlopColors.resolveColor(activity, ColorRole.HEADER_BTN))
            }

        }
        //endregion

        /** ヘッダー全体を現在の画面に合わせて表示更新します */
        fun applyHeader(fragment: BaseFragment) {
            // Containers are switched first so every later lookup works on the layout that will
            // actually be shown. The steps below may be reordered only where no step reads a view
            // state written by an earlier one.
            switchContainers(fragment)   // メインコンテナ / ミニアプリコンテナを切り替えます

            //region 各ボタンの表示・非表示を更新します
            setMenuVisibility(fragment)

            // This must stay before setMenuMargin. That method reads header_back's visibility to
            // choose an 18 dp start margin or the shared header margin.
            setBackVisibility(fragment)
            //endregion

            //region 各ボタンの配置（マージン）を更新します
            setBackMargin(fragment)
            // This acts only for MiniAppBrowserFragment. It paints header_wrapper with the
            // business color and binds the mini-app back button to the fragment's back listener.
            setupMiniAppHeader(fragment)

            // It reads the header_back visibility that setBackVisibility just wrote, from the
            // dialog's view when the host is a modal.
            setMenuMargin(fragment)
            //endregion

            //region タイトルを更新します
            updateTitle(fragment)
            // The margin target is header_title or headerTitleImage, chosen by the same "exactly 0
            // means image" rule as updateTitle. Changing the rule in one place alone would put the
            // margins on the hidden view.
            setTitleMargins(fragment)
            //endregion

            //region チャットボタンの表示・非表示と配置（マージン）を更新します
            setChatVisibility(fragment)
            // The chat button gets an end margin 7 dp smaller than the shared header margin.
            setChatMargin(fragment)
            //endregion

            setTitlePadding(fragment)

            //region ×ボタンの表示・非表示、タップ時の動作、配置（マージン）を更新します
            setCloseVisibility(fragment)
            // This runs after setCloseVisibility. Outside the mini-app case, a null listener from
            // the fragment leaves whatever listener header_close already had.
            bindCloseListener(fragment)
            setCloseMargin(fragment)
            //endregion

            setCloseLeftVisibility(fragment)
            // The left close button gets a start margin equal to the shared header margin. Its
            // click handler was bound once in setupHeader, not here.
            setCloseLeftMargin(fragment)

            //region テレボタンの表示・非表示と配置（マージン）を更新します
            setTelVisibility(fragment)
            setTelMargin(fragment)
            //endregion

            //region ショップボタンの表示・非表示と配置（マージン）を更新します
            setShopVisibility(fragment)
            setShopMargin(fragment)
            //endregion

            //region 「再読み込み」ボタンを設定します
            bindReloadListener(fragment)
            //endregion

            setAccessibilityDescriptions(fragment)

            // This is the last step and changes views only on MiniAppBrowserFragment screens. It
            // colors the mini-app header views by ColorRole.
            applyMiniAppColors(fragment)
        }
        // ==========================================================================
        // Internal 表示・制御メソッド
        // ==========================================================================

        /**
         * タイトルを更新します（画像指定があれば画像を、なければ文字タイトルを表示します）
         */
        private fun updateTitle(fragment: BaseFragment) {
            // With no activity there is nothing to look up, so the method returns before any
            // branch.
            if (fragment.activity == null) return

            // Mini-app screens use their own text title view. The title image and the main
            // header_title are not touched for them.
            if (fragment is MiniAppBrowserFragment) {
                fragment.activity?.findViewById<TextView>(R.id.header_title_mini_app)
                    ?.let { it.text = fragment.getFragmentTitle() }

                return
            }

            // Inside a modal, the dialog's own header_title is shown with the fragment title. Its
            // headerTitleImage is always GONE, whatever getTitleImageType returns.
            if (fragment.parentFragment is ModalDialogFragment) {

                // ▼ 画像が来ても画像を出さず、テキストタイトルだけ出す
                (fragment.parentFragment as ModalDialogFragment).view
                ?.findViewById<TextView>(R.id.header_title)
                ?.visibility = View.VISIBLE

            (fragment.parentFragment as ModalDialogFragment).view
                ?.findViewById<TextView>(R.id.header_title)
                ?.text = fragment.getFragmentTitle()

                (fragment.parentFragment as ModalDialogFragment).view
                    ?.findViewById<View>(R.id.headerTitleImage)
                    ?.visibility = View.GONE

                return
            }

            // This is a nullable number; only the value 0 has a special meaning below.
            val imageResName = fragment.getTitleImageType()

            // Only an exact 0 selects the image. Null or any other value, for example 1 or 5,
            // shows the text title. Title text is written only in this branch, so the image branch
            // leaves the hidden TextView's previous text as it was.
            if (imageResName == null || imageResName != 0) {
            // 基本はタイトル表示
            fragment.activity?.findViewById<View>(R.id.header_title)?.visibility = View.VISIBLE
            fragment.activity?.findViewById<TextView>(R.id.header_title)?.text     = fragment.getFragmentTitle()

            fragment.activity?.findViewById<View>(R.id.headerTitleImage)?.visibility = View.GONE
        }
            else {
            // ▼ 0の場合は画像を表示
            fragment.activity?.findViewById<View>(R.id.header_title)?.visibility = View.GONE

            // No drawable is assigned here; the image view shows whatever the layout or other code
            // already set.
            fragment.activity?.findViewById<View>(R.id.headerTitleImage)?.visibility = View.VISIBLE
        }
        }
        // ==========================================================================
        // ヘッダー配置・タップ（各ボタンごとに「見た目の配置」と「タップ時の動き」をセットにして管理）
        // ==========================================================================

        //region 1. メインコンテナ / ミニアプリコンテナを切り替えます

        private fun switchContainers(fragment: BaseFragment) {
            // After this, exactly one of sub_container (mini app) and main_container is VISIBLE.
            // If the activity is null, both are left as they were.
            if (fragment is MiniAppBrowserFragment) {

                fragment.activity
                    ?.findViewById<RelativeLayout>(R.id.sub_container)
                    ?.visibility = View.VISIBLE

                fragment.activity
                    ?.findViewById<RelativeLayout>(R.id.main_container)
                    ?.visibility = View.GONE
            } else {
                fragment.activity
                    ?.findViewById<RelativeLayout>(R.id.sub_container)
                    ?.visibility = View.GONE

                fragment.activity
                    ?.findViewById<RelativeLayout>(R.id.main_container)
                    ?.visibility = View.VISIBLE

                // Non-mini-app screens may also name one extra view id and the visibility to give
                // it. The id is looked up in the dialog's view when hosted in a modal, otherwise
                // in the activity.
                if (fragment.parentFragment is ModalDialogFragment) {
                    fragment.parentFragment
                        ?.view?.findViewById<View>(fragment.getHeaderTargetViewId())?.visibility = fragment.getHeaderTargetVisibility()
                } else {
                    // If the id is not found, findViewById returns null and the safe call sets
                    // nothing.
                    fragment.activity?.findViewById<View>(fragment.getHeaderTargetViewId())?.visibility = fragment.getHeaderTargetVisibility()
                }
            }

        }
        
        //endregion  // ←  1. メインコンテナ / ミニアプリコンテナを切り替えます

        //region 2. 戻るボタンの表示・非表示を更新します
        /**
         * 戻るボタンの表示・非表示を現在の画面に合わせて更新します
         */
        private fun setBackVisibility(fragment: BaseFragment) {
            // A non-null value is a View visibility constant applied as is; null means the
            // fragment leaves the choice to the defaults below.
            val backIcon = fragment.getBackVisibility()

            // In a modal the null default is INVISIBLE, which hides the button but keeps its
            // layout space.
            if (fragment.parentFragment is ModalDialogFragment) {
                if (backIcon != null) {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_back)?.visibility = backIcon
                } else {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_back)?.visibility = View.INVISIBLE
                }
            } else {
                // Outside a modal, null falls back to the transType argument. For example,
                // transType "root" gives GONE, while missing arguments or any other value give
                // VISIBLE.
                val activity = fragment.activity ?: return

                if (backIcon != null) {
                    activity.findViewById<View>(R.id.header_back)?.visibility = backIcon
                } else if (!isRootTransType(fragment)) {
                    activity.findViewById<View>(R.id.header_back)?.visibility = View.VISIBLE
                } else {
                    activity.findViewById<View>(R.id.header_back)?.visibility = View.GONE
                }
            }
        }

        //endregion

        //region 4. チャットボタンの表示・非表示を更新します
        /**
         * チャットボタンの表示・非表示を現在の画面に合わせて更新します
         */
        private fun setChatVisibility(fragment: BaseFragment) {
            // A non-null value from getChatVisibility is applied directly in both hosts.
            val backIcon = fragment.getChatVisibility()

            if (fragment.parentFragment is ModalDialogFragment) {
                // The chat button is enabled again on every refresh because onChatClick disables
                // it when tapped.
                fragment.parentFragment
                    ?.view
                    ?.findViewById<View>(R.id.header_chat)?.isEnabled=true
                if (backIcon != null) {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_chat)?.visibility = backIcon
                } else {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_chat)?.visibility = View.GONE
                }
            } else {
                fragment.activity?.findViewById<View>(R.id.header_chat)?.isEnabled=true
                // With a null value outside a modal, the button ends up INVISIBLE, so it keeps its
                // layout space.
                if (backIcon != null) {
                    fragment.activity?.findViewById<View>(R.id.header_chat)?.visibility = backIcon
                } else {
                    if (AppVersionUtils.isLatestVersion()) {

                        fragment.activity?.findViewById<View>(R.id.header_chat)?.visibility = View.INVISIBLE
                    } else {

                        fragment.activity?.findViewById<View>(R.id.header_chat)?.visibility = View.INVISIBLE
                    }
                }
            }
        }

        /**
         * チャットボタンの配置（マージン）を現在の画面に合わせて更新します
         */
        private fun setChatMargin(fragment: BaseFragment) {
            val activity = fragment.activity ?: return
            // Example: a shared header margin of 16 dp gives a chat end margin of 9 dp.
            val chatMargin = DeviceInfo.getHeaderMarginDp() - 7
            // A null start argument means only marginEnd changes; the start margin keeps its
            // layout value.
            setMargins(fragment, R.id.header_chat, null, ComponentBridge.dpToPx(activity, chatMargin))
        }

        //endregion  // ← 4. チャットボタンの表示・非表示を更新します

        //region 5. ショップボタンの表示・非表示を更新します
        /**
         * ショップボタンの表示・非表示を現在の画面に合わせて更新します
         */
        private fun setShopVisibility(fragment: BaseFragment) {
            // If the value is null, the shop button is set GONE in both the modal and the activity
            // header.
            val backIcon = fragment.getShopVisibility()

            if (fragment.parentFragment is ModalDialogFragment) {
                // The shop button is enabled on every refresh, before its visibility is set.
                fragment.parentFragment
                    ?.view
                    ?.findViewById<View>(R.id.header_shop)?.isEnabled=true

                if (backIcon != null) {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_shop)?.visibility = backIcon
                } else {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_shop)?.visibility = View.GONE
                }
            } else {
                fragment.activity?.findViewById<View>(R.id.header_shop)?.isEnabled=true
                if (backIcon != null) {
                    fragment.activity?.findViewById<View>(R.id.header_shop)?.visibility = backIcon
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_shop)?.visibility = View.GONE
                }
            }
        }

        //endregion  // ← 5. ショップボタンの表示・非表示を更新します

        //region 7. テレボタンの表示・非表示を更新します
        /**
         * テレボタンの表示・非表示を設定します
         */
        private fun setTelVisibility(fragment: BaseFragment) {
            // The tel button follows the same pattern as shop: it is enabled, then takes the
            // fragment's value, or GONE when that value is null.
            val backIcon = fragment.getTelVisibility()

            if (fragment.parentFragment is ModalDialogFragment) {
                fragment.parentFragment
                    ?.view
                    ?.findViewById<View>(R.id.header_tel)?.isEnabled = true
                if (backIcon != null) {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_tel)?.visibility = backIcon
                } else {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_tel)?.visibility = View.GONE
                }
            } else {
                fragment.activity?.findViewById<View>(R.id.header_tel)?.isEnabled = true
                if (backIcon != null) {
                    fragment.activity?.findViewById<View>(R.id.header_tel)?.visibility = backIcon
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_tel)?.visibility = View.GONE
                }
            }

        }

        //endregion  // ← 7. テレボタンの表示・非表示を更新します

        //region 8. メニューボタンの表示・非表示を更新します
        /**
         * メニューボタン・メニューバッジの表示・非表示を現在の画面に合わせて更新します
         */
        private fun setMenuVisibility(fragment: BaseFragment) {
            // Modal headers always hide the menu button, and the menu badge is left untouched
            // there.
            if (fragment.parentFragment is ModalDialogFragment) {
                fragment.parentFragment
                    ?.view
                    ?.findViewById<View>(R.id.header_menu)?.visibility = View.GONE
            } else {
                val backIcon = fragment.getMenuVisibility()
                val activity = fragment.activity ?: return

                // A missing menuCtrlInfo map becomes an empty map, so the badge is hidden. Only an
                // entry equal to "1" under headerBadgeShowFlg shows it; "0", any other value or no
                // entry gives GONE.
                val loginControlInfo = JsonParser.getMap("menuCtrlInfo") ?: hashMapOf()
                val showFlag = loginControlInfo["headerBadgeShowFlg"]

                if (showFlag == "1") {
                    activity.findViewById<View>(R.id.menuBadge)?.visibility = View.VISIBLE
                } else {
                    activity.findViewById<View>(R.id.menuBadge)?.visibility = View.GONE
                }

                // Outside a modal, a null value shows the menu button.
                if (backIcon != null) {
                    activity.findViewById<View>(R.id.header_menu)?.visibility = backIcon
                } else {
                    activity.findViewById<View>(R.id.header_menu)?.visibility = View.VISIBLE
                }
            }
        }

        //endregion  // ← 8. メニューボタンの表示・非表示を更新します

        //region 10. ×ボタンの表示・非表示＆タップ時の動作を更新します
        /**
         * ×ボタンの表示・非表示を現在の画面に合わせて更新します
         */
        private fun setCloseVisibility(fragment: BaseFragment) {
            // The defaults differ by host. With no preference from the fragment, a modal shows its
            // close button and the activity header hides it.
            val closeIcon = fragment.getCloseVisibility()

            if (fragment.parentFragment is ModalDialogFragment) {
                if (closeIcon != null) {
                    (fragment.parentFragment as ModalDialogFragment).view
                        ?.findViewById<View>(R.id.header_close)
                        ?.visibility = closeIcon
                } else {
                    (fragment.parentFragment as ModalDialogFragment).view
                        ?.findViewById<View>(R.id.header_close)
                        ?.visibility = View.VISIBLE
                }
            } else {
                if (closeIcon != null) {
                    fragment.activity?.findViewById<View>(R.id.header_close)?.visibility = closeIcon
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_close)?.visibility = View.GONE
                }
            }
        }

        /**
         * ×ボタンのタップ時の動作を現在の画面に合わせて更新します
         */
        private fun bindCloseListener(fragment: BaseFragment) {
            // The listener may be null, and the branches below treat that differently.
            val closeListener = fragment.getCloseClickListener()

            // The mini-app close button always receives the listener. A null listener clears any
            // earlier one.
            if (fragment is MiniAppBrowserFragment) {

                fragment.activity
                    ?.findViewById<View>(R.id.header_close_mini_app)
                    ?.setOnClickListener(closeListener)

            } else if (fragment.parentFragment is ModalDialogFragment) {
                // In the modal and activity headers, only a non-null listener is bound. A null
                // keeps whatever listener header_close already had.
                closeListener?.let {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_close)
                        ?.setOnClickListener(it)
                }

            } else {
                closeListener?.let {
                    fragment.activity
                        ?.findViewById<View>(R.id.header_close)
                        ?.setOnClickListener(it)
                }
            }
        }

        //endregion  // ← 10. ×ボタンの表示・非表示＆タップ時の動作を更新します

        private fun setCloseLeftVisibility(fragment: BaseFragment) {
            // If the value is null, the left close button is set GONE in both hosts.
            val backIcon = fragment.getCloseLeftVisibility()

            if (fragment.parentFragment is ModalDialogFragment) {
                if (backIcon != null) {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_close_left)
                        ?.visibility = backIcon
                } else {
                    fragment.parentFragment
                        ?.view
                        ?.findViewById<View>(R.id.header_close_left)
                        ?.visibility = View.GONE
                }
            } else {
                if (backIcon != null) {
                    fragment.activity?.findViewById<View>(R.id.header_close_left)?.visibility = backIcon
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_close_left)?.visibility = View.GONE
                }
            }
        }

        private fun setCloseLeftMargin(fragment: BaseFragment) {
            val activity = fragment.activity ?: return
            // The start margin equals the shared header margin, matching setBackMargin.
            val closeLeftMargin = DeviceInfo.getHeaderMarginDp()
            setMargins(fragment, R.id.header_close_left,
                startDp = ComponentBridge.dpToPx(activity, closeLeftMargin), endDp = null)
        }

        //region 11. テレボタンの配置（マージン）を更新します
        /**
         * テレボタンの配置（マージン）を現在の画面に合わせて更新します
         */
        private fun setTelMargin(fragment: BaseFragment) {
            val activity = fragment.activity ?: return
            // The tel button uses a fixed 18 dp end margin that does not depend on DeviceInfo.
            val telMargin = 18
            setMargins(fragment, R.id.header_tel, null, ComponentBridge.dpToPx(activity, telMargin))
        }

        //endregion  // ← 11. テレボタンの配置（マージン）を更新します

        //region 12.ショップボタンの配置（マージン）を更新します
        /**
         * ショップボタンの配置（マージン）を現在の画面に合わせて更新します
         */
        private fun setShopMargin(fragment: BaseFragment) {
            val activity = fragment.activity ?: return
            // The shop button gets an end margin equal to the shared header margin, as
            // header_close does.
            val shopMargin = DeviceInfo.getHeaderMarginDp()
            setMargins(fragment, R.id.header_shop, null, ComponentBridge.dpToPx(activity, shopMargin))
        }

        //endregion  // ← 12.ショップボタンの配置（マージン）を更新します

        //region 14.「再読み込み」ボタンを設定します
        /**
         * タップしたらリロードするイベントを登録します（ミニアプリ限定）
         */
        private fun bindReloadListener(fragment: BaseFragment) {
            // The listener is fetched for every fragment but bound only on mini-app screens, to
            // the mini-app reload button.
            val listener = fragment.getReloadClickListener()
            if (fragment is MiniAppBrowserFragment) {
                fragment.activity?.findViewById<View>(R.id.header_reload_mini_app)
                    ?.setOnClickListener(listener)
            }
        }
        //endregion  // ← 14.「再読み込み」ボタンを設定します

        private fun setTitleMargins(fragment: BaseFragment) {

            val activity = fragment.activity ?: return

            val activityIsMyauActivity = isMyauActivity(activity)

            // In a NewUIMyauActivity host the method returns here, so title margins stay as the
            // layout defines them.
            if (activityIsMyauActivity) return

            val headerImageName = fragment.getTitleImageType()

            // In a modal the target is always the text title. Otherwise the image is the target
            // only when getTitleImageType is exactly 0, matching updateTitle.
            val image = if (fragment.parentFragment is ModalDialogFragment) {
                R.id.header_title
            } else {
                if (headerImageName == null || headerImageName != 0) {
                    R.id.header_title
                } else{
                    R.id.headerTitleImage
                }
            }

            // The title gets a 7 dp start margin and a 14 dp end margin, converted to pixels for
            // the current display.
            setMargins(fragment, image,
                startDp = ComponentBridge.dpToPx(activity, 7), endDp = ComponentBridge.dpToPx(activity, 14))
        }

        private fun setMenuMargin(fragment: BaseFragment) {

            val activity = fragment.activity ?: return

            // The activity's header_back is used by default. In a modal it is replaced by the
            // dialog's header_back; if the dialog has no view the result is null and counts as not
            // visible.
            var headerBackView: View? = activity.findViewById(R.id.header_back)
            if (fragment.parentFragment is ModalDialogFragment) {
                headerBackView = fragment.parentFragment
                    ?.view
                    ?.findViewById(R.id.header_back)
            }
            val defaultMargin = DeviceInfo.getHeaderMarginDp()
            val headerBackIsVisible = headerBackView != null && headerBackView.visibility == View.VISIBLE
            // Example: with header_back VISIBLE the menu starts at 18 dp. With header_back GONE or
            // INVISIBLE it starts at the shared header margin, the same offset setBackMargin gives
            // the back button.
            val marginSize = if (headerBackIsVisible) 18 else defaultMargin
            setMargins(fragment, R.id.header_menu,
                startDp = ComponentBridge.dpToPx(activity, marginSize), endDp = null)
        }

        private fun setBackMargin(fragment: BaseFragment) {
            // The back button gets a start margin equal to the shared header margin; its end
            // margin is left unchanged.
            val activity = fragment.activity ?: return
            setMargins(fragment, R.id.header_back,
                startDp = ComponentBridge.dpToPx(activity, DeviceInfo.getHeaderMarginDp()), endDp = null)
        }

        //region 21.×ボタンの配置（マージン）を更新します
        /**
         * ×ボタンの配置（マージン）を現在の画面に合わせて更新します
         */
        private fun setCloseMargin(fragment: BaseFragment) {
            // The close button gets an end margin equal to the shared header margin; its start
            // margin is left unchanged.
            val activity = fragment.activity ?: return
            val marginDp = DeviceInfo.getHeaderMarginDp()
            setMargins(fragment, R.id.header_close, null, ComponentBridge.dpToPx(activity, marginDp))
        }

        //endregion  // ← 21.×ボタンの配置（マージン）を更新します

        //region 22. タイトルのパディングを更新します
        /**
         * タイトルのパディングを現在の画面に合わせて更新します
         */
        private fun setTitlePadding(fragment: BaseFragment) {
            val activity = fragment.activity ?: return
            // This is a nullable Boolean. True reserves room at the title's end; false removes it;
            // null is read differently in a modal and outside one.
            val existsTelButton = fragment.needsTitleEndPadding()
            val isMyau = isMyauActivity(activity)

            // Like setTitleMargins, this does nothing for a NewUIMyauActivity host.
            if (isMyau) return
            // getDimension returns pixels for the current display, and the value is cut to an Int
            // when used as padding.
            val telSize = activity
                .resources
                .getDimension(R.dimen.header_button_size)

            // In a modal, only an explicit true adds padding; false and null both clear it. The
            // method returns early so the activity title is not touched.
            if (fragment.parentFragment is ModalDialogFragment) {
                val titleView = fragment.parentFragment
                    ?.view
                    ?.findViewById<View>(R.id.header_title)

                if (existsTelButton != null) {
                    if (existsTelButton) {
                        titleView?.setPadding(0, 0, telSize.toInt(), 0)
                    } else {
                        titleView?.setPadding(0, 0, 0, 0)
                    }
                } else {
                    titleView?.setPadding(0, 0, 0, 0)
                }
                return
            }
            // Outside a modal, null is treated like true. Example: if header_button_size resolves
            // to 48 px, null or true gives a right padding of 48 px and false gives 0. The padding
            // is set on the right side through setPadding, not on the end side.
            if (existsTelButton != null) {
                if (existsTelButton) {
                    fragment.activity?.findViewById<View>(R.id.header_title)?.setPadding(0, 0, telSize.toInt(), 0)
                } else {
                    fragment.activity?.findViewById<View>(R.id.header_title)?.setPadding(0, 0, 0, 0)
                }
            } else {
                fragment.activity?.findViewById<View>(R.id.header_title)?.setPadding(0, 0, telSize.toInt(), 0)
            }
        }

        //endregion  // ← 22. タイトルのパディングを更新します

        //region 23. アクセシビリティ説明を更新します
        /**
         * アクセシビリティ説明を現在の画面に合わせて更新します
         */
        private fun setAccessibilityDescriptions(fragment: BaseFragment) {
            // Accessibility texts are set only for the three mini-app header buttons. Each text is
            // a MessageProvider message with a bundled string resource passed alongside.
            if (fragment is MiniAppBrowserFragment) {

                // 戻るボタン
                fragment.activity
                    ?.findViewById<View>(R.id.header_back_mini_app)?.contentDescription =
                    MessageProvider.getMessage("Common.Accessibility.Message2", AppResources.getString2(com.lanretix.auuqcommon.R.string.common_accessibility_message2))

                // ×ボタン
                fragment.activity
                    ?.findViewById<View>(R.id.header_close_mini_app)?.contentDescription =
                    MessageProvider.getMessage("Common.Accessibility.Message10", AppResources.getString2(com.lanretix.auuqcommon.R.string.common_accessibility_message10))

                // 再読み込みボタン
                fragment.activity
                    ?.findViewById<View>(R.id.header_reload_mini_app)?.contentDescription =
                    MessageProvider.getMessage("Common.Accessibility.Message6", AppResources.getString2(com.lanretix.auuqcommon.R.string.common_accessibility_message6))
            }
        }
        //endregion  // ← 23. アクセシビリティ説明を更新します

        private fun applyMiniAppColors(fragment: BaseFragment) {
            // This applies only to MiniAppBrowserFragment and returns early when the activity is
            // gone. Any view missing from the layout is skipped.
            if (fragment is MiniAppBrowserFragment) {

                val activity = fragment.activity ?: return
                // c is an alias for KlopColors so each color role can be resolved against the
                // activity.
                val c = KlopColors

                // ▼ ヘッダー背景
                activity.findViewById<View>(R.id.header_wrapper_mini_app)?.let { view ->
                    val bgColor = c.resolveColor(activity, ColorRole.HEADER_BG)
                    // The background is replaced with a plain ColorDrawable in the HEADER_BG
                    // color.
                    view.background = ColorDrawable(bgColor)
                }

                // ▼ タイトル文字色
                activity.findViewById<TextView>(R.id.header_title_mini_app)?.let { tv ->
                    tv.setTextColor(c.resolveColor(activity, ColorRole.HEADER_TITLE))
                }

                // ▼ 罫線色
                activity.findViewById<View>(R.id.header_border_line_mini_app)?.let { ln ->
                    val lineColor = c.resolveColor(activity, ColorRole.AU_ORANGE)
                    // The mini-app border line uses the AU_ORANGE role, as applyHeaderColors does
                    // for the main header's border line.
                    ln.background = ColorDrawable(lineColor)
                }

                // ▼ ボタン類Tint
                activity.findViewById<ImageView>(R.id.header_back_image)?.let { back ->
                    back.imageTintList = ColorStateList.valueOf(c.resolveColor(activity, ColorRole.HEADER_BTN))
                }

                // The close and reload icons use the same HEADER_BTN tint as the back icon above.
                activity.findViewById<ImageView>(R.id.header_close_image)?.let { close ->
                    close.imageTintList = ColorStateList.valueOf(c.resolveColor(activity, ColorRole.HEADER_BTN))
                }

                activity.findViewById<ImageView>(R.id.header_reload_image)?.let { reload ->
                    reload.imageTintList = ColorStateList.valueOf(c.resolveColor(activity, ColorRole.HEADER_BTN))
                }
            }
        }

        // ==========================================================================
        // Helper Methods（小さなヘルパーメソッド＝部品）
        // ==========================================================================

        //region helper
        private fun isMyauActivity(activity: Context): Boolean {
            // The parameter is typed as Context, so any host can be tested; only a
            // NewUIMyauActivity returns true.
            return activity is NewUIMyauActivity
        }

        private fun isRootTransType(fragment: BaseFragment): Boolean {
            // Null arguments or a missing transType key compare unequal to "root", so the result
            // is false.
            return fragment.arguments?.getString("transType") == "root"
        }

        /** 指定したViewのマージン（開始・終了）を設定します。モーダル内の場合はモーダル側のViewが対象です */
        private fun setMargins(
            fragment: BaseFragment,
            viewId: Int,
            startDp: Int? = null,
            endDp: Int? = null
        ) {
            // The activity's view is the default target. In a modal, the dialog's view with the
            // same id replaces it, and a dialog without a view gives null.
            val activity = fragment.activity ?: return
            var targetView = activity.findViewById<View>(viewId)
            val isParentFragmentExists = fragment.parentFragment is ModalDialogFragment
            if (isParentFragmentExists) {
                targetView = fragment.parentFragment
                    ?.view
                    ?.findViewById<View>(viewId)
            }

            // This is a safe cast. If the view is missing or its params are not
            // MarginLayoutParams, params is null and both margin writes below are skipped.
            var params = targetView?.layoutParams as? ViewGroup.MarginLayoutParams

            // A null argument leaves that side unchanged. Callers pass pixel values produced by
            // ComponentBridge.dpToPx.
            if (startDp != null) {
                params?.marginStart = startDp
            }
            if (endDp != null) {
                params?.marginEnd = endDp
            }

            // Assigning layoutParams again makes the view request a new layout, which applies the
            // changed margins.
            targetView?.layoutParams = params
        }
        //endregion


        // ==========================================================================
        // Click Events（タップイベント）
        // ==========================================================================

        //region eventClick
        /** 戻るボタンタップ時の動作 */
        private fun onBackClick(activity: NewUIMyauActivity, view: View) {
            // The view argument is not used; navigation is left entirely to the activity's goBack.
            activity.goBack()
        }

        /** ×ボタンタップ時の動作（ブラウザを閉じます）*/
        private fun onCloseLeftClick(activity: NewUIMyauActivity, view: View) {
            // The check uses the fragment currently shown, not the fragment from the last
            // applyHeader. Screens that are not a BrowserFragment simply go back.
            val currentFragment = ViewUtils.getCurrentFragment(activity)
            if (currentFragment !is BrowserFragment) {
                activity.goBack()

            } else {
                val serviceName = currentFragment.getServiceName()

                // For a browser, the close is reported with the service name and a click log is
                // sent, both before any navigation.
                AppEventDispatcher.onWebViewClosed(serviceName)
                currentFragment.sendClickLog()
                // ブラウザのクローズ処理完了後に戻ります
                currentFragment.invokeOnClose {
                    // This only writes a debug message; the goBack call that follows does the
                    // navigation.
                    AppLog.debug("WebView\u3092\u9589\u3058\u308b\uff08\u00d7\u30dc\u30bf\u30f3\u30bf\u30c3\u30d7\uff09")
                    activity.goBack()
                }
            }
        }

        /** チャットボタンタップ時の動作（チャット履歴URLを開きます）*/
        private fun onChatClick(chatBtn: View, activity: NewUIMyauActivity, view: View) {
            // The button is disabled at once, so more taps do nothing until the next applyHeader,
            // when setChatVisibility enables it again.
            chatBtn.isEnabled = false

            // The chat history URL is read from RemoteConfig under URL_CHAT_HISTORY and passed to
            // ComponentBridge.openMyauActivity.
            val url = RemoteConfig.getValue("URL_CHAT_HISTORY")
            ComponentBridge.openMyauActivity(activity, url)
            val eventLogger = ActionLogger
            val provider = MessageProvider

            // This sends a CLICK event. Both of its text values come from MessageProvider keys,
            // each with a bundled string resource passed alongside.
            eventLogger.sendEvent(
                provider.getMessage("MessageSupport.AccessTotal.Message1", AppResources.getString2(com.lanretix.auuqcommon.R.string.messageSupport_accessTotal_message1)),
                provider.getMessage("MessageSupport.AccessTotal.Message3", AppResources.getString2(com.lanretix.auuqcommon.R.string.messageSupport_accessTotal_message3)), eventType = EventType2.CLICK)

            DeviceChecks.check()
        }
        //endregion
        // ==========================================================================
// Color Application（色反映）
// ==========================================================================

        //region color
        /** ヘッダー全体の色設定 */
        private fun applyHeaderColors(activity: NewUIMyauActivity) {
            val c = KlopColors

            // All lookups are scoped to header_wrapper. If that view is absent nothing is colored,
            // and child views are searched only inside it.
            activity.findViewById<FrameLayout>(R.id.header_wrapper)?.let { headerWrapper ->

                // ▼ ヘッダー背景
                val headerBg = c.resolveColor(activity, ColorRole.HEADER_BG)
                // The wrapper background uses the HEADER_BG role; the title text and back icon
                // colors follow.
                headerWrapper.setBackgroundColor(headerBg)

                // ▼ タイトル色
                headerWrapper.findViewById<TextView>(R.id.header_title)?.setTextColor(
                    c.resolveColor(activity, ColorRole.HEADER_TITLE)
                )

                // ▼ アイコンTint（戻る）
                headerWrapper.findViewById<ImageView>(R.id.header_back_view)?.let { back ->
                    back.imageTintList = ColorStateList.valueOf(
                        c.resolveColor(back.context, ColorRole.HEADER_BTN)
                    )
                }

                // ▼ 罫線
                headerWrapper.findViewById<View>(R.id.header_border_line)?.let { line ->
                    line.setBackgroundColor(
                        c.resolveColor(line.context, ColorRole.AU_ORANGE)
                    )
                }
            }
        }

        //endregion

        private fun setupMiniAppHeader(fragment: BaseFragment) {

            val activity = fragment.activity ?: return

            // The back listener is fetched for every fragment but used only in the mini-app
            // branch.
            val miniAppBackClick = fragment.getBackClickListener()

            if (fragment is MiniAppBrowserFragment) {
                // The business color is passed to ContextCompat.getColor, so it is a color
                // resource id resolved against the activity.
                val businessTheme = ColorResolver.getBusinessColor(activity)

                fragment.activity
                    ?.findViewById<View>(R.id.header_wrapper)
                    ?.apply {
                        // This paints the activity's header_wrapper, a different view from
                        // header_wrapper_mini_app, which applyMiniAppColors colors later.
                        setBackgroundColor(ContextCompat.getColor(activity, businessTheme))

                        ColorStateList.valueOf(
                            ContextCompat.getColor(activity, businessTheme)
                        )
                    }

                // The mini-app back button gets the fragment's back listener; a null listener
                // clears any earlier one.
                fragment.activity
                    ?.findViewById<View>(R.id.header_back_mini_app)
                    ?.setOnClickListener(miniAppBackClick)
            }
        }
    }
}
