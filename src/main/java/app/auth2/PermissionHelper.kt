/*
 * Builds and dispatches Android runtime permission requests for location and phone permissions,
 * then reads the results to keep an agreement flag in AppPrefs consistent. Requests flow from
 * checkStartupPermissions or requestPermissions into requestPermissionsFor, which filters each
 * candidate through addPermissionIfNeeded and dispatches on the UI thread. The platform answer is
 * then handled by onRequestPermissionsResult, which branches on the request code.
 * AppPrefs.klopAgreeFlag and isKlopAgreeFlagRestorable are the shared state:
 * checkStartupPermissions sets the restorable flag before requesting, and the result handler
 * either clears it or uses it to set AGREED again.
 */
package app.auth2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.prefs.AppPrefs
import app.sela.status.AgreementState
import app.sela.status.AppConstants.RequestCode
import app.sela.status.PermissionLogInfo
import app.sela.status.PermissionType
import app.web.AppLog
import com.lanretix.auuqcommon.apputil.AccessTotalUtil

abstract class PermissionHelper {
    companion object {
        /**
         * The tracking call runs through AppVersionUtils.runAsync, so addPermissionIfNeeded does
         * not wait for it.
         */
        private fun logPermissionAsync(activity: Activity, permission: String) {
            AppVersionUtils.runAsync {
                logPermission(permission, activity)
            }
        }

        private fun logPermission(permission: String, activity: Activity) {
            // Permissions that mapPermission does not know, such as ACCESS_COARSE_LOCATION or
            // READ_PHONE_NUMBERS, are not tracked.
            val permissionType = mapPermission(permission) ?: return

            val permInfo = PermissionLogInfo(permissionType)
            AccessTotalUtil.trackPage(permInfo.getActionName(), activity = activity)
        }

        private fun addPermissionIfNeeded(
            activity: Activity,
            outList: ArrayList<String>,
            targetPermissions: Array<String>,
            permission: String,
            showRationale: Boolean
        ) {
            // A permission is added only when it is one of the targets and is not yet granted. It
            // is also skipped when the system would show a rationale while showRationale is true.
            // With showRationale false the rationale check has no effect, so every ungranted
            // target is added.
            if (permission in targetPermissions
                && !isPermissionGranted(activity, permission)
                && !(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                        && showRationale)
            ) {
                outList.add(permission)
                logPermissionAsync(activity, permission)
            }
        }

        private fun dispatchPermissionRequest(
            permissionList: Array<String>,
            fragment: Fragment?,
            requestCode: RequestCode,
            activity: Activity
        ) {
            // An empty list returns without asking the system. With a fragment, the request goes
            // through that fragment instead of the activity.
            if (permissionList.isEmpty()) return
            if (fragment != null) {
                fragment.requestPermissions(permissionList, requestCode.code)
            } else {
                ActivityCompat.requestPermissions(activity, permissionList, requestCode.code)
            }
        }

        private fun dispatchPermissionRequestAsync(
            permissionList: Array<String>,
            fragment: Fragment?,
            requestCode: RequestCode,
            activity: Activity
        ) {
            if (permissionList.isEmpty()) return
            if (fragment != null) {
                fragment.requestPermissions(permissionList, requestCode.code)
            } else {
                ActivityCompat.requestPermissions(activity, permissionList, requestCode.code)
            }
        }

        private fun mapPermission(permission: String): PermissionType? {
            // Only these four permissions have a PermissionType; the else branch returns null so
            // callers skip tracking for the rest.
            val permissionType = when (permission) {
                Manifest.permission.POST_NOTIFICATIONS ->
                    PermissionType.PERMISSION_POST_NOTIFICATION
                Manifest.permission.ACCESS_FINE_LOCATION ->
                    PermissionType.PERMISSION_ACCESS_LOCATION
                Manifest.permission.READ_PHONE_STATE ->
                    PermissionType.PERMISSION_READ_PHONE_STATE
                Manifest.permission.ACCESS_BACKGROUND_LOCATION ->
                    PermissionType.PERMISSION_ACCESS_BACKGROUND_LOCATION
                else -> return null
            }
            return permissionType
        }

        private fun getPhonePermissions(context: Context): List<String> {
            val permissionList = mutableListOf<String>()
            // Only permissions not yet granted are listed. An empty result means READ_PHONE_STATE
            // is granted, and so is READ_PHONE_NUMBERS where OsVersionCheck supports it.
            if (!isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
                AppLog.f(
                    "READ_PHONE_STATEをリクエストする " +
                            "現在の許可状態 = ${context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)}"
                )
            }
            if (OsVersionCheck.isPhoneNumbersSupported() && !isPermissionGranted(
                    context,
                    Manifest.permission.READ_PHONE_NUMBERS
                )
            ) {
                permissionList.add(Manifest.permission.READ_PHONE_NUMBERS)
                AppLog.f(
                    "READ_PHONE_NUMBERSをリクエストする " +
                            "現在の許可状態 = ${context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS)}"
                )
            }
            AppLog.f("getPhonePermissions permissionList=$permissionList")
            return permissionList
        }

        /**
         * パーミッションリクエスト
         * @return リクエストしたパーミッション
         */
        fun requestPermissionsFor(
            activity: Activity?,
            fragment: Fragment? = null,
            targetPermissions: Array<String>,
            showRationale: Boolean = false,
            requestCode: RequestCode = RequestCode.PERMISSION
        ): ArrayList<String> {
            // The list is filled synchronously and returned without waiting for the UI-thread
            // dispatch below. A null activity returns it empty and requests nothing.
            val requestList = ArrayList<String>()

            if (activity == null) {
                return requestList
            }

            // ACCESS_FINE_LOCATION
            addPermissionIfNeeded(
                activity, requestList,
                targetPermissions,
                Manifest.permission.ACCESS_FINE_LOCATION,
                showRationale
            )

            // ACCESS_FINE_LOCATION をリクエストする場合は ACCESS_COARSE_LOCATION も追加
            if (Manifest.permission.ACCESS_FINE_LOCATION in requestList) {
                // ACCESS_COARSE_LOCATION is appended only when fine location was added just above.
                // It is added without checking targetPermissions or its own grant state.
                requestList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }

            // ACCESS_BACKGROUND_LOCATION
            // API Level 29 (Android 10)
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // On API 29, background location may be asked together with foreground location.
                // On API 30 and later it is added only when fine location is not in this same
                // request, and below 29 it is never added. In every case it must also be in
                // targetPermissions.
                addPermissionIfNeeded(
                    activity, requestList,
                    targetPermissions,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    showRationale
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Foreground Location が含まれていない場合のみ追加
                // Foreground Location の許可を求めるのと Background Location の許可を求めるのを
                // 同時に実行させない
                if (Manifest.permission.ACCESS_FINE_LOCATION !in requestList) {
                    addPermissionIfNeeded(
                        activity, requestList,
                        targetPermissions,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        showRationale
                    )
                }
            }

            // READ_PHONE_STATE
            addPermissionIfNeeded(
                activity, requestList,
                targetPermissions,
                Manifest.permission.READ_PHONE_STATE,
                showRationale
            )
            // READ_PHONE_NUMBERS
            if (OsVersionCheck.isPhoneNumbersSupported()) {
                addPermissionIfNeeded(
                    activity, requestList,
                    targetPermissions,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    showRationale
                )
            }

            val permissionList: Array<String> = requestList.toTypedArray()
            // メインスレッドでリクエストを実施
            activity.runOnUiThread {
                dispatchPermissionRequest(permissionList, fragment, requestCode, activity)
            }

            return requestList
        }

        fun requestPermissions(
            activity: Activity,
            isScopedUpdateSideEffect: Boolean = false
        ): ArrayList<String> {
            // PERMISSION_UPDATE is chosen when coarse location is already granted and PERMISSION
            // otherwise; onRequestPermissionsResult branches on that code.
            val requestCode = when (isPermissionGranted(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )) {
                true -> RequestCode.PERMISSION_UPDATE
                false -> RequestCode.PERMISSION
            }
            // The scoped variant asks for fine location alone, while the full variant adds the
            // ungranted phone permissions from getPhonePermissions. Neither includes
            // ACCESS_BACKGROUND_LOCATION, so requestPermissionsFor never adds it on this path.
            val targetPermissions: Array<String> = if (isScopedUpdateSideEffect) {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    *getPhonePermissions(activity).toTypedArray()
                )
            }
            return requestPermissionsFor(activity, null, targetPermissions, false, requestCode)
        }

