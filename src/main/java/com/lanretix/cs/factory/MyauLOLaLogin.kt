/*
 * Implements the LOLaLogin protocol for this app: it finds and requests the phone permissions that
 * login needs, passes an ID token to KlopUtil and supplies the unknown-error text. useToken turns
 * an access token and a caller tag into a LOGIN URI. It then shows that URI as a modal inside
 * NewUIMyauActivity, or launches that activity with the URI stored in CommonDataProvider.
 * getDeviceToken fetches the Firebase messaging token asynchronously. shouldShowPermissions and
 * requestPermissions both build their list with getNotGrantedPermissions, so each sees the
 * permissions missing at the moment it is called.
 */
package com.lanretix.cs.factory

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.apputil.LoginProcessingUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import app.ifaction.LolaLoginAction as LOLaLoginAction
import com.lanretix.auuqcommon.manager.protocol.LOLaLogin
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import app.bridge.DialogBridge as AlertUtil
import com.lanretix.cs.common.views.dialog.ModalDialogFragment as CommonModalL
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.handler.MyauCVCallLoginActionHandler
import com.lanretix.cs.views.ast.WebBrowserAuIdFragment

class MyauLOLaLogin : LOLaLogin {

    /**
     * パーミッション許可ポップアップ表示要否
     */
    override fun shouldShowPermissions(activity: AppCompatActivity): Boolean {
        // パーミッションが未許可のものがあるかどうかで判定する
        if (getNotGrantedPermissions(activity).isNotEmpty()) {
            // True as soon as at least one required permission is missing, for example
            // READ_PHONE_STATE alone on an older device.
            return true
        }
        return false
    }


    /** パーミッションと許可をリクエストする */
    override fun requestPermissions(activity: AppCompatActivity) {
        // 未許可のものだけをリクエストする
        val permissions = getNotGrantedPermissions(activity)
        // When every permission is already granted, nothing is requested and no result callback
        // reaches the activity.
        if (permissions.isNotEmpty()) {
            // The grant result comes back to the activity's permission callback under the
            // LOGIN_PERMISSION request code, so the activity must handle that code.
            ActivityCompat.requestPermissions(activity,
            permissions.toTypedArray(),
            AppConst.RequestCode.LOGIN_PERMISSION.rawValue
            )
        }
    }


    /**
     * KlopのIdTokenを設定する
     */
    override fun setKlopIdTokenIfNeeded(idToken: String?){
        KlopUtil.setAuIdToken(idToken)
    }


    /**
     * 認証不可時の、エラーメッセージ文言を取得する
     */
    override fun getUnknownErrorMessage() : String{
        // The text is read from string resources through ContextUtil on every call, so it follows
        // the current locale.
        return ContextUtil.getString(R.string.msg_err_unknown)
    }


