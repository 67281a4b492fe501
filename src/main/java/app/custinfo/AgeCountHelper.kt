/*
 * Builds the count field names for age categories and adds numeric row values into a running total
 * map. buildCountFields turns category codes into prefixed keys plus a trailing total key, and
 * accumulateCounts adds one row's values for those keys into a map owned by the caller. Callers
 * fold many rows by passing the same total map on each call. isCountField checks a name against
 * the list built from every AgeCategory code.
 */
package app.custinfo

import app.sela.status.AppConstants

// =================================================================
// 画面名 ：処理名：AgeCountHelper
// 処理　：年齢区分キーとカウントフィールド名の生成および行データ集計を提供するオブジェクト
// =================================================================
object AgeCountHelper {

    // =================================================================
    // 処理名：年齢区分カウントキー生成
    // 引数　：年齢区分キー文字列
    // 戻り値：count_{年齢区分} 形式の文字列
    // 処理　：プレフィックスを付加してカウントキーを生成する
    // =================================================================
    fun buildCountKey(ageCategory: String): String {
        // This is the only place the prefix is formed, so buildCountFields and isCountField always
        // agree on the key shape.
        return "count_$ageCategory"
    }

    // =================================================================
    // 処理名：集計フィールド名一覧生成
    // 引数　：年齢区分キー配列
    // 戻り値：年齢区分フィールド名 + count を含むフィールド名配列
    // 処理　：各年齢区分に対応する count_ フィールドに合計用 count を追加する
    // =================================================================
    fun buildCountFields(ageCategories: Array<String>): Array<String> {
        // For categories [x, y] the result is [count_x, count_y, count], with the overall total
        // key always last.
        val countFields = ageCategories.map { buildCountKey(it) }.toMutableList()
        countFields.add("count")
        return countFields.toTypedArray()
    }

    // =================================================================
    // 処理名：行データの加算集計
    // 引数　：集計結果マップ（累積先）／加算する行データ／対象フィールド名配列
    // 戻り値：更新済みの集計結果マップ
    // 処理　：対象フィールドごとに行データの値を集計結果へ加算する
    // =================================================================
    fun accumulateCounts(
        totalCounts: HashMap<String,Int>,
        map: Map<String, Any?>?,
        fields: Array<String>
    ): HashMap<String,Int> {
        // Every listed field gets an entry in totalCounts even when the row is null or lacks the
        // field, because a missing value adds 0.
        for (field in fields) {
            val current = totalCounts[field] ?: 0
            // Values pass through their string form and Double before Int, so "12", 12 and 12.9
            // all add 12 (the fraction is cut off), and non-numeric text adds 0.
            val value = map?.get(field)?.toString()?.toDoubleOrNull()?.toInt() ?: 0
            totalCounts[field] = current + value
        }
        // The map passed in is updated in place and the same instance is returned.
        return totalCounts
    }

    // =================================================================
    // 処理名：カウントフィールド判定
    // 引数　：判定対象のフィールド名
    // 戻り値：Boolean／カウント表示対象の場合 true
    // 処理　：AppConstants.AgeCategory.entries+count から構成されるフィールド群に含まれるかを判定する
    // =================================================================
    fun isCountField(field: String): Boolean {
        // The field list is rebuilt from the AgeCategory codes on every call.
        val fields = buildCountFields(AppConstants.AgeCategory.entries.map { it.code }.toTypedArray())
        return fields.contains(field)
    }
}