        fun notifyPermissionResults(
            permissions: Array<String>,
            grantResults: IntArray,
            callback: (String, Boolean) -> Unit
        ) {
            // If grantResults is shorter than permissions, the extra permissions are reported as
            // not granted, because getOrNull yields null.
            permissions.forEachIndexed { index, permission ->
                val granted = grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
                callback(permission, granted)
            }
        }

        fun requestEach(
            activity: Activity?,
            fragment: Fragment? = null,
            targetPermissions: Array<String>,
            showRationale: Boolean = false,
            requestCode: RequestCode
        ) {
            val requestList = ArrayList<String>()

            if (activity == null) {
                return
            }

            // Each target is checked on its own, with no coarse-location pairing and no API-level
            // rule for background location, and the list is not returned.
            targetPermissions.forEach { permission ->
                addPermissionIfNeeded(
                    activity, requestList,
                    targetPermissions,
                    permission,
                    showRationale
                )
            }

            val permissionList: Array<String> = requestList.toTypedArray()
            // メインスレッドでリクエストを実施
            activity.runOnUiThread {
                dispatchPermissionRequestAsync(permissionList, fragment, requestCode, activity)
            }
        }

        fun isPermissionGranted(context: Context, targetPermission: String): Boolean {
            return ContextCompat.checkSelfPermission(
                context,
                targetPermission
            ) == PackageManager.PERMISSION_GRANTED
        }

