/*
 * Shows a platform AlertDialog built from a fragment argument bundle plus listeners held in
 * fields. The nested Builder collects title, message, button labels, listeners and flags, and
 * buildFragment writes the strings, tag resource id and all-caps flag into the bundle while
 * assigning listeners and the custom view directly. showOn replaces any fragment already under the
 * same tag. onCreateDialog then feeds title, message, buttons and key listener into an
 * AlertDialog.Builder and attaches the custom view, onStart adjusts the shown window, and
 * dismissDialog finds the fragment again by that tag.
 */
package com.lanretix.cs.common.views.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.auth2.MessageProvider
import com.lanretix.cs.common.apputil.ViewPartsUtil
import com.lanretix.cs.common.apputil.DynamicViewPartsTextType
import app.web.AppResources
import app.web.DeviceInfo
import com.lanretix.auuqcommon.R

/**
 * 引数のBundleとリスナーから AlertDialog を組み立てて表示する DialogFragment。
 */
open class AlertDialogFragment : DialogFragment() {

    /**
     * Keys of the argument bundle; only Builder.buildFragment writes them, and the apply methods,
     * showOn and applyButtonAllCaps read them back.
     */
    companion object {

        private const val KEY_TAG_ID = "bundle_key_tag_id"
        private const val KEY_TITLE = "bundle_key_title"
        private const val KEY_MESSAGE = "bundle_key_message"
        private const val KEY_BUTTON_ALL_CAPS = "bundle_key_button_is_all_caps"
        private const val KEY_POSITIVE_MESSAGE = "bundle_key_positive_message"
        private const val KEY_NEGATIVE_MESSAGE = "bundle_key_negative_message"
        private const val KEY_NEUTRAL_MESSAGE = "bundle_key_neutral_message"
    }

    /**
     * Platform builder, created on the first onCreateDialog and kept afterwards; the apply methods
     * dereference it with !!, so they may run only from onCreateDialog after that point.
     */
    private var builder: AlertDialog.Builder? = null
    /**
     * Listeners and the custom view are plain fields that buildFragment assigns directly; unlike
     * the bundle values they are not restored if the system recreates the fragment, and each apply
     * method adds a button only when its listener is set.
     */
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var neutralListener: DialogInterface.OnClickListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var customView: View? = null
    private var keyListener: DialogInterface.OnKeyListener? = null
    private var containerLayout: LinearLayout? = null
    /**
     * String resource id whose text is the fragment-manager tag; stays null until showOn reads it
     * from the arguments.
     */
    private var tagId:Int?=null

    /**
     * Adds the view to containerLayout, first creating a full-size vertical container if none
     * exists; a null view is ignored.
     */
    private fun addViewToContainer(view:View?) {

        view ?: return
        if (containerLayout == null) {
            containerLayout = LinearLayout(activity)
            containerLayout!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            containerLayout!!.orientation = LinearLayout.VERTICAL
        }
        // A view still attached elsewhere, such as the container from an earlier onCreateDialog,
        // would make addView throw, so its old parent is emptied first.
        view.parent?.let {
            (it as ViewGroup).removeAllViews()
        }
        containerLayout!!.addView(view)
    }

    private fun addCustomView() {
        addViewToContainer(customView)
    }

