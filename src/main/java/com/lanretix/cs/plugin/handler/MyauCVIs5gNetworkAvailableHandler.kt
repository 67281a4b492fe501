/*
 * Answers a Cordova request with the device's 5G display type and a Wi-Fi flag. On API 30 and
 * above, it first drops the Wi-Fi network callback left by the previous request. It then registers
 * a new one that changes a local flag, and subscribes a phone-state listener whose display-info
 * callback sends the reply. The companion object holds the registered network callback for all
 * instances, so each request replaces the last one. Older devices get the default reply from
 * CVIs5gNetworkAvailableHandler.
 */
package com.lanretix.cs.plugin.handler

import com.lanretix.auuqcommon.manager.protocol.CVSendAppDataPluginHandler as ModelDataHelper
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginCallback
import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic
import com.lanretix.auuqcommon.plugin.handler.CVIs5gNetworkAvailableHandler
import com.lanretix.auuqcommon.util.log
import org.apache.cordova.CallbackContext
import org.json.JSONObject

class MyauCVIs5gNetworkAvailableHandler(
    private val pluginCallback: CVCommonSendAppDataPluginCallback,
    private val networkRequestBuilder: () -> NetworkRequest.Builder =
        { NetworkRequest.Builder() }
) : ModelDataHelper {
    private fun is5gNetWorkAvailable(callbackContext: CallbackContext) {
        // Both values start at the defaults, 0 and "0". The callbacks below capture and change
        // them, and the reply reads whatever they hold at the moment it is sent.
        var is5GNetworkType: Int = CVIs5gNetworkAvailableHandler.defaultIs5GNetworkType
        var wifiFlg: String = CVIs5gNetworkAvailableHandler.defaultWifiFlg
        val activity = pluginCallback.activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // If there is no activity, the safe cast leaves this null, and both unregistering and
            // registering are skipped.
            val connectivityManager = activity?.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as? ConnectivityManager
            // Unregister current network callback
            unregisterNetworkCallback(connectivityManager)
            // Register new network callback
            val networkRequest = networkRequestBuilder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                // Network is available
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // The reply carries "1" only if this runs before the display-info callback
                    // answers; otherwise it carries "0".
                    wifiFlg = "1"
                    log("onAvailable wifiFlg:$wifiFlg")
                }

                // Network has lost
                override fun onLost(network: Network) {
                    wifiFlg = "0"
                    log("onLost wifiFlg:$wifiFlg")
                }
            }
            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
            // Kept in the companion so the next request can unregister it first, which keeps at
            // most one callback registered through this class.
            currentNetworkCallback = networkCallback
            val telephonyManager = activity?.getSystemService(
                Context.TELEPHONY_SERVICE
            ) as TelephonyManager
            @Suppress("DEPRECATION")
            val customPhoneStateListener = object : PhoneStateListener() {
                override fun onDisplayInfoChanged(
                    telephonyDisplayInfo: TelephonyDisplayInfo) {
                    // Without READ_PHONE_STATE the reply carries the default network type.
                    val permissionStatus = ContextCompat.checkSelfPermission(
                        activity,
                        android.Manifest.permission.READ_PHONE_STATE
                    )
                    if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                        super.onDisplayInfoChanged(telephonyDisplayInfo)
                        // Only with the permission granted does the override type replace the
                        // default 0. The same value is sent as both "data" and
                        // "overrideNetworkType".
                        is5GNetworkType = telephonyDisplayInfo.overrideNetworkType
                    }
                    log("overrideNetworkType:$is5GNetworkType")
                    CVCommonSendAppDataPluginLogic.returnCallBack(
                        CVCommonSendAppDataPluginLogic.CommandStatus.OK,
                        mapOf(
                            "data" to "$is5GNetworkType",
                            "wifiFlg" to wifiFlg,
                            "overrideNetworkType" to "$is5GNetworkType",
                        ),
                        callbackContext
                    )
                }
            }
            telephonyManager.listen(
                customPhoneStateListener,
                PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
            // Listening again with LISTEN_NONE stops further display-info updates to this
            // listener.
            telephonyManager.listen(
                customPhoneStateListener,
                PhoneStateListener.LISTEN_NONE)
        } else {
            // Below API 30 (R), the reply is data "0" and wifiFlg "0" with OK status.
            CVIs5gNetworkAvailableHandler.returnCallbackLessThanApiLevel30(callbackContext)
        }
    }
    companion object {
        // Network callback registered by the last request
        private var currentNetworkCallback: ConnectivityManager.NetworkCallback? = null
        /**
         * Counts unregistrations; it is read only by the log message.
         */
        private var unregisterNetworkCallbackCnt: Int = 0
    }

    private fun unregisterNetworkCallback(cm: ConnectivityManager?) {
        val callback = currentNetworkCallback
        // Returns without doing anything when no manager is available or no callback has been
        // registered yet, as on the first request.
        if (cm == null || callback == null) return
        log("unregisterNetworkCallback: count=$unregisterNetworkCallbackCnt")
        cm.unregisterNetworkCallback(callback)
        currentNetworkCallback = null
        unregisterNetworkCallbackCnt++
    }

    // The JSON payload is not read; every request goes straight to the 5G check.
    override fun handle(data: JSONObject, callbackContext: CallbackContext) {
        is5gNetWorkAvailable(callbackContext = callbackContext)
    }
}
