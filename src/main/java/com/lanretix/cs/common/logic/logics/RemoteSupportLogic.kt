/*
 * Launches an external remote-support app for the support request carried by an incoming intent,
 * stepping through fallbacks and reporting unsupported devices to a server. callRemoteSupport
 * drives the whole flow: it stores the uid from the intent's URI query, reads the target package's
 * info with its services and activities, then tries a direct launch with the uid, then the
 * exported service, then the exported main activity. The stored uid is shared state, so it must be
 * set before the launch and the not-supported report read it. The report runs through
 * NotSupportAsyncTask, which calls back into onPostExecute here.
 */
package com.lanretix.cs.common.logic.logics

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import com.lanretix.auuqcommon.util.log

class RemoteSupportLogic(private val activity: Activity) : NotSupportAsyncTask.ICallback {

    companion object {
        /**
         * クエリ定義(uid)
         */
        private const val QUERY_SMSUID = "uid"

        /**
         * パッケージ名(jp.co.optim.oru)
         */
        private const val OPTIMALREMOTE_PACKAGENAME = "jp.co.optim.oru"

        /**
         * サービス名(jp.co.optim.oru.OruService)
         */
        private const val OPTIMALREMOTE_SERVICENAME = "jp.co.optim.oru.OruService"

        /**
         * アクティビティ名(jp.co.optim.oru.activity.MainControllerActivity)
         */
        private const val OPTIMALREMOTE_STARTACTIVITY =
            "jp.co.optim.oru.activity.MainControllerActivity"

        /**
         * リモートサポートを起動するためのintent EXTRA指定キー名
         */
        private const val OPTIMALREMOTE_EXTRAKEYSTART: String = "start_remote_support"

        /**
         * エクストラキー
         */
        private const val EXTRA_KEY_SMSUID = "SMSSupportUID"
    }

    /**
     * Set at the start of each callRemoteSupport call and read later by the uid launch and the
     * not-supported report; stays null when the intent has no data URI or no uid query parameter.
     */
    private var smsSupportUid: String? = null

