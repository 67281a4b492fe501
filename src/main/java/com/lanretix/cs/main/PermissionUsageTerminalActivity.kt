/*
 * Starts the app from the system's permission usage entry: the permission group in the intent
 * becomes a launch URL, which then goes through TerminalActivity's resolveUrlData and launchTarget
 * in place of the intent's data URL.
 */
package com.lanretix.cs.main

import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.transition
import app.web.AppLog

import android.os.Build

import androidx.annotation.RequiresApi

import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

@RequiresApi(Build.VERSION_CODES.S)
class PermissionUsageTerminalActivity : TerminalActivity() {

    override fun launchFromIntent(isResourceLoaded: Boolean) {
        // No plugin instance means no running process, so resources are loaded before
        // buildPermissionUrl reads a URL from ResourceManager.
        val launchNoProcess = CVSendAppDataPluginLogic.getInstance() == null
        if (launchNoProcess) {
            ResourceManager.loadResource(true)
            AppLog.logObject("プロセス無し起動のため、fixedvalueをロード")
        }
        val permissionUsage = buildPermissionUrl()
        AppLog.logObject(
            "【アプリ起動】 PermissionUsageTerminalActivity.saveIntentSchemeAndStartActivity() "
                + "urlData=$permissionUsage"
        )
        // The whitelist flag is always true here, so resolveUrlData stores false for the whitelist
        // check when it takes its screen-id branch.
        val screenId = resolveUrlData(permissionUsage, true)
        AppLog.logObject("screenId: $screenId")
        launchTarget(launchNoProcess, permissionUsage, screenId)
    }

    private fun buildPermissionUrl(): String {
        val permissionGroup = intent.getStringExtra("android.intent.extra.PERMISSION_GROUP_NAME")
        AppLog.logObject(
            "【アプリ起動】 PermissionUsageTerminalActivity.openPermissionUsage() "
                + "permissionGroup=$permissionGroup"
        )
        // Only the location group gets its own URL, wrapped in a myauaplcall url= scheme; any
        // other group, or a missing extra, opens the default screen.
        return when (permissionGroup) {
            "android.permission-group.LOCATION" -> {
                "myauaplcall://?url=" +
                    ResourceManager.getURL("URL_PERMISSION_USAGE_FOR_PERIOD")
            }

            else -> {
                transition().createUri(transition().defaultScreenId())
            }
        }
    }
}
