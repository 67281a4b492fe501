package app.custinfo

import com.lanretix.auuqcommon.logic.FaceEntityName

/** The customer-data entities (custInf, zanDataCapacityInf, dailyUseInf, ptInf, ...) under the app layer's name. */
typealias DataKey = FaceEntityName