        fun onRequestPermissionsResult(
            activity: Activity,
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray,
            onFinished: (Boolean) -> Unit
        ) {
            val permissionsForLog = "[${TextUtils.join(",", permissions)}]"

            val stringBuilder = StringBuilder("[")
            // isFineLocationError starts true only if fine location was asked, and it stays true
            // only while every denial is fine location. isCathFastResult becomes true when coarse
            // location is granted.
            var isFineLocationError = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
            var isErrorOccurred = false
            val unknownPermission = mutableListOf<String>()
            var isCathFastResult = false

            if (0 < grantResults.size) {
                for (i in grantResults.indices) {
                    val grantResult = grantResults[i]
                    stringBuilder.append(",").append(grantResult)

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // Any denial under PERMISSION or PERMISSION_UPDATE sets the agreement flag
                        // to DISAGREED before the branches below read it.
                        if (requestCode == RequestCode.PERMISSION.code || requestCode == RequestCode.PERMISSION_UPDATE.code) {
                            AppPrefs.klopAgreeFlag = AgreementState.DISAGREED
                        }
                        unknownPermission.add(permissions[i])

                        if (permissions[i] != Manifest.permission.ACCESS_FINE_LOCATION) {
                            isFineLocationError = false
                        }
                        isErrorOccurred = true

                    } else {
                        if (permissions[i] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                            isCathFastResult = true
                        }
                    }
                }
                // Every comma is removed, so the results run together. For [0, -1] the builder
                // holds [,0,-1, becomes [0-1, and the log call closes it with ].
                val errorLogStr = Regex(",").replace(stringBuilder.toString(), "")
                stringBuilder.clear()
                stringBuilder.append(errorLogStr)
            }

            AppLog.f("requestCode=$requestCode, permissions=$permissionsForLog, grantResults=" + stringBuilder.append("]"))

