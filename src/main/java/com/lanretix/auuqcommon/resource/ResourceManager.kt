package com.lanretix.auuqcommon.resource

import app.web.ImageCache
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.UrlMasterConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.Files
import java.util.Locale

/**
 * ダウンロード済みマスタデータ（汎用データ・URLマスタ・機種データ）とリソースJSONの保持。
 * 汎用データはキー → 文字列、URLマスタは "URL_..." キー → URL。
 */
object ResourceManager {

    private val generalData = HashMap<String, String>()
    private val urlData = HashMap<String, String>()
    private val resourceData = HashMap<String, HashMap<String, Any>>()
    private var modelData: Map<String, String>? = null
    private var loaded = false

    /**
     * ローカルのマスタJSON（<localWebPath>/setting/<名前>.json）を読み込む。
     * 共通マスタ → 共通の環境別 → アプリマスタ → アプリの環境別 の順に重ね、後のものが優先。
     * 各マスタの urlData / generalData / modelData を取り込み、バージョン・固定値・リリースノートのJSONも保持する。
     *
     * @param force 読み込み済みでも読み直す場合 true
     */
    @Synchronized
    fun loadResource(force: Boolean = false) {
        if (loaded && !force) return
        val setting = res()
        val (commonEnv, appEnv) = when (env().buildConfig()) {
            AppConst.BuildConfigType.RELEASE -> setting.masterJsonCommonEnvCommName() to setting.masterJsonEnvCommName()
            AppConst.BuildConfigType.ADHOC -> setting.masterJsonCommonEnvAdhocName() to setting.masterJsonEnvAdhocName()
            AppConst.BuildConfigType.DEBUG -> setting.masterJsonCommonEnvDevName() to setting.masterJsonEnvDevName()
        }
        val general = HashMap<String, String>()
        val urls = HashMap<String, String>()
        var model: HashMap<String, String>? = null
        listOf(setting.masterJsonCommonName(), commonEnv, setting.masterJsonName(), appEnv).forEach { name ->
            val master = JSONUtil.toJSONMapDirect(readSettingJson(name)) ?: return@forEach
            (master["generalData"] as? Map<*, *>)?.forEach { (k, v) -> general[k.toString()] = v.toString() }
            (master["urlData"] as? Map<*, *>)?.forEach { (k, v) -> urls[k.toString()] = v.toString() }
            (master["modelData"] as? Map<*, *>)?.let { data ->
                model = (model ?: HashMap()).apply { data.forEach { (k, v) -> put(k.toString(), v.toString()) } }
            }
        }
        setMasterData(general, urls, model)
        listOf(setting.appVersionJsonName(), setting.fixedValueJsonName(), setting.releaseNoteJsonName()).forEach { name ->
            readSettingJson(name)?.let { setResourceData(name, it) }
        }
        loaded = true
        log("マスタ読み込み 汎用データ${general.size}件 URL${urls.size}件")
    }

    private fun readSettingJson(name: String): String? {
        val file = File(res().localWebPath(), "setting/$name.json")
        return if (file.isFile) file.readText() else null
    }

    /**
     * マスタデータを登録する（読み込んだマスタJSONの中身）。
     */
    @Synchronized
    private fun setMasterData(general: Map<String, String>, urls: Map<String, String>, model: Map<String, String>? = modelData) {
        generalData.clear()
        generalData.putAll(general)
        urlData.clear()
        urlData.putAll(urls)
        modelData = model
    }

    /**
     * リソースJSON（名前 → 内容）を登録する。
     */
    @Synchronized
    private fun setResourceData(name: String, json: String) {
        JSONUtil.toJSONMapDirect(json)?.let { resourceData[name] = it }
    }

    /**
     * 汎用データを取得する。未定義なら defaultValue（省略時は空文字）。
     */
    @Synchronized
    fun getGeneralData(key: String, defaultValue: String = ""): String = generalData[key] ?: defaultValue

    /**
     * 汎用データを整数で取得する。未定義・数値でない場合は defaultValue。
     */
    fun getGeneralDataInt(key: String, defaultValue: Int): Int = getGeneralData(key).trim().toIntOrNull() ?: defaultValue

    /**
     * 端末の言語に合わせた汎用データ（"KEY_en" など）。なければ言語なしのキー、それもなければ defaultValue。
     */
    @Synchronized
    fun getLocalizedGeneralData(key: String, defaultValue: String = ""): String {
        val language = Locale.getDefault().language
        return generalData["${key}_$language"] ?: generalData[key] ?: defaultValue
    }

    @Synchronized
    fun getURL(key: String): String = urlData[key] ?: ""

    @Synchronized
    fun getResourceData(name: String): HashMap<String, Any>? = resourceData[name]

    @Synchronized
    fun getModelData(): Map<String, String>? = modelData

    @Synchronized
    fun getUrlData(): Map<String, String> = HashMap(urlData)

