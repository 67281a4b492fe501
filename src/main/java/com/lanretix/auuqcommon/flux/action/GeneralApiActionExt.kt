package com.lanretix.auuqcommon.flux.action

import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.flux.base.BaseAction

/*
 * general-api 切り替え後のアクション判定（configureForCustomerInfo / configureForDataUseVolume が
 * args に入れた IF 名・パラメータを読む）。
 */

private const val IF_0013 = "IF_OIFWBMAA0013"

/** 顧客情報一覧取得（IF0013 または OIFWBWII0826）のアクションか */
fun BaseAction.isCustomerInfoApi(): Boolean = args["actionName"] == IF_0013 || args["actionName"] == "OIFWBWII0826"

/** IF0013 のうち日次データ利用情報の取得か */
fun BaseAction.isIf0013DailyUseInf(): Boolean =
    args["actionName"] == IF_0013 && (args["param"] as? Map<*, *>)?.containsKey(AppConst.If0013RequestDailyUseInf.PARAM_NAME.rawValue) == true

/** ログ出力用の顧客情報取得API名 */
fun BaseAction.logIdentifierForCustomerInfoApi(): String = if (args["actionName"] == IF_0013) "IF0013" else "IF0248"

/** ログ出力用のデータ利用量取得API名 */
fun BaseAction.logIdentifierForDailyUseApi(): String = if (args["actionName"] == IF_0013) "IF0013" else "IF0423"

/** 顧客情報一覧取得のうち IF0013 のアクションか */
fun BaseAction.isIf0013(): Boolean = args["actionName"] == IF_0013

/** 顧客情報一覧取得のうち OIFWBWII0826（IF0248 相当）のアクションか */
fun BaseAction.isIf0826(): Boolean = args["actionName"] == "OIFWBWII0826"
