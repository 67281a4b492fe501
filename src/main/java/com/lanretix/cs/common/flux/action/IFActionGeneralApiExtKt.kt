/*
 * Extension functions on IFAction fill its args map (method, actionName, header, param) for either
 * customer-info or data-usage retrieval, choosing the endpoint by the GeneralApiDataKeyUtil
 * isUseGeneralApiFor2408 flag. They only prepare args; nothing is sent here.
 */
package com.lanretix.cs.common.flux.action

import app.auth2.AppVersionUtils
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.GeneralApiDataKeyUtil
import com.lanretix.auuqcommon.resource.ResourceManager

/**
 * general-apiの利用判定によって顧客情報取得のアクションを切り替える
 */
internal fun IFAction.configureForCustomerInfo(
    if0013RequestOption : HashMap<String,String> = hashMapOf(
        AppConst.If0013RequestCustInf.PARAM_NAME.rawValue to AppConst.If0013RequestCustInf.ALL.rawValue,
        AppConst.If0013RequestAuConInf.PARAM_NAME.rawValue to AppConst.If0013RequestAuConInf.ALL.rawValue,
        AppConst.If0013RequestFeeplnInf.PARAM_NAME.rawValue to AppConst.If0013RequestFeeplnInf.ALL.rawValue,
        AppConst.If0013RequestDataUseVlmInf1month.PARAM_NAME.rawValue to AppConst.If0013RequestDataUseVlmInf1month.ALL.rawValue,
        AppConst.If0013RequestZanDataCapctyInf.PARAM_NAME.rawValue to AppConst.If0013RequestZanDataCapctyInf.ALL.rawValue
    ),
    if0248RequestOption: HashMap<String,String>?
) {
    // The flag is read fresh on every call, so a changed setting takes effect on the next
    // configuration.
    val isUseGeneralApiFor2408 = GeneralApiDataKeyUtil(ResourceManager).isUseGeneralApiFor2408()
    // The method is GET for both endpoints, so it is set before branching.
    args["method"] = "GET"
    if (isUseGeneralApiFor2408) {
        args["actionName"] = "IF_OIFWBMAA0013"
        args["header"] =
            AppVersionUtils.buildFaceHeaders("IF_OIFWBMAA0013")
        // By default, asks the IF_OIFWBMAA0013 endpoint for the ALL value of five request
        // categories; callers can pass a different map.
        args["param"] =
            AppVersionUtils.buildAuthHeaders(
                "IF_OIFWBMAA0013",
                if0013RequestOption
            )
    } else {
        // OIF共通APIの利用判定対象でない場合・・・OIFWBWII0826を利用
        args["actionName"] = "OIFWBWII0826"
        args["header"] =
            AppVersionUtils.buildFaceHeaders("OIFWBWII0826")
        // if0248RequestOption may be null and is passed to buildAuthHeaders as is.
        args["param"] =
            AppVersionUtils.buildAuthHeaders(
                "OIFWBWII0826",
                if0248RequestOption
            )
    }
}

/**
 * general-apiの利用判定によってデータ使用量取得のアクションを切り替える
 */
internal fun IFAction.configureForDataUseVolume() {

    val isUseGeneralApiFor2408 = GeneralApiDataKeyUtil(ResourceManager).isUseGeneralApiFor2408()
    args["method"] = "GET"
    if (isUseGeneralApiFor2408) {
        args["actionName"] = "IF_OIFWBMAA0013"
        args["header"] = AppVersionUtils.buildFaceHeaders("IF_OIFWBMAA0013")
        // The general-api branch requests three months of daily usage.
        args["param"] = AppVersionUtils.buildAuthHeaders(
            "IF_OIFWBMAA0013",
            hashMapOf(AppConst.If0013RequestDailyUseInf.PARAM_NAME.rawValue to AppConst.If0013RequestDailyUseInf.THREE_MONTHS.rawValue)
        )
    } else {
        // OIF共通APIの利用判定対象でない場合・・・OIFWBWII0423を利用
        args["actionName"] = "OIFWBWII0423"
        args["header"] = AppVersionUtils.buildFaceHeaders("OIFWBWII0423")
        // The legacy branch passes no extra parameter map.
        args["param"] = AppVersionUtils.buildAuthHeaders("OIFWBWII0423")
    }
}
