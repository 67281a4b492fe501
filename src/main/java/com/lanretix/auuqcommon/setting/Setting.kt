package com.lanretix.auuqcommon.setting

import com.lanretix.auuqcommon.setting.protocol.AppProjectSetting
import com.lanretix.auuqcommon.setting.protocol.EnvSetting
import com.lanretix.auuqcommon.setting.protocol.LibsSetting
import com.lanretix.auuqcommon.setting.protocol.ResourceSetting
import com.lanretix.auuqcommon.setting.protocol.TransitionSetting

/**
 * 共通ライブラリの設定レジストリ。アプリ起動時にアプリ側の実装を登録し、
 * ライブラリは env() / libs() / res() / app() / transition() で取り出す。
 */
object SettingManager {
    var envSetting: EnvSetting? = null
    var libsSetting: LibsSetting? = null
    var resourceSetting: ResourceSetting? = null
    var appProjectSetting: AppProjectSetting? = null
    var transitionSetting: TransitionSetting? = null

    fun register(
        env: EnvSetting? = envSetting,
        libs: LibsSetting? = libsSetting,
        res: ResourceSetting? = resourceSetting,
        app: AppProjectSetting? = appProjectSetting,
        transition: TransitionSetting? = transitionSetting,
    ) {
        envSetting = env
        libsSetting = libs
        resourceSetting = res
        appProjectSetting = app
        transitionSetting = transition
    }
}

fun env(): EnvSetting = checkNotNull(SettingManager.envSetting) { "EnvSetting is not registered" }

fun libs(): LibsSetting = checkNotNull(SettingManager.libsSetting) { "LibsSetting is not registered" }

fun res(): ResourceSetting = checkNotNull(SettingManager.resourceSetting) { "ResourceSetting is not registered" }

fun app(): AppProjectSetting = checkNotNull(SettingManager.appProjectSetting) { "AppProjectSetting is not registered" }

fun transition(): TransitionSetting = checkNotNull(SettingManager.transitionSetting) { "TransitionSetting is not registered" }
