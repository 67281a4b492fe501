package com.lanretix.cs.common.flux.action

/**
 * 設定データ更新アクションのデリゲート（SettingDataUpdateActionDelegate）。app.update.SettingDataUpdateAction と同じもの
 * （action() が Cordova 画面に同期アクションを積み、その画面を進捗表示先として返す）。
 */
typealias MyauSettingDataUpdateAction = app.update.SettingDataUpdateAction
