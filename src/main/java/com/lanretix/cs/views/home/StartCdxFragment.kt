/*
 * Runs at app launch. onCreate asks for notification authorization when no news-receive flag is
 * stored yet. onResume, at most once per interval window, resets the theme to follow the system
 * and starts MyauCordovaActivity for a result. It also logs an analytics end point after the view
 * reloads, and it supplies home custom dimensions.
 */
package com.lanretix.cs.views.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.cs.common.apputil.StartingAppUtil
import com.lanretix.auuqcommon.apputil.IntervalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.CustomDimensionUtil
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.flux.fragment.BaseFragment
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import java.util.HashMap

class StartCdxFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_main

    override fun onCreate(savedInstanceState: Bundle?) {

        log("【アプリ起動】StartCdxFragment.onCreate()")

        super.onCreate(savedInstanceState)

        // 通知許可状況判定と要求
        if (IFDataProvider.getNewsReceiveFlg().isEmpty()) {
            // Runs only while the stored flag is empty.
            MyauUtil.prepareNotificationsAuthorization(true)
        }
    }

    override fun onResume() {
        log("【アプリ起動】StartCdxFragment.onResume()")

        log("【アプリ起動】StartCdxFragment.onResume cordova MainActivity")

        // The next interval is saved before launching, so a resume within the window does not
        // launch a second time.
        if (!IntervalUtil.isIntervalPeriod(AppConst.MyauIntervalType.LAUNCH_NEW_UI_ACTIVITY, null, "LAUNCH_NEW_UI_ACTIVITY_INTERVAL", 2)) {
            IntervalUtil.saveNextTimeInterval(AppConst.MyauIntervalType.LAUNCH_NEW_UI_ACTIVITY, null, "LAUNCH_NEW_UI_ACTIVITY_INTERVAL", 2)

            // The activity may be null; newUiTransitionAction returns unless it is a
            // NewUIMyauActivity.
            newUiTransitionAction(activity)
        }

        super.onResume()
    }

    override fun getHeaderTitle() = ""

    override fun onReloadViewPost() {
        super.onReloadViewPost()

        // アクセス解析
        val ctx = activity ?: return
        // Records the END measure for the home screen, categorized by the app start type.
        log(
            AccessTotalUtil.getScreenCategory(AccessTotalUtil.getAppStartType(ctx)),
            AccessTotalUtil.getAppStartType(ctx),
            Measure.END,
            "ホーム画面表示(ホームAPI通信前)",
            true
        )
    }

    override fun getCustomDimensionParams(): HashMap<Int, String>? {
        if (activity == null) return null
        // Returns null when the fragment is detached or the utility gives no params.
        return (CustomDimensionUtil.getHomeCustomDimensionParams()
            ?: return null) as HashMap<Int, String>?
    }

    private fun newUiTransitionAction(activity: Context?) {
        if (activity !is NewUIMyauActivity) return
        // NewUIの初回表示を保持
        if (!CommonDataProvider.getNewUIFirstDisplayFlg()) {
            CommonDataProvider.saveNewUIFirstDisplayFlg(true)
        }
        // 「端末の設定に従う」の設定値にリセットする。
        CommonDataProvider.saveApplyingTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // The stored theme and the applied night mode are both set to follow the system, so they
        // match.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        val intent = Intent(activity, MyauCordovaActivity::class.java)
        val startResult = AppConst.RequestCode.NEW_UI.rawValue
        // The NEW_UI request code lets the host recognize the result from MyauCordovaActivity.
        StartingAppUtil.startActivityForResult(activity, intent, startResult)
    }

    override fun viewDidLoadIsTrackPage(): Boolean {
        return false
    }
}
