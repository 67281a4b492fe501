/*
 * Shows a screen asking the user to update Google Chrome, with an icon, a message, a help button
 * and a close-app button. onViewCreated builds one layout-data map per part and passes it with its
 * child view to an init method, which applies it through ViewPartsUtil and, for the buttons,
 * attaches a listener from createActionListener. The help map's SCHEMA event type yields a
 * listener that opens the map's action target. The close map's CUSTOM type yields a listener with
 * an empty body, so willSelect, which this fragment supplies as the delegate to each listener,
 * finishes the activity for that button.
 */
package com.lanretix.cs.views.appupdate

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanretix.auuqcommon.apputil.AppUIUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.DynamicViewPartsImageType
import com.lanretix.cs.common.apputil.DynamicViewPartsTextType
import app.auth2.ViewUtils
import com.lanretix.cs.common.apputil.MyauColorUtil
import com.lanretix.cs.common.apputil.StartingAppUtil
import com.lanretix.cs.common.apputil.ViewPartsUtil
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.common.views.dynamic.protocol.ViewPartsClickListener
import com.lanretix.cs.common.views.dynamic.protocol.ViewPartsDelegate
import android.content.Intent
import android.net.Uri

/**
 * WebView強制アップデート画面
 */
class NorsaTraFragment : BaseFragment(), ViewPartsDelegate {

    /**
     * Fixed Japanese texts for the title, message and button labels; they are put into the
     * layout-data maps rather than read from string resources.
     */
    companion object {
        const val WEB_VIEW_UPDATE_SCREEN_TITLE = "重要なお知らせ"
        const val TEXT_ABOUT_UPDATE_TEXT_VIEW = "Google Chromeの最新版へのバージョンアップをお願いいたします。"
        const val TEXT_SHOW_DETAIL_BUTTON_VIEW = "詳細を確認する"
        const val TEXT_CLOSE_APP_BUTTON_VIEW = "アプリを閉じる"

        /**
         * Keys passed to ResourceManager.getURL to get the icon image URL and the help button's
         * action target.
         */
        const val KEY_URL_IMAGE_IC_L_FORCE_CHECK = "URL_IMAGE_IC_L_FORCE_CHECK"
        const val KEY_URL_WEB_VIEW_UPDATE_HELP = "URL_WEB_VIEW_UPDATE_HELP"
    }

    //////////////////////////////////////////////////////////
    // MARK: - 初期化・ライフサイクル

    /**
     * レイアウトのID
     */
    override fun getLayoutId(): Int =
        R.layout.fragment_webview_update

    override fun getHeaderTitle(): String =
        WEB_VIEW_UPDATE_SCREEN_TITLE

    /**
     * ヘッダ閉じるボタンの表示/非表示。
     */
    override fun getCustomHeaderCloseVisibility(): Int? =
        View.INVISIBLE

    /**
     * ヘッダ戻るボタンの表示/非表示。
     */
    override fun getCustomHeaderBackVisibility(): Int? =
        View.INVISIBLE

    /**
     * view生成実行
     *
     * @param view 生成されたview
     * @param savedInstanceState セーブデータ
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Android端末のOS戻るボタンではアプリを閉じる。
        ViewUtils.setBackKeyListener(view) {
            // Finishes the whole activity rather than going back one screen, matching the hidden
            // header back and close buttons.
            activity?.finish()
        }

        // Each findViewById result is asserted non-null, so a layout missing any of these four ids
        // throws here; each layout-data getter calls requireContext, which works because the
        // fragment is attached during onViewCreated.
        initCheckImageView(
            checkImageView = view.findViewById<ImageView>(R.id.check_image)!!,
            layoutData = getCheckImageViewLayoutData(),
        )
        initAboutUpdateText(
            aboutUpdateTextView = view.findViewById<TextView>(R.id.about_update_text)!!,
            layoutData = getAboutUpdateTextLayoutData(),
        )
        initShowDetailButton(
            showDetailButtonView = view.findViewById<FrameLayout>(R.id.show_detail_button)!!,
            layoutData = getShowDetailButtonLayoutData(),
        )
        initCloseAppButton(
            closeAppButtonView = view.findViewById<FrameLayout>(R.id.close_app_button)!!,
            layoutData = getCloseAppButtonLayoutData(),
        )
    }

    /**
     * 画面表示
     */
    override fun onResume() {
        super.onResume()

        // Gives the root view focus so the back key listener set in onViewCreated can receive key
        // events, which Android delivers to the focused view.
        view?.requestFocus()
    }

