/*
 * Expands a dynamic-variable name into its current runtime value as a string, drawing on device
 * info, configuration, stored flags, settings and permission state. Each call matches the name
 * against the rawValue of one DynamicVariable at a time, and any name that matches none is
 * returned unchanged.
 */
package com.lanretix.cs.common.logic.parser

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.const_.DynamicConst.DynamicVariable
import com.lanretix.auuqcommon.const_.PPMConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.setting.MyauSetting

class VariableExpansionParser {

    companion object {
        /**
         * 値の変換処理を行う
         */
        fun convertValueForString(context: Context, value: String) : String {
            // Matching is exact string equality against each rawValue, so case or spacing
            // differences fall through to the else branch.
            return when(value) {
                // OS Version
                DynamicVariable.OS_VERSION.rawValue -> {
                    DeviceUtil.getOSVersion()
                }

                // Device
                DynamicVariable.DEVICE.rawValue -> {
                    DeviceUtil.getHwMachine()
                }

                // Device Orientation
                DynamicVariable.DEVICE_ORIENTATION.rawValue -> {
                    // Only landscape gives "横"; portrait and every other orientation value,
                    // including undefined, give "縦".
                    if(context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                        "横"
                    } else {
                        "縦"
                    }
                }

                // RLL位置情報取得フラグ
                DynamicVariable.RLLLocationSearchActiveFlg.rawValue -> {
                    val rllFlg = CommonDataProvider.getRllFlg()
                    // The result is the string "true" when the stored RLL flag differs from
                    // AGREED, and "false" when it equals it.
                    val agreed: Boolean = rllFlg != PPMConst.MyauAgreementFlg.AGREED
                    "$agreed"
                }

                // These settings-backed values are returned as stored, with no conversion.
                DynamicVariable.FACE_DIRECTION.rawValue -> MyauSetting.faceDirection

                DynamicVariable.JWT_DIRECTION.rawValue -> MyauSetting.jwtDirection

                DynamicVariable.RLL_DIRECTION.rawValue -> MyauSetting.rLLDirection

                DynamicVariable.GA_DIRECTION.rawValue -> MyauSetting.gADirection

                DynamicVariable.GAP_DIRECTION.rawValue -> MyauSetting.gAPDirection

                DynamicVariable.REPRO_DIRECTION.rawValue -> MyauSetting.reproDirection

                DynamicVariable.LP_ACCOUNT_DIRECTION.rawValue -> MyauSetting.lPAccountDirection

                DynamicVariable.AST_DIRECTION.rawValue -> MyauSetting.aSTDirection

                DynamicVariable.ZIP_DIRECTION.rawValue -> MyauSetting.zipDirection

                DynamicVariable.LOCATION_PERMISSION_STATUS.rawValue -> {
                    // Reports fine-location permission alone; coarse location is not considered.
                    when (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PackageManager.PERMISSION_GRANTED -> {
                            "authorized"
                        }
                        // The empty string in the else branch covers any result other than granted
                        // or denied.
                        PackageManager.PERMISSION_DENIED -> {
                            "denied"
                        }
                        else -> {
                            ""
                        }
                    }
                }

                DynamicVariable.USER_CATEGORY.rawValue -> MyauUtil.getUserCategory()

                DynamicVariable.IS_NEW_INSTALLED_FLG.rawValue -> CommonDataProvider.getNewInstalledFlg()

                DynamicVariable.IS_NEW_UI_SUPPORTED_OS.rawValue -> {
                    // Converts the Boolean explicitly to "true" or "false".
                    if(MyauUtil.isNewUISupportedOS()) "true" else "false"
                }

                DynamicVariable.WWW_FILEVER.rawValue -> {
                    // Returns the detail version recorded for the "www" zip file.
                    VersionDataProvider.getZipFileDetailVersion("www")
                }

                else -> {
                    // An unknown name such as "FOO" comes back as "FOO", so callers can pass
                    // through names that are not variables.
                    value
                }
            }
        }
    }
}
