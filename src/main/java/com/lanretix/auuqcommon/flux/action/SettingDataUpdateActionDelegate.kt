package com.lanretix.auuqcommon.flux.action

import com.lanretix.auuqcommon.flux.base.StoreDelegate

/**
 * 設定データ更新アクションの結果を受け取る側（アプリが実装する）。
 */
interface SettingDataUpdateActionDelegate : StoreDelegate
