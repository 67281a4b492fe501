package com.lanretix.auuqcommon.apputil.commonpageutil

/**
 * レスポンス内容チェックの結果。
 *
 * @param isValid 内容が正しければ true
 * @param errorMessage 正しくない場合の理由
 */
data class CheckContentResult(val isValid: Boolean, val errorMessage: String = "")