    //////////////////////////////////////////////////////////
    // MARK: - 子Viewの作成

    /**
     * GoogleChromeアイコン作成
     *
     * @param checkImageView checkImageView
     * @param layoutData 画面構成データ
     */
    private lateinit var checkImageView: ImageView
    /**
     * Each init method stores its view in a field before styling it; outside these methods only
     * closeAppButton is read again, in willSelect.
     */
    private fun initCheckImageView(
        checkImageView: ImageView,
        layoutData: HashMap<String, Any?>,
    ) {
        this.checkImageView = checkImageView
        ViewPartsUtil.setImage(checkImageView, layoutData, DynamicViewPartsImageType.MAIN)
    }

    /**
     * バージョンアップ文言作成
     *
     * @param aboutUpdateTextView aboutUpdateText
     * @param layoutData 画面構成データ
     */
    private lateinit var aboutUpdateText: TextView
    private fun initAboutUpdateText(
        aboutUpdateTextView: TextView,
        layoutData: HashMap<String, Any?>,
    ) {
        this.aboutUpdateText = aboutUpdateTextView
        ViewPartsUtil.setText(aboutUpdateText, layoutData, DynamicViewPartsTextType.MAIN, requireContext())
    }

    /**
     * 詳細ボタン作成
     *
     * @param showDetailButtonView showDetailButtonView
     * @param layoutData 画面構成データ
     */
    private lateinit var showDetailButton: FrameLayout
    private fun initShowDetailButton(
        showDetailButtonView: FrameLayout,
        layoutData: HashMap<String, Any?>,
    ) {
        this.showDetailButton = showDetailButtonView
        // The label is a child TextView of the button frame, so the text goes on that inner view
        // while the background color and click handling go on the frame.
        val buttonText = showDetailButton.findViewById<TextView>(R.id.show_detail_button_text)
        ViewPartsUtil.setText(buttonText, layoutData, DynamicViewPartsTextType.MAIN, requireContext())
        ViewPartsUtil.setBackgroundColor(showDetailButton, layoutData)
        showDetailButton.setOnClickListener(createActionListener(this, layoutData))
    }

    /**
     * 閉じるボタン作成
     *
     * @param closeAppButtonView closeAppButtonView
     * @param layoutData 画面構成データ
     */
    private lateinit var closeAppButton: FrameLayout
    private fun initCloseAppButton(
        closeAppButtonView: FrameLayout,
        layoutData: HashMap<String, Any?>,
    ) {
        this.closeAppButton = closeAppButtonView
        val buttonText = closeAppButton.findViewById<TextView>(R.id.close_app_button_text)
        ViewPartsUtil.setText(buttonText, layoutData, DynamicViewPartsTextType.MAIN, requireContext())
        ViewPartsUtil.setBackgroundColor(closeAppButton, layoutData)
        // The CUSTOM map yields the listener with an empty doActionMain, so closing depends on
        // willSelect matching this button's id.
        closeAppButton.setOnClickListener(createActionListener(this, layoutData))
    }

    /**
     * GoogleChromeアイコン用データ作成
     */
    private fun getCheckImageViewLayoutData(): HashMap<String, Any?> {
        return hashMapOf(
            "imageUrl" to ResourceManager.getURL(KEY_URL_IMAGE_IC_L_FORCE_CHECK),
        )
    }

    /**
     * バージョンアップ文言用データ作成
     */
    private fun getAboutUpdateTextLayoutData(): HashMap<String, Any?> {
        // Font size is passed as a string like the other style values; colors are looked up by
        // name through MyauColorUtil.
        return hashMapOf(
            "text" to TEXT_ABOUT_UPDATE_TEXT_VIEW,
            "fontFamily" to "Default",
            "fontWeight" to "Medium",
            "fontSize" to "15",
            "fontColor" to MyauColorUtil.getColorString(requireContext(), "black"),
        )
    }

