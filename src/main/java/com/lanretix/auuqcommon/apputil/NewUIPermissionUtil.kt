package com.lanretix.auuqcommon.apputil

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 実行時パーミッションの判定。
 */
object NewUIPermissionUtil {

    /**
     * パーミッションが許可されていれば true。
     */
    fun isPermissionAgreed(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
