/*
 * Maps a PluginMode from the send-app-data plugin to the handler object that will serve that
 * request. The map uses app-specific MyauCV handlers where they exist and shared CV handlers
 * elsewhere. Handlers that must reply to the caller get the CVCommonSendAppDataPluginCallback. The
 * others are built with no arguments. The dispatcher keeps no state of its own, so every call
 * builds a fresh handler, except for the login action, which may reuse one.
 */
package com.lanretix.cs.plugin

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as PluginHandler
import com.lanretix.auuqcommon.plugin.SendAppDataDispatcher
import com.lanretix.cs.common.apputil.ViewPartsUtil
import app.sela.status.PluginMode

import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.handler.CVCanOpenHandler
import com.lanretix.auuqcommon.plugin.handler.CVClearIFDataHandler
import com.lanretix.auuqcommon.plugin.handler.CVDisplayRuntimePermissionHandler
import com.lanretix.auuqcommon.plugin.handler.CVDoActionHandler
import com.lanretix.auuqcommon.plugin.handler.CVFirestoreHandler
import com.lanretix.auuqcommon.plugin.handler.CVGetCacheIFDataHandler
import com.lanretix.auuqcommon.plugin.handler.CVGetNetworkStatusHandler
import com.lanretix.auuqcommon.plugin.handler.CVIsProvisioningTargetHandler
import com.lanretix.auuqcommon.plugin.handler.CVOpenAppStoreReviewHandler
import com.lanretix.auuqcommon.plugin.handler.CVOpenDevelopToolHandler
import com.lanretix.auuqcommon.plugin.handler.CVOpenNotificationSettingHandler
import com.lanretix.auuqcommon.plugin.handler.CVPerformanceMonitoringHandler
import com.lanretix.auuqcommon.plugin.handler.CVSendBuildEnvHandler
import com.lanretix.auuqcommon.plugin.handler.CVSetReproUserProfileHandler
import com.lanretix.auuqcommon.plugin.handler.CVTrackingRequestHandler
import com.lanretix.cs.plugin.handler.MyauCVAccessTotalHandler
import com.lanretix.cs.plugin.handler.MyauCVCallLoginActionHandler
import com.lanretix.cs.plugin.handler.MyauCVDeleteKlopPermissionHandler
import com.lanretix.cs.plugin.handler.MyauCVDismissLoadingViewHandler
import com.lanretix.cs.plugin.handler.MyauCVGetAppDataHandler
import com.lanretix.cs.plugin.handler.MyauCVGetEsimProfileHandler
import com.lanretix.cs.plugin.handler.MyauCVGetLOLaAuthTokenHandler
import com.lanretix.cs.plugin.handler.MyauCVGetUnreadMessageCountHandler
import com.lanretix.cs.plugin.handler.MyauCVIs5gNetworkAvailableHandler
import com.lanretix.cs.plugin.handler.MyauCVLogoutHandler
import com.lanretix.cs.plugin.handler.MyauCVOpenRLLSettingScreenHandler
import com.lanretix.cs.plugin.handler.MyauCVSaveAppDataHandler
import com.lanretix.cs.plugin.handler.MyauCVSaveOptionVersionHandler
import com.lanretix.cs.plugin.handler.MyauCVSendMasterDataHandler
import com.lanretix.cs.plugin.handler.MyauCVShinryuuInboxMessagesHandler
import com.lanretix.cs.plugin.handler.MyauCVUpdateCacheIfDataHandler
import com.lanretix.cs.plugin.handler.MyauCVUpdateWidgetViewHandler

/**
 * It is declared as an object, so one stateless instance serves every dispatch through the
 * SendAppDataDispatcher interface.
 */
