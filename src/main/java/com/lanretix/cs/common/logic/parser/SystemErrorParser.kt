/*
 * Decides whether a face error ID means maintenance, either against a fixed set of IDs or against
 * a comma-separated list from general data, and builds the matching error code and message pair.
 */
package com.lanretix.cs.common.logic.parser

import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.cs.app001.R

class SystemErrorParser {
    companion object {
        // メンテナンス中を示すエラーIDか判定
        fun isMaintenance(faceErrorId: String): Boolean {
            return faceErrorId == "FWWFWB000002" ||
                    faceErrorId == "FWWFWB000003" ||
                    faceErrorId == "FWWFWB000004" ||
                    faceErrorId == "FEWFWB091003" ||
                    faceErrorId == "MAINTENANCE_PROXY"
        }

        // 汎用データのエラーコード一覧によるメンテナンス判定
        fun isMaintenanceApp3(faceErrorId: String): Boolean {
            val maintenance_error_code_list =
                ResourceManager.getGeneralData("MAINTE_ERROR_FACE_ERROR_CODE_LIST")
            // The list is split on bare commas with no trimming, so "A, B" yields " B", which will
            // not match "B".
            val mainteErrorIdList = maintenance_error_code_list.split(",")

            return (
                    mainteErrorIdList.contains(faceErrorId) ||
                    faceErrorId == "MAINTENANCE_PROXY"
            )
        }

        /**
         * メンテナンスエラー内容の生成
         *
         * @param faceErrorId
         * @return (String) ErrorCode
         * @return (String) ErrorMessage
         */
        fun createMaintenanceError(faceErrorId: String): Pair<String, String> {

            // faceErrorIdによる判定
            if (isMaintenance(faceErrorId)) {
                // Only the fixed-ID check decides here; an ID that fails it gets a pair of two
                // empty strings.
                val errorCode = faceErrorId
                // The maintenance URL fills the resource's format argument, and the literal
                // fallback is used when the lookup yields null.
                val errorMsgTemplate = ContextUtil.getString(R.string.msg_err_sv_maintenance2,
                    ResourceManager.getURL("URL_MY_AU_MAINTENANCE")) ?: "GetInfoのサーバーエラーメッセージ"

                return Pair(errorCode, errorMsgTemplate)
            }

            // 該当faceErrorId無
            return Pair("", "")
        }
    }
}
