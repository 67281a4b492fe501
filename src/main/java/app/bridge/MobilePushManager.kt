/*
 * Wraps the Marketing Cloud push SDK for the app. initMobilePush configures the SDK and installs a
 * custom notification builder. Almost every other call goes through requestPushModule, so its work
 * runs later, once the push module is handed over. Incoming FCM messages are checked with
 * isPushMessage and passed to reportPushNotification, after which the SDK calls back into
 * buildNotification to render them with a tap intent into TerminalActivity. Linking with SMC
 * (onDataReceived, then onReset) is gated by AppPrefs flags, so the token and Lemonade request and
 * the contact-key registration each happen once. Inbox, geofence and device-id helpers return
 * their results through callbacks, not return values.
 */
package app.bridge

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.auth2.AppVersionUtils
import app.auth2.GeofenceController
import app.auth2.LogWriter
import app.notify.NotificationHelper
import app.prefs.AppPrefs
import com.lanretix.cs.common.flux.action.IFAction as ActionRequest
import app.web.AppLog
import app.web.AppResources
import app.web.JsonUtil
import app.config.RemoteConfig
import app.config.AppConfig
import app.credentials.CredentialsHolder
import app.action.ActionType
import app.action.ActionType2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.TerminalActivity
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener

abstract class MobilePushManager {