    /**
     * リモートサポートの呼び出し
     * @param intent
     *
     * パッケージ情報を用いて
     * リモートサポートアプリの起動を試みます。
     */
    fun callRemoteSupport(intent: Intent) {
        log("start")
        // Must run first, because sendSmsSupportUidIntent and callSmsNotSupportApi both read the
        // stored uid.
        smsSupportUid = getSmsSupportUid(intent.data)
        val pm = activity.packageManager
        //
        // リモサポアプリの存在チェック
        //
        val pi: PackageInfo
        log("リモサポアプリの存在チェック")
        // A missing package throws NameNotFoundException, which is reported to the server and ends
        // the flow without any launch attempt.
        pi = try {
            // API 33 and later take a PackageInfoFlags object, while older releases use the
            // deprecated int-flag overload; both request services and activities, which
            // setServiceInfo and setActivityInfo later assert are non-null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(
                    OPTIMALREMOTE_PACKAGENAME,
                    PackageManager.PackageInfoFlags.of((PackageManager.GET_SERVICES or PackageManager.GET_ACTIVITIES).toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(
                    OPTIMALREMOTE_PACKAGENAME,
                    PackageManager.GET_SERVICES or PackageManager.GET_ACTIVITIES
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            log("${OPTIMALREMOTE_PACKAGENAME}がインストールされていません。")

            // エラーをサーバに送信
            log("エラーをサーバに送信")
            callSmsNotSupportApi()
            log("end")
            return
        }

        //
        // リモサポのバージョンチェック
        //
        log("リモサポのバージョンチェック")
        // A major version of 2 or later is launched with the uid and ends the flow here; otherwise
        // the flow goes on to the not-supported report and the fallbacks.
        if (sendSmsSupportUidIntent(pi)) {
            return
        }

        // エラー内容を送信
        log("エラー内容を送信")
        // The report is sent before the fallbacks, so a device that then starts the service or
        // activity has still been reported as not supported.
        callSmsNotSupportApi()

        //
        // OruServiceが公開されているかの確認
        //
        log("OruServiceが公開されているかの確認")
        // startService returns true whenever the service is found and exported, even on Android O
        // and later where it only logs, so in that case the activity fallback below is skipped.
        if (startService(pi)) {
            return
        }

        //
        // Intentで起動
        //
        log("Intentで起動")
        if (startActivity(pi)) {
            log("Intentでの起動に成功しました")
        }

        log("My auアプリを終了します")
    }

    /**
     * バージョン確認後、SMSUIDを指定してリモサポアプリを起動する
     * @param pi
     * リモサポパッケージ用の変数
     */
    private fun sendSmsSupportUidIntent(pi: PackageInfo): Boolean {
        // リモサポアプリのバージョン確認
        // リモサポアプリのバージョン情報を取得
        val versionInfo =
            pi.versionName!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // バージョン確認(バージョン情報の先頭)
        if (versionInfo.isEmpty() || versionInfo[0].toInt() < 2) {
            // Reached when versionName splits into nothing, as an empty string does, or when its
            // first segment is below 2: "1.9.0" fails and "2.1.0" passes. versionName is asserted
            // non-null, and a non-numeric first segment makes toInt throw NumberFormatException.
            log("version error")
            return false
        }

        // バージョンOK
        // SMSUIDを指定して起動
        val intent = Intent().apply {
            action = Intent.ACTION_MAIN
            component = ComponentName(
                OPTIMALREMOTE_PACKAGENAME,
                OPTIMALREMOTE_STARTACTIVITY
            )
            // The uid is put as the extra even when it is null because the intent carried none.
            putExtra(EXTRA_KEY_SMSUID, smsSupportUid)
        }
        activity.startActivity(intent)
        return true
    }

    /**
     * startService
     * @param pi
     * リモサポパッケージ用の変数
     */
    private fun startService(pi: PackageInfo): Boolean {
        if (setServiceInfo(pi)) {
            val mainIntent = Intent()
            mainIntent.setClassName(
                OPTIMALREMOTE_PACKAGENAME,
                OPTIMALREMOTE_SERVICENAME
            )
            mainIntent.putExtra(OPTIMALREMOTE_EXTRAKEYSTART, true)

            // Service呼び出し部分
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                log("FOREGROUND_SERVICE権限削除に伴い、android O 以上の場合は何もしない")
            } else {
                activity.startService(mainIntent)
            }
            return true
        }
        return false
    }

    /**
     * startActivity
     * @param pi
     * リモサポパッケージ用の変数
     */
    private fun startActivity(pi: PackageInfo): Boolean {
        if (setActivityInfo(pi)) {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.setClassName(
                OPTIMALREMOTE_PACKAGENAME,
                OPTIMALREMOTE_STARTACTIVITY
            )
            activity.startActivity(intent)
            return true
        }
        return false
    }

    /**
     * setActivityInfo
     * @param pi
     * リモサポパッケージ用の変数
     * アクティビティ情報の取得
     */
    private fun setActivityInfo(pi: PackageInfo?): Boolean {
        log("start")
        if (pi == null) {
            log("pi == null")
            return false
        }
        val pm = activity.packageManager
        val ai = pi.applicationInfo
        val activityName = "jp.co.optim.oru.activity.MainControllerActivity"
        var activityInfo: ActivityInfo? = null
        // activities is asserted non-null, which relies on GET_ACTIVITIES in the package lookup;
        // if the name matched more than once, the last match would win.
        for (info in pi.activities!!) {
            if (info.name == activityName) {
                activityInfo = info
            }
        }
        // The activity must be both present and exported, since another app's non-exported
        // component cannot be started from here.
        if (activityInfo != null && activityInfo.exported) {
            log(
                activityName + "から「" + ai!!.loadLabel(pm) + "」を起動します。"
            )
            return true
        } else {
            log(
                activityName + "は外部公開されていません。"
            )
            return false
        }
    }

    /**
     * setServiceInfo
     * @param pi
     * リモサポパッケージ用の変数
     * サービス情報の取得
     */
    private fun setServiceInfo(pi: PackageInfo?): Boolean {
        log("start")
        if (pi == null) {
            log("pi == null")
            return false
        }
        val pm = activity.packageManager
        val ai = pi.applicationInfo
        val serviceName = "jp.co.optim.oru.OruService"
        var serviceInfo: ServiceInfo? = null
        // services is asserted non-null, which relies on GET_SERVICES in the package lookup; the
        // same found-and-exported rule as for the activity applies.
        for (info in pi.services!!) {
            if (info.name == serviceName) {
                serviceInfo = info
            }
        }
        if (serviceInfo != null && serviceInfo.exported) {
            log(
                serviceName + "から「" + ai!!.loadLabel(pm) + "」を起動します。"
            )
            return true
        } else {
            log(
                serviceName + "は外部公開されていません。"
            )
            return false
        }
    }

    /**
     * 未対応端末通知APIを呼び出す
     */
    private fun callSmsNotSupportApi() {
        log("start")
        // Each call creates a new task and passes the possibly null uid; the result comes back
        // later in onPostExecute.
        NotSupportAsyncTask(this).execute(smsSupportUid)
        log("end")
    }

    // 未対応端末通知APIのコールバック
    override fun onPostExecute(result: String) {
        // The server's result is only logged, and no step of callRemoteSupport waits for it.
        log("start")
        log("end")
    }

    /**
     * getSmsSupportUid
     * @param uri
     * URIのクエリからuidを取得する
     */
    private fun getSmsSupportUid(uri: Uri?): String? = uri?.getQueryParameter(QUERY_SMSUID)
}
