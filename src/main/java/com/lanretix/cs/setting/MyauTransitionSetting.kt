package com.lanretix.cs.setting

import androidx.appcompat.app.AppCompatActivity
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.auuqcommon.setting.protocol.TransitionSetting
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class MyauTransitionSetting : TransitionSetting {
    override fun defaultScreenId(): String = "MAV004001"
    override fun defaultSchema(): String = "myauaplcall://p=MAV004001"

    /**
     * Exact, case-sensitive match against three IDs, one of them the default screen.
     */
    override fun isAvailableNativeScreen(screenId: String): Boolean =
        arrayListOf<String>(
            "MAV004001",
            "MAV005001",
            "MAV100001",
        ).contains(screenId)

    /**
     * Only MAV013015 and MAV025001 have a key. Other IDs return null without a lookup, and a
     * listed ID can still yield whatever getGeneralData returns for its key.
     */
    override fun getRedirectUrl(screenId: String): String? {
        // リダイレクトURLを引く汎用データのキー
        val rGBRedirectURL: String? = when (screenId) {
            "MAV013015" -> "MAV013015_REDIRECT_URL_FOR_APP3"
            "MAV025001" -> "MAV025001_REDIRECT_URL_FOR_APP3"
            else -> null
        }

        return rGBRedirectURL?.let {
            ResourceManager.getGeneralData(it)
        }
    }

    /**
     * The URI comes from the global transition(), not this class. Its queryParams argument is left
     * out, so it takes its default from the TransitionSetting declaration.
     */
    override fun startCdxTransitionAction(activity: AppCompatActivity) {
        if (activity !is NewUIMyauActivity) {
            log("Couldn't navigate to the screen because activity is not NewUIMyauActivity.")
            return
        }
        val uri = transition().createUri(
            screenId = transition().defaultScreenId(),
        )
        activity.startFragmentByScheme(scheme = uri)
    }

    override fun startWebViewTransitionAction(activity: AppCompatActivity, url: String) {
        if (activity !is NewUIMyauActivity) {
            log("Couldn't navigate to the screen because activity is not NewUIMyauActivity.")
            return
        }
        activity.startFragmentByScheme(scheme = url)
    }

    override fun createUri(
        screenId: String,
        queryParams: Map<String, String>
    ): String {
        val paramsString = queryParams.entries.joinToString(
            separator = "",
            prefix = "",
            postfix = "",
        ) { entry -> "&${entry.key}=${entry.value}" }
        return "myauaplcall://" + "?${QUERY_NAME_SCREEN_ID}=${screenId}" + paramsString
    }

    override fun createUriWithModal(
        screenId: String,
        queryParams: Map<String, String>
    ): String {
        // The flag is appended after the caller's parameters, so a queryParams entry with the same
        // name makes the key appear twice.
        return createUri(screenId, queryParams) + "&$QUERY_NAME_MODAL_MODE=true"
    }

    override fun createUriWithAppLaunch(screenId: String, queryParams: Map<String, String>): String {
        return createUri(screenId, queryParams) + "&$QUERY_NAME_LAUNCHING_APP=true"
    }

    override fun createUriWithPush(screenId: String, queryParams: Map<String, String>):String {
        return createUri(screenId, queryParams) + "&$QUERY_NAME_TRANS_TYPE=$QUERY_VALUE_TRANS_TYPE_PUSH"
    }
}