    /**
     * The outer class has no members of its own, so all callers use this companion, which extends
     * GeofenceController and overrides its onDataReceived, onReset and geofence enable/disable
     * members.
     */
    companion object MobilePushModule : GeofenceController() {
        /**
         * Starts from the SDK's default builder for the channel and icon, then routes the tap
         * through redirectIntentForAnalytics so that opens are tracked before TerminalActivity
         * starts.
         */
        private fun buildNotification(context: Context, message: NotificationMessage): NotificationCompat.Builder {
            val builder = NotificationManager.getDefaultNotificationBuilder(
                context,
                message,
                AppResources.getString2(R.string.notification_channel_id),
                R.drawable.icon_stat_notify
            )
            val payload = message.payload()
            val inboxUrl = payload?.get("inbox_lp")
            // The payload's inbox_lp entry takes precedence over the message URL. When neither is
            // present, url is empty and the intent carries an empty Uri.
            val url = inboxUrl ?: message.url().orEmpty()
            AppLog.debug("[SFMC] Push内容：$message")
            AppLog.debug("[SFMC] url = $url")
            NotificationHelper.createChannel(builder)
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
            // From API 26 the channel decides importance, so the priority is set only below O.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) builder.setPriority(NotificationCompat.PRIORITY_HIGH)
            val openIntent = buildOpenIntent(context, url)
            builder.setContentIntent(
                NotificationManager.redirectIntentForAnalytics(context, openIntent, message, true)
            )
            return builder
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a notification,
         * not from an activity context. The three boolean extras mark the intent as coming from an
         * SFMC push.
         */
        private fun buildOpenIntent(context: android.content.Context, url: String): PendingIntent {
            val openIntent = Intent(context, TerminalActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse(url)
                putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
                putExtra("EXTRA_SHOULD_SET_MONITORING_ATTRIBUTE", true)
                putExtra("EXTRA_IS_SFMC_PUSH", true)
            }
            return NotificationHelper.buildActivityIntent(context, openIntent)
        }

        /**
         * Serves as the configure completion. It only logs the status and, once the module is
         * ready, any existing push token.
         */
        private fun onSdkInitialized(status: InitializationStatus) {
            AppLog.debug("[SFMC] initMobilePush initialized status=${status.status}")
            requestPushModule { push ->
                val pushToken = push.pushMessageManager.pushToken
                if (pushToken != null) {
                    AppLog.debug("[SFMC] PushToken = $pushToken")
                }
            }
        }

        /**
         * Every SDK log line is written to LogWriter unconditionally. It is echoed to AppLog only
         * when AppConfig.isEnabled() is true, as an error when a throwable is attached.
         */
        class SdkLogger : LogListener.AndroidLogger() {
            override fun out(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
                val msg = "SFMCLOG[$level:$tag]: $message"
                LogWriter.write(msg)
                if (!AppConfig.isEnabled()) return
                if (throwable == null) {
                    AppLog.debug(msg)
                } else {
                    AppLog.logError(msg, throwable = throwable)
                }
            }
        }

        /**
         * Adapts a plain lambda to the SDK's PushModuleReadyListener interface.
         */
        class ModuleReadyListener(private val callback: (PushModuleInterface) -> Unit) : PushModuleReadyListener {
            override fun ready(module: PushModuleInterface) {
                callback(module)
            }
        }

        /**
         * Returns early when already linked, when not in close-ID state, or when Lemonade was
         * already requested. Otherwise it fetches the FCM token, gives it to the SDK and calls
         * openLemonade. A failed or empty token stops before the Lemonade flag is set, so a later
         * call tries again.
         */
        override fun onDataReceived(target: String) {
            if (!canSendToSmc()) return
            if (AppPrefs.isLemonadeRequested()) return
            fetchFcmToken { token ->
                if (token.isNullOrEmpty()) return@fetchFcmToken
                setPushToken(token)
                openLemonade(target)
            }
        }

        /**
         * A null result from buildCustomerAttributes aborts. Otherwise, inside the module
         * callback, the contact key is set before the attributes and both are committed in one
         * editor. The Firebase property, sendAttributes and the linked flag follow, and after that
         * canSendToSmc returns false.
         */
        override fun onReset() {
            if (!canSendToSmc()) return
            AppLog.debug("[SFMC] SMCへの連携情報処理を実施")
            val result = buildCustomerAttributes(
                context = AppConfig.getContext(),
                systemAuIdHashCode = getSystemAuIdHashCode(),
                customerFlgAcst = "0",
                appName = "myauapp"
            ) ?: return
            requestPushModule { push ->
                AppLog.debug("[SFMC] SMCに連携情報をセット contactKey=${result.first} attributesMap=${result.second}")
                val registrationManager = push.registrationManager
                val editor = registrationManager.edit()
                editor.setContactKey(result.first)
                result.second.forEach { (key, value) ->
                    editor.setAttribute(key, value)
                }
                val ret = editor.commit()
                AppLog.debug("[SFMC] SMCに連携情報をセット結果 ret=$ret")
                AccessTotalUtil.firebaseWrapper.setUserProperty(mapOf("sfmc_set_status" to "連携済み"))
                sendAttributes(result.first, result.second)
                AppPrefs.setSmcLinked(true)
            }
        }

        /**
         * Both conditions must hold: not yet linked, and in close-ID state.
         */
        private fun canSendToSmc(): Boolean {
            if (AppPrefs.isSmcLinked()) {
                AppLog.debug("[SFMC] SMCへの連携処理を実施しない(SMC連携済フラグ)")
                return false
            }
            if (!AppVersionUtils.isCloseIdState()) {
                AppLog.debug("[SFMC] SMCへの連携処理を実施しない(クローズIDではない)")
                return false
            }
            return true
        }

        /**
         * Marks the message as read, then reloads the list to get the message object that
         * trackInboxOpenEvent needs. If no message has that id, no event is sent, but completion
         * still runs.
         */
        fun markMessageRead(inboxMessageId: String, completion: () -> Unit) {
            requestPushModule { push ->
                val inboxMessageManager = push.inboxMessageManager
                inboxMessageManager.setMessageRead(inboxMessageId)
                val messages = inboxMessageManager.getMessages()
                val openedMessages = messages.filter { it.id() == inboxMessageId }
                if (openedMessages.isNotEmpty()) {
                    push.analyticsManager.trackInboxOpenEvent(openedMessages.first())
                }
                completion()
            }
        }

        /**
         * Converts each message's JSON into a mutable map and adds its read state. Messages whose
         * JSON fails to parse are dropped by mapNotNull, so the list can be shorter than the
         * inbox.
         */
        fun fetchInboxMessages(completion: (List<HashMap<String, Any?>>) -> Unit) {
            requestPushModule { push ->
                val inboxMessages = push.inboxMessageManager.getMessages()
                val fcJsonArray = inboxMessages.mapNotNull { message ->
                    JsonUtil.parseToMap(message.toJsonString())?.let { HashMap<String, Any?>(it) }?.apply { put("read", message.read()) }
                }
                completion(fcJsonArray)
            }
        }

        /**
         * The result reaches onComplete only after the push module is ready, never synchronously.
         */
        protected override fun enableGeofenceMessaging(onComplete: (Boolean) -> Unit) {
            requestPushModule { push ->
                val regionMessageManager = push.regionMessageManager
                val enabled = regionMessageManager.enableGeofenceMessaging()
                onComplete(enabled)
            }
        }

        protected override fun disableGeofenceMessaging(onComplete: () -> Unit) {
            requestPushModule { push ->
                val regionMessageManager = push.regionMessageManager
                regionMessageManager.disableGeofenceMessaging()
                onComplete()
            }
        }

        /**
         * Reads the current geofence flag from the region manager and passes it to onComplete.
         */
        fun getGeofenceEnabled(onComplete: (Boolean) -> Unit) {
            requestPushModule { push ->
                val regionMessageManager = push.regionMessageManager
                val enabled = regionMessageManager.isGeofenceMessagingEnabled
                onComplete(enabled)
            }
        }

        /**
         * A static check that does not wait for the SDK.
         */
        fun isPushMessage(remoteMessage: RemoteMessage): Boolean {
            return PushMessageManager.isMarketingCloudPush(remoteMessage)
        }

        /**
         * The SDK decides whether and how to show the message, building it through
         * buildNotificationForSdk.
         */
        fun reportPushNotification(remoteMessage: RemoteMessage) {
            requestPushModule { push ->
                AppLog.debug("[SFMC] 通知を表示")
                push.pushMessageManager.handleMessage(remoteMessage)
            }
        }

        /**
         * Needs a vtkt token derived from the remote-config URL. An empty token returns before the
         * request and before the flag is set. After the GET action runs, the flag stops
         * onDataReceived from repeating it.
         */
        fun openLemonade(target: String) {
            AppLog.debug("[SFMC] Lemonadeへリクエスト")
            val encVtktId = AppVersionUtils.getVtktToken(
                RemoteConfig.getString("URL_AFTER_COCOA_LOGIN")
            )
            if (encVtktId.isEmpty()) return
            val act = ActionRequest(
                ActionType2.IFAction,
                ActionType.GENERAL_ACTION,
                target,
                AppResources.getContext(),
            )
            act.args["actionName"] = ActionType.LEMONADE.rawValue
            act.args["method"] = "GET"
            act.args["param"] = mapOf("vtkt" to encVtktId)
            act.action()
            AppPrefs.setLemonadeRequested(true)
        }

        /**
         * The SDK and AppPrefs are updated together inside the callback, so the stored token
         * changes only once the module is ready.
         */
        fun setPushToken(token: String) {
            requestPushModule { push ->
                push.pushMessageManager.pushToken = token
                AppPrefs.setPushToken(token)
                AppLog.debug("[SFMC] プッシュトークンを設定 PushToken = $token")
            }
        }

        /**
         * A failed task yields null. A successful task passes task.result unchanged.
         */
        fun fetchFcmToken(completion: (String?) -> Unit) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener completion(null)
                completion(task.result)
            }
        }

