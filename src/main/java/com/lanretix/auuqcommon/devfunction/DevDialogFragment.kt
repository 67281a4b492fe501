/*
 * Shows a full-screen dialog of debug-menu buttons, one for each DevFunctionConst that the
 * environment's DevFunctionProtocol returns. The entries' order and handling are up to that
 * protocol. The fragment framework calls onCreateDialog first to set up the window, then
 * onCreateView to inflate the empty container, and then onActivityCreated, which fills the
 * container through initView. Each button's label is the constant's rawValue, and three entries
 * also get a status suffix read when the instance is created. Tapping a button passes the constant
 * to didTapped and then closes the dialog.
 */
package com.lanretix.auuqcommon.devfunction

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.SendLogUtil
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.util.ContextUtil

class DevDialogFragment : DialogFragment() {

    /**
     * Taken from env() once per instance, so the same protocol object builds the menu and handles
     * every tap.
     */
    private val devFunction: DevFunctionProtocol = env().getDevFunction()

    /**
     * The status values are read once at construction, so labels show the state from when this
     * instance was created; showFragment always adds a new instance. This flag is true only when
     * the debug value equals "1" exactly.
     */
    private val isShortSchedule = DevDataProvider.getDebugData("is_short_schedule") == "1"
    private val currentUseAppendText = SendLogUtil.getUseAppendText()
    private val isWelcomeMessageFirstOnly = DevFunctionUtil.isWelcomeMessageFirstOnly()

    companion object {
        const val DEBUG_AST_TOKEN = "debug_token"

        // Inflates one button, attaches the listener, appends it to parentView and sets its text.
        // Safe calls make each step skip on null, so a null inflater adds nothing and a null
        // parentView leaves the button unattached.
        fun addDebugButton(
                inflater: LayoutInflater?, parentView: ViewGroup?, buttonText: String,
                onClickListener: View.OnClickListener) {
            val debugButton: View? = inflater?.inflate(com.lanretix.cs.app001.R.layout.debug_page_button, parentView, false)

            debugButton?.setOnClickListener(onClickListener)
            parentView?.addView(debugButton)
            val textView = debugButton?.findViewById<TextView>(com.lanretix.cs.app001.R.id.debug_page_text)
            if (textView != null) {
                textView.text = buttonText
            }
        }

        // Adds a new dialog instance under a tag from string resources; commit() schedules the
        // transaction rather than running it immediately.
        fun showFragment(activity: DevActivity) {
            activity.supportFragmentManager.beginTransaction()
                    .add(DevDialogFragment(), ContextUtil.getString(R.string.dev_tag_alert_view_fragment))
                    .commit()
        }

        fun createDebugAstToken(): String {
            return DEBUG_AST_TOKEN
        }

        // Exact string equality, so the value from createDebugAstToken always returns true here.
        fun isDebugAstToken(token: String) : Boolean {
            return (token == DEBUG_AST_TOKEN)
        }
    }

    fun getDevFunction(): DevFunctionProtocol {
        return devFunction
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requests no title before any content is attached, which the window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Throws if the dialog has no window.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.attributes.windowAnimations = R.style.DevFuncDialogAnimationFade
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.debug_contents, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val inflater = activity?.layoutInflater
        initView(inflater)
    }


    private fun initView(inflater: LayoutInflater?) {

        // Throws if the view or container id is missing; onCreateView has already inflated it by
        // the time onActivityCreated runs.
        val rootView = view?.findViewById<ViewGroup>(R.id.debug_contents)!!

        // If the fragment is detached, no buttons are added.
        val activity = this.activity ?: return

        rootView.let { rv ->
            // 1.数据
            val funcConstList = devFunction.getDevFuncConstList()

            // 2.创建menu
            funcConstList.forEach { dfc ->
                // 2-1.取得标题
                var label: String = dfc.rawValue

                // 2-2.部分菜单要追加状态说明
                when (dfc) {
                    // Example: with the flag true the label becomes "スケジュール間隔短縮 [状態：true]".
                    DevFunctionConst.IS_SHORT_SCHEDULE -> {
                        label += " [状態：$isShortSchedule]"
                    }
                    DevFunctionConst.USE_APPEND_TEXT -> {
                        label += " [状態：$currentUseAppendText]"
                    }
                    DevFunctionConst.SELECT_WELCOME_CONVERSATION -> {
                        label += " [状態：${if (isWelcomeMessageFirstOnly) "初回のみ" else "毎回"}]"
                    }
                    else -> {/*nop*/
                    }
                }

                // 2-3.创建菜单项
                addDebugButton(inflater, rv, label, View.OnClickListener {
                    // Uses the activity captured before the loop, and calls didTapped before
                    // dismissing.
                    devFunction.didTapped(activity, dfc)
                    dismiss()
                })

            }
        }
    }
}