            // ログ取得
            for (i in permissions.indices) {
                val permissionType = mapPermission(permissions[i])
                if (permissionType != null) {
                    // grantResults is read at the same index as permissions; the two strings are
                    // the granted and not-granted labels sent with the tracking event.
                    val grantStr = if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        "許可"
                    } else {
                        "許可しない"
                    }

                    val permInfo = PermissionLogInfo(permissionType)
                    AccessTotalUtil.trackPage(
                        permInfo.getActionName(),
                        grantStr,
                        permInfo.getEventName()
                    )
                }
            }

            if (requestCode == RequestCode.PERMISSION.code) {
                // The else branch runs only when something was denied, every denial was fine
                // location, and coarse location was granted. Example: permissions [FINE, COARSE]
                // with results [-1, 0] re-request fine location alone. Coarse is now granted, so
                // that request carries PERMISSION_UPDATE and is handled by that branch.
                if (!isErrorOccurred || !isFineLocationError || !isCathFastResult) {
                    val dataProvider = AppPrefs
                    dataProvider.isKlopAgreeFlagRestorable = false
                    // A denial has already set DISAGREED above, so onFinished gets true here only
                    // when nothing was denied and the flag was already AGREED.
                    if (dataProvider.klopAgreeFlag.value != AgreementState.AGREED.value) {
                        onFinished.invoke(false)

                    } else {
                        onFinished.invoke(!isErrorOccurred)
                    }
                } else {
                    // ACCESS_FINE_LOCATION のみ拒否され ACCESS_COARSE_LOCATION が許可された場合は再リクエスト
                    AppLog.f("ACCESS_FINE_LOCATION のみが拒否されていたためパーミッションダイアログを再リクエストする")
                    // onFinished is not called and the restorable flag is left as it was, so the
                    // follow-up PERMISSION_UPDATE result can still set AGREED if fine location is
                    // then granted.
                    requestPermissions(activity, true)
                }
            } else if (requestCode == RequestCode.PERMISSION_UPDATE.code) {
                // AGREED is restored only when every permission was granted and
                // isKlopAgreeFlagRestorable is still true, as checkStartupPermissions sets it
                // before requesting.
                if (!isErrorOccurred && AppPrefs.isKlopAgreeFlagRestorable) {
                    AppLog.f("onRequestPermissionsResult: KlopFlg を AGREED にする")
                    AppPrefs.klopAgreeFlag = AgreementState.AGREED
                }

                val dataProvider = AppPrefs
                // The restorable flag is cleared after use, so a later PERMISSION_UPDATE result
                // cannot restore AGREED until it is set true again.
                dataProvider.isKlopAgreeFlagRestorable = false
                if (dataProvider.klopAgreeFlag.value != AgreementState.AGREED.value) {
                    onFinished.invoke(false)
                } else {
                    onFinished.invoke(!isErrorOccurred)
                }
            } else if (requestCode == RequestCode.PERMISSION_APP_START.code) {
                // App-start and unknown request codes report false and leave both flags untouched.
                onFinished.invoke(false)
            } else {
                AppLog.f("unknown requestCode $requestCode")
                onFinished.invoke(false)
            }
        }

        /**
         * 位置情報・電話権限のチェックを行う
         */
        fun checkStartupPermissions(activity: AppCompatActivity): Boolean {
            // Both grant states are captured before requestPermissions runs, so the branch below
            // reflects the state before any request.
            val isFineLocationGranted = isPermissionGranted(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            val isPhoneStateGranted =
                isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)

            val dataProvider = AppPrefs
            // The restorable flag is set before requesting so that a PERMISSION_UPDATE result may
            // set AGREED again; it is cleared below when nothing is requested.
            dataProvider.isKlopAgreeFlagRestorable = true

            // 電話に加えて位置情報権限をチェックする
            val permissions = requestPermissions(activity)

            // A non-empty list means a request was dispatched and its outcome will arrive through
            // onRequestPermissionsResult; true tells the caller to wait for it.
            if (permissions.isNotEmpty()) {
                // 権限に未同意の環境においてはパーミッションダイアログを表示
                return true
            } else {
                dataProvider.isKlopAgreeFlagRestorable = false

                // When nothing was requested, agreement is notified if phone state and fine
                // location were both already granted; otherwise the flag is set to DISAGREED.
                if (isPhoneStateGranted && isFineLocationGranted) {
                    AppLog.f("パーミッション事前許可済み時のユーザ許諾通知")
                    KlopLauncher.notifyUserAgreement()

                } else {
                    AppLog.f("パーミッション拒否済みのため KlopFlg を DISAGREED に変更 isPhoneStateGranted=$isPhoneStateGranted isFineLocationGranted=$isFineLocationGranted")
                    dataProvider.klopAgreeFlag = AgreementState.DISAGREED
                }
            }
            return false
        }

        fun requestPhonePermissionsIfMissing(
            activity: Activity,
            requestCode: RequestCode
        ): Boolean {
            val permissionList = getPhonePermissions(activity)
            // Unlike requestPermissionsFor, this asks the system directly from the calling thread,
            // without the target or rationale filters. It returns true only when a request was
            // made.
            if (permissionList.isNotEmpty()) {
                // 許諾されていない場合のみユーザログをとる
                AccessTotalUtil.trackPage("電話の発信と管理の権限", activity = activity)

                // 未許可なら権限をリクエスト
                ActivityCompat.requestPermissions(
                    activity,
                    permissionList.toTypedArray(),
                    requestCode.code
                )
                return true
            } else {
                return false
            }
        }
    }
}