        /**
         * Delivers the SDK's registration device id through onComplete once the module is ready.
         */
        fun fetchDeviceId(onComplete: (String) -> Unit) {
            requestPushModule { push ->
                onComplete(push.registrationManager.deviceId)
            }
        }

        /**
         * Notifications are shown only when close-ID state holds and the news-receive flag equals
         * the exact string "1". Any other value, including null, counts as not receivable.
         */
        fun shouldShowNotification(): Boolean {
            val hasCloseId = AppVersionUtils.isCloseIdState()
            val hasOsPermission: Boolean = IFDataProvider.getNewsReceiveFlg() == "1"
            AppLog.debug("[SFMC] 通知表示判定 isCloseId=$hasCloseId isNewsReceivable=$hasOsPermission")
            return hasCloseId && hasOsPermission
        }

        /**
         * Matches the function shape that NotificationCustomizationOptions.create takes, so it can
         * be passed as a function reference.
         */
        private fun buildNotificationForSdk(
            context: Context,
            notificationMessage: NotificationMessage,
        ): NotificationCompat.Builder {
            return buildNotification(context, notificationMessage)
        }

        // Runs the callback once the SDK and its push module are ready
        private fun requestPushModule(callback: (PushModuleInterface) -> Unit) {
            SFMCSdk.requestSdk { sdk -> onSdkReady(callback, sdk) }
        }

        private fun onSdkReady(callback: (PushModuleInterface) -> Unit, sdk: SFMCSdk) {
            sdk.mp(ModuleReadyListener(callback))
        }

        /**
         * Sends all SDK output at DEBUG level and above to SdkLogger.
         */
        private fun enableLogging() {
            val logger = SdkLogger()
            SFMCSdk.setLogging(LogLevel.DEBUG, logger)
        }

        /**
         * Logging is enabled before configure so that initialization output is captured. Because
         * setDelayRegistrationUntilContactKeyIsSet is true, registration waits until onReset sets
         * the contact key. Inbox and geofencing are on; PI analytics and proximity are off.
         */
        fun initMobilePush(applicationContext: Context) {
            enableLogging()
            AppLog.debug("[SFMC] initMobilePush")
            val builder = SFMCSdkModuleConfig.build {
                pushModuleConfig = MarketingCloudConfig.builder().apply {
                    // The application id and access token are read from string resources whose ids
                    // CredentialsHolder holds.
                    setApplicationId(AppResources.getString2(CredentialsHolder.applicationIdRes))
                    setAccessToken(AppResources.getString2(CredentialsHolder.accessTokenRes))
                    setMarketingCloudServerUrl("https://YOUR_TENANT_SUBDOMAIN.device.marketingcloudapis.com/")
                    setMid("YOUR_MID")
                    setAnalyticsEnabled(true)
                    setPiAnalyticsEnabled(false)
                    setInboxEnabled(true)
                    setGeofencingEnabled(true)
                    setProximityEnabled(false)
                    setNotificationCustomizationOptions(
                        NotificationCustomizationOptions.create(::buildNotificationForSdk)
                    )
                    setDelayRegistrationUntilContactKeyIsSet(true)
                }.build(applicationContext)
            }
            SFMCSdk.configure(applicationContext, builder, ::onSdkInitialized)
        }
    }
}
