/*
 * Launches other apps and system screens from a Context through Intents: a browser or viewer for a
 * URL, the dialer for a phone number, a service, or an activity built from a URI or a parts map.
 * Most launchers first check their inputs and add FLAG_ACTIVITY_NEW_TASK so that a non-Activity
 * Context can start them. They then turn ActivityNotFoundException and other exceptions into a
 * logged false result, a callback or a toast. startActivityForScheme and startFallback both go
 * through startActivity, which also records a tracking event whenever the started Intent has
 * ACTION_VIEW. isEnableIntent checks in advance whether any activity or service resolves an
 * Intent.
 */
package com.lanretix.cs.common.apputil

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import app.auth2.ViewUtils
import com.lanretix.auuqcommon.const_.AccessTotalEventInfo
import com.lanretix.auuqcommon.const_.AccessTotalEventType
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.app001.R

/**
 * アプリ起動のユーティリティ
 */
@Deprecated(
    "Please use com.lanretix.auuqcommon.apputil.CommonStartingAppUtil",
    ReplaceWith("com.lanretix.auuqcommon.apputil.CommonStartingAppUtil")
)
class StartingAppUtil {
    companion object {
        /**
         * WebブラウザでURLを開きます.
         *
         * @param context [Context]
         * @param url 表示するURL
         * @param failedCallback 失敗した場合の処理
         * @return 成功時は true、失敗時は false
         */
        fun startExternalBrowser(context: Context?,
            url: String?,
            failedCallback: Runnable? = null): Boolean {
            // The URL is logged before validation, so a null URL is logged as "null".
            log("外部ブラウザ起動　＝　$url")
            if (context == null ) {
                log("context is null.")
                return false
            }
            // Blank covers empty and whitespace-only strings, so " " returns false before any
            // parsing or callback.
            if (url == null || url.isBlank()) {
                log("url is NullOrBlank.")
                return false
            }
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK lets a non-Activity Context, such as the application context, start the
                // activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                log("ActivityNotFoundExceptionが発生しました。", throwable = e)
                // Runnable.run() returns Unit, which is never null, so the toast is shown only
                // when no callback was given; with a callback, the method still returns false.
                failedCallback?.run() ?: ViewUtils.showToast(
                    context,
                    ContextUtil.getString(R.string.msg_err_no_install_appli)
                )
                return false
            } catch (e: Exception) {
                log("システムエラーが発生しました。", throwable = e)
                failedCallback?.run() ?: ViewUtils.showToast(
                    context,
                    ContextUtil.getString(R.string.msg_err_unknown)
                )
                return false
            }
            // True only means startActivity returned without throwing, not that the page was
            // displayed.
            return true
        }

