/*
 * Handles Repro custom push payloads and, for point pushes, runs a two-step download chain before
 * deciding whether to post a notification. showNotification picks the push kind, then pointPush
 * and downloadPushManage start an IF_PUSH_MANAGE action. Its result comes back through stored,
 * which checks the stop flag and the quiet hours and then starts a GENERAL_ACTION for customer
 * info. When that result arrives, stored compares the Ponta total against the saved target point
 * and calls showPointPush. The Repro URL and notification key travel between steps only inside
 * each action's args map.
 */
package com.lanretix.cs.main

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.error.ErrorManager
import com.lanretix.auuqcommon.flux.action.isCustomerInfoApi
import com.lanretix.auuqcommon.flux.action.isIf0013
import com.lanretix.auuqcommon.flux.action.isIf0826
import com.lanretix.auuqcommon.flux.action.logIdentifierForCustomerInfoApi
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.logic.FaceEntityName
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.apputil.OpoUtil
import com.lanretix.cs.common.dao.MyauDataProvider
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.action.configureForCustomerInfo
import com.lanretix.cs.common.util.NotificationUtil

/**
 * Reproカスタムプッシュを制御するクラス
 */
class ReproCustomPushController : StoreDelegate {
    /** Repro通知種別 */
    private enum class ReproPushType(val rawValue: Int) {
        /**
         * Also the value used when the "type" field is missing or not a number.
         */
        NONE(0), // 未設定
        POINT(1) // ポイントPush
    }

    companion object {
        /**
         * Compared as a string with the stored stop flag; any other value lets point pushes
         * through.
         */
        private const val VALUE_PUSH_NOTIFICATION_STOP_ENABLE = "1" // Push通知停止フラグ: 1=緊急停止
    }

    /**
     * プッシュ通知を表示
     *
     * @param context コンテキスト
     * @param content メッセージ
     */
    fun showNotification(
            context: Context,
            content: Map<String, String>
    ) {
        // A value like "1" selects POINT, while "x" or a missing key falls back to 0 and only
        // logs.
        val type = content["type"]?.toIntOrNull() ?: 0
        // A missing url becomes an empty string, so later steps always get a non-null URL.
        val reproUrl = content["url"].orEmpty()
        // Left nullable here; downloadPushManage turns null into an empty string when it stores it
        // in the action args.
        val notificationIdKey = content["repro"]

        // Only POINT does any work; every other type value just logs.
        when (type) {
            ReproPushType.NONE.rawValue -> {
                log("Push種別：未設定")
            }
            ReproPushType.POINT.rawValue -> {
                pointPush(context, reproUrl, notificationIdKey)
                log("Push種別：ポイントPush")
            }
            else -> {
                log("Push種別：規定外")
            }
        }
    }

    /**
     * ポイントPush処理
     *
     * @param context コンテキスト
     * @param reproUrl Repro URL
     * @param notificationIdKey 通知ID
     */
    private fun pointPush(
            context: Context,
            reproUrl: String,
            notificationIdKey: String?
    ) {
        // ガード：au IDが有効か
        if (!MyauUtil.isAuIdActive()) {
            // Without an active au ID nothing is downloaded and no notification is shown.
            log("ポイントPush:未ログイン")
            return
        }

        // Pushマネージ項目のDL
        downloadPushManage(context, reproUrl, notificationIdKey)
    }

    /**
     * Pushマネージ項目のDLを実行する
     *
     * @param context コンテキスト
     * @param reproUrl Repro URL
     * @param notificationIdKey 通知ID
     */
    private fun downloadPushManage(
            context: Context,
            reproUrl: String,
            notificationIdKey: String?
    ) {
        // createAction also registers this controller as the store observer, so stored receives
        // this action's result.
        val action =
                createAction(ActionName.IF_PUSH_MANAGE, context).apply {
                    args["reproUrl"] = reproUrl
                    // Args hold non-null strings, so an absent key travels on as "" and
                    // getPendingIntent will still add a "repro" extra.
                    args["notificationIdKey"] = notificationIdKey.orEmpty()
                }
        // The notification decision is made later in stored, not here.
        action.action()
    }

