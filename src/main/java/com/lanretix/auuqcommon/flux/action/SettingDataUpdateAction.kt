/*
 * Compares each remote file_detail_version from the saved version file with the local value. It
 * downloads and unpacks only the zips whose remote value is newer, on one background thread.
 * screeninfo unpacks in place and reloads resources. www unpacks beside the live directory and
 * sets a flag for a later switch. A zip's detail version is saved only after that zip is fully
 * unpacked, and file_version only after all targets succeed. finish runs exactly once, on the
 * calling thread when nothing needs updating and on the worker thread otherwise.
 */
package com.lanretix.auuqcommon.flux.action

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.prefs.AppPrefs
import app.web.ApiRequest
import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol
import com.lanretix.auuqcommon.const_.AppConst.AppLaunchLoadStep
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.dispatcher.Dispatcher
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.util.FileUtil
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.log
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * 設定データ（zip）更新。バージョンチェックで保存したバージョン情報の file_detail_version（screeninfo / www）が
 * ローカルより新しいものだけ、URLマスタの zip（URL_GET_ZIP_RESOURCE / URL_GET_ZIP_RESOURCE_DX）を取得して展開する。
 * screeninfo は画面情報ディレクトリへ展開してマスタを読み直し、www は "<www>_new" へ展開して更新フラグを立てる
 * （切り替えは次の起動・再起動時に AppLaunchLifecycle が行う）。ダウンロードする場合は delegate.action() で
 * 進捗を出す画面を得る。
 *
 * @param delegate 資材ダウンロード時の画面側の処理
 */
