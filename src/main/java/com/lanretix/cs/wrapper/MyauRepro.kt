/*
 * Forwards analytics calls to the Repro SDK: track sends one event by name, and each
 * setUserProfile overload writes one profile attribute. Kotlin picks the overload from the static
 * type of value, so an Int goes to the int setter rather than being stored as text.
 */
package com.lanretix.cs.wrapper

import com.lanretix.auuqcommon.manager.protocol.ReproFrameworkWrapper
import io.repro.android.Repro
import java.util.Date

/**
 * Repro への送信（AccessTotalUtil が画面名・イベントとユーザプロファイルを渡す）。
 */
class MyauRepro : ReproFrameworkWrapper {
    override fun track(name: String) = Repro.track(name)

    override fun setUserProfile(key: String, value: String) = Repro.setStringUserProfile(key, value)

    override fun setUserProfile(key: String, value: Int) = Repro.setIntUserProfile(key, value)

    override fun setUserProfile(key: String, value: Double) = Repro.setDoubleUserProfile(key, value)

    override fun setUserProfile(key: String, value: Date) = Repro.setDateUserProfile(key, value)
}
