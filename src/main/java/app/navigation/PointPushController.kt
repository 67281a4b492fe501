/*
 * Decides whether to show a local notification when a user's point total reaches a configured
 * target. onPushReceived reads the push type, and for a point push from a logged-in user it starts
 * an IF_PUSH_MANAGE request. When that finishes, stored checks the emergency-stop flag and the
 * blocked hours, then starts a GENERAL_ACTION fetch that carries the same reproUrl and
 * notificationIdKey. When the fetch finishes, the point total is compared with the target, and the
 * notification appears only if the total meets or exceeds it. This instance observes every action
 * it creates, and that is how the stages chain.
 */
package app.navigation

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.action.ActionContext
import app.action.ActionReceiver
import app.update.ActionRequest
import app.action.ActionType
import app.action.ActionType2
import app.auth2.AppVersionUtils
import app.bridge.AppStateHelper
import app.bridge.PushMessageHelper
import app.custinfo.DataKey
import app.error.RequestErrorHandler
import app.ifaction.IfActionUtils
import app.json.JsonParser
import app.notify.NotificationHelper
import app.push.PushSettings
import app.sela.status.AppConstants
import app.update.ActionRequestUtils
import app.web.AppLog
import app.web.AppResources
import app.web.DateUtils
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.TerminalActivity

class PointPushController : ActionReceiver {

    /**
     * Registers this controller on the new action's queue so stored sees the result. Both requests
     * in the chain are built here.
     */
    private fun createIfAction(type: ActionType, context: Context): ActionContext {
        AppLog.logMessage()

        val action = ActionRequest(ActionType2.IFAction, type, delegator, context)
        action.queue.addObserver(this)
        return action
    }

    private fun requestPushManage(context: Context, reproUrl: String, notificationIdKey: String?) {
        val action = createIfAction(ActionType.IF_PUSH_MANAGE, context)

        with(action.params) {
            put("reproUrl", reproUrl)
            // The repro value from the push travels under notificationIdKey, stored as an empty
            // string when absent. It comes back as the repro extra of the tap intent.
            put("notificationIdKey", notificationIdKey ?: "")
        }

        action.execute()
    }