class SettingDataUpdateAction(
    type: ActionType,
    actionName: ActionName,
    target: String,
    context: Context?,
    private val delegate: SettingDataUpdateActionDelegate?,
) : BaseAction(type, actionName, target, context) {

    /** 更新後にホーム画面へ遷移させる（プロセスなし起動）か */
    private var reloadRequested = false

    fun isReloadRequested(): Boolean = reloadRequested

    fun setReloadRequested(requested: Boolean) {
        reloadRequested = requested
    }

    override fun getStore(): BaseStore = BaseStore()

    override fun action() {
        super.action()
        if (HttpUtil.shouldCancelRequest(args)) {
            finish(ErrorInfo(screenId, SysId.APP, FuncId.GET_ZIP_FILE, ReasonId.BACKGROUND_FORCE_STOP))
            return
        }
        val version = VersionDataProvider.getMyauVersion()
        val details = version["file_detail_version"] as? Map<*, *> ?: emptyMap<String, Any>()
        val targets = ZIP_URL_KEYS.keys.filter {
            (details[it] as? String ?: "") > VersionDataProvider.getZipFileDetailVersion(it)
        }
        if (targets.isEmpty()) {
            log("設定データ更新なし", "SettingDataUpdateAction")
            finish(null)
            return
        }
        // A null from delegate.action() falls back to the context, when it implements
        // ProgressUpdateProtocol.
        val reporter = delegate?.action() ?: context as? ProgressUpdateProtocol
        Thread {
            val error = try {
                targets.forEach { update(it, details[it] as String, reporter) }
                (version["file_version"] as? String)?.let { VersionDataProvider.saveZipFileVersion(it) }
                null
            } catch (e: ZipDownloadException) {
                log("設定データ取得失敗", "SettingDataUpdateAction", throwable = e)
                ErrorInfo(screenId, SysId.ETC_SERVER, FuncId.GET_ZIP_FILE, ReasonId.CONNECTION)
            } catch (e: IOException) {
                log("設定データ展開失敗", "SettingDataUpdateAction", throwable = e)
                ErrorInfo(screenId, SysId.APP, FuncId.GET_ZIP_FILE, ReasonId.FILE_INPUT_OUTPUT)
            }
            finish(error)
        }.start()
    }

    /** name（screeninfo / www）の zip を取得・展開し、そのバージョンを保存する */
    private fun update(name: String, newVersion: String, reporter: ProgressUpdateProtocol?) {
        // The temp directory is cleared before each zip, so a partial file left by an earlier
        // failure is never unpacked. It is cleared again after a successful update.
        val temp = File(FileUtil.createBaseDirPath("setting_data_temp"))
        temp.deleteRecursively()
        report(reporter, AppLaunchLoadStep.PROGRESS_DELETE_TEMP)
        val zip = File(temp, "$name.zip")
        download(ResourceManager.getURL(ZIP_URL_KEYS.getValue(name)), zip)
        // www is unpacked into "<www>_new" rather than the live directory. Only the update flag
        // marks it for the later switch.
        if (name == "www") {
            report(reporter, AppLaunchLoadStep.PROGRESS_WWW_ZIP_DL_COMPLETE)
            val newDir = File(res().localCdxWebPath() + "_new")
            newDir.deleteRecursively()
            unzip(zip, newDir)
            report(reporter, AppLaunchLoadStep.PROGRESS_WWW_UNZIP_COMPLETE)
            // The previous backup is removed after the new copy is fully unpacked. If unpacking
            // fails, "_prev" is left as it was.
            File(res().localCdxWebPath() + "_prev").deleteRecursively()
            report(reporter, AppLaunchLoadStep.PROGRESS_DELETE_WWW_PREV)
            AppPrefs.setCdxWwwUpdateFlag(true)
        } else {
            report(reporter, AppLaunchLoadStep.PROGRESS_APP_ZIP_DL_COMPLETE)
            unzip(zip, File(res().localWebPath()))
            report(reporter, AppLaunchLoadStep.PROGRESS_APP_UNZIP_COMPLETE)
            ResourceManager.loadResource(true)
            AppPrefs.setScreenInfoUpdateFlag(true)
        }
        // This is saved only after unpacking and reloading have succeeded, so a failure keeps the
        // old version, and the zip is fetched again on the next run.
        VersionDataProvider.saveZipFileDetailVersion(name, newVersion)
        temp.deleteRecursively()
    }

    private fun download(url: String, dest: File) {
        if (!HttpUtil.validateRequestUrl(url)) throw ZipDownloadException("invalid url $url")
        val request = ApiRequest().also { it.url = url }.build2()
        val call = HttpUtil.client.newCall(request)
        // The call runs synchronously on the worker thread. Network IOExceptions are rewrapped, so
        // they too are reported as CONNECTION errors.
        val result = try { call.execute() } catch (e: IOException) { throw ZipDownloadException("${e.message} $url") }
        result.use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw ZipDownloadException("HTTP ${response.code} $url")
            dest.parentFile?.mkdirs()
            dest.outputStream().use { body.byteStream().copyTo(it) }
        }
    }

    private fun unzip(zip: File, destDir: File) {
        // The trailing separator stops a sibling directory whose name merely begins with destDir's
        // name from passing the prefix test.
        val root = destDir.canonicalPath + File.separator
        ZipInputStream(zip.inputStream()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val file = File(destDir, entry.name)
                // Entries such as "../x", whose canonical path falls outside destDir, stop the
                // unpacking with an IOException. Files already written are kept.
                if (!file.canonicalPath.startsWith(root)) throw IOException("zip entry outside target: ${entry.name}")
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }

    private fun report(reporter: ProgressUpdateProtocol?, step: AppLaunchLoadStep) {
        reporter ?: return
        // updateProgress is posted to the main looper because update runs on the worker thread.
        Handler(Looper.getMainLooper()).post { reporter.updateProgress(step) }
    }

    private fun finish(error: ErrorInfo?) {
        errorInfo = error
        Dispatcher.dispatch(this)
    }

    /**
     * As an IOException subtype, this passes through the same throws as file errors. The separate
     * catch tells download failures apart.
     */
    private class ZipDownloadException(message: String) : IOException(message)

    companion object {
        /** file_detail_version の名前 → zip のURLマスタキー */
        private val ZIP_URL_KEYS = linkedMapOf(
            "screeninfo" to "URL_GET_ZIP_RESOURCE",
            "www" to "URL_GET_ZIP_RESOURCE_DX",
        )
    }
}
