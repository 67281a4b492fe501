/*
 * Starts other apps' activities from a Context and turns a failed start into a false result, a log
 * entry, a toast or a caller-supplied runnable instead of an exception. startIntentSafely is the
 * shared launcher: openExternalUri and openFallbackUrl build a VIEW intent and pass it there, so
 * their successful launches are tracked as a leave-app event. dialPhoneNumber and
 * openExternalBrowser call startActivity themselves and handle their own failures, so they record
 * no event. buildSafeIntent lets openFallbackUrl aim its URI at a specific package's launcher
 * activity. The class holds no state, and every entry point adds FLAG_ACTIVITY_NEW_TASK to its
 * intent.
 */
package app.bridge

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.auth2.MessageProvider
import app.auth2.ViewUtils
import app.web.AppLog
import app.web.AppResources
import app.web.TextUtils2
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AccessTotalEventInfo
import com.lanretix.auuqcommon.const_.AccessTotalEventType
import com.lanretix.auuqcommon.const_.AppConst

/**
 * 外部アプリ・外部ブラウザ起動機能を管理するクラス
 */
internal abstract class ExternalBrowserLauncher {

    companion object {
        /**
         * Intentで画面を起動する
         * VIEWアクションの場合はイベントログを記録する
         *
         * @param context アプリケーションコンテキスト
         * @param intent 起動用のIntent
         * @return 成功した場合true、失敗した場合false
         */
        fun startIntentSafely(
            context: Context?,
            intent: Intent
        ): Boolean {
            // A null context returns false at once, with no log line and no tracking.
            context ?: return false
            return try {
                context.startActivity(intent)

                // イベントログ記録処理
                if (intent.action == Intent.ACTION_VIEW) {
                    // Tracking runs only after startActivity has returned, so a failed launch is
                    // never counted. Only ACTION_VIEW intents are tracked, which covers the
                    // intents built by openExternalUri and openFallbackUrl.
                    AccessTotalEventInfo(AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER).let {
                        AccessTotalUtil.trackPage(
                            it.title,
                            it.action,
                            it.label,
                            AppConst.AccessTotalType.CLICK,
                            null
                        )
                    }
                }

                true
            } catch (e: ActivityNotFoundException) {
                // ActivityNotFoundException is caught before the generic Exception so that the
                // case of no app handling the intent logs its own message. Both paths return
                // false.
                AppLog.logError(
                    "ActivityNotFoundExceptionが発生しました。",
                    throwable = e
                )
                false
            } catch (e: Exception) {
                AppLog.logError(
                    title = "システムエラーが発生しました。",
                    throwable = e
                )
                false
            }
        }

        /**
         * URIを外部アプリで開く
         *
         * @param context アプリケーションコンテキスト
         * @param uri 開きたいURI
         * @return 成功した場合true、失敗した場合false
         */
        fun openExternalUri(context: Context, uri: Uri): Boolean {
            AppLog.logMessage("【遷移ログ】 type=外部アプリ遷移 url=$uri")
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a non-Activity context
            // such as the application context, and starting an activity from one without this flag
            // throws.
            val intent = Intent(Intent.ACTION_VIEW, uri)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

            // Going through startIntentSafely means a successful launch records the leave-app
            // event and any failure comes back as false.
            return startIntentSafely(context, intent)
        }

        /**
         * 電話番号を開いてダイヤル画面に遷移
         *
         * @param context アプリケーションコンテキスト
         * @param telNo 電話番号（tel:形式以外の場合は自動付加）
         */
        fun dialPhoneNumber(
            context: Context,
            telNo: String
        ) {
            // Blank input returns silently: no intent is started and no toast is shown.
            if (telNo.isBlank()) return
            // Example: "12345" becomes "tel:12345", while "tel:12345" is passed through unchanged.
            val urlTelNo = if (telNo.startsWith("tel:")) telNo else "tel:" + telNo
            try {
                val intent: Intent
                val path = Uri.parse(urlTelNo)
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is involved.
                intent = Intent(Intent.ACTION_DIAL, path).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // Started directly rather than through startIntentSafely, so no tracking event is
                // recorded and a failure appears to the user as a toast, not as a return value.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                AppLog.logError(
                    "ActivityNotFoundExceptionが発生しました。",
                    throwable = e
                )
                ViewUtils.showToast(
                    context,
                    MessageProvider.getMessage(
                        "Common.Message.Message7",
                        AppResources.getString2(R.string.common_message_message7)
                    )
                )
            } catch (e: Exception) {
                AppLog.logError(
                    title = "システムエラーが発生しました。",
                    throwable = e
                )
                ViewUtils.showToast(
                    context,
                    AppResources.getString2(com.lanretix.cs.app001.R.string.msg_err_unknown)
                )
            }
        }

