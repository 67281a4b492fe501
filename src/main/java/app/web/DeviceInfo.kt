/*
 * Reads device and app facts from Build, resources, the connectivity service and the package
 * manager, recomputing each property on every access. isEmulator also records a non-real device in
 * AppPrefs as a side effect. requiredApiLevel is derived from the tablet flag held in resources.
 */
package app.web

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.R

abstract class DeviceInfo {
    companion object {
        val model: String
            get() = Build.MODEL

        val requiredApiLevel: Int
            get() {
                // Tablets get 27 and every other device 18, following isTablet.
                return if (isTablet) 27 else 18
            }

        val releaseVersion: String
            get() {
                return Build.VERSION.RELEASE.toString()
            }

        val sdkVersion: String
            get() {
                return Build.VERSION.SDK_INT.toString()
            }

        fun getLastDeviceOrientationKey(bak1: Int): String {
            // Builds a per-slot preference key; for example, 2 gives lastDeviceOrientation_2.
            return "lastDeviceOrientation_${bak1}"
        }

        val isTablet: Boolean
            get() {
                // Reads the is_tablet boolean resource through the context returned by
                // AppResources.getContext().
                return AppResources.getContext().resources.getBoolean(R.bool.is_tablet)
            }

        val isEmulator: Boolean
            get() {
                var isEmulator: Boolean
                Build.MODEL.apply {
                    // Only the Emulator match ignores case; the other two substrings are matched
                    // case-sensitively.
                    isEmulator = (contains("Android SDK") ||
                            contains("sdk_gphone") ||
                            contains("Emulator", true))
                }
                // Each read with a matching model stores false in AppPrefs, while a non-matching
                // model never writes true back.
                if(isEmulator) {
                    AppPrefs.accessor.setRealDevice(false)
                }
                return isEmulator
            }


        fun getFontScale(context: Context): String {
            return context.resources.configuration.fontScale.toString()
        }

        @Suppress("DEPRECATION")
        fun isNetworkConnected(context: Context): Boolean {
            // 通信可能状況確認
            var networkInfo: NetworkInfo? = null
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            networkInfo = manager.activeNetworkInfo
            // No active network, or one that is not yet connected, counts as offline.
            return networkInfo != null && networkInfo.isConnected
        }

        fun getAppVersionName(context: Context): String {
            val pManager: PackageManager = context.packageManager
            val packageInfo: PackageInfo =
                if (Build.VERSION.SDK_INT >= 33) {
                    pManager.getPackageInfo(
                        context.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    pManager.getPackageInfo(context.packageName, 0)
                }

            // A missing versionName becomes an empty string.
            return packageInfo.versionName ?: ""
        }
    }
}