    /**
     * ポイントPush表示
     *
     * @param context コンテキスト
     * @param targetPoint 目標ポイント
     * @param reproUrl Repro URL
     * @param notificationIdKey 通知ID
     */
    private fun showPointPush(
            context: Context,
            targetPoint: Int,
            reproUrl: String,
            notificationIdKey: String?
    ) {
        val builder = NotificationUtil.createGeneralNotificationBuilder()
        // The target point is shown as the number the user set, not the current total, e.g.
        // "1000P" even when the total is 1200.
        val contentText =
                "Pontaポイントが設定した" +
                        targetPoint +
                        "Pに到達しました！ぜひ、ポイント詳細画面のPontaポイントのつかい方をご覧ください。"
        // Auto-cancel removes the notification once tapped, and the content intent opens
        // TerminalActivity with the Repro URL.
        builder
                .setContentIntent(getPendingIntent(context, reproUrl, notificationIdKey))
                .setContentText(contentText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.icon_stat_notify)
                .setCategory(Notification.CATEGORY_MESSAGE)

        // Android 8.0未満では優先度を設定する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // From Android 8.0 on, the channel's importance controls this, so priority only
            // matters on older versions.
            builder.setPriority(Notification.PRIORITY_HIGH)
        }

        // Each post uses an id from this helper; posting with an id already shown would replace
        // that notification.
        getNotificationManager().notify(OpoUtil.createToNotificationId(), builder.build())
    }

    /**
     * NotificationManagerを取得
     */
    private fun getNotificationManager(): NotificationManager {
        // Uses the application context, so it does not depend on the context passed to the caller.
        return ContextUtil.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as
                NotificationManager
    }

    /**
     * プッシュ通知タップ時の[PendingIntent]を取得.
     *
     * @param context コンテキスト
     * @param actionUrl Action URL
     * @param notificationIdKey 通知ID
     */
    private fun getPendingIntent(
            context: Context,
            actionUrl: String,
            notificationIdKey: String?
    ): PendingIntent {
        val intent = Intent(context, TerminalActivity::class.java)
        // Needed so the activity can start from a non-activity context such as a push receiver.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // An empty URL parses to an empty Uri and still reaches the activity.
        intent.data = Uri.parse(actionUrl)
        // Tells TerminalActivity to skip its scheme white list for this URL.
        intent.putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
        notificationIdKey?.let { intent.putExtra("repro", it) }
        return NotificationUtil.createActivityPendingIntent(context, intent)
    }

    /**
     * Action生成
     *
     * @param actionName Action名
     * @param context コンテキスト
     */
    private fun createAction(actionName: ActionName, context: Context): BaseAction {
        val actionType = ActionType.IFAction
        log()
        // Every action uses the IFAction type and targets delegator(); stored ignores results
        // whose target differs.
        return IFAction(actionType, actionName, delegator(), context)
            .apply { store.addObserver(this@ReproCustomPushController) }
    }

    /**
     * Called for every stored action while this controller is registered, and drives both steps of
     * the chain.
     */
    override fun stored(action: BaseAction) {
        if (action.target != delegator()) {
            log("${action.target} - ${action.type} - ${action.actionName}", "action実行対象外")
            return
        }
        // 結果を受けたらストアから外す（次のActionを作るときに登録し直す）
        action.store.removeObserver(this)
        when (action.actionName) {
            ActionName.IF_PUSH_MANAGE -> { // プッシュマネージマスタのDL
                if (action.errorInfo != null) {
                    // On failure the chain stops here, so no customer-info request is made.
                    ErrorManager.sendError(action.errorInfo!!)
                    log("IF取得エラー、reason: ${action.errorInfo?.reasonId}")
                    log("PushManage.json:DL失敗")
                    return
                }
                log("PushManage.json:DL成功")

                // 緊急停止中チェック
                if (MyauDataProvider.getNotificationStopFlag() == VALUE_PUSH_NOTIFICATION_STOP_ENABLE) {
                    log("ポイントPush:緊急停止中")
                    return
                }

                // 通知禁止時間チェック
                if (MyauUtil.compareVersionWithRangeList(
                                MyauDataProvider.getNotificationStopTime(),
                                DateUtil.getCurrentTime("H")
                        )
                ) {
                    log("ポイントPush:通知禁止時間")
                    return
                }

                // 利用者情報のDL
                val generalAction = createAction(ActionName.GENERAL_ACTION, action.context!!)
                (generalAction as? IFAction)?.configureForCustomerInfo(
                        hashMapOf(
                                AppConst.If0013RequestPtInf.PARAM_NAME.rawValue to
                                        AppConst.If0013RequestPtInf.ALL.rawValue
                        ),
                        hashMapOf(
                                AppConst.If0248RequestWidgetdispkb.PARAM_NAME.rawValue to
                                        AppConst.If0248RequestWidgetdispkb.APP2_ALL.rawValue,
                                AppConst.AuUqGetKb.PARAM_NAME.rawValue to
                                        AppConst.AuUqGetKb.AU_UQ.rawValue
                        )
                )
                // Copies the Repro values forward because the second result only sees its own
                // args.
                generalAction.args.apply {
                    this["reproUrl"] = action.args["reproUrl"] as String? ?: ""
                    this["notificationIdKey"] = action.args["notificationIdKey"] as String? ?: ""
                }
                generalAction.action()
            }
            ActionName.GENERAL_ACTION -> { // 利用者情報のDL
                // Results from other general actions are ignored.
                if (action.isCustomerInfoApi()) {
                    val logIdentifier = action.logIdentifierForCustomerInfoApi()
                    if (action.errorInfo != null) {
                        ErrorManager.sendError(action.errorInfo!!)
                        log("IF取得エラー、reason: ${action.errorInfo?.reasonId}")
                        log("$logIdentifier:取得失敗")
                    } else {
                        log("$logIdentifier:取得成功")
                        // 利用者情報からponta総ポイントを取得する
                        val totalPoint =
                                when {
                                    // The total is read from a different DataMapper path depending
                                    // on which customer-info API answered.
                                    action.isIf0826() -> {
                                        DataMapper.getString(
                                                "OIFWBWOI0248.useStaGetDemdResEntity.ptTotlInf.pontaPtTotlVl"
                                        )
                                                ?.toIntOrNull()
                                    }
                                    action.isIf0013() -> {
                                        val nameKey =
                                                CommonUtil.createIF0013KeyName(
                                                        FaceEntityName.PT_INF.key
                                                )
                                        // A missing or non-numeric value gives null, which is
                                        // handled as a failed lookup below.
                                        DataMapper.getString(
                                                        "$nameKey.ptTotlInf.ptTotlDetailInf.pontaPtTotlVl"
                                                )
                                                ?.toIntOrNull()
                                    }
                                    else -> null
                                }

                        // 目標ポイント取得
                        val saveData = MyauDataProvider.getPointGetRecommendSaveData() ?: hashMapOf()
                        // The target must be saved as a string; an Int or missing entry gives
                        // null.
                        val targetPoint = (saveData["targetPoint"] as? String)?.toIntOrNull()
                        // 目標ポイント到達可否
                        when {
                            totalPoint == null -> {
                                log("ポイントPush:Pontaポイント取得失敗")
                            }
                            targetPoint == null -> {
                                log("ポイントPush:目標ポイント取得失敗")
                            }
                            // Reaching the target exactly counts as reached: with a total of 1000
                            // and a target of 1000 the notification is shown.
                            totalPoint < targetPoint -> {
                                log("ポイントPush:目標ポイント未到達")
                            }
                            else -> {
                                // The key is read with a safe cast, so an empty string passes
                                // through as "" and not as null.
                                showPointPush(
                                        action.context!!,
                                        targetPoint,
                                        (action.args["reproUrl"] as? String) ?: "",
                                        action.args["notificationIdKey"] as? String
                                )
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
