/*
 * Takes an intent carrying a uid and tries to hand control to the external remote-support package.
 * handleIntent stores the uid and loads that package's activities and services. It then tries, in
 * order, a versioned launch that passes the uid, the exported service and finally the exported
 * main activity. The report task runs when the package is missing or too old. smsSupportUid is
 * state shared with the launch and report steps, so handleIntent must run before them.
 */
package app.launch

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import app.web.AppLog

class RemoteSupportLauncher(private val activity: Activity) : SmsSupportUidTask.ResultCallback {
    /**
     * Set only by handleIntent; null when the intent has no data or no uid parameter.
     */
    private var smsSupportUid: String? = null

    /**
     * The task runs asynchronously with this object as its callback, so the "end" log marks only
     * that it was queued.
     */
    private fun requestSmsSupportCheck() {
        AppLog.log("start")
        val task = SmsSupportUidTask(this)
        task.execute(smsSupportUid)
        AppLog.log("end")
    }

    private fun getUidFromUri(data: Uri?): String? {
        // For example, a data URI ending in "?uid=abc" gives "abc".
        return data?.getQueryParameter("uid")
    }

    private fun launchIfVersionSupported(pi: PackageInfo): Boolean {

        // A null versionName becomes "", which splits to [""]; dropping trailing empties leaves an
        // empty array, so the check below returns false.
        val version = pi.versionName.orEmpty()
        val targetVersionCodes = "\\.".toRegex()
            .split(version, 0)
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        // Only the major part counts: "2.0.1" gives ["2","0","1"] and passes, while "1.9" gives 1
        // and fails.
        if (targetVersionCodes.isNotEmpty()
            && Integer.parseInt(targetVersionCodes[0]) >= 2
        ) {
            val intent = Intent()
            intent.action = "android.intent.action.MAIN"
            intent.setClassName(
                "jp.co.optim.oru",
                "jp.co.optim.oru.activity.MainControllerActivity"
            )
            // The only launch path that hands the uid to the other app.
            intent.putExtra("SMSSupportUID", smsSupportUid)
            activity.startActivity(intent)
            return true
        }
        AppLog.log("version error")
        return false
    }

    /**
     * Scans every declared activity by class name and keeps the last match. A null activities
     * array, meaning none were returned, is treated as empty.
     */
    private fun isMainControllerExported(pi: PackageInfo?): Boolean {

        AppLog.log("start")

        if (pi == null) {
            AppLog.log("pi == null")
            return false
        }

        val pManager = activity.packageManager
        val ai = pi.applicationInfo
        val ais = pi.activities ?: arrayOf()
        var mci: ActivityInfo? = null
        for (ai2 in ais) {
            if (ai2.name == "jp.co.optim.oru.activity.MainControllerActivity") {
                mci = ai2
            }
        }

        if (mci != null && mci.exported) {
            AppLog.log(
                "jp.co.optim.oru.activity.MainControllerActivity"
                        + "から「"
                        + ai?.loadLabel(pManager)
                        + "」を起動します。"
            )
            return true
        } else {
            AppLog.log("jp.co.optim.oru.activity.MainControllerActivityは外部公開されていません。")
            return false
        }
    }

    /**
     * Same check as isMainControllerExported, applied to the declared services.
     */
    private fun isOruServiceExported(pi: PackageInfo?): Boolean {

        AppLog.log("start")

        if (pi == null) {
            AppLog.log("pi == null")
            return false
        }

        val pManager = activity.packageManager
        val ai = pi.applicationInfo
        val sis = pi.services ?: arrayOf()
        var osi: ServiceInfo? = null
        for (ai2 in sis) {
            if (ai2.name == "jp.co.optim.oru.OruService") {
                osi = ai2
            }
        }

        if (osi != null && osi.exported) {
            AppLog.log(
                "jp.co.optim.oru.OruService"
                        + "から「"
                        + ai?.loadLabel(pManager)
                        + "」を起動します。"
            )
            return true
        } else {
            AppLog.log("jp.co.optim.oru.OruServiceは外部公開されていません。")
            return false
        }
    }

    private fun launchMainController(pi: PackageInfo?): Boolean {
        if (isMainControllerExported(pi)) {
            val intent = Intent()
            intent.action = "android.intent.action.MAIN"
            intent.setClassName(
                "jp.co.optim.oru",
                "jp.co.optim.oru.activity.MainControllerActivity"
            )
            // Launches without the uid extra.
            activity.startActivity(intent)
            return true
        } else {
            return false
        }
    }

    private fun startOruService(pi: PackageInfo?): Boolean {
        if (isOruServiceExported(pi)) {
            val intent = Intent()
            intent.setClassName(
                "jp.co.optim.oru",
                "jp.co.optim.oru.OruService"
            )
            intent.putExtra("start_remote_support", true)
            // On Android O and above this returns true without starting the service, so
            // handleIntent stops here and never tries the main activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //FOREGROUND_SERVICE権限削除に伴い、android O 以上の場合は何もしない
                AppLog.log("FOREGROUND_SERVICE権限削除に伴い、android O 以上の場合は何もしない")
            } else {
                activity.startService(intent)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * The report text is only logged by the task; this callback does nothing with it.
     */
    override fun onResult(result: String) {
        AppLog.log("start")
        AppLog.log("end")
    }

    fun handleIntent(intent: Intent) {
        AppLog.log("start")

        smsSupportUid = getUidFromUri(intent.data)

        val pManager = activity.packageManager

        // リモサポアプリの存在チェック
        val packageInfo: PackageInfo
        AppLog.log("リモサポアプリの存在チェック")
        try {
            // Both branches request activities and services, which the exported checks need;
            // without them those arrays would come back empty. Android 13 and above takes the
            // PackageInfoFlags overload.
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val flag = PackageManager.PackageInfoFlags.of(
                    (PackageManager.GET_ACTIVITIES
                            or PackageManager.GET_SERVICES).toLong()
                )
                pManager.getPackageInfo("jp.co.optim.oru", flag)
            } else {
                pManager.getPackageInfo(
                    "jp.co.optim.oru",
                    PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is reported to the server and nothing is launched.
            AppLog.log("jp.co.optim.oru" + "が" + "インストールされていません。")
            AppLog.log("エラーをサーバに送信")
            requestSmsSupportCheck()
            AppLog.log("end")
            return
        }

        AppLog.log("リモサポのバージョンチェック")
        // Fallback order: report, then service, then main activity. Each step runs only if the
        // previous one returned false.
        if (!launchIfVersionSupported(packageInfo)) {
            // エラー内容を送信
            AppLog.log("エラー内容を送信")
            requestSmsSupportCheck()

            // サービスが公開されているかの確認
            AppLog.log("OruServiceが公開されているかの確認")
            if (!startOruService(packageInfo)) {
                AppLog.log("Intentで起動")
                if (launchMainController(packageInfo)) {
                    AppLog.log("Intentでの起動に成功しました")
                }
                AppLog.log("My auアプリを終了します")
            }
        }
    }

    companion object
}
