/*
 * Maps each entity of the customer-info response to the JSON key it appears under, e.g. PT_INF to
 * ptInf.
 */
package com.lanretix.auuqcommon.logic

/**
 * IF0013（Face 顧客情報）のエンティティ名。key はレスポンス中のキー名。
 */
enum class FaceEntityName(val key: String) {
    CUST_INF("custInf"),
    FEE_PLAN_INF("feePlanInf"),
    ZAN_DATA_CAPACITY_INF("zanDataCapacityInf"),
    DAILY_USE_INF("dailyUseInf"),
    AU_CON_INF("auConInf"),
    DATA_USE_VLM_INF_1MONTH("dataUseVlmInf1Month"),
    PT_INF("ptInf"),
}
