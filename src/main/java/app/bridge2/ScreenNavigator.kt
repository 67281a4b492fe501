package app.bridge2

import androidx.appcompat.app.AppCompatActivity
import app.bridgeapi.NavigationHandler
import app.config.AppConfig
import app.config.RemoteConfig
import app.web.AppLog
import com.lanretix.cs.newui.activty.NewUIMyauActivity

class ScreenNavigator:NavigationHandler {

    override val homeScreenId: String
        get() = "MAV004001"


    override fun buildScreenUrl(screenId: String, queryParams: Map<String, Any>): String  {

        var urlString = "myauaplcall://?p=$screenId"
        queryParams.forEach { (key, value) ->
            urlString +=  "&$key=$value"
        }
        return urlString
    }

    override fun buildPushUrl(screenId: String, queryParams: Map<String, Any>): String {
        var url = buildScreenUrl(screenId, queryParams)
        url += "&transType=push"
        return url
    }

    override fun buildLaunchUrl(screenId: String, queryParams: Map<String, Any>): String {
        var url = buildScreenUrl(screenId, queryParams)
        url += "&launchApp=true"
        return url
    }

    override fun navigateToScreen(activity: AppCompatActivity) {
        when(activity) {
            is NewUIMyauActivity -> {
                // Goes through the handler registered in AppConfig rather than this instance, so
                // whichever handler is registered decides the home URL.
                activity.navigateTo(AppConfig.getNavigationHandler().buildScreenUrl(AppConfig.getNavigationHandler().homeScreenId))
            }
            else -> {
                AppLog.logMessage("Couldn't navigate to the screen because activity is not NewUIMyauActivity.")
            }
        }
    }

    override fun getRedirectUrl(screenId: String): String? {

        var resultUrl: String? = null

        // Only these two screens have redirect keys; any other ID returns null without querying
        // RemoteConfig.
        when(screenId) {
            "MAV013015" -> resultUrl = "MAV013015_REDIRECT_URL_FOR_APP3"
            "MAV025001" -> resultUrl = "MAV025001_REDIRECT_URL_FOR_APP3"
        }
        resultUrl?.let{
            return RemoteConfig.getValue(it)
        }
        return resultUrl
    }
}