    private fun getNotificationManager(): NotificationManager {
        return AppResources.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * A tap opens TerminalActivity with the push URL as its data. FLAG_ACTIVITY_NEW_TASK lets it
     * start from a non-activity context. The repro extra is added only when it is non-null.
     */
    private fun createPendingIntent(context: Context, url: String, repro: String?): PendingIntent {
        val intent = Intent(context, TerminalActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(url)
            repro?.let {
                putExtra("repro", it)
            }
        }
        return NotificationHelper.getBroadcastIntent(context, intent)
    }

    private fun sendPointPush(context: Context, url: String, repro: String?) {
        // A logged-out user gets no request at all, so no notification can follow.
        if (!AppStateHelper.isLoggedIn()) {
            AppLog.logMessage("ポイントPush:未ログイン")
            return
        }

        requestPushManage(context, url, repro)
    }

    private fun showPointNotification(context: Context, targetPoint: Int, url: String, repro: String?) {
        // 通知表示
        val message = "Pontaポイントが設定した${targetPoint}Pに到達しました！ぜひ、ポイント詳細画面のPontaポイントのつかい方をご覧ください。"

        NotificationHelper.createBuilder()
            // タップ時のPendingIntentを作成
            .setContentIntent(createPendingIntent(context, url, repro))
            // メッセージを設定
            .setContentText(message)
            // BigTextStyleで長文表示
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            // タップ時に通知削除
            .setAutoCancel(true)
            // 音とライトを設定
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)
            // アイコン設定
            .setSmallIcon(R.drawable.icon_stat_notify)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .apply {
                // Below Android O the priority is set on the builder. On O and later the channel's
                // importance governs instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    setPriority(NotificationCompat.PRIORITY_HIGH)
                }
            }
            // IDで通知登録
            .build()
            .also {
                // The id comes from PushMessageHelper.getSettingValue(). A later notify with the
                // same id replaces this notification.
                getNotificationManager().notify(
                    PushMessageHelper.getSettingValue(),
                    it
                )
            }
    }

    fun onPushReceived(context: Context, content: Map<String, Any>) {
        // A missing or non-numeric type falls back to NONE's code 0. For example, "1" maps to
        // POINT and "7" goes to the else branch.
        val type = (content["type"] as String?)?.toIntOrNull() ?: PushType.NONE.code
        val url = content["url"] as String? ?: ""
        val repro = content["repro"] as String?

        when (type) {
            PushType.NONE.code -> {
                AppLog.logMessage("Push種別：未設定")
            }

            PushType.POINT.code -> {
                sendPointPush(context, url, repro)
                AppLog.logMessage("Push種別：ポイントPush")
            }

            else -> {
                AppLog.logMessage("Push種別：規定外")
            }
        }
    }

    override fun stored(action: ActionContext) {
        // Actions from other delegators are logged and ignored.
        if (action.delegator != delegator) {
            AppLog.logTagged("${action.delegator} - ${action.actionKind} - ${action.actionType}", "action実行対象外")
            return
        }

        when (action.actionType) {
            ActionType.IF_PUSH_MANAGE -> {
                // On failure the error goes to the shared handler and the chain stops before any
                // point fetch.
                if (action.error != null) {
                    RequestErrorHandler.handle(action.error!!)
                    AppLog.logMessage("IF取得エラー、reason: ${action.error?.reason}")
                    AppLog.logMessage("PushManage.json:DL失敗")
                    return
                }

                AppLog.logMessage("PushManage.json:DL成功")

                // A value of "1" means emergency stop, which ends the chain before the point
                // fetch.
                if (PushSettings.getEmergencyStop() == "1") {
                    AppLog.logMessage("ポイントPush:緊急停止中")
                    return
                }

                // The current hour, formatted with pattern "H", is checked against the configured
                // block period. A blocked hour ends the chain.
                if (AppStateHelper.isNotificationBlocked(
                        PushSettings.getBlockPeriod(),
                        DateUtils.formatByPattern("H")
                    )
                ) {
                    AppLog.logMessage("ポイントPush:通知禁止時間")
                    return
                }

                // The follow-up request is made through createIfAction, so this controller
                // observes it too. The param-name setting is applied only when the action is an
                // ActionRequest. The two values from the push-manage action are copied across
                // because the last stage needs them for the notification.
                createIfAction(ActionType.GENERAL_ACTION, action.context).apply {
                    (this as? ActionRequest)?.let {
                        ActionRequestUtils.applyParams(
                            it, mapOf(
                                AppConstants.ParamType.PARAM_NAME.code to AppConstants.ParamType.ALL.code
                            )
                        )
                    }
                    params["reproUrl"] =
                        action.params["reproUrl"] as String? ?: ""
                    params["notificationIdKey"] =
                        action.params["notificationIdKey"] as String? ?: ""
                }.execute()
            }

            ActionType.GENERAL_ACTION -> {
                when {
                    // Only point actions are handled. Other GENERAL_ACTION results fall through
                    // and do nothing.
                    IfActionUtils.isPointAction(action) -> {
                        val succeededRequestName = IfActionUtils.getLabel(action)

                        if (action.error != null) {
                            RequestErrorHandler.handle(action.error!!)
                            AppLog.logMessage("IF取得エラー、reason: ${action.error?.reason}")
                            AppLog.logMessage("$succeededRequestName:取得失敗")
                            return
                        }

                        AppLog.logMessage("$succeededRequestName:取得成功")

                        // The total is read from a path under the entity name for DataKey.PT_INF,
                        // and only when the action carries point info. A missing or non-integer
                        // value leaves it null.
                        val totalPoints = if(IfActionUtils.hasPointInfo(action)) {
                            JsonParser.getValueByPath(
                                "${AppVersionUtils.utils.buildEntityIfName(DataKey.PT_INF.code)}.ptTotlInf.ptTotlDetailInf.pontaPtTotlVl"
                            )?.toIntOrNull()
                        } else {
                            null
                        }

                        // The target is read as a string and parsed. A non-string or non-numeric
                        // value gives null.
                        val targetPoint =
                            PushSettings.getTargetPointMap()?.get("targetPoint")
                                ?.let { it as? String }?.toIntOrNull()

                        // Branch order matters: both nulls are ruled out before the comparison.
                        // For example, a total of 1200 against a target of 1000 shows the
                        // notification, while 800 against 1000 only logs.
                        when {
                            totalPoints == null -> {
                                AppLog.logMessage("ポイントPush:Pontaポイント取得失敗")
                            }

                            targetPoint == null -> {
                                AppLog.logMessage("ポイントPush:目標ポイント取得失敗")
                            }

                            totalPoints >= targetPoint -> showPointNotification(
                                action.context,
                                targetPoint,
                                action.params["reproUrl"] as? String ?: "",
                                action.params["notificationIdKey"] as? String
                            )

                            else -> {
                                AppLog.logMessage("ポイントPush:目標ポイント未到達")
                            }
                        }
                        return
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Codes match the numeric "type" string in the push content.
     */
    private enum class PushType(val code: Int) {
        NONE(0),
        POINT(1)
    }

    companion object {}
}
