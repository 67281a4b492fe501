/*
 * Shows a full-screen modal dialog whose content is a child fragment chosen by the "scheme"
 * argument, made transparent when "isTransparent" is set. onCreateDialog reads the transparency
 * flag first, then createDialog builds the themed window and may swap in a per-screen window
 * animation from TransitionConst. onCreateView inflates the content layout, puts a themed header
 * with a close button on top, and has the hosting activity start the scheme's fragment in
 * childFragmentManager. Back key presses go to the activity's backFragment.
 */
package com.lanretix.cs.common.views.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.auth2.KlopColors
import com.lanretix.cs.setting.TransitionConst
import app.theme.ColorRole
import app.web.AppLog
import com.lanretix.cs.app001.AppResourceIds
import com.lanretix.cs.newui.activty.NewUIMyauActivity

/**
 * 引数のスキームに対応する画面を子フラグメントとして表示するモーダルダイアログ。
 * @see AppResourceIds.layout.dlg_view_modal_l_content
 * */
class ModalDialogFragment : DialogFragment() {

    /**
     * Read from the "isTransparent" argument in onCreateDialog and false without arguments; it
     * picks the dialog theme and clears the window and content backgrounds.
     */
    private var transparent = false

    /**
     * Must run after transparent is set, since the theme depends on it; DialogAnimation stays as
     * the animation unless the screen's transition class implements DialogAnimationListener.
     */
    private fun createDialog(): Dialog {
        val dialog = if (transparent) {
            Dialog(requireActivity(), AppResourceIds.style.DialogLinearLayoutTransparent)
        } else {
            Dialog(requireActivity(), AppResourceIds.style.DialogLinearLayout)
        }

        dialog.window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            attributes.windowAnimations = AppResourceIds.style.DialogAnimation

            arguments?.also { bundle ->
                val scheme = bundle.getString("scheme") ?: ""
                // The safe cast gives null when the host is not NewUIMyauActivity, which skips the
                // override; a missing scheme is looked up as an empty string.
                val screenId = ( activity as? NewUIMyauActivity )?.getScreenId(scheme)
                if (screenId != null) {
                    try {
                        val type = TransitionConst.valueOf(screenId).transitionClass
                        if (DialogAnimationListener::class.java.isAssignableFrom(type)) {
                            (type.newInstance() as DialogAnimationListener).also { listener ->
                                attributes.windowAnimations = listener.getWindowAnimations()
                            }
                        }
                    } catch (e: Exception) {
                        // 失敗した場合は標準のアニメーションのまま
                    }
                }

                if (transparent) {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }
            }
        }

        return dialog
    }

    /**
     * The header is inserted at index 0 of the root LinearLayout so it sits above the child
     * fragment; the !! throws if the content layout lacks that id.
     */
    private fun addHeader(inflater: LayoutInflater, container: ViewGroup) {
        val header = inflater.inflate(AppResourceIds.layout.view_header, null).also {
            bindHeader(it)
        }
        container.findViewById<LinearLayout>(AppResourceIds.id.root)!!.addView(header, 0)
    }

    /**
     * Each part is themed only if it is found, using colors resolved by role; the close button
     * dismisses this dialog.
     */
    private fun bindHeader(view: View) {
        val context = requireContext()
        // ヘッダー全体の背景色
        view.findViewById<LinearLayout>(AppResourceIds.id.header_wrapper)?.also {
            val color = KlopColors.resolveColor(context, ColorRole.HEADER_BG)
            it.setBackgroundColor(color)
        }
        // ヘッダーのタイトルテキスト色
        view.findViewById<TextView>(AppResourceIds.id.header_title)?.also {
            val color = KlopColors.resolveColor(context, ColorRole.HEADER_TITLE)
            it.setTextColor(color)
        }
        // ヘッダーの下線
        view.findViewById<View>(AppResourceIds.id.header_border_line)?.also {
            val color = KlopColors.resolveColor(context, ColorRole.AU_ORANGE)
            it.setBackgroundColor(color)
        }
        // ヘッダーの閉じるボタン
        view.findViewById<View>(AppResourceIds.id.header_close)?.also {
            it.findViewById<TextView>(AppResourceIds.id.header_close_text)?.also { textView ->
                val color = KlopColors.resolveColor(context, ColorRole.HEADER_BTN)
                textView.setTextColor(color)
            }
            it.setOnClickListener { v -> dismissOnClick(this, v) }
        }
    }

    /**
     * True only for more than one child back stack entry: a count of 1 gives false, 2 gives true.
     */
    fun hasBackStack(): Boolean {
        return childFragmentManager.backStackEntryCount > 1
    }

    /**
     * Implemented by a screen's transition class to supply the window animation style used when
     * this dialog opens that screen.
     */
    interface DialogAnimationListener {
        fun getWindowAnimations(): Int
    }

    /* LiftCycle Methods */

    // Dialogを表示
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before createDialog, which reads it.
        transparent = arguments?.getBoolean("isTransparent") ?: false

        val dialog: Dialog = createDialog()

        isCancelable = true

        // Forces dialog mode so the view from onCreateView is placed inside this dialog's window.
        if (!showsDialog) {
            showsDialog = true
        }

        return dialog
    }

    // viewを表示
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val newUiActivity = activity as NewUIMyauActivity?
        return inflater.inflate(AppResourceIds.layout.dlg_view_modal_l_content, container).also {
            ( it as ViewGroup ).also { view ->
                // onバックキー処理を追加
                view.isFocusableInTouchMode = true
                // Focus is taken so the key listener below receives back key events.
                view.requestFocus()
                view.setOnKeyListener { v, keyCode, event -> handleBackKey(newUiActivity, v, keyCode, event) }

                try {
                    arguments?.also { bundle ->
                        val scheme = bundle.getString("scheme") ?: ""
                        // A non-null result also smart-casts newUiActivity for the call below; an
                        // unknown scheme leaves the content empty with no header.
                        if (newUiActivity?.getScreenId(scheme) != null) {
                            // ヘッダーを追加し、スキームに対応する画面を表示する
                            addHeader(inflater, view)

                            val fragmentManager = childFragmentManager
                            newUiActivity.startFragmentBySchemeAndFragmentManager(
                                scheme,
                                fragmentManager
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from adding the header or starting the child fragment is
                    // logged, and the content view is still returned.
                    AppLog.e("TransitionConst に screenId に紐づく列挙型が定義されていません。", throwable = e)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the window exists, so the dialog fills the screen each time it
        // starts.
        dialog?.window?.let {
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (transparent) {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    companion object {
        /**
         * Returns true for every key, so the content view consumes all key events; only a back key
         * down calls backFragment, while other keys do nothing.
         */
        private fun handleBackKey(
            activity: NewUIMyauActivity?,
            view: View,
            keyCode: Int,
            keyEvent: KeyEvent
        ): Boolean { // Back key押下時、アクティビティに処理を委譲する。
            return if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN) {
                activity?.backFragment()
                true
            } else {
                true
            }
        }

        private fun dismissOnClick(fragment: ModalDialogFragment, view: View) {
            fragment.dismiss()
        }
    }
}
