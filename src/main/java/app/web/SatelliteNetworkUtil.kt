/*
 * Reports whether the device's active network uses satellite transport. In a debuggable build, a
 * stored preference can force the answer to true. Otherwise the checks run in order, and each
 * missing prerequisite is logged and returns false.
 */
package app.web

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.config.AppConfig
import app.prefs.AppPrefs

abstract class SatelliteNetworkUtil {

    companion object SatelliteChecker {

        private fun isSatelliteDebugEnabled(): Boolean {
            if (!AppConfig.snet.isDebuggable()) {
                return false
            }
            // Only the exact string "true" enables the override; a missing or other value leaves
            // the real check in place.
            return AppPrefs.accessor.getString("IsDebugSatelliteCommunication") == "true"
        }

        /**
         * 衛星通信が利用可能かどうかを判定する
         *
         * @return 衛星通信利用可能な場合true, それ以外false
         */
        fun isSatelliteTransportAvailable(context: Context): Boolean {
            if (isSatelliteDebugEnabled()) {
                return true
            }
            // TRANSPORT_SATELLITE is checked only on API level 36 and above; lower levels always
            // return false.
            if (Build.VERSION.SDK_INT < 36) {
                AppLog.logObject("[衛星関連] API < 36 のため、衛星トランスポート非対応 → false")
                return false
            }
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                AppLog.logObject("[衛星関連] ConnectivityManager が取得できない → false")
                return false
            }
            // Only the current default network is inspected, so a satellite link that is not the
            // active network returns false.
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork == null) {
                AppLog.logObject("[衛星関連] activeNetwork が null → ネットワーク未接続 → false")
                return false
            }
            val caps = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (caps == null) {
                AppLog.logObject("[衛星関連] NetworkCapabilities が取得できない → false")
                return false
            }
            val result = caps.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)
            AppLog.logObject("[衛星関連] hasTransport(TRANSPORT_SATELLITE) = $result")
            return result
        }
    }
}
