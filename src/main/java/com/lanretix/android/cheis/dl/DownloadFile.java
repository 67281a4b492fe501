/*
 * Measures Wi-Fi download throughput by fetching a file over HTTPS with a client certificate, then
 * reports timings, byte counts and result codes to a listener. DownloadFile wraps a single
 * DownloadFileTask. execute() runs it on a shared thread pool, and cancel() stops it. In the
 * background, the task checks for Wi-Fi and builds an SSLContext, then does a normal download. If
 * the Wi-Fi log is available and the measured rate clears the catalog threshold, it does a second,
 * enhanced download. Results are stored in task fields and delivered through onPostExecute or
 * onCancelled.
 */
package com.lanretix.android.cheis.dl;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Holds exactly one task, and an AsyncTask can execute only once, so each DownloadFile instance
 * measures only once.
 */
public class DownloadFile {
	private static final String TAG = "DownloadFile";
	/**
	 * Local result codes reported to the listener: 200 becomes 0, 4xx becomes 10 to 25 (400 to 10,
	 * 415 to 25), and 5xx becomes 50 to 55 (500 to 50, 505 to 55).
	 */
	private enum HTTPS_RESPONSE_VALUE{
	
		HTTP_OK(0),
		HTTP_BAD_REQUEST(10),
		HTTP_UNAUTHORIZED(11),
		HTTP_PAYMENT_REQUIRED(12),
		HTTP_FORBIDDEN(13),
		HTTP_NOT_FOUND(14),
		HTTP_BAD_METHOD(15),
		HTTP_NOT_ACCEPTABLE(16),
		HTTP_PROXY_AUTH(17),
		HTTP_CLIENT_TIMEOUT(18),
		HTTP_CONFLICT(19),
		HTTP_GONE(20),
		HTTP_LENGTH_REQUIRED(21),
		HTTP_PRECON_FAILED(22),
		HTTP_ENTITY_TOO_LARGE(23),
		HTTP_REQ_TOO_LONG(24),
		HTTP_UNSUPPORTED_TYPE(25),
		HTTP_INTERNAL_ERROR(50),
		HTTP_NOT_IMPLEMENTED(51),
		HTTP_BAD_GATEWAY(52),
		HTTP_UNAVAILABLE(53),
		HTTP_GATEWAY_TIMEOUT(54),
		HTTP_VERSION(55);
	
		private final int mNumber;
	
		HTTPS_RESPONSE_VALUE(int number) {
			mNumber = number;
		}
	
		public int number() {
			return mNumber;
		}
	}

	/**
	 * Both values are in the same code space the listener receives: 0 for a 200 response and -1
	 * for an abort.
	 */
	public static final int CONTENTS_DL_OK = HTTPS_RESPONSE_VALUE.HTTP_OK.number(); //下り高速O KダウンロードOK
	public static final int CONTENTS_DL_ABORT	= -1;	//下り高速通信失敗 ABORT

	/**
	 * Created in the constructor, so cancel() and execute() always act on the same task.
	 */
	private final DownloadFileTask mTask;
	private final Context mContext;

	/**
	 * Read on the main thread in onPostExecute and onCancelled; when it is null, results are
	 * dropped silently.
	 */
	private ResultListener mResultListener;
	private final CatalogParameter mCatalogParameter;

	/**
	 * ダウンロード指定.
	 */
	private class DownloadFileTask extends AsyncTask<String, Void, Integer> {
		
		/**
		 * Milliseconds: 10 seconds to connect and 20 seconds per blocking read, applied to both
		 * downloads.
		 */
		private static final int CONNECT_TIMEOUT = 1000 * 10;
		private static final int READ_TIMEOUT = 1000 * 20;

		/**
		 * Internal raw results that share one int with HTTP status codes; convertDownloadResult
		 * maps them apart from the RESPONSE table.
		 */
		private static final int ABORT = -1;
		private static final int IOEXCEPTION = -2;
		private static final int NOT_WIFI = -3;

