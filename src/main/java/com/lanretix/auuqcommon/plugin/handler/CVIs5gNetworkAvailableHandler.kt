/*
 * Supplies the fixed reply for devices below API level 30: an OK status with network type 0 as the
 * string under "data" and Wi-Fi flag "0", sent to the given callback context.
 */
package com.lanretix.auuqcommon.plugin.handler

import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import org.apache.cordova.CallbackContext

class CVIs5gNetworkAvailableHandler {
    companion object {
        const val defaultIs5GNetworkType = 0
        const val defaultWifiFlg = "0"
        fun returnCallbackLessThanApiLevel30(
            context: CallbackContext,
        ) = CVCommonSendAppDataPluginLogic.returnCallBack(
            CVCommonSendAppDataPluginLogic.CommandStatus.OK,
            mapOf(
                "data" to "$defaultIs5GNetworkType",
                "wifiFlg" to defaultWifiFlg,
            ),
            context,
        )
    }

}
