/*
 * Answers the library's environment questions from BuildConfig: build type, flavor, server type,
 * application ID and debug flag. It also builds User-Agent strings from CommonDataProvider and
 * VersionDataProvider values plus the installed version name, and sends log calls to myauLog. The
 * companion object returns display labels for which backend each service points to. Most of these
 * labels come from MyauUtil's connection server type, the SERVER_ENVIRONMENT constant, the flavor
 * or CommonUtil.
 */
package com.lanretix.cs.setting

import android.content.pm.PackageManager
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.devfunction.DevFunctionProtocol
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.setting.protocol.EnvSetting
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.Measure
import com.lanretix.auuqcommon.util.UserAgent
import com.lanretix.cs.app001.BuildConfig
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.util.myauLog
import com.lanretix.cs.devfunction.DevFunction
import java.util.Locale

class MyauSetting : EnvSetting {
    /**
     * The build type is uppercased with Locale.ENGLISH so the result does not depend on the device
     * locale, and then matched by enum name: "debug" becomes DEBUG. A build type with no matching
     * constant makes valueOf throw IllegalArgumentException.
     */
    override fun buildConfig(): AppConst.BuildConfigType =
        AppConst.BuildConfigType.valueOf(BuildConfig.BUILD_TYPE.uppercase(Locale.ENGLISH))

    /**
     * Goes through the global env() instead of this class, so it reflects whichever EnvSetting is
     * registered there.
     */
    override fun notConnectProdFace(): Boolean =
        env().buildConfig() == AppConst.BuildConfigType.DEBUG

    /**
     * Does a case-insensitive substring test in order, K1 before K3. A flavor such as "prodK3"
     * gives K3, one containing both gives K1, and any other flavor gives COMM.
     */
    override fun astServerType(): AppConst.AstServerType =
        if (BuildConfig.FLAVOR.contains(other = "K1", ignoreCase = true))
            AppConst.AstServerType.K1
        else if (BuildConfig.FLAVOR.contains(other = "K3", ignoreCase = true))
            AppConst.AstServerType.K3
        else
            AppConst.AstServerType.COMM

    /**
     * Returns the raw BUILD_TYPE, such as "debug", unlike buildConfig() which uppercases it.
     */
    override val configFileName: String
        get() = BuildConfig.BUILD_TYPE

    /**
     * Every branch starts from CommonDataProvider.defaultUserAgent. APP and OPO add "
     * auCsApp/<version> BuildVersion/<webBuildVersion>". For example, with version "5.2.0" the
     * suffix is " auCsApp/5.2.0 BuildVersion/" plus the web build version. If versionName()
     * returns "", the result reads "auCsApp/ BuildVersion/...".
     */
    override fun getUserAgent(userAgent: UserAgent): String {
        return when (userAgent) {
            UserAgent.APP, UserAgent.OPO ->
                CommonDataProvider.defaultUserAgent +
                    String.format(" %s/%s %s/%s",
                        "auCsApp", versionName(), "BuildVersion", CommonDataProvider.webBuildVersion
                    )

            // Trims the version the same way versionName() does, but inline. If the package is not
            // found, the "/version" segment is dropped and the zip file version directly follows
            // "/auCSWebView/".
            UserAgent.WEBVIEW -> {
                return try {
                    val packageInfo = ContextUtil.getPackageInfo()
                    var str = packageInfo.versionName!!
                    val pointPosition = str.lastIndexOf("-")
                    if (pointPosition != -1) {
                        str = str.substring(0, pointPosition)
                    }
                    "myAuAppWebview/" + CommonDataProvider.defaultUserAgent +
                        "/auCSWebView/" + str + "/" + VersionDataProvider.zipFileVersion
                } catch (e: PackageManager.NameNotFoundException) {
                    "myAuAppWebview/" + CommonDataProvider.defaultUserAgent +
                        "/auCSWebView/" + VersionDataProvider.zipFileVersion
                }
            }
            UserAgent.Nazs -> CommonDataProvider.defaultUserAgent + " nazs-android/1.0.3"
            else -> CommonDataProvider.defaultUserAgent
        }
    }