		/**
		 * Integer.MAX_VALUE marks "never set", which convertDownloadResult turns into
		 * Integer.MIN_VALUE. For the enhanced result, onCancelled also uses it to tell whether the
		 * enhanced step ran.
		 */
		private int mDownloadResult;
		private int mEnhanceDownloadResult;
		private long mDownloadTime;
		private long mRxDataSize;
		private long mTxDataSize;
		private long mDownloadSize;
		private long mEnhanceDownloadTime;
		private long mEnhanceDownloadSize;
		private long mEnhanceStartDateTime;
		private long mEnhanceEndDateTime;

		/**
		 * Per-task lookup from HTTP status to the local code; a status missing here, for example
		 * 302, falls through to 3 in convertDownloadResult.
		 */
		private final Map<Integer, Integer> RESPONSE = new HashMap<Integer, Integer>() {{
			put(200, HTTPS_RESPONSE_VALUE.HTTP_OK.number());
			put(400, HTTPS_RESPONSE_VALUE.HTTP_BAD_REQUEST.number());
			put(401, HTTPS_RESPONSE_VALUE.HTTP_UNAUTHORIZED.number());
			put(402, HTTPS_RESPONSE_VALUE.HTTP_PAYMENT_REQUIRED.number());
			put(403, HTTPS_RESPONSE_VALUE.HTTP_FORBIDDEN.number());
			put(404, HTTPS_RESPONSE_VALUE.HTTP_NOT_FOUND.number());
			put(405, HTTPS_RESPONSE_VALUE.HTTP_BAD_METHOD.number());
			put(406, HTTPS_RESPONSE_VALUE.HTTP_NOT_ACCEPTABLE.number());
			put(407, HTTPS_RESPONSE_VALUE.HTTP_PROXY_AUTH.number());
			put(408, HTTPS_RESPONSE_VALUE.HTTP_CLIENT_TIMEOUT.number());
			put(409, HTTPS_RESPONSE_VALUE.HTTP_CONFLICT.number());
			put(410, HTTPS_RESPONSE_VALUE.HTTP_GONE.number());
			put(411, HTTPS_RESPONSE_VALUE.HTTP_LENGTH_REQUIRED.number());
			put(412, HTTPS_RESPONSE_VALUE.HTTP_PRECON_FAILED.number());
			put(413, HTTPS_RESPONSE_VALUE.HTTP_ENTITY_TOO_LARGE.number());
			put(414, HTTPS_RESPONSE_VALUE.HTTP_REQ_TOO_LONG.number());
			put(415, HTTPS_RESPONSE_VALUE.HTTP_UNSUPPORTED_TYPE.number());
			put(500, HTTPS_RESPONSE_VALUE.HTTP_INTERNAL_ERROR.number());
			put(501, HTTPS_RESPONSE_VALUE.HTTP_NOT_IMPLEMENTED.number());
			put(502, HTTPS_RESPONSE_VALUE.HTTP_BAD_GATEWAY.number());
			put(503, HTTPS_RESPONSE_VALUE.HTTP_UNAVAILABLE.number());
			put(504, HTTPS_RESPONSE_VALUE.HTTP_GATEWAY_TIMEOUT.number());
			put(505, HTTPS_RESPONSE_VALUE.HTTP_VERSION.number());
		}};

		/**
		 * コンストラクタ.
		 */
		private DownloadFileTask() {
			// The enhanced time, size and timestamps are not set here and keep Java's default of 0
			// until the enhanced step runs.
			this.mDownloadResult = Integer.MAX_VALUE;
			this.mEnhanceDownloadResult = Integer.MAX_VALUE;
			this.mDownloadTime = 0;
			this.mRxDataSize = 0;
			this.mTxDataSize = 0;
			this.mDownloadSize = 0;
		}

