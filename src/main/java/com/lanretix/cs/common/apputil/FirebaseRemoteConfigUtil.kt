/*
 * Configures and pulls Firebase Remote Config through the app-wide instance held by
 * MyAuApplication, and copies every fetched key and value into CommonDataProvider.
 * initRemoteConfig acts only when dev resources are in use: it drops the minimum fetch interval to
 * zero and logs the installation token. fetchAndActivate does not depend on it, so without that
 * call the library's default fetch throttling applies. fetchAndActivate returns silently when the
 * shared instance is null.
 */
package com.lanretix.cs.common.apputil

import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.main.MyAuApplication

class FirebaseRemoteConfigUtil {

    companion object {

        fun initRemoteConfig() {
            // Outside dev resources nothing is changed, so the fetch interval keeps its default
            // and no token is logged.
            if (!CommonUtil.isUseDevResource()) {
                return
            }
            // Get Remote Config instance.
            MyAuApplication.sharedInstance.firebaseRemoteConfig?.let {
                val configSettings: FirebaseRemoteConfigSettings =
                    with (FirebaseRemoteConfigSettings.Builder()) {
                        log("RemoteConfig 開発用にfetch間隔を短縮")
                        // Zero means each fetchAndActivate call goes to the server instead of
                        // reusing values fetched within the interval.
                        setMinimumFetchIntervalInSeconds(0)
                        build()
                    }
                it.setConfigSettingsAsync(configSettings)
            }
            // Passing false asks for the existing token instead of forcing a refresh, and a failed
            // task just skips the log.
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token: String? = task.result?.token
                    log("Firebase インスタンスIDトークン： $token")
                }
            }
        }

        fun fetchAndActivate() {
            val remoteConfig = MyAuApplication.sharedInstance.firebaseRemoteConfig ?: return
            log("RemoteConfig minimumFetchIntervalInSeconds=${remoteConfig.info.configSettings.minimumFetchIntervalInSeconds}")
            // Values are copied only after a successful fetch and activate, so on failure whatever
            // CommonDataProvider already holds stays as it is.
            remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    log("RemoteConfig fetchAndActivate success")
                    saveConfigParameters(remoteConfig)
                } else {
                    log("RemoteConfig fetchAndActivate failure")
                }
            }
        }

        /**
         * Every active key is written as its string form, and nothing here deletes keys that no
         * longer appear in the config.
         */
        private fun saveConfigParameters(remoteConfig: FirebaseRemoteConfig) {
            val allKeyValues = remoteConfig.all
            allKeyValues.forEach {
                val key = it.key
                val value = it.value.asString()
                CommonDataProvider.saveRemoteConfig(key, value)
            }
        }
    }
}
