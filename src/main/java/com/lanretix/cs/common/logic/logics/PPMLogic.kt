/*
 * Holds the named launch types with their string lookup, a read of whether the agreement process
 * has completed, and a tracking call. That call reports the current location and phone-state
 * permission states and then records the date it was sent.
 */
package com.lanretix.cs.common.logic.logics

import android.Manifest
import android.content.Context
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.NewUIPermissionUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.DateDataProvider

object PPMLogic {
    /** 起動タイプ */
    enum class LaunchType(val type: String) {
        none("none"),
        normal("normal"),
        tutorial("tutorial"),
        personalAgreement("personalAgreement"),
        individualAgreement("individualAgreement"),
        rllReAgreement("rllReAgreement"),
        rllAgreement("rllAgreement"),
        newUICoachmark("newUICoachmark"),
        newUITutorial("newUITutorial");

        companion object {
            /**
             * Compares against each constant's type string, which matches its name exactly. The
             * comparison is case-sensitive, so an unknown string such as "Normal" returns null.
             */
            fun fromString(type: String): LaunchType? {
                LaunchType.values().forEach {
                    if (it.type == type) { return it }
                }
                return null
            }
        }
    }

    /** 位置検索利用許諾の処理が完了している（このアプリとの位置検索利用許諾が済んでいる）か */
    fun isCompleteAgreementProcess(): Boolean {
        return CommonDataProvider.getIsCompleteAgreementProcess()
    }

    /** RLL許可ステータス送信. */
    fun sendRllPermissionStatus(context: Context) {
        // Example: with location granted and phone state denied, trackPage receives
        // "(位置検索ON,電話OFF)" as its third argument.
        val locationPermission = if (NewUIPermissionUtil.isPermissionAgreed(context, Manifest.permission.ACCESS_FINE_LOCATION)) "位置検索ON" else "位置検索OFF"
        val readPhonePermission = if (NewUIPermissionUtil.isPermissionAgreed(context, Manifest.permission.READ_PHONE_STATE)) "電話ON" else "電話OFF"
        AccessTotalUtil.trackPage("位置検索利用許諾", "位置検索を有効にする", "($locationPermission,$readPhonePermission)")

        // 最終送信日を保存
        DateDataProvider.saveLastSendRllPermissionStatusDate()
    }
}