    /**
     * 詳細ボタン用データ作成
     */
    private fun getShowDetailButtonLayoutData(): HashMap<String, Any?> {
        // The only map with SCHEMA as eventType, so this is the only button whose listener
        // navigates; its action is the help URL from ResourceManager.
        return hashMapOf(
            "text" to TEXT_SHOW_DETAIL_BUTTON_VIEW,
            "fontFamily" to "Default",
            "fontWeight" to "Medium",
            "fontSize" to "12",
            "fontColor" to MyauColorUtil.getColorString(requireContext(), "whiteText"),
            "backgroundColor" to MyauColorUtil.getColorString(requireContext(), "auOrange"),
            "action" to ResourceManager.getURL(KEY_URL_WEB_VIEW_UPDATE_HELP),
            "eventType" to AppConst.MyauActionType.SCHEMA.value,
            "highlightColor" to MyauColorUtil.getColorString(requireContext(), "apricot"),
        )
    }

    /**
     * 閉じるボタン用データ作成
     */
    private fun getCloseAppButtonLayoutData(): HashMap<String, Any?> {
        return hashMapOf(
            "text" to TEXT_CLOSE_APP_BUTTON_VIEW,
            "fontFamily" to "Default",
            "fontWeight" to "Medium",
            "fontSize" to "12",
            "fontColor" to MyauColorUtil.getColorString(requireContext(), "midnight"),
            "backgroundColor" to MyauColorUtil.getColorString(requireContext(), "mediumSilver"),
            "action" to "xxx",
            "eventType" to AppConst.MyauActionType.CUSTOM.value,
            "highlightColor" to MyauColorUtil.getColorString(requireContext(), "darkestSilver"),
        )
    }

    /**
     * ボタンのアクション作成
     *
     * @param delegate ViewPartsDelegate
     * @param partsData パーツデータ
     */
    private fun createActionListener(
        delegate: ViewPartsDelegate,
        partsData: HashMap<String, Any?>,
    ): View.OnClickListener {
        // Chooses the listener by eventType; any value other than SCHEMA, including a missing one,
        // gets a listener whose doActionMain does nothing.
        return if (partsData["eventType"] == AppConst.MyauActionType.SCHEMA.value) {
            // スキーマ遷移
            object : ViewPartsClickListener(partsData, delegate) {
                override fun doActionMain(v: View?) {
                    v?.let {
                        // Each return here leaves doActionMain because let is inline; a null view,
                        // a missing or non-string action, or a blank server path ends the click
                        // with no navigation.
                        val serverPath = partsData["action"] as? String ?: return
                        val path = ViewPartsUtil.pathForServer(serverPath)
                        if (path.isBlank()) {
                            return
                        }

                        // Example: a path tel:0123 has scheme tel and opens the dialer with that
                        // number filled in, while an https path goes to startActivityForScheme.
                        val uri = Uri.parse(path)
                        when (uri.scheme) {
                            // tel スキームの場合
                            "tel" -> {
                                log("【遷移ログ】 type=電話番号遷移 url=$uri")
                                val intent = Intent(
                                    Intent.ACTION_DIAL,
                                    uri
                                ).also {
                                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                // Here it is the clicked view from let, since the intent's it is
                                // scoped to also; the view's context starts the dialer.
                                StartingAppUtil.startActivity(it.context, intent)
                            }
                            // その他のスキームの場合
                            else -> {
                                // If startActivityForScheme returns false, the whole parts map is
                                // handed to startFallback.
                                if (!StartingAppUtil.startActivityForScheme(it.context, uri)) {
                                    StartingAppUtil.startFallback(it.context, partsData as HashMap<String, Any>)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // その他
            object : ViewPartsClickListener(partsData, delegate) {
                override fun doActionMain(v: View?) { }
            }
        }
    }

    //////////////////////////////////////////////////////////
    // MARK: - ViewPartsDelegate

    /**
     * 選択時処理前
     *
     * @param view ViewPartsDelegateのview
     */
    override fun willSelect(view: View): Boolean {
        // Compares ids rather than instances, so any view with the close button's id finishes the
        // activity; closeAppButton must already be set, as initCloseAppButton does in
        // onViewCreated, or the lateinit read throws.
        if (view.id == closeAppButton.id) {
            activity?.finish()
        }
        return true
    }

    /**
     * 選択時処理
     *
     * @param view ViewPartsDelegateのview
     */
    override fun didSelect(view: View) { }

    /**
     * 選択時後処理
     *
     * @param view ViewPartsDelegateのview
     * @param lateEventListener ViewPartsClickListener
     * @return 常に false
     */
    override fun lateSelect(view: View, lateEventListener: ViewPartsClickListener): Boolean {
        return false
    }
}