    /**
     * Requires showOn to have run, which sets tagId. If a dismissListener is set, it is called
     * before the fragment's onDismiss. showsDialog is then cleared.
     */
    fun dismissDialog() {
        activity?.let {
            if (!it.isFinishing) {
                val fm = it.supportFragmentManager
                // The fragment is found by the text of tagId, as registered in showOn; if none is
                // registered, or it is not a DialogFragment, nothing is dismissed.
                val dialogFragment = fm.findFragmentByTag(it.getString(tagId!!)) as? DialogFragment ?: return
                if (dialogFragment.showsDialog) {
                    dialogFragment.dialog?.let { dialog ->
                        dismissListener?.onDismiss(dialog)
                        // onDismiss is called directly and showsDialog is cleared afterwards, so a
                        // repeat call finds showsDialog false and does nothing.
                        dialogFragment.onDismiss(dialog)
                        dialogFragment.showsDialog = false
                    }
                }
            }
        }
    }
    protected fun onConfigure() {
    }
    protected fun onDialogPrepared() {
    }
    protected fun onPreBuild() {
    }
    protected fun onDialogBuilt() {
    }
    /**
     * The flag defaults to true when absent, and without arguments nothing changes. button1,
     * button2 and button3 are the platform ids of the positive, negative and neutral buttons; a
     * button that is not present is skipped.
     */
    protected fun applyButtonAllCaps() {
        val buttonIsAllCaps = arguments?.let {
            it.getBoolean(KEY_BUTTON_ALL_CAPS, true)
        } ?: return
        dialog?.apply {
            findViewById<Button?>(android.R.id.button1)?.apply {
                isAllCaps = buttonIsAllCaps
            }
            findViewById<Button?>(android.R.id.button2)?.apply {
                isAllCaps = buttonIsAllCaps
            }
            findViewById<Button?>(android.R.id.button3)?.apply {
                isAllCaps = buttonIsAllCaps
            }
        }
    }
    protected fun onAlertDialogCreated(alertDialog: AlertDialog) {
    }
    /**
     * Adds a neutral button only when neutralListener is set; a null or blank label falls back to
     * the Common.Message.Message3 message, with the activity's common_message_message3 string, or
     * an empty string without an activity, passed alongside the key.
     */
    protected fun applyNeutralButton(){
        val args = arguments ?: return
        neutralListener?.let {
            val text = args.getString(KEY_NEUTRAL_MESSAGE)
            val msg = if (text.isNullOrBlank()) {
                MessageProvider.getMessage("Common.Message.Message3",
                        activity?.getString(R.string.common_message_message3).orEmpty())
            } else {
                text
            }
            builder!!.setNeutralButton(msg, it)
        }
    }