		/**
		 * <レスポンスとなる共通結果(キャリア、アプリ限定なし).
		 * @param result
		 *            ダウンロード結果
		 * @return レスポンスとなる共通結果(キャリア、アプリ限定なし)
		 */
		private int convertDownloadResult(final int result) {
			// Traced mappings: 404 gives 14, 200 gives 0, ABORT gives -1, IOEXCEPTION (-2) gives
			// 3, NOT_WIFI (-3) gives -2, and MAX_VALUE gives MIN_VALUE. The timeout result 1 is
			// not in RESPONSE, so it also gives 3.
			int ret = ABORT;
			if (Integer.MAX_VALUE == result) {
				ret = Integer.MIN_VALUE;
			} else if (ABORT == result) {
				ret = ABORT;
			} else if (IOEXCEPTION == result) {
				ret = 3;
			} else if (NOT_WIFI == result) {
				ret = IOEXCEPTION;
			} else if (RESPONSE.containsKey(result)) {
				ret = RESPONSE.get(result);
			} else {
				ret = 3;
			}
			
			Log.d(TAG, "convertDownloadResult(): " + ret);
			
			return ret;
		}

		/**
		 * ダウンロード結果をリスナーに通知する.
		 * @param result
		 *            doInBackground()の処理結果
		 */
		@Override
		protected void onPostExecute(final Integer result) {
			Log.d(TAG, "start - DownloadFileTask::onPostExecute(String)");

			// The Integer returned by doInBackground is ignored; every value comes from task
			// fields written during the background run.
			if (null != mResultListener) {
				mResultListener.onDownloaded(
						convertDownloadResult(mDownloadResult),
						mDownloadTime,
						mDownloadSize,
						mRxDataSize,
                        mTxDataSize,
                        convertDownloadResult(mEnhanceDownloadResult),
						mEnhanceStartDateTime,
						mEnhanceEndDateTime,
						mEnhanceDownloadTime,
						mEnhanceDownloadSize);
			}
			Log.d(TAG, "end1 - DownloadFileTask::onPostExecute(String)");
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "DownloadFileTask::onCancelled()");
			if (null != mResultListener) {
				// 拡張TP未実施の場合は通常TPの結果も無効値で通知する
				if (mEnhanceDownloadResult == Integer.MAX_VALUE) {
					// Enhanced step never started: fixed values are sent, with 1 for the normal
					// result, -1 for sizes and times, and MIN_VALUE for the enhanced result,
					// whatever the normal download measured.
					mResultListener.onCancelled(1, -1, -1, -1, -1, Integer.MIN_VALUE, -1, -1);
				} else {
					// Enhanced step had started: the normal measurements are passed on, the
					// enhanced result is forced to 1, and the end time is the moment of
					// cancellation.
					mResultListener.onCancelled(
							convertDownloadResult(mDownloadResult),
							mDownloadTime,
							mDownloadSize,
							mRxDataSize,
							mTxDataSize,
							1,
							mEnhanceStartDateTime,
							System.currentTimeMillis());
				}
			}
		}

