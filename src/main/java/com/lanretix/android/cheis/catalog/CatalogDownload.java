/*
 * Fetches the catalog file through DownloadXml and reports the outcome by broadcast, not by return
 * value. downloadCatalogFile sets a last-modified value, installs a result listener and starts the
 * download. The listener saves a non-empty catalog and broadcasts an error or completion event to
 * the manager service. On a real update it also starts CheisService to reload the catalog.
 * mDownloadXml is held only while a download is pending, so cancel() can stop it.
 */
package com.lanretix.android.cheis.catalog;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadXml;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * カタログダウンロードクラス
 * <pre>
 * 厳密にはこのクラスはカタログファイルの取得(dl)だけする処理。
 * ダウンロード結果はブロードキャストで各処理モジュールに通知される仕組み。
 * </pre>
 */
public class CatalogDownload {
	private static final String TAG = "CatalogDownload";

	/** カタログダウンロード処理 */
	private DownloadXml mDownloadXml;

	/**
	 * カタログダウンロード
	 * @param context コンテキスト
	 * @param sendType 送信種別
	 */
	public void downloadCatalogFile(final Context context, final int sendType) {
		Log.d(TAG, "downloadCatalogFile()");

		Log.d(TAG, "@@@ カタログDL開始");
		mDownloadXml = new DownloadXml(context);
		long lastModified = 0;
		if ( CommonUtils.isLqcAvailable() ) {
			lastModified = -1;
		}
		else {
			lastModified = SharedPreferencesUtils.getCatalogLastModified(context);
		}

		mDownloadXml.setLastModified(lastModified);
		mDownloadXml.setResultListener(new DownloadXml.onResultListener() {
			@Override
			public void onDownloaded(String catalog) {
				Log.d(TAG, "onDownloaded()");
				Log.d(TAG, "@@@ カタログDL完了");
				mDownloadXml = null; // ダウンロード完了後Cancelを呼ばないようにnullに設定

				// If the manager service is unavailable, nothing is saved or sent to it; only the
				// debug end event with code 7 goes out. The codes 3, 4, 5, 7 and 99 each tag a
				// different exit path of this flow.
				if ( !CommonUtils.isMgrServiceAvailable(context) ) {
					DebugIntent.sendCatalogDownloadEndBroadcast(context, 7, false);
					return;
				}

				// null means the download itself failed, unlike an empty string, which is handled
				// below as no update.
				if (catalog == null) {
					Log.d(TAG, "onDownloaded(): 外部定義ファイルダウンロード終了契機 - ダウンロードエラー");

					DebugIntent.sendCatalogDownloadEndBroadcast(context, 3, false);

					if (AppOption.isDebug()) {
						Toast.makeText(context, "ダウンロードに失敗しました。サービスを起動できません。", Toast.LENGTH_SHORT).show();
					}
					// サーバからのデータ取得に失敗
					Intent serviceWork = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
					serviceWork.putExtra("event", "cfg_download_error");
					serviceWork.setPackage(context.getPackageName());
					SendBroadcastWrapper.sendBroadcast(context, serviceWork);
					Log.d(TAG, "onDownloaded(): Communication failure");
					return;
				}

				Log.d(TAG, "onDownloaded(): size = " + catalog.length());

				// An empty catalog counts as unchanged: nothing is written, but completion is
				// still broadcast with updated false.
				boolean updated = !catalog.isEmpty();
				if (updated) {
					Log.d(TAG, "onDownloaded(): 外部定義ファイルダウンロード終了契機 - 更新あり");
					try {
						String fullPath = FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName();
						boolean result = CatalogUtils.saveCatalogFile(context, fullPath, catalog);
						// A failed save returns before the completion broadcast, so receivers get
						// the save-error handling and never cfg_download_completed.
						if (!result) {
							DebugIntent.sendCatalogDownloadEndBroadcast(context, 4, false);
							CatalogUtils.catalogFileSaveError(context);
							Log.d(TAG, "onDownloaded(): catalog file save failed");
							return;
						}
					} catch (Throwable e) {
						Log.e(TAG, "onDownloaded()", e);
						DebugIntent.sendCatalogDownloadEndBroadcast(context, 5, false);
						CatalogUtils.catalogFileSaveError(context);
						return;
					}
				}
				else {
					Log.d(TAG, "onDownloaded(): 外部定義ファイルダウンロード終了契機 - 更新なし");
				}

				// Notify download complete.
				Intent serviceWork = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
				serviceWork.putExtra("event", "cfg_download_completed");
				// The caller's sendType is passed back to the receiver unchanged.
				serviceWork.putExtra("sendRequestType", sendType);
				serviceWork.putExtra("updated", updated);
				serviceWork.setPackage(context.getPackageName());
				SendBroadcastWrapper.sendBroadcast(context, serviceWork);

				// Only a changed catalog triggers probing and reloading in CheisService; a
				// startService failure is only logged and does not undo the broadcast already
				// sent.
				if (updated) {
					try {
						Intent probeService = new Intent(context, CheisService.class);
						probeService.putExtra("com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE", true);
						probeService.putExtra("com.lanretix.android.cheis.extra.RELOAD_CATALOG", true);
						context.startService(probeService);
					}
					catch (Exception e) {
						Log.e(TAG, "onDownloaded()", e);
					}
				}

				Log.d(TAG, "onDownloaded(): updated = " + updated);
			}
		});
		if ( mDownloadXml.execute(CatalogUtils.getCatalogName()) ) {
			Log.d(TAG, "downloadCatalogFile(): OK (外部定義ファイルダウンロード開始契機)");
		}
		else {
			// execute() returning false means no task started, so the listener never runs and this
			// debug event with code 99 is the only report.
			DebugIntent.sendCatalogDownloadEndBroadcast(context, 99, false);
			Log.d(TAG, "downloadCatalogFile(): download task execute failed");
		}
	}

	/**
	 * ダウンロードキャンセル
	 */
	public void cancel() {
		Log.d(TAG, "cancel()");
		// mDownloadXml is null before the first download and after onDownloaded, so cancel() does
		// nothing in those states.
		if (mDownloadXml != null) {
			mDownloadXml.cancel();
		}
	}
}