        /**
         * 外部ブラウザを起動
         * Androidの標準ブラウザアプリでURLを開きます
         *
         * @param context アプリケーションコンテキスト
         * @param url 開くURL
         * @param runnable 起動失敗時の処理（未指定の場合はメッセージを表示）
         * @return 成功した場合true、失敗した場合false
         */
        fun openExternalBrowser(context: Context?, url: String?, runnable: Runnable? = null): Boolean {
            AppLog.logMessage("外部ブラウザ起動　＝　$url")
            // A null context or a blank URL returns false with only a log line. Neither the toast
            // nor the runnable runs in these cases.
            if (context == null){
                AppLog.logMessage("context is null.")
                return false
            }
            if (url.isNullOrBlank()){
                AppLog.logMessage("url is NullOrBlank.")
                return false
            }
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // Also calls startActivity directly, so unlike openExternalUri no leave-app event
                // is tracked here.
                context.startActivity(intent)
                return true
            } catch (e: android.content.ActivityNotFoundException) {
                AppLog.logError(
                    "ActivityNotFoundExceptionが発生しました。",
                    throwable = e
                )
                // A supplied runnable replaces the default toast, and the caller then owns the
                // user feedback. The method still returns false afterwards.
                if (runnable == null) {
                    ViewUtils.showToast(
                        context,
                        MessageProvider.getMessage(
                            "Common.Message.Message7",
                            AppResources.getString2(R.string.common_message_message7)
                        )
                    )
                } else {
                    runnable.run()
                }
            } catch (e: Exception) {
                AppLog.logError(
                    title = "システムエラーが発生しました。",
                    throwable = e
                )
                if (runnable == null) {
                    ViewUtils.showToast(
                        context,
                        AppResources.getString2(com.lanretix.cs.app001.R.string.msg_err_unknown)
                    )
                } else {
                    runnable.run()
                }
            }
            // Reached only after one of the catch blocks, because the success path returns true
            // inside the try.
            return false
        }

        /**
         * フォールバックURLを開く
         * パーツデータのfallbackUrlをVIEWアクションで開きます
         *
         * @param context アプリケーションコンテキスト
         * @param partsData 遷移パーツの json データ
         */
        fun openFallbackUrl(context: Context, partsData: HashMap<String, Any?>) {
            // A missing key or a non-String value ends the call without opening anything.
            val fallbackUrl = partsData["fallbackUrl"] as? String ?: return
            val cleanedUrl = TextUtils2.helpers.cleanUrl(fallbackUrl)
            AppLog.logMessage("【遷移ログ】 type=fallbackUrl url=$cleanedUrl")
            val uri = Uri.parse(cleanedUrl)
            // The base may be another app's launch intent. Overwriting only its data and action
            // keeps its component, so the URI goes to that package's launcher activity rather than
            // to any VIEW handler.
            val intent = buildSafeIntent(context, partsData).apply {
                data = uri
                action = Intent.ACTION_VIEW
            }
            // The result is ignored; a failure is only logged inside startIntentSafely.
            startIntentSafely(context, intent)
        }

        /**
         * Intent生成ヘルパー。常に非空の Intent を返す。
         *
         * @return action のパッケージの起動Intentがあればそれ、なければ素の VIEW Intent
         */
        private fun buildSafeIntent(
            context: Context,
            jsonPartsData: HashMap<String, Any?>
        ): Intent {
            // デフォルトの VIEW を用意
            var base = Intent(Intent.ACTION_VIEW, null)

            // action が指定されている場合のみパッケージの起動Intentを取得
            val action = jsonPartsData["action"] as? String
            // The "action" value is used as a package name. A package that is not installed or has
            // no launcher makes getLaunchIntentForPackage return null, and the plain VIEW intent
            // stays.
            if (!action.isNullOrBlank()) {
                context.packageManager.getLaunchIntentForPackage(action)
                    ?.let { base = it }
            }

            // Assigning flags replaces any flags the launch intent carried, so only NEW_TASK
            // remains.
            base.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return base
        }
    }
}