object MyauCVSendAppDataPluginDispatcher: SendAppDataDispatcher {
    /**
     * Any mode without a branch below falls to else and returns null, so callers must handle a
     * null handler; adding a PluginMode value needs a new branch here or it resolves to null.
     */
    override fun dispatch(mode: PluginMode, pluginCallback: CVCommonSendAppDataPluginCallback): PluginHandler? {
        return when (mode) {
            // MyauCV handlers come from com.lanretix.cs.plugin.handler. CV handlers come from the
            // shared com.lanretix.auuqcommon.plugin.handler package.
            PluginMode.SEND_MASTER_DATA -> MyauCVSendMasterDataHandler()
            PluginMode.SEND_BUILD_ENV -> CVSendBuildEnvHandler()
            // DO_ACTION hands the request map and activity on to ViewPartsUtil.doActionForPlugin.
            PluginMode.DO_ACTION -> CVDoActionHandler(pluginCallback, { map, activity ->
                ViewPartsUtil.doActionForPlugin(
                    map,
                    activity
                )
            })
            // The no-argument handlers such as this one receive no pluginCallback, so any result
            // they give cannot go through the callback passed to dispatch.
            PluginMode.GET_CACHE_IF_DATA -> CVGetCacheIFDataHandler()
            PluginMode.ACCESS_TOTAL -> MyauCVAccessTotalHandler(pluginCallback)
            PluginMode.GET_UNREAD_MESSAGE_COUNT -> MyauCVGetUnreadMessageCountHandler()
            PluginMode.OPEN_DEVELOP_TOOL -> CVOpenDevelopToolHandler(pluginCallback)
            // Saving and reading app data both use app-specific handlers and share the same
            // pluginCallback passed in for this request.
            PluginMode.SAVE_APP_DATA -> MyauCVSaveAppDataHandler(pluginCallback)
            PluginMode.GET_APP_DATA -> MyauCVGetAppDataHandler(pluginCallback)
            PluginMode.OPEN_NOTIFICATION_SETTING -> CVOpenNotificationSettingHandler(
                pluginCallback
            )
            PluginMode.OPEN_RLL_SETTING_SCREEN -> MyauCVOpenRLLSettingScreenHandler(pluginCallback)
            PluginMode.OPEN_APP_STORE_REVIEW -> CVOpenAppStoreReviewHandler()
            // This permission-deletion handler gets no callback, unlike the CHECK_PERMISSION
            // handler further down.
            PluginMode.DELETE_KLOP_PERMISSION -> MyauCVDeleteKlopPermissionHandler()
            PluginMode.GET_NETWORK_STATUS -> CVGetNetworkStatusHandler()
            PluginMode.IS_5G_NETWORK_AVAILABLE -> MyauCVIs5gNetworkAvailableHandler(pluginCallback)
            PluginMode.LOGOUT -> MyauCVLogoutHandler(pluginCallback)
            PluginMode.SAVE_OPTIONAL_VERSION -> MyauCVSaveOptionVersionHandler()
            PluginMode.CLEAR_IF_DATA -> CVClearIFDataHandler()
            PluginMode.IS_PROVISIONING_TARGET -> CVIsProvisioningTargetHandler(pluginCallback)
            PluginMode.GET_ESIM_PROFILE -> MyauCVGetEsimProfileHandler(pluginCallback)
            // If MyauCVCallLoginActionHandler.instance is non-null, it is returned as is, and the
            // pluginCallback of this request is not given to it; a new handler bound to this
            // callback is built only when instance is null.
            PluginMode.CALL_LOGIN_ACTION -> MyauCVCallLoginActionHandler.instance ?: MyauCVCallLoginActionHandler(
                pluginCallback
            )
            PluginMode.CHECK_PERMISSION -> CVDisplayRuntimePermissionHandler(pluginCallback)
            PluginMode.DISMISS_LOADING_VIEW -> MyauCVDismissLoadingViewHandler(pluginCallback)
            PluginMode.UPDATE_WIDGET_VIEW -> MyauCVUpdateWidgetViewHandler(pluginCallback)
            PluginMode.UPDATE_CACHE_IF_DATA -> MyauCVUpdateCacheIfDataHandler()
            PluginMode.GET_LOLA_AUTH_TOKEN -> MyauCVGetLOLaAuthTokenHandler()
            PluginMode.SET_REPRO_USER_PROFILE -> CVSetReproUserProfileHandler()
            // The Firestore handler is one of the shared CV handlers built with the callback; the
            // inbox-messages handler after it is app-specific and gets none.
            PluginMode.FIRESTORE -> CVFirestoreHandler(pluginCallback)
            PluginMode.SHINRYUU_INBOX_MESSAGES -> MyauCVShinryuuInboxMessagesHandler()
            PluginMode.CAN_OPEN -> CVCanOpenHandler(pluginCallback)
            PluginMode.TRACKING_REQUEST -> CVTrackingRequestHandler()
            // The final branches build handlers with no arguments; any unlisted mode falls through
            // to the null result after them.
            PluginMode.PERFORMANCE_MONITORING -> CVPerformanceMonitoringHandler()
            else -> null
        }
    }

}
