/*
 * Receives Firebase Cloud Messaging messages and tokens. onMessageReceived saves the payload as
 * JSON and then runs independent checks, so one message can pass through several paths. Those
 * paths are the mobile push manager, the KPP path with serial-ID de-duplication, the chat and
 * reminder path, and Repro. onNewToken passes the token to Repro and to the chat registration.
 * When the token differs from the stored registered token, it resets the linking flags and, if the
 * KPP2 client is provisioned, stores the token and marks that deprovisioning is needed.
 */
package com.lanretix.cs.main

import android.content.Context
import android.os.Bundle
import com.lanretix.auuqcommon.apputil.ChatUtil as DeviceChecks
import app.bridge.MobilePushManager
import app.bridge.PushMessageHelper
import com.lanretix.cs.common.logic.logics.ChatLogic
import app.prefs.AppPrefs
import app.navigation.OpoReceiveController
import app.state.PushState
import app.web.AppLog
import app.web.AppResources
import app.web.DateUtils
import com.lanretix.auuqcommon.util.JSONUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import io.repro.android.Repro
import org.json.JSONObject

class MyAuFirebaseService : FirebaseMessagingService() {

  override fun onMessageReceived(argRemoteMessage: RemoteMessage) {
    super.onMessageReceived(argRemoteMessage)

    AppLog.logMessage("From: " + argRemoteMessage.from)
    AppLog.logMessage("Message data payload: " + argRemoteMessage.data)

    // Every data entry becomes a JSON field; the copy indented by two spaces is saved to
    // DevSettingsStore before any branch runs.
    val results: Any? = JSONObject(argRemoteMessage.data as Map<*, *>)

    if (null != results) {
      val result: String = (results as JSONObject).toString(2)
      DevSettingsStore.saveJson(result)
    }

    if (null != argRemoteMessage.notification) {
      val notification: RemoteMessage.Notification? = argRemoteMessage.notification
      AppLog.logMessage("Message Notification Body: " + notification?.body)
    }

    if (MobilePushManager.isPushMessage(argRemoteMessage)) {
      AppLog.logMessage("[SFMC] Pushを受信")
      showSfmcNotification(argRemoteMessage)
    }

    if (PushMessageHelper.isValidPush(argRemoteMessage)) {
      // PushState is set before the KPP handler runs, even when that handler then drops the
      // message at the serial-ID check.
      PushState.setPushReceived(true)
      handleKppMessage(message = argRemoteMessage)
    }

    // Chat and reminder messages share the same dispatch and badge update; the else-if keeps a
    // message that matches both from running it twice.
    if (DeviceChecks.isChatMessage(argRemoteMessage.data)) {
      dispatchNotification(argRemoteMessage, this)
      ChatLogic.updateChatBadge()
    } else if (DeviceChecks.isReminderMessage(
            argRemoteMessage.data
        )
    ) {
      dispatchNotification(argRemoteMessage, this)
      ChatLogic.updateChatBadge()
    }

    // Repro handles the message only when it claims it and has not seen it already, so a repeated
    // delivery does not show a second notification.
    if (Repro.applicationShouldHandlePushNotification(
            this,
            argRemoteMessage.data
        ) && !Repro.isAlreadyReceivedPushNotification(
            this,
            argRemoteMessage.data
        )
    ) {
      PushState.setPushReceived(true)
      onRepPushReceived(argRemoteMessage.data)
    }
  }

  /**
   * Hands the received message to the chat push handler, which calls back for the notification to show.
   */
  private fun dispatchNotification(
      remoteMessage: RemoteMessage,
      context: Context
  ) {
    DeviceChecks.handleChatPush(
        context, remoteMessage.data, "YOUR_PRODUCT_ID"
    ) { message: String, from: String, messageId: String -> deliverMessage(context, message, from, messageId) }
  }

  /**
   * Shows the chat notification for the received message.
   */
  private fun deliverMessage(
      context: Context,
      message: String,
      from: String,
      messageId: String
  ) {
    ChatLogic.showNotification(context, message, from, messageId)
  }

  /**
   * repro プッシュ通知を受信
   * @param message
   */
  private fun onRepPushReceived(message: Map<String, String>) {
    Repro.markPushNotificationReceived(this, message)

    ReproCustomPushController().showNotification(this, message)
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)

    AppLog.logMessage("token: $token")

    // Set token to repro
    Repro.setPushRegistrationID(token)

    DeviceChecks.registerToken("YOUR_PRODUCT_ID", packageName, token)

    // Flags are reset only when the token differs from the registered one; a repeated token
    // changes nothing beyond the Repro and chat registrations above.
    if (AppPrefs.getRegisteredToken() != token) {
      // Reset the SFMC related flags when the token has changed
      AppLog.logMessage("[SFMC] トークンが更新されたため、SMC連携フラグとLemonadeリクエストフラグリセット")
      AppPrefs.setSmcLinked(false)
      AppPrefs.setLemonadeRequested(false)

      val ctxt: Context = AppResources.getContext()

      // Only when the KPP2 client is provisioned
      if (Kpp2LibClient.Factory.getInstance(ctxt).isProvisioned) {
        AppLog.logMessage("デバイストークン変更あり")

        DevSettingsStore.setDeviceTokenDate(
            DateUtils.formatNow()
        )

        AppPrefs.deviceToken = token
        AppPrefs.isNeedKppDeprovisioning = true
      }
    }
  }

  private fun showSfmcNotification(message: RemoteMessage) {
    // When shouldShowNotification is false, the message is only logged and not reported.
    if (MobilePushManager.shouldShowNotification()) {
      MobilePushManager.reportPushNotification(message)
    } else {
      AppLog.logMessage("[SFMC] 通知は表示条件を満たさないので表示しない")
    }
  }

  private fun handleKppMessage(message: RemoteMessage) {
    val json: String? = message.data["extras"]
    val results = JSONUtil.toJSONMapDirect(json.orEmpty())
    val serialId: String

    val value = results?.get("KPPSerialID")

    // value is String? also matches null, so null results, a missing key or a non-String value all
    // end with an empty serial ID.
    val isOrigin = if (value is String?) {
      value
    } else null

    serialId = isOrigin ?: ""

    // Example: extras {"KPPSerialID":"A1"} give serialId A1; if registerSerialId returns false,
    // the message stops here and never reaches OpoReceiveController.
    if (!PushMessageHelper.registerSerialId(serialId)) {
      AppLog.logMessage("重複チェックに引っかかったため、処理終了")
      return
    }

    val extras: Bundle? = message.toIntent().extras

    if (null != extras) {
      OpoReceiveController.onReceived(extras, AppResources.getContext())
    }
  }
}
