/*
 * Read-only accessors for app data kept in Preference and for the push-manage master kept in
 * IFDataProvider. Preference values are returned as stored or parsed into maps. The notification
 * getters re-parse the stored IF_PUSH_MANAGE response on every call and turn absent fields into
 * empty results.
 */
package com.lanretix.cs.common.dao

import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * アプリ固有の保存データ。
 * Web が保存したアプリデータ（CommonDataProvider.saveCorrectAppData、キーはそのまま）と、
 * プッシュマネージマスタ（IF_PUSH_MANAGE の応答、IFDataProvider に保存）を読む。
 */
object MyauDataProvider {

    /** ウィジェットの電話番号並び順（JSON: {"telNumList": [...]}、未保存は ""） */
    fun getTelNumSortForWidget(): String = Preference.find(PreferenceConst.PREF_TEL_NUM_SORT_FOR_WIDGET, "")

    /** ポイントPushの目標ポイントなど（JSON を Map にしたもの、未保存は null） */
    fun getPointGetRecommendSaveData(): HashMap<String, Any>? =
        JSONUtil.toJSONMapDirect(Preference.find(PreferenceConst.KEY_POINT_GET_RECOMMEND_SAVE_DATA, ""))

    /** Push通知停止フラグ（"1"=緊急停止）。プッシュマネージマスタの notificationStopFlag */
    fun getNotificationStopFlag(): String = pushManage()?.get("notificationStopFlag")?.toString() ?: ""

    /** 通知禁止時間（時の範囲 "22-23" または単一 "3" のリスト）。プッシュマネージマスタの notificationStopTime（配列またはカンマ区切り） */
    fun getNotificationStopTime(): List<String> = when (val time = pushManage()?.get("notificationStopTime")) {
        is List<*> -> time.map { it.toString() }
        // If nothing is stored or the field is absent, this gives an empty list; a string such as
        // "22-23, 3" is split on commas and trimmed to ["22-23", "3"].
        null -> emptyList()
        else -> time.toString().split(",").map { it.trim() }
    }

    private fun pushManage(): HashMap<String, Any>? =
        JSONUtil.toJSONMapDirect(IFDataProvider.getIFData(ActionName.IF_PUSH_MANAGE.rawValue))
}
