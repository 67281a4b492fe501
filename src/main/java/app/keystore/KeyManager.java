/*
 * Makes sure an AES key exists under a fixed alias in the Android keystore, and tries to create it
 * at most once per process. setupKey calls hasKey first and calls createKey only when the key is
 * absent and no earlier attempt failed. A failed attempt sets keyCreationFailed for good. All
 * three methods synchronize on the one shared instance, so a check and a creation never
 * interleave.
 */
package app.keystore;

import app.web.AppLog;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.KeyGenerator;

public class KeyManager {
	private static final KeyManager instance = new KeyManager();
	/**
	 * Set on the first failed creation and never cleared, so later setupKey calls skip creation.
	 */
	private boolean keyCreationFailed = false;
	
	/**
	 * Any keystore error is logged and treated as a missing key.
	 */
	private synchronized boolean hasKey() {
		AppLog.traceEnter("");
		
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			
			return keyStore.containsAlias(
				"LOLa_k9tqx");
		}
		catch (Exception e) {
			AppLog.exception(e);
			AppLog.error(e.getMessage());
			return false;
		}
		finally {
			AppLog.traceExit("");
		}
	}
	
	// Generates the key on a daemon thread and waits for it at most 100 ms.
	private synchronized boolean createKey() {
		AppLog.traceEnter("");
		// The thread is a daemon, so a stalled key generation does not hold the process open.
		ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
					AppLog.traceEnter("");
					Thread thread = new Thread(r, "kg");
					thread.setDaemon(true);
					AppLog.traceExit("");
					return thread;
				});
		
		try {
			Future<Boolean> future = executor.submit(() -> {
						AppLog.traceEnter("");
						try {
							KeyGenerator keyGenerator = KeyGenerator.getInstance(
								"AES",
								"AndroidKeyStore");
							
							// Builds a 256-bit GCM key with no padding; because randomized
							// encryption is required, the keystore picks each IV.
							keyGenerator.init(new KeyGenParameterSpec.Builder(
								"LOLa_k9tqx",
								KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(
								KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(
								KeyProperties.ENCRYPTION_PADDING_NONE).setKeySize(
								256).setUserAuthenticationRequired(
								false).setRandomizedEncryptionRequired(
								true).build());
							
							keyGenerator.generateKey();
							
							return true;
						}
						catch (Exception e) {
							AppLog.exception(e);
							AppLog.error(e.getMessage());
							return false;
						}
						finally {
							AppLog.traceExit("");
						}
					});
			
			try {
				// A generation still running after 100 ms counts as a failure, which setupKey
				// records in keyCreationFailed.
				return future.get(100, TimeUnit.MILLISECONDS);
			}
			catch (TimeoutException e) {
				AppLog.info("timeout");
				return false;
			}
			catch (Exception e) {
				AppLog.exception(e);
				AppLog.error(e.getMessage());
				return false;
			}
			finally {
				future.cancel(true);
			}
		}
		catch (Exception e) {
			AppLog.exception(e);
			AppLog.error(e.getMessage());
			return false;
		}
		finally {
			if (executor != null) {
				executor.shutdownNow();
			}
			
			AppLog.traceExit("");
		}
	}
	
	
	
	
	
	
	public static KeyManager getInstance() {
		return instance;
	}
	
	
	/**
	 * Only mode false does any work; mode true returns false. Example: with no key, a 100 ms
	 * timeout returns false and sets the flag. The next call returns false without retrying,
	 * unless hasKey now finds the key.
	 */
	public synchronized boolean setupKey(boolean mode) {
		AppLog.traceEnter("");
		
		boolean result = false;
		if (!mode) { // SP mode
			AppLog.info("SP mode");
			if (hasKey()) {
				AppLog.info("Key is already exists");
				result = true;
			}
			else {
				if (!keyCreationFailed) {
					AppLog.info("create Key");
					result = createKey();
					
					if (result) {
						AppLog.info("Key created successfully");
					}
					else {
						AppLog.info("Key create failed");
						keyCreationFailed = true;
					}
				}
			}
		}
		
		AppLog.traceExit(result ? "true" : "false");
		return result;
	}
	
}