		@Override
		protected Integer doInBackground(final String... params) {
			Log.d(TAG, "start - DownloadFileTask::doInBAckground(String...)");

			SSLContext sslContext;
			// Any value other than 2 stores NOT_WIFI and skips both downloads, so the listener
			// later receives -2 as the normal result.
			final int commSystem = SystemServices.getCommSystem(mContext, "", -1, true)[1];
			// 2: Wi-Fi接続
			if (commSystem != 2) {
				Log.d(TAG, "DownloadFileTask.doInBackground(): commSystem is " + commSystem);
				mDownloadResult = NOT_WIFI;
				return 0;
			} else {
				// If the certificate cannot be loaded, the method returns with mDownloadResult
				// still MAX_VALUE, which is reported as MIN_VALUE.
				sslContext = getSSLContext();
				if (sslContext == null) {
					Log.d(TAG, "DownloadFileTask.doInBackground(): " + ABORT);
					return ABORT;
				}
			}

			// download() returns either an HTTP status or one of the internal codes; onPostExecute
			// converts it.
			mDownloadResult = download(sslContext);

			// Without the Wi-Fi log, only the normal result is reported, and the enhanced result
			// stays at its "never set" marker.
			if (!CommonUtils.isWifiLogAvailable(mContext)) {
				Log.d(TAG, "DownloadFileTask.doInBackground(): Wifi log is unavailable.");
				return 0;
			}

			// Uses the time and size just recorded by download(); after a failed download the time
			// is 0, so the enhanced step is skipped.
			if (isStartEnhanceThroughput(mDownloadTime, mDownloadSize)) {
				// 拡張TPの試行回数をカウント
				final int current = SharedPreferencesUtils.getDebugLogTryCount(mContext) + 1;
				SharedPreferencesUtils.setDebugLogTryCount(mContext, current);
				// 拡張TP開始を通知
				DebugIntent.sendAuWifiLogEnhanceThroughputStartBroadcast(mContext);
				// The start and end times bracket the whole enhanced call, including connecting,
				// while mEnhanceDownloadTime covers only the body read.
				mEnhanceStartDateTime = System.currentTimeMillis();
				mEnhanceDownloadResult = downloadEnhance(sslContext);
				mEnhanceEndDateTime = System.currentTimeMillis();
				// 拡張TP終了を通知
				DebugIntent.sendAuWifiLogEnhanceThroughputStopBroadcast(mContext);
			}

			return 0;
		}

