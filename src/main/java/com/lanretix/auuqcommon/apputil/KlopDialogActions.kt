/*
 * Supplies the button handlers of two startup dialogs as function objects: an app-update prompt
 * and a market-settings prompt. Each positive handler tries to open a page. If no activity takes
 * the intent, it shows the other dialog with the same alertLogic and onCanceled, so the user moves
 * between the two prompts until a page opens or one is declined. The negative handlers only log
 * and call onCanceled so launch continues.
 */
package com.lanretix.auuqcommon.apputil

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.log

/**
 * Starts an activity; false when nothing can handle the intent.
 */
private fun AppCompatActivity.startSafely(intent: Intent): Boolean = try {
    // Only ActivityNotFoundException is turned into false; any other exception from startActivity
    // still propagates.
    startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}

/**
 * KLoPアプリ最新化ダイアログ「はい」: 更新ページ（URL_KLOP_APP_UPDATE）を開く。開けなければ au Market 設定ダイアログへ。
 */
class KlopUpdateDialogYes(
    private val activity: AppCompatActivity,
    private val alertLogic: AlertLogicProtocol,
    private val onCanceled: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ResourceManager.getURL("URL_KLOP_APP_UPDATE")))
        if (activity.startSafely(intent)) {
            log("KLoPアプリの更新ページ表示成功")
        } else {
            log("KLoPアプリの更新ページが開けないため au Market 有効化ダイアログを表示")
            KlopUtil.showAuMarketSettingDialog(activity, alertLogic, onCanceled)
        }
    }
}

/**
 * KLoPアプリ最新化ダイアログ「いいえ」: そのまま起動を続ける。
 */
class KlopUpdateDialogNo(private val onCanceled: () -> Unit) : () -> Unit {
    override fun invoke() {
        log("KLoPアプリの更新が拒否されたため通常起動")
        onCanceled()
    }
}

/**
 * au Market 設定ダイアログ「設定」: au Market のアプリ情報画面を開く。開けなければ KLoP ダイアログを再表示。
 */
class AuMarketSettingDialogShow(
    private val activity: AppCompatActivity,
    private val alertLogic: AlertLogicProtocol,
    private val onCanceled: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // ACTION_APPLICATION_DETAILS_SETTINGS opens the system settings page of the app named in
        // the package: URI.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lanretix.market"))
        if (activity.startSafely(intent)) {
            log("au Market アプリの設定画面表示成功")
        } else {
            log("au Market アプリの設定画面が開けないため KLoPアプリ最新化ダイアログを再表示")
            KlopUtil.showKlopAppUpdateDialog(activity, alertLogic, onCanceled)
        }
    }
}

/**
 * au Market 設定ダイアログ「キャンセル」: そのまま起動を続ける。
 */
class AuMarketSettingDialogCancel(private val onCanceled: () -> Unit) : () -> Unit {
    override fun invoke() {
        log("au Market の設定変更が拒否されたため通常起動")
        onCanceled()
    }
}
