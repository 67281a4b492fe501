/*
 * Lets startup code report launch loading progress to a screen without depending on that screen's
 * concrete class.
 */
package com.lanretix.auuqcommon.apputil

import com.lanretix.auuqcommon.const_.AppConst

/**
 * 起動時のローディング進捗を表示できる画面（MyauCordovaActivity）。
 */
interface ProgressUpdateProtocol {
    /**
     * value defaults to null, so a caller can report a step alone or a step together with a
     * number.
     */
    fun updateProgress(step: AppConst.AppLaunchLoadStep, value: Int? = null)
}
