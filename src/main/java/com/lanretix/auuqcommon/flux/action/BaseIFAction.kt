package com.lanretix.auuqcommon.flux.action

/**
 * IF API のアクション。app.ifaction.IFAction と同じもの（action() がアクション名に応じた API 呼び出しへ振り分け、
 * 結果は handleResult / reportError でストアへ渡す）。
 */
typealias BaseIFAction = app.ifaction.IFAction