    /**
     * ログインURLを使う
     */
    override fun useToken(storeDelegate: String, activity: AppCompatActivity, accessToken: String, forOpo : Boolean)
    {
        // Only the caller tag and the OPO flag are logged; the access token itself is not written
        // out.
        log("useToken start forOpo=$forOpo, storeDelegate=$storeDelegate")

        // モーダルLが表示された場合は、ログイン登録スキップしてそのまま終了
        val existFragment = activity.supportFragmentManager.findFragmentByTag(CommonModalL::class.simpleName)
        // A modal found by tag but not yet added does not count, so login carries on in that case.
        if (existFragment != null
            && existFragment.isAdded) {
            // コールバックを呼び出してログイン登録の処理をスキップさせる
            MyauCVCallLoginActionHandler.instance?.let { client ->
                client.returnCallBackLogin("ERROR")
            }
            // Returning here skips the close-button handling and the URI launch below entirely.
            return
        }

        // MyauCordovaActivityの場合は、クローズボタンを表示する
        val isLoginProcessingForShareExtension = (activity is MyauCordovaActivity)
        if (isLoginProcessingForShareExtension) {
            // Shows the close button on the Cordova screen's root view; the delayed task at the
            // end of this method hides it again.
            LoginProcessingUtil.setCloseButtonVisibility(activity, (activity as MyauCordovaActivity).rootView, true)
        }

        // easyLoginURLへリダイレクトさせる
        val urlScheme = transition().createUri("LOGIN", hashMapOf(
            WebBrowserAuIdFragment.INTENT_KEY_EASY_LOGIN_URL to Uri.encode(accessToken),
            WebBrowserAuIdFragment.INTENT_KEY_CALLER_FRAGMENT_TAG to Uri.encode(storeDelegate)))
        // Inside NewUIMyauActivity the URI opens as a modal in place, and no new activity is
        // started.
        if (activity is NewUIMyauActivity) {
            // NewUIMyauActivityの場合はモーダルLを表示する
            AlertUtil.showModal(activity, urlScheme, true)
        } else {
            // NewUIMyAuActivity以外の場合
            val loginControlInfo = DataMapper.getDataMap("loginControlInfo")?.get("info") as? LOLaLoginAction.LoginControlInfo
            // If no control info is stored, or it is not a LoginControlInfo, the login is treated
            // as not paused.
            val isPausing = loginControlInfo?.mIsPausing ?: false

            // OPOでかつ一時停止中の場合は起動しない
            if (!forOpo || !isPausing) {
                // Launch rule: forOpo=false always launches; forOpo=true launches only while
                // isPausing is false, so true/true is the one case skipped.
                val intent = Intent(activity, NewUIMyauActivity::class.java).apply {
                    // The scheme is stored while the intent is built, before startActivity, so
                    // NewUIMyauActivity can read it from CommonDataProvider rather than from the
                    // intent extras.
                    CommonDataProvider.saveIntentScheme(urlScheme)
                    // FLAG_ACTIVITY_NEW_TASK replaces any earlier flags on this intent rather than
                    // adding to them.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra("EXTRA_IS_TRANSPARENT", true)
                }
                activity.startActivity(intent)
            }
        }

        // MyauCordovaActivityの場合は、クローズボタンの表示を元に戻す
        // 500msec遅れで実行
        if (isLoginProcessingForShareExtension) {
            // The hide runs 500 ms later on the main thread in every path that reaches here, even
            // when the launch above was skipped; it keeps a reference to the activity until then.
            Handler(Looper.getMainLooper()).postDelayed({
                LoginProcessingUtil.setCloseButtonVisibility(activity, (activity as MyauCordovaActivity).rootView, false)
            }, 500)
        }
    }

    /**
     * Firebaseのデバイストークンを取得する
     */
    override fun getDeviceToken(completion: (String?) -> Unit) {
        // The token arrives asynchronously on the listener, so completion runs after this method
        // has returned.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // A failed fetch reports null so the caller can go on without a token.
                completion(null)
                return@addOnCompleteListener
            }
            task.result?.let(completion)
        }
    }

    //region private

    // 認証で必要なパーミッションのうち、未許可の物の一覧を返す
    private fun getNotGrantedPermissions(activity : AppCompatActivity): List<String> {
        // Builds the list in a fixed order: READ_PHONE_STATE first, then READ_PHONE_NUMBERS on API
        // 30 and above.
        val notGrantedPermissions: MutableList<String> = ArrayList()
        //ステート取得
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            notGrantedPermissions.add(Manifest.permission.READ_PHONE_STATE)
            // Logs the raw grant state straight from the activity next to the ContextCompat check.
            log("READ_PHONE_STATEをリクエストする 現在の許可状態 = "+activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE).toString())
        }
        //電話番号
        if (Build.VERSION.SDK_INT >= 30
            && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            // Below API 30 this permission is never checked or requested.
            notGrantedPermissions.add(Manifest.permission.READ_PHONE_NUMBERS)
            log("READ_PHONE_NUMBERSをリクエストする 現在の許可状態 = "+activity.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS).toString())
            // パーミッション画面表示要求
            AccessTotalUtil.trackPage("電話の発信と管理の権限", activity = activity)
        } else if (notGrantedPermissions.isNotEmpty()) {
            // パーミッション画面表示要求
            AccessTotalUtil.trackPage("電話の発信と管理の権限", activity = activity)
        }
        // The page view is tracked at most once per call, whichever permission is missing, but
        // calls from both shouldShowPermissions and requestPermissions can each track it.
        return notGrantedPermissions
    }

    // endregion

}
