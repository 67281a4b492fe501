/*
 * Lists the categories in declaration order. rawValue, not the constant name, holds the mixed-case
 * label, for example LOLA shows "LOLa".
 */
package com.lanretix.auuqcommon.devfunction

/**
 * 開発者メニュー「データ表示」のカテゴリ。rawValue は表示名。
 */
enum class DisplayDataCategoryConst(val rawValue: String) {
    PUSH("PUSH"),
    SELa("SELa"),
    OPO("OPO"),
    LOLA("LOLa"),
    KLOP2("KLoP2"),
    NAZS("NAZS"),
    LIVE_ENGAGE("LiveEngage"),
    CDX("CDX"),
    GA("GA"),
}