        /**
         * 外部アプリを起動
         *
         * @param context Activity
         * @param url 表示するURL
         * @param mimeType url の mimeType タイプ
         * @param failedCallback 失敗した場合の処理
         * @return 成功時は true、失敗時は false（失敗時の処理がある場合はその結果）
         */
        fun startExternalBrowserWithMimeType(
            context: Context?,
            url: String?,
            mimeType: String,
            failedCallback: (() -> Boolean)? = null
        ): Boolean {
            log("外部アプリ起動　＝　$url mimeType　＝　$mimeType")
            if (context == null ) {
                log("context is null.")
                return false
            }
            if (url == null || url.isBlank()) {
                log("url is NullOrBlank.")
                return false
            }
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW)
                // setDataAndType is needed because calling setData clears the type and calling
                // setType clears the data, so setting them one after the other would lose one of
                // them.
                intent.setDataAndType(uri, mimeType)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
                log("ActivityNotFoundExceptionが発生しました。", throwable = e)
            } catch (e: Exception) {
                log("システムエラーが発生しました。", throwable = e)
            }
            // Both catch blocks fall through to here. The result is the callback's own Boolean, so
            // a callback that returns true makes the call report success. With no callback the
            // result is false. A null context or a blank URL returns earlier without invoking the
            // callback.
            return failedCallback?.let { it() } ?: false
        }

        /**
         * サービスの起動
         *
         * @param context Context
         * @param intent Intent
         */
        fun startService(context: Context, intent: Intent) {
            // On API 26 and later the service is started as a foreground service, so it must call
            // startForeground soon after it starts or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O以上
                log("startService : Android O以上で起動")
                context.startForegroundService(intent)
            } else {
                // Android O未満
                log("startService : Android O未満で起動")
                context.startService(intent)
            }
        }

        /**
         * 電話を発信する
         *
         * @param context  Context
         * @param telNo   電話番号
         */
        fun startCallPhone(context: Context, telNo: String) {
            // A blank number returns silently, with no toast.
            if (telNo.isBlank()) {
                // 電話番号がない時は処理なし
                return
            }

            // TELスキーマのチェック
            val checkedTelNo = if (telNo.startsWith("tel:")){
                telNo // そのままを使う
            } else {
                "tel:" + telNo
            }

            // A number without the lowercase "tel:" scheme gets it prefixed, so "123" is dialled
            // as "tel:123".
            try {
                val uri = Uri.parse(checkedTelNo)
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user places the call.
                val intent = Intent(Intent.ACTION_DIAL, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                log("ActivityNotFoundExceptionが発生しました。", throwable = e)
                ViewUtils.showToast(
                    context,
                    ContextUtil.getString(R.string.msg_err_no_install_appli)
                )
            } catch (e: Exception) {
                log("システムエラーが発生しました。", throwable = e)
                ViewUtils.showToast(
                    context,
                    ContextUtil.getString(R.string.msg_err_unknown)
                )
            }
        }

        /**
         * 対応しているActivity/Serviceがあるか判定
         *
         * @param intent Intent
         * @return 対応しているActivity/Serviceがある場合、true
         */
        fun isEnableIntent(intent: Intent): Boolean {
            // The application context's PackageManager is used, so callers pass no Context.
            val packageManager = ContextUtil.getApplicationContext().packageManager
            var resolveInfoList: List<ResolveInfo>? = null

            // Only the activity query is guarded; any exception it throws gives false.
            try {
                // for Android 13
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The ResolveInfoFlags overload is used on API 33 and later; flags of 0 apply
                    // no extra match filtering.
                    resolveInfoList = packageManager.queryIntentActivities(intent,
                        PackageManager.ResolveInfoFlags.of(0))
                } else {
                    resolveInfoList = packageManager.queryIntentActivities(intent, 0)
                }
            } catch (ex: Exception) {
                return false
            }

            // When any activity matches, services are not queried at all; an Intent handled only
            // by a service is found by the second query.
            if ((resolveInfoList != null) && resolveInfoList.isNotEmpty()) {
                return true
            } else {
                // サービスも対応可能か確認
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // This service query is outside the try block, so an exception thrown here
                    // reaches the caller.
                    resolveInfoList = packageManager.queryIntentServices(intent,
                        PackageManager.ResolveInfoFlags.of(0))
                } else {
                    resolveInfoList = packageManager.queryIntentServices(intent, 0)
                }

                return (resolveInfoList != null) && resolveInfoList.isNotEmpty()
            }
        }

        /**
         * スキーマを指定してActivityを開く
         *
         * @param context Context
         * @param uri Uri
         * @return 成功時は true、失敗時は false
         */
        fun startActivityForScheme(context: Context, uri: Uri): Boolean {
            log("【遷移ログ】 type=外部アプリ遷移 url=$uri")
            // let returns startActivity's Boolean, and ACTION_VIEW makes the launch count as
            // leaving the app in tracking.
            return Intent(Intent.ACTION_VIEW, uri).let {
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(context, it)
            }
        }

        /**
         * フォールバック先のURLを持つ場合はそのURLに画面遷移する。
         *
         * @param context Context
         * @param partsData [HashMap]<[String], [Any]>
         */
        fun startFallback(context: Context, partsData: HashMap<String, Any>) {
            // The method returns silently when "fallbackUrl" is missing or is not a String.
            val fallbackUrl = partsData["fallbackUrl"] as? String ?: return
            // The URL passes through pathForServer and then getRemovedAppParamUrl; the logged
            // string is the one that is parsed and launched.
            val serverUrl = ViewPartsUtil.pathForServer(fallbackUrl)
            val removedAppParamUrl = StringUtil.getRemovedAppParamUrl(serverUrl)
            log("【遷移ログ】 type=fallbackUrl url=$removedAppParamUrl")
            val uri = Uri.parse(removedAppParamUrl)
            // If createAppStartIntent found a launch intent, that intent keeps its explicit
            // component after its data and action are replaced, so the URL goes to that app's
            // activity; otherwise any handler of the URL may open it.
            val intent = createAppStartIntent(context, partsData)
            intent.data = uri
            intent.action = Intent.ACTION_VIEW
            // The Boolean result is dropped, so a failed launch is only logged.
            startActivity(context, intent)
        }


        /**
         * リンク先を開く
         *
         * @param context Context
         * @param intent Intent
         * @return 成功時は true、失敗時は false
         */
        fun startActivity(context: Context?, intent: Intent): Boolean {
            // A null context returns false without logging.
            if(context == null) {
                return false
            }

            var result = false
            try {
                // No flags are added here; callers set what they need, as startActivityForScheme
                // does with NEW_TASK.
                context.startActivity(intent)
                // Tracking runs only after a successful start and only for ACTION_VIEW, so an
                // ACTION_DIAL intent is not tracked. If trackPage throws, the generic catch leaves
                // the result false even though the activity started.
                if (intent.action == Intent.ACTION_VIEW) {
                    // 外部ブラウザ遷移のトラッキング
                    AccessTotalEventInfo(
                        AccessTotalEventType.LEAVE_APP_TO_EXTERNAL_BROWSER
                    ).let {
                        AccessTotalUtil.trackPage(
                            it.title,
                            it.action,
                            it.label,
                            AppConst.AccessTotalType.CLICK,
                            null
                        )
                    }
                }
                result = true
            } catch (e: ActivityNotFoundException) {
                log("ActivityNotFoundExceptionが発生しました。", throwable = e)
            } catch (e: Exception) {
                log("システムエラーが発生しました。", throwable = e)
            }
            return result
        }

        /**
         * リンク先を開く
         *
         * @param context Activity
         * @param intent Intent
         * @param requestCode リクエストコード
         * @return 成功時は true、失敗時は false
         */
        fun startActivityForResult(context: Context?, intent: Intent, requestCode: Int): Boolean {
            // Only an Activity can start for a result, so null or any other Context gives false;
            // the result later reaches that Activity with this requestCode.
            if(context !is Activity) {
                return false
            }

            var result = false
            try {
                context.startActivityForResult(intent, requestCode)
                result = true
            } catch (e: ActivityNotFoundException) {
                log("ActivityNotFoundExceptionが発生しました。", throwable = e)
            } catch (e: Exception) {
                log("システムエラーが発生しました。", throwable = e)
            }
            return result
        }

        /**
         * アプリ起動用Intentを生成
         * @param context Context
         * @param partsData [HashMap]<[String], [Any]>
         * @return [Intent]
         */
        private fun createAppStartIntent(context: Context, partsData: HashMap<String, Any>): Intent {
            // The default is a bare ACTION_VIEW intent with no data, used when no launch intent is
            // found.
            var intent = Intent(Intent.ACTION_VIEW, null)
            val data = partsData["action"]
            // Only a String value counts; a value of any other type is treated as absent.
            val action = if (data is String) {
                data
            } else {
                null
            }
            // The "action" value is used as a package name; if it is blank or the package has no
            // launch intent, the default intent is kept.
            if (!action.isNullOrBlank()) {
                val pm = context.packageManager
                pm.getLaunchIntentForPackage(action)?.let {
                    intent = it
                }
            }
            // This assignment replaces every flag already on a launch intent, leaving only
            // NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }
}
