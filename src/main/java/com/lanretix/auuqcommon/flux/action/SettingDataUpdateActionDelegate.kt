/*
 * Callbacks an app implements so the setting-data update can start its download or cancel it.
 */
package com.lanretix.auuqcommon.flux.action

import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol

/**
 * 設定データ更新アクションの結果を受け取る側（アプリが実装する）。
 * action() は資材ダウンロードを行うときに呼ばれ、進捗を出す画面（なければ null）を返す。
 */
interface SettingDataUpdateActionDelegate {
    fun action(): ProgressUpdateProtocol?

    fun cancel()
}