    protected fun applyKeyListener() {
        this@AlertDialogFragment.keyListener?.let {
            builder!!.setOnKeyListener(it)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        cancelListener?.let {
            it.onCancel(dialog)
        }
    }

    /**
     * Everything that configures the platform builder runs before create, because builder calls
     * made later would not reach the dialog already created; the custom view is then set on the
     * created dialog itself with zero padding, inside a fresh container each time.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (builder == null) {
            builder = AlertDialog.Builder(activity)
        }
        onPreBuild()
        onConfigure()
        applyTitle()
        applyMessage()
        applyPositiveButton()
        applyNegativeButton()
        applyNeutralButton()
        applyKeyListener()
        val dialog: AlertDialog = builder!!.create()
        onAlertDialogCreated(dialog)
        onDialogBuilt()
        onDialogPrepared()
        if (customView != null) {
            containerLayout = LinearLayout(activity)
            containerLayout?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            containerLayout?.orientation = LinearLayout.VERTICAL
            addCustomView()
            dialog.setView(containerLayout, 0, 0, 0, 0)
        }
        return dialog
    }

    override fun onStart() {
        // super.onStart shows the dialog, so after it the window and the divider, message and
        // button views can be looked up.
        super.onStart()
        val dialog = this.dialog ?: return
        val window = dialog.window ?: return
        // ① ダイアログの分割線を非表示にする。
        AppResources.getContext().resources?.let {
            // The title divider has no public id, so it is looked up by resource name through the
            // application context's resources.
            val titleDividerId: Int? = it.getIdentifier("android:id/titleDivider", null, null)
            titleDividerId?.let { id ->
                dialog.findViewById<View?>(id)?.visibility = View.GONE
            }
        }
        // ② ダイアログの背景を70%黒にする。
        window.apply {
            val params = attributes
            params.dimAmount = 0.7f
            // Assigning the edited parameters back through the attributes setter makes the window
            // apply the new dim amount.
            attributes = params
        }
        // ③ HTML形式に対応する
        dialog.findViewById<View?>(android.R.id.message)?.let {
            (it as? TextView)?.apply {
                // Links in the message, which applyMessage parses from HTML, respond to taps only
                // with this movement method set.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // ④（ダイアログのウィドを強制的に MATCH_PARENT に設定します。）
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, window.attributes.height)

        applyButtonAllCaps()
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this@AlertDialogFragment.dismissListener = dismissListener
    }
    /**
     * A missing or blank message leaves the builder without one; otherwise the text is parsed as
     * HTML in compact mode, so markup such as <br> or <a href> is rendered rather than shown
     * literally.
     */
    protected fun applyMessage(){
        arguments?.let {
            val text = arguments?.getString(KEY_MESSAGE)

            if(text?.isNotBlank() == true) {
                builder!!.setMessage(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
            }
        }
    }

    /**
     * Adds a negative button only when the activity, arguments and negativeListener all exist.
     * text?.isBlank() != false is true for null and blank labels: null gives null and blank gives
     * true, so both use the Common.Message.Message3 fallback, while "Cancel" gives false and is
     * used as is.
     */
    protected fun applyNegativeButton(){
        val ctx = activity

        ctx ?: return
        arguments?.let {
            negativeListener?.let {
                val text = arguments?.getString(KEY_NEGATIVE_MESSAGE)

                val msg = if(text?.isBlank() != false) {
                    MessageProvider.getMessage("Common.Message.Message3",
                            AppResources.getString2(R.string.common_message_message3))
                } else{
                    text
                }

                builder!!.setNegativeButton(msg ,it)
            }


        }
    }

    fun setNegativeListener(listener:DialogInterface.OnClickListener?) {
        negativeListener = listener
    }

    /**
     * Same gate and null-or-blank test as the negative button, but the fallback label is the
     * dlg_msg_ok string resource rather than a MessageProvider message.
     */
    protected fun applyPositiveButton(){
        val ctx = activity

        ctx ?: return
        arguments?.let {
            positiveListener?.let {
                val text = arguments?.getString(KEY_POSITIVE_MESSAGE)

                val msg = if(text?.isBlank() != false) {
                    val msg = AppResources.getString2(com.lanretix.cs.app001.R.string.dlg_msg_ok)
                    msg
                } else{
                    text
                }

                builder!!.setPositiveButton(msg ,it)
            }
        }

    }

    fun setPositiveListener(listener:DialogInterface.OnClickListener?)
    {
        positiveListener = listener
        return
    }

    /**
     * A non-empty title is inflated into the dlg_view_title layout and set as a custom title. The
     * text goes into a map under "text", which scaleAllFontSizeForTablet adjusts on tablets before
     * setText applies it as main text. A title made only of spaces still counts as non-empty here.
     */
    protected fun applyTitle(){
        val ctx = activity

        ctx ?: return
            arguments?.let{
                it.getString(KEY_TITLE)?.let { title ->
                    if(title.isNotEmpty()) {
                        val view = ctx.layoutInflater.inflate(com.lanretix.cs.app001.R.layout.dlg_view_title, null, false)
                        val json = hashMapOf<String, Any?>()
                        json["text"] = title
                        if (DeviceInfo.isTablet) {
                            ViewPartsUtil.scaleAllFontSizeForTablet(json)
                        }
                        ViewPartsUtil.setText(view as TextView, json, DynamicViewPartsTextType.MAIN, ctx)
                        builder!!.setCustomTitle(view)
                    }
                }
            }
    }


    /**
     * Adds this fragment to the activity's fragment manager under the text of the tag resource id
     * from the arguments, first removing any fragment holding that tag, so an earlier dialog with
     * the tag is replaced. It returns early for a null or finishing activity or missing arguments.
     * commitAllowingStateLoss lets both transactions run even after the activity's state is saved.
     */
    fun showOn(activity:FragmentActivity?)
    {
        activity?:return

        if (activity.isFinishing) {
            return
        }
        arguments ?: return

        val mgr = activity.supportFragmentManager
        tagId = arguments?.getInt(KEY_TAG_ID)
        val tag = AppResources.getString2(tagId!!)

        mgr.findFragmentByTag(tag)?.let { f ->
            mgr.beginTransaction().remove(f).commitAllowingStateLoss()
        }

        mgr.beginTransaction().add(this@AlertDialogFragment, tag).commitAllowingStateLoss()
    }

    class Builder {

        private val context: Context
        private var title: String? = null
        private var message:String? = null
        private var cancelable:Boolean = false
        private var customView: View? = null
        private var positiveMessage: String? = null
        private var negativeMessage:String? = null
        private var neutralMessage:String? = null
        private var positiveListener:DialogInterface.OnClickListener? = null
        private var negativeListener:DialogInterface.OnClickListener? = null
        private var neutralListener:DialogInterface.OnClickListener? = null
        private var cancelListener:DialogInterface.OnCancelListener? = null
        private var keyListener:DialogInterface.OnKeyListener? = null
        private var dismissListener:DialogInterface.OnDismissListener? = null
        private var allCaps:Boolean = true
        constructor(context:Context)
        {
            this.context = context
         }

        fun setAllCaps(allCaps:Boolean):Builder
        {
            this.allCaps = allCaps
            return this
        }
        fun setCancelable(cancelable: Boolean):Builder
        {
            this.cancelable = cancelable
            return this
        }

        fun setCustomView(customView: View): Builder
        {
            this.customView = customView
            return this
        }

        fun setDismissListener(dismissListener: DialogInterface.OnDismissListener):Builder
        {
            this.dismissListener = dismissListener
            return this
        }

        fun setMessage(message:String):Builder{
            this.message = message
            return this
        }
        fun setNegativeButton(message:String?,listener:DialogInterface.OnClickListener):Builder
        {
            this.negativeMessage = message
            this.negativeListener = listener
            return this
        }
        fun setNeutralButton(message:String,listener:DialogInterface.OnClickListener):Builder
        {
            this.neutralMessage = message
            this.neutralListener = listener
            return this
        }

        fun setPositiveButton(message:String?,listener:DialogInterface.OnClickListener):Builder
        {
            this.positiveMessage = message
            this.positiveListener = listener
            return this
        }
        fun setTitle(title:String):Builder {
            this.title = title
            return this
        }

        /**
         * Builds a new fragment on each call. Null or blank strings are left out of the bundle so
         * the fragment's fallbacks apply, except the title, which is checked only for emptiness.
         * Positive and negative listeners that are AlertCloseDialogClickListener instances get a
         * reference to the new fragment; the neutral listener does not.
         */
        fun buildFragment(tagId: Int): AlertDialogFragment {

            val fragment = AlertDialogFragment()
            fragment.let {
                it.arguments = Bundle().apply {
                    putInt(
                        AlertDialogFragment.KEY_TAG_ID,
                        tagId
                    )
                    if(title.isNullOrEmpty() == false) {
                        putString(
                            AlertDialogFragment.KEY_TITLE,
                            title
                        )
                    }
                    if(message.isNullOrBlank() == false) {
                        putString(
                            AlertDialogFragment.KEY_MESSAGE,
                            message
                        )
                    }
                    if(title.isNullOrEmpty() == false) {
                        putString(
                            AlertDialogFragment.KEY_TITLE,
                            title
                        )
                    }
                    if(positiveMessage.isNullOrBlank() == false) {
                        putString(
                            AlertDialogFragment.KEY_POSITIVE_MESSAGE,
                            positiveMessage
                        )
                    }
                    if(negativeMessage.isNullOrBlank() == false)
                    {
                        putString(
                            AlertDialogFragment.KEY_NEGATIVE_MESSAGE,
                            negativeMessage
                        )
                    }
                    if(neutralMessage.isNullOrBlank() == false)
                    {
                        putString(
                            AlertDialogFragment.KEY_NEUTRAL_MESSAGE,
                            neutralMessage
                        )
                    }
                }
                if(positiveListener != null) {
                    fragment.setPositiveListener(positiveListener)
                    if(positiveListener is AlertCloseDialogClickListener)
                    {
                        (positiveListener as AlertCloseDialogClickListener).alertDialogFragment = fragment
                    }
                }
                if(negativeListener != null)
                {
                    fragment.setNegativeListener(negativeListener)
                    if(negativeListener is AlertCloseDialogClickListener)
                    {
                        (negativeListener as AlertCloseDialogClickListener).alertDialogFragment = fragment
                    }
                }
                if(neutralListener != null) {
                    fragment.neutralListener = neutralListener
                }
                if(customView != null)
                {
                    fragment.customView = customView
                }
                if(keyListener != null)
                {
                    fragment.keyListener = keyListener
                }
                if(cancelListener != null)
                {
                    fragment.cancelListener = cancelListener
                }
                if(dismissListener != null)
                {
                    fragment.setDismissListener(dismissListener)
                }
                // Sets DialogFragment's own cancelable flag, which this builder defaults to false,
                // so back presses and outside taps do not cancel unless setCancelable(true) was
                // called.
                fragment.setCancelable(cancelable)
                // The all-caps flag is written after the strings; inside apply, it still refers to
                // the new fragment from the outer let, so its arguments bundle is the one updated.
                fragment.arguments?.apply {
                    it.arguments?.putBoolean(
                        AlertDialogFragment.KEY_BUTTON_ALL_CAPS,
                        allCaps
                    )
                }
            }
            return fragment
        }
    }
}