    /**
     * URL置換の定義（setting/<urlReplaceInternal|urlReplaceExternal>.json）を (置換元URL, 置換先URL) の並びで返す。
     * JSON は {"url": 置換元, "urlReplace": 置換先} の配列（そのまま、または "urlReplace" キーの下）。読めなければ空。
     */
    fun getUrlReplaceDatas(isInternal: Boolean): List<Pair<String, String>> {
        val name = if (isInternal) res().urlReplaceInternalJsonName() else res().urlReplaceExternalJsonName()
        val json = readSettingJson(name)?.trim() ?: return emptyList()
        return runCatching {
            val array = if (json.startsWith("[")) JSONArray(json)
            else JSONObject(json).optJSONArray(UrlMasterConst.FIXED_VALUE_KEY_URL_REPLACE) ?: JSONArray()
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }
                .map { it.optString(UrlMasterConst.FIXED_VALUE_KEY_URL) to it.optString(UrlMasterConst.FIXED_VALUE_KEY_URL_REPLACE) }
                .filter { it.first.isNotEmpty() }
        }.getOrDefault(emptyList())
    }

    @Synchronized
    fun getGeneralData(): Map<String, String> = HashMap(generalData)

    /** リリースノートJSONの各エントリ（キー → version / contents / explanationText など） */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun getReleaseNoteData(): Map<String, Map<String, Any?>> =
        resourceData[res().releaseNoteJsonName()]?.filterValues { it is Map<*, *> } as? Map<String, Map<String, Any?>> ?: emptyMap()

    /**
     * 腹持ちの画面リソース（assets/<resourceDirectoryName>: screeninfo・api）を localWebPath にコピーする。
     * isExpectingReloadFromLocalStorage が true ならコピー後にマスタを読み直す。
     */
    fun loadAppResource(isExpectingReloadFromLocalStorage: Boolean = false) {
        if (!copyAssets(res().resourceDirectoryName(), File(res().localWebPath()))) log("腹持ち画面リソースのコピーに失敗")
        if (isExpectingReloadFromLocalStorage) loadResource(true)
    }

    /** 腹持ちの www（assets/<dxResourceDirectoryName>）を localCdxWebPath にコピーする。成功で true */
    fun copyCdxResource(): Boolean = copyAssets(res().dxResourceDirectoryName(), File(res().localCdxWebPath()))

    /** 腹持ちの www 静的ファイル・ディレクトリ（assets からの相対パス）をアプリ領域の同じ相対パスにコピーする。成功で true */
    fun copyStaticDxResources(paths: Array<String>): Boolean =
        paths.all { copyAssets(it, File(ContextUtil.getApplicationContext().filesDir, it)) }

    /** www の外に置く YAML（腹持ちをコピーし、www の assets/yaml からリンクする）: localWebPath/assets/yaml */
    private fun localYamlDirectory(): File = File(res().localWebPath(), AppConst.YAML_DIRECTORY_NAME)

    /** 腹持ちの YAML（assets/<dxResourceDirectoryName>/assets/yaml）を www の外のディレクトリにコピーする。成功で true */
    fun copyStaticYaml(): Boolean =
        copyAssets(res().dxResourceDirectoryName() + "/" + AppConst.YAML_DIRECTORY_NAME, localYamlDirectory())

    /** ローカルの www の assets/yaml を、www の外の YAML ディレクトリへのシンボリックリンクにする。成功で true */
    fun createSymbolicLinkYaml(): Boolean {
        val link = File(res().localCdxWebPath(), AppConst.YAML_DIRECTORY_NAME)
        return try {
            if (Files.isSymbolicLink(link.toPath())) link.delete() else link.deleteRecursively()
            link.parentFile?.mkdirs()
            localYamlDirectory().mkdirs()
            android.system.Os.symlink(localYamlDirectory().path, link.path)
            true
        } catch (e: android.system.ErrnoException) {
            log("YAMLのシンボリックリンク作成に失敗", throwable = e)
            false
        }
    }

    /** 腹持ちの www の CDX 画像バージョン（image_version.json）を、保存済みの CDX 画像バージョンとして記録する */
    fun saveCdxImageVersions() {
        val json = try {
            ContextUtil.getApplicationContext().assets.open(AppConst.DX_STATIC_IMAGE_VERSION_JSON_FILE_NAME).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }
        readCdxImageVersions(json).forEach { (image, version) -> CommonDataProvider.saveCdxImageVersion(image, version) }
    }

    /**
     * CDX 画像のバージョン一覧（image_version.json: 画像パス（assets からの相対） → バージョン番号）を読む。
     * 読めなければ空、番号でないエントリは除く。
     */
    fun readCdxImageVersions(json: String?): Map<String, Int> =
        JSONUtil.toJSONMapDirect(json)?.mapNotNull { (image, version) ->
            (version as? Number ?: version.toString().toIntOrNull())?.let { image to it.toInt() }
        }?.toMap() ?: emptyMap()

    /** ローカルの www（localCdxAssetsPath）の一覧で、保存済みより新しいバージョンの CDX 画像 */
    private fun newerCdxImages(): Map<String, Int> {
        val file = File(res().localCdxAssetsPath(), "json/image_version.json")
        return readCdxImageVersions(if (file.isFile) file.readText() else null)
            .filter { (image, version) -> version > CommonDataProvider.getCdxImageVersion(image) }
    }

    /** ダウンロードの必要な CDX 画像があるか */
    fun isCdxImageDownloadRequired(): Boolean = newerCdxImages().isNotEmpty()

    /** 保存済みより新しいバージョンの CDX 画像をダウンロードする（保存・バージョン記録は ImageCache） */
    fun downloadCdxImageIfNeeded() {
        newerCdxImages().forEach { (image, version) -> ImageCache.downloadCdxImage(image, version) }
    }

    /**
     * assets のファイルまたはディレクトリ（中身ごと）を dest にコピーする。
     * assets に無いものはコピーするものが無いので true、読み書きの失敗は false。
     */
    private fun copyAssets(assetPath: String, dest: File): Boolean {
        val assets = ContextUtil.getApplicationContext().assets
        return try {
            val children = assets.list(assetPath).orEmpty()
            if (children.isNotEmpty()) {
                dest.mkdirs()
                children.all { copyAssets("$assetPath/$it", File(dest, it)) }
            } else {
                assets.open(assetPath).use { input ->
                    dest.parentFile?.mkdirs()
                    dest.outputStream().use { input.copyTo(it) }
                }
                true
            }
        } catch (e: FileNotFoundException) {
            true
        } catch (e: IOException) {
            log("assetsのコピーに失敗 $assetPath", throwable = e)
            false
        }
    }
}