    /**
     * Cuts the version name at its last hyphen: "1.2.3-debug" gives "1.2.3" and "1.2-3-4" gives
     * "1.2-3". A name without a hyphen is kept whole. NameNotFoundException gives "".
     */
    private fun versionName(): String {
        return try {
            val packageInfo = ContextUtil.getPackageInfo()
            var str = packageInfo.versionName!!
            val pointPosition = str.lastIndexOf("-")
            if (pointPosition != -1) {
                str = str.substring(0, pointPosition)
            }
            str
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * The same prefix starts query names such as QUERY_NAME_ACCESS_SCREEN_NAME and
     * QUERY_NAME_METHOD_TYPE, so the two must stay in step.
     */
    override val appliParamPrefix: String
        get() = "myauaplParam_"

    override fun applicationId(): String = BuildConfig.APPLICATION_ID

    override fun flavor(): String = BuildConfig.FLAVOR

    /**
     * Returned as a plain string, so the compiler does not catch a rename or move of that class.
     */
    override fun pluginClassName(): String {
        return "com.lanretix.cs.plugin.CVSendAppDataPlugin"
    }

    override fun getDevFunction(): DevFunctionProtocol = DevFunction

    override fun log(msg: Any?, tag: String) = myauLog(msg, tag)

    override fun log(
        category: String,
        tag: String,
        measure: Measure,
        addMessage: String,
        trackSpeed: Boolean,
    ) = myauLog(category, tag, measure, addMessage, trackSpeed)

    override fun log(msg: String?, tag: String, e: Throwable) =
        myauLog(msg, tag, e)


    override val googleAnalyticsAppKeyForSurvey: String
        get() = "UA-XXXXXXXX-1"

    override val googleAnalyticsAppKey: String
        get() = "UA-XXXXXXXX-2"

    override fun debugFlg(): Boolean = BuildConfig.DEBUG

    /**
     * The direction properties recompute their label on each read and keep nothing. Those based on
     * the server type call MyauUtil.getASTILibConnectionServerType(), not astServerType(), so the
     * two may differ.
     */
    companion object {
        // 接続先環境
        private const val SERVER_ENVIRONMENT = "com"

        /**
         * COMM and any unlisted server type map to "トライアル"; K1 and K3 map to their lowercase
         * names.
         */
        val faceDirection: String
            /**
             * Face の向き先を取得します
             */
            get() {
                val astiLibConnectionServerType: AppConst.AstServerType = MyauUtil.getASTILibConnectionServerType()
                return when (astiLibConnectionServerType) {
                    AppConst.AstServerType.COMM -> "トライアル"
                    AppConst.AstServerType.K1 -> "k1"
                    AppConst.AstServerType.K3 -> "k3"
                    else -> "トライアル"
                }
            }

        /**
         * Only K3 gives "k3"; COMM, K1 and any other type give "商用".
         */
        val jwtDirection: String
            /**
             * JWT の向き先を取得します
             */
            get() {
                val astiLibConnectionServerType: AppConst.AstServerType = MyauUtil.getASTILibConnectionServerType()
                return when (astiLibConnectionServerType) {
                    AppConst.AstServerType.COMM -> "商用"
                    AppConst.AstServerType.K1 -> "商用"
                    AppConst.AstServerType.K3 -> "k3"
                    else -> "商用"
                }
            }

        val rLLDirection: String
            /**
             * RLL の向き先を取得します
             */
            get() = "商用"

        /**
         * Because SERVER_ENVIRONMENT is the constant "com", this returns "商用" on every read; the
         * "検証" branch runs only if that constant changes.
         */
        val gADirection: String
            /**
             * GA の向き先を取得します
             */
            get() {
                if (SERVER_ENVIRONMENT == "com") {
                    return "商用"
                }
                return "検証"
            }

        val gAPDirection: String
            /**
             * GAP の向き先を取得します
             */
            get() {
                if (SERVER_ENVIRONMENT == "com") {
                    return "商用"
                }
                return "検証"
            }

        /**
         * With SERVER_ENVIRONMENT "com" the result is "商用". "verify" would give "検証", and any
         * other value gives "開発".
         */
        val reproDirection: String
            /**
             * Repro向き先を取得します
             */
            get() {
                if (SERVER_ENVIRONMENT == "com") {
                    return "商用"
                } else if (SERVER_ENVIRONMENT == "verify") {
                    return "検証"
                }
                return "開発"
            }

        /**
         * "com" matches neither "mirror" nor "verify", so the result is decided by the flavor:
         * "商用" when the flavor contains "crB" in any case, otherwise "k3".
         */
        val lPAccountDirection: String
            /**
             * LPアカウント向き先を取得します
             */
            get() {
                if (SERVER_ENVIRONMENT == "mirror") {
                    return "ミラー"
                } else if (SERVER_ENVIRONMENT == "verify") {
                    return "k3"
                }
                val result = BuildConfig.FLAVOR.contains(other = "crB", ignoreCase = true)
                return if (result) {
                    "商用"
                } else {
                    "k3"
                }
            }

        val aSTDirection: String
            get() {
                val astiLibConnectionServerType: AppConst.AstServerType = MyauUtil.getASTILibConnectionServerType()
                return when (astiLibConnectionServerType) {
                    AppConst.AstServerType.COMM -> "商用"
                    AppConst.AstServerType.K1 -> "k1"
                    AppConst.AstServerType.K3 -> "k3"
                    else -> "商用"
                }
            }

        val zipDirection: String
            /**
             * Zipのダウンロード先の向き先を取得します
             */
            get() {
                // Depends only on CommonUtil.isUseDevResource(), read on each access.
                if (CommonUtil.isUseDevResource()) {
                    return "検証"
                } else {
                    return "商用"
                }
            }
    }
}
