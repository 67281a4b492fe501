/*
 * Supplies the app-specific parts of the launch loading screen to AbstractLoadingImageUtil: the
 * view to show, how to find its progress bar and message text, and the message for each launch
 * step. createSkeletonView inflates the layout into a new FrameLayout, and the two find methods
 * look up ids from that same layout, so the layout and these ids must stay in step. Each step's
 * message is read from localized resource data by key, with a bundled string resource as the
 * second argument.
 */
package com.lanretix.cs.common.apputil

import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.lanretix.auuqcommon.apputil.AbstractLoadingImageUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.cs.app001.R

object LoadingImageUtil : AbstractLoadingImageUtil() {

    override fun createSkeletonView(activity: FragmentActivity, defaultMessage: String): FrameLayout {
        val layout = FrameLayout(activity)
        View.inflate(activity, R.layout.view_cordova_progress, layout)
        // This is the same orange choice the rest of the app uses: the contrast orange only in
        // light mode with the contrast setting on.
        @ColorRes val orangeResId = MyauColorUtil.getAuOrangeId(activity)
        layout.findViewById<ProgressBar>(R.id.cordova_progress)?.apply {
            // The bar runs from 0 to 100 and starts empty, so a progress value of 40 fills 40
            // percent of it.
            progress = 0
            max = 100
            // The contrast drawable is swapped in under the same condition getAuOrangeId checks,
            // so the bar and the spinner tint change together.
            if (!CommonUtil.isDarkMode(context) && CommonDataProvider.getContrastSetting()) {
                progressDrawable = ContextCompat.getDrawable(activity, R.drawable.cordova_progress_contrast)
            }
        }
        layout.findViewById<ProgressBar>(R.id.circle_progress_bar)?.apply {
            indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(this.context, orangeResId))
        }
        // The white background keeps whatever is behind the loading view from showing through.
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_white))
        return layout
    }

    override fun findProgressBar(parentView: View): ProgressBar? {
        return parentView.findView(R.id.cordova_progress)
    }

    override fun findProgressTextView(parentView: View): TextView? {
        return parentView.findView(R.id.cordova_progress_message)
    }

    /**
     * The when has no else branch, so it must cover every AppLaunchLoadMessageType value, and
     * adding a new type stops this from compiling until it gets a branch.
     */
    override fun progressMessageText(step: AppConst.AppLaunchLoadStep): String {
        return when (step.progressMessage()) {
            AppConst.AppLaunchLoadMessageType.PREPARING_TO_BOOT -> {
                ResourceManager.getLocalizedGeneralData("PREPARING_TO_BOOT_MESSAGE", ContextUtil.getString(R.string.msg_preparing_to_boot))
            }
            AppConst.AppLaunchLoadMessageType.COLLECTING_DATA_FOR_STARTUP -> {
                ResourceManager.getLocalizedGeneralData("COLLECTING_DATA_FOR_STARTUP_MESSAGE", ContextUtil.getString(R.string.msg_collecting_data_for_startup))
            }
            AppConst.AppLaunchLoadMessageType.WILL_START_SOON -> {
                ResourceManager.getLocalizedGeneralData("WILL_START_SOON_MESSAGE", ContextUtil.getString(R.string.msg_will_start_soon))
            }
        }
    }
}
