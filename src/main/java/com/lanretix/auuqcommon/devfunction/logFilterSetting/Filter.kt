package com.lanretix.auuqcommon.devfunction.logFilterSetting

/**
 * ログフィルタ。name で表示し、tags のいずれかのタグのログを対象にする（タグ1つなら name がタグ）。
 */
class Filter(val name: String, val tags: HashSet<String> = hashSetOf(name))
