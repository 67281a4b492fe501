/*
 * Reports device traits: tablet status from the bool resource is_tablet, a side margin chosen from
 * it, the OS release and model, an orientation key, and whether the active network offers
 * internet.
 */
package com.lanretix.auuqcommon.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.lanretix.auuqcommon.R

/**
 * 端末情報。
 */
object DeviceUtil {

    /** タブレットなら true（リソース bool/is_tablet） */
    fun isTablet(): Boolean = ContextUtil.getApplicationContext().resources.getBoolean(R.bool.is_tablet)

    /** 画面左右の余白（dp）: タブレット 27、それ以外 18 */
    val sideMargin: Int get() = if (isTablet()) 27 else 18

    /** OSバージョン（例 "14"） */
    fun getOSVersion(): String = Build.VERSION.RELEASE

    /** 機種名 */
    fun getHwMachine(): String = Build.MODEL

    /** 画面の向きごとの保存キー（例 2 → "lastDeviceOrientation_2"） */
    fun getLastDeviceOrientation(orientation: Int): String = "lastDeviceOrientation_$orientation"

    /**
     * インターネットに接続できるネットワークがあれば true。
     */
    fun isNetworkConnected(context: Context): Boolean {
        // A missing service, or one that is not a ConnectivityManager, gives false rather than
        // throwing.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // No active network, or no capabilities for it, also gives false; the internet capability
        // means the network claims access, not that access was checked.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
