/*
 * App-specific steps the LOLa login flow needs: permission checks, handing a received access token
 * to the app, and fetching a device token asynchronously, which may yield null.
 */
package com.lanretix.auuqcommon.manager.protocol

import androidx.appcompat.app.AppCompatActivity

/**
 * LOLa ログインのアプリ固有処理（アプリが実装する）。
 */
interface LOLaLogin {
    fun shouldShowPermissions(activity: AppCompatActivity): Boolean
    fun requestPermissions(activity: AppCompatActivity)
    fun setKlopIdTokenIfNeeded(idToken: String?)
    fun getUnknownErrorMessage(): String
    fun useToken(storeDelegate: String, activity: AppCompatActivity, accessToken: String, forOpo: Boolean)
    fun getDeviceToken(completion: (String?) -> Unit)
}