		/**
		 * <ダウンロードする.
		 * @return 処理結果
		 */
		private int download(final SSLContext sslContext) {
			Log.d(TAG, "DownloadFileTask::download()");
			Log.d(TAG, "@@@ TP用ファイルダウンロード");
			HttpsURLConnection urlConnection = null;
			InputStream in = null;

			// Reset first, so a failure on any early return leaves zeros rather than values from
			// an earlier run.
			mDownloadTime = 0;
			mRxDataSize = 0;
			mTxDataSize = 0;
			mDownloadSize = 0;

			URL url = null;

			try {
				// A non-empty debug URL overrides the built-in one; a malformed URL is caught by
				// the broad catch and returns ABORT.
				String wifiSocketServer = DebugConfig.getWifiThroughputDefaultUrl();
				if (TextUtils.isEmpty(wifiSocketServer)) {
					wifiSocketServer = EncryptedDataUtils.getWifiServerDefaultUrl();
				}
				url = new URL(wifiSocketServer);
			} catch (Exception e1) {
				Log.e(TAG, "end2 - DownloadFileTask::download(SSLContext)", e1);
				return ABORT;
			} 
			try {
				// Wrapped for Firebase Performance monitoring. The client-certificate socket
				// factory must be set before the connection opens, which happens at
				// getResponseCode.
				urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			} catch (SocketTimeoutException e1) {
                Log.d(TAG, "download(): " + e1);
                return 1;
			} catch (InterruptedIOException e1) {
                Log.d(TAG, "download(): " + e1);
                return 1;
            } catch (IOException e1) {
			    Log.e(TAG, "end3 - DownloadFileTask::download(SSLContext)", e1);
				return ABORT;
			}
			try {
				// Method, no-store header and timeouts must all be set before getResponseCode,
				// because that call connects.
				urlConnection.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				urlConnection.disconnect();
                Log.e(TAG, "end4 - DownloadFileTask::download(SSLContext)", e1);
				return ABORT;
			}
			urlConnection.setRequestProperty("Cache-Control", "no-store");
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
			urlConnection.setReadTimeout(READ_TIMEOUT);
			int response = 0;
			try {
				// Only a 200 response opens the body stream; any other status leaves in null and
				// later returns ABORT.
				response = urlConnection.getResponseCode();
				if(HttpsURLConnection.HTTP_OK == response){
					in = urlConnection.getInputStream();
				} else {
					Log.d(TAG, "Response code : " + response);
				}
			} catch (IOException e1) {
				urlConnection.disconnect();
				Log.e(TAG, "end5 - DownloadFileTask::download(SSLContext)", e1);
				return IOEXCEPTION;
			}

			final byte[] buffer = new byte[1024 * 10];

			//ダウンロード
            final long beginFlag = System.currentTimeMillis();
            // TrafficStats totals are device-wide, so the rx and tx deltas count all traffic
            // during the read window, not only this file.
            final long rxBegin = TrafficStats.getTotalRxBytes();
            final long txBegin = TrafficStats.getTotalTxBytes();
			try {
				if (in != null) {
					int len;
					// Reads in 10 KB chunks and only counts the bytes; the content is discarded.
					while (true) {
						len = in.read(buffer);
						if (len == -1) {
							break;
						}

						mDownloadSize += len;
					}
					Log.d(TAG, "contents size(complete) : " + mDownloadSize);
                    Log.d(TAG, "download time(complete) : " +
                            (System.currentTimeMillis() - beginFlag));
                } else {
					// Reached for a non-200 status, so the status code itself is lost and ABORT is
					// returned.
					Log.e(TAG, "end6 - DownloadFileTask::download(SSLContext)");
			        return ABORT;
				}
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "download(): " + e);
                // A read timeout or interruption returns 1, which is not in RESPONSE and so
                // converts to 3.
                return 1;
			} catch (InterruptedIOException e) {
			    Log.d(TAG, "download(): " + e);
				return 1;
			} catch (IOException e) {
				Log.e(TAG, "end7 - DownloadFileTask::download(SSLContext)", e);
				return -2;
			} finally {
                // Runs on every exit from the read, including the ABORT and timeout returns, so
                // the connection is always disconnected once it exists.
                try {
                    if (in != null) {
                        in.close();
                    }
                    urlConnection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "end8 - DownloadFileTask::download(SSLContext)", e);
                }
	        }

            // Only reached after a full read. For example, 10,485,760 bytes read in 2000 ms stores
            // mDownloadTime 2000.
            final long downloadTime = System.currentTimeMillis() - beginFlag;
            final long rxEnd = TrafficStats.getTotalRxBytes();
            final long txEnd = TrafficStats.getTotalTxBytes();
			mDownloadTime = downloadTime;
			mRxDataSize = rxEnd - rxBegin;
			mTxDataSize = txEnd - txBegin;
			Log.d(TAG, "end9 - DownloadFileTask::download(SSLContext)");
			// On success this is always 200, because any other status has already returned ABORT.
			return response;
		}

		/**
		 * Same steps as download() against the enhanced URL, without the no-store header or
		 * traffic counters; results go to the mEnhance fields.
		 */
		private int downloadEnhance(final SSLContext sslContext) {
					Log.d(TAG, "downloadEnhance()");
					Log.d(TAG, "@@@ 拡張TP用ファイルダウンロード");
					HttpsURLConnection urlConnection = null;
					InputStream in = null;

					// Only the time and size are reset; the start and end timestamps are written
					// by doInBackground.
					mEnhanceDownloadTime = 0;
					mEnhanceDownloadSize = 0;

					URL url = null;

					try {
						String wifiSocketServer = DebugConfig.getWifiThroughputEnhanceUrl();
						if (TextUtils.isEmpty(wifiSocketServer)) {
							wifiSocketServer = EncryptedDataUtils.getWifiServerAdvancedUrl();
						}
						url = new URL(wifiSocketServer);
					} catch (Exception e1) {
						Log.e(TAG, "downloadEnhance(): ", e1);
						return ABORT;
					} 
					try {
						urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
						urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
					} catch (IOException e1) {
						Log.d(TAG, "downloadEnhance(): " + e1);
						return ABORT;
					}
					try {
						urlConnection.setRequestMethod("GET");
					} catch (ProtocolException e1) {
						urlConnection.disconnect();
						Log.d(TAG, "downloadEnhance(): " + e1);
						return ABORT;
					}
					urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
					urlConnection.setReadTimeout(READ_TIMEOUT);
					int response = 0;
					try {
						response = urlConnection.getResponseCode();
						if(HttpsURLConnection.HTTP_OK == response) {
							in = urlConnection.getInputStream();
						} else {
							Log.d(TAG, "Response code : " + response);
						}
					} catch (SocketTimeoutException e) {
					    Log.d(TAG, "downloadEnhance(): " + e);
						return 1;
					} catch (InterruptedIOException e) {
					    Log.d(TAG, "downloadEnhance(): " + e);
						return 1;
					} catch (IOException e1) {
						urlConnection.disconnect();
						Log.d(TAG, "downloadEnhance(): " + e1);
						return -2;
					}

					final byte[] buffer = new byte[1024 * 10];

					//ダウンロード
					final long beginFlag = System.currentTimeMillis();
					try {
						if (in != null) {
							int len;
							while (true) {
								len = in.read(buffer);
								if (len == -1) {
									break;
								}

								mEnhanceDownloadSize += len;
							}
							Log.d(TAG, "downloadEnhance(): contents size(complete) = " + mEnhanceDownloadSize + ", download time(complete) = " + (System.currentTimeMillis() - beginFlag));
						} else {
							Log.d(TAG, "downloadEnhance(): Input stream is null");
					        return ABORT;
						}
					} catch (SocketTimeoutException e) {
					    Log.d(TAG, "downloadEnhance(): " + e);
						return 1;
					} catch (InterruptedIOException e) {
					    Log.d(TAG, "downloadEnhance(): " + e);
						return 1;
					} catch (IOException e) {
						Log.d(TAG, "downloadEnhance(): " + e);
						return -2;
					} finally {
				        try {
				            if (in != null) {
				                in.close();
				            }
				            urlConnection.disconnect();
				        } catch (IOException e) {
				            Log.d(TAG, "downloadEnhance(): " + e);
				        }
					}

					// Measured from after the response code to after the stream closes, so
					// connection setup is excluded.
					mEnhanceDownloadTime = System.currentTimeMillis() - beginFlag;

					Log.d(TAG, "downloadEnhance(): ret = " + response);

					return response;
				}


		/**
		 * <クライアント証明書より、SSLContextの取得.
		 * @return 取得したSSLContext。取得に失敗した場合はnullを返す
		 */
		private SSLContext getSSLContext() {
			Log.d(TAG, "DownloadFileTask.getSSLContext()");

			try {
				// Loads a PKCS12 store from in-memory bytes, using one password for both the store
				// and its key.
				final char[] PASSWORD = EncryptedDataUtils.getWifiServerClientCertificatePassword().toCharArray();
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				byte[] StoreFile = EncryptedDataUtils.getWifiServerClientCertificate();
		        keyStore.load(new ByteArrayInputStream(StoreFile), PASSWORD);
		        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
		        keyManagerFactory.init(keyStore, PASSWORD);
		        SSLContext sslContext = SSLContext.getInstance("SSL");
		        // Passing null trust managers lets SSLContext use the platform default trust, so
		        // only the client key material is custom; any failure above yields null.
		        sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
		        return sslContext;
	        } catch (Exception e) {
	            Log.e(TAG, "DownloadFileTask.getSSLContext()", e);
	            return null;
	        }
		}
	}

	/**
	 * コンストラクタ.
	 */
	public DownloadFile(final Context mContext, final CatalogParameter mCatalogParameter) {
		Log.d(TAG, "DownloadFile()");
		// The task is bound to this instance's context and catalog parameters through the
		// inner-class reference.
		mTask = new DownloadFileTask();
		this.mContext = mContext;
		this.mCatalogParameter = mCatalogParameter;
	}

	/**
	 * Called from the background thread. It returns true only when the catalog feature is enabled,
	 * the log count leaves room, and the measured rate is at least the threshold.
	 */
	private boolean isStartEnhanceThroughput(final long downloadTime, final long downloadSize) {
		if (!mCatalogParameter.paramEnableTaikanEnhance) {
			Log.d(TAG, "isStartEnhanceThroughput(): Catalog Enable taikan enhance OFF");
			return false;
		}

		final int wifi = SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality");
		// For example, with paramTaikanKeepCount 10, a stored count of 8 passes (8 + 2 is not
		// above 10) but 9 stops (9 + 2 is 11).
		if (wifi + 2 > mCatalogParameter.paramTaikanKeepCount) {
			Log.d(TAG, "isStartEnhanceThroughput(): Keep log count max");
			return false;
		}

		if (downloadTime != 0) {
			final double downTime = downloadTime / 1000.0;
			// Converts bytes per second to binary megabits: 10,485,760 bytes in 2.0 s is 40.0, so
			// a threshold of 30 starts the enhanced step.
			final double downRateMbits = (double)downloadSize / downTime * 8.0 / 1024.0 / 1024.0;
			if (!(mCatalogParameter.paramTaikanEnhanceThreshold > downRateMbits)) {
				return true;
			}
		}

		Log.d(TAG, "isStartEnhanceThroughput(): Less than threshold");
		return false;
	}


	/**
	 * ダウンロード処理を中止する.
	 */
	public void cancel() {
		Log.d(TAG, "start - cancel");
		// Passing true interrupts the worker thread, which can end a blocking read with
		// InterruptedIOException; the listener then gets onCancelled instead of onDownloaded.
		mTask.cancel(true);
		Log.d(TAG, "end2 - cancel");
	}

	/**
	 * <処理の開始.
	 */
	public void execute() {
		Log.d(TAG, "start - execute(String)");
		// Runs on the shared cached pool rather than AsyncTask's serial executor, so it does not
		// wait behind other tasks.
		mTask.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL);
		Log.d(TAG, "end2 - execute(String)");
	}

	/**
	 * <コンテンツのダウンロード完了を通知するリスナーの設定.
	 * @param resultListener
	 *            リスナー
	 */
	public void setResultListener(final ResultListener resultListener) {
		Log.d(TAG, "setResultListener()");
		// Only the first non-null listener is kept; later calls are ignored.
		if (mResultListener == null) {
			mResultListener = resultListener;
		}
	}

	/**
	 * <ダウンロード完了時の通知先.
	 */
	public interface ResultListener {
		/**
		 * <コンテンツのダウンロードを完了.
		 * @param result
		 *            ダウンロード結果
		 * @param downloadTime
		 *            ダウンロードに要した時間
		 * @param downloadSize
		 *            ダウンロードしたサイズ
         * @param rxDataSize
         *            ダウンロード中に受信したデータの大きさ
         * @param txDataSize
         *            ダウンロード中に送信したデータの大きさ
         * @param enhanceResult
         *            拡張TPの結果
         * @param enhanceStartDateTime
         *            拡張TPの開始日時
         * @param enhanceEndDateTime
         *            拡張TPの終了日時
		 * @param enhanceDownloadTime
		 *            拡張TPでダウンロードに要した時間
		 * @param enhanceDownloadSize
		 *            拡張TPでダウンロードしたサイズ
		 */
		void onDownloaded(
				int result, long downloadTime, long downloadSize, long rxDataSize, long txDataSize,
				int enhanceResult, long enhanceStartDateTime, long enhanceEndDateTime,
				long enhanceDownloadTime, long enhanceDownloadSize);
		/**
		 * Same values as onDownloaded, without the enhanced time and size; see onCancelled in the
		 * task for how they are filled.
		 */
		void onCancelled(
				int result, long downloadTime, long downloadSize, long rxDataSize, long txDataSize,
				int enhanceResult, long enhanceStartDateTime, long enhanceEndDateTime);
	}
}
