package com.lanretix.android.lola.secure;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.lanretix.android.lola.secure.exception.NotInitializedException;
import com.lanretix.android.lola.secure.exception.SecureStorageException;
import com.lanretix.android.lola.secure.exception.UnexpectedException;

import java.io.File;

/**
 * LOLaライブラリのコア機能
 */
public class LOLaCore {

    /**
     * デフォルトのディレクトリ名
     */
    private static final String DEFAULT_PATH = "com_lanretix_android_lola_n";

    /**
     * リリース環境のホスト名
     */
    private static final String HOSTNAME_RELEASE = "connect.auone.jp";
    /**
     * テスト環境のホスト名
     */
    private static final String HOSTNAME_TEST = "test.connect.auone.jp";

    /**
     * 実行環境
     */
    private Env env;

    /**
     * インスタンス
     */
    private static LOLaCore sInstance;

    /**
     * 初期化済みを表すフラグ
     */
    private boolean isInitialized;

    /**
     * ネイティブ初期化
     *
     * @param context Context
     * @param env 実行環境
     * @param path パス
     * @param hasActiveProxy アクティプロビジョニングを行うかどうか
     */
    private native void initializeNative(Object context, int env, String path, boolean hasActiveProxy);

    /**
     * ネイティブバージョン タグ取得
     *
     * @return ネイティブのタグ
     */
    private native String getVersionNative();

    /**
     * ネイティブの保存データ削除
     */
    private native void clearAllCacheNative();

    /**
     * ディレクトリ
     */
    private File storeDir;

    /**
     * コンストラクタ
     */
    private LOLaCore() {
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static synchronized LOLaCore getInstance() {
        if (sInstance == null) {
            sInstance = new LOLaCore();
        }
        return sInstance;
    }

    /**
     * 初期化
     *
     * @param context アプリケーションコンテキスト
     */
    public void initialize(Context context) {
        this.initialize(context, Env.Release);
    }

    /**
     * 初期化
     *
     * @param context アプリケーションコンテキスト
     * @param hasActiveProxy アクティプロビジョニングを行うかどうか
     */
    public void initialize(Context context, boolean hasActiveProxy) {
        this.initialize(context, Env.Release, DEFAULT_PATH, hasActiveProxy);
    }

    /**
     * 初期化 環境指定
     *
     * @param context アプリケーションコンテキスト
     * @param env 実行環境
     */
    public void initialize(Context context, Env env) {
        this.initialize(context, env, DEFAULT_PATH);
    }

    /**
     * 初期化 環境指定
     *
     * @param context アプリケーションコンテキスト
     * @param env 実行環境
     * @param hasActiveProxy アクティプロビジョニングを行うかどうか
     */
    public void initialize(Context context, Env env, boolean hasActiveProxy) {
        this.initialize(context, env, DEFAULT_PATH, hasActiveProxy);
    }

    /**
     * 初期化 環境指定 パス指定
     *
     * @param context アプリケーションコンテキスト
     * @param env 実行環境
     * @param path パス
     */
    public void initialize(Context context, Env env, String path) {
        this.initialize(context, env, path, false);
    }

    /**
     * 初期化 環境指定 パス指定
     *
     * @param context アプリケーションコンテキスト
     * @param env 実行環境
     * @param path パス
     * @param hasActiveProxy アクティプロビジョニングを行うかどうか
     */
    public void initialize(Context context, Env env, String path, boolean hasActiveProxy) {
        // On a repeat call the libraries are not reloaded and storeDir is not rebuilt. The
        // directory still comes from the env and path of the first call, and only native
        // initialization runs again.
        if (isInitialized) {
            File envDir = buildEnvDir();
            initializeNative(context, env.ordinal(), envDir.getPath(), hasActiveProxy);
            return;
        }

        // env must be set before buildEnvDir is called below.
        this.env = env;

        // If a library fails to load, the failure becomes UnexpectedException code 1.
        // isInitialized stays false, so a later call tries the full setup again.
        try {
            System.loadLibrary("LOLaKSL1"); // libLOLaKSL1.so
            System.loadLibrary("LOLaKSL2"); // libLOLaKSL2.so
            System.loadLibrary("lola");     // liblola.so
        } catch (UnsatisfiedLinkError e) {
            throw new UnexpectedException(1, e);
        }

        this.storeDir = new File(context.getFilesDir(), path);

        File envDir = buildEnvDir();
        this.setupDir(envDir);

        initializeNative(context, env.ordinal(), envDir.getPath(), hasActiveProxy);
        // This is set only after directory setup and native initialization have both returned. Any
        // exception before this point leaves the instance uninitialized.
        isInitialized = true;
    }

    /**
     * An existing non-directory at this path, or a failed mkdirs, raises SecureStorageException
     * code 1.
     */
    private void setupDir(File dir) {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new SecureStorageException(1);
            }
        } else {
            if (!dir.mkdirs()) {
                throw new SecureStorageException(1);
            }
        }
    }

    /**
     * ホスト名取得
     *
     * @return 実行環境のホスト名
     */
    @NonNull
    public String getHostName() {
        if (!isInitialized) {
            throw new NotInitializedException("LOLa is not initialized");
        }

        // K1 and K3 both map to the test host. Release and any other value map to the release
        // host.
        switch (env) {
            case K3:
            case K1:
                return HOSTNAME_TEST;
            case Release:
            default:
                return HOSTNAME_RELEASE;
        }
    }

    /**
     * ライブラリのバージョン取得
     *
     * @return ライブラリのタグ
     */
    public String getVersion() {
        if (!isInitialized) {
            throw new NotInitializedException("LOLa is not initialized");
        }

        return getVersionNative();
    }

    /**
     * LOLA - API インスタンス生成
     *
     * @param appId アプリケーションID
     * @param contentId コンテンツID
     * @return LOLA - API インスタンス
     */
    @NonNull
    public LOLaApi buildApi(@NonNull String appId, @NonNull String contentId) {
        if (!this.isInitialized) {
            throw new NotInitializedException("LOLa is not initialized");
        }

        return new NativeApi(appId, contentId);
    }

    /**
     * 保存データ削除( KSL のみ )
     */
    public void clearAllCache() {

        if (!isInitialized) {
            throw new NotInitializedException("LOLa is not initialized");
        }

        this.clearAllCacheNative();
        // This deletes every entry under storeDir, including directories of other environments.
        // The current environment directory is then recreated. If listFiles returns null, the
        // method returns early and the directory is not recreated.
        File[] files = this.storeDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtil.delete(file);
        }
        this.setupDir(this.buildEnvDir());
    }

    /**
     * 保存データ削除 ( KSL、SP の両方 )
     * @param context コンテキスト
     */
    public void clearAllCache(@NonNull Context context) {
        this.clearAllCache(context, StorageMode.BOTH);
    }

    /**
     * 保存データ削除 <br>
     * 保存場所を StorageMode により制御 ( KSL、SP、BOTH )
     * @param context コンテキスト
     * @param storageMode ストレージモード
     */
    public void clearAllCache(@NonNull Context context, @NonNull StorageMode storageMode) {
        if (!isInitialized) {
            throw new NotInitializedException("LOLa is not initialized");
        }

        // With BOTH, native clearing runs twice, once in each helper.
        switch (storageMode) {
            case KSL:
                this.clearKSLCache();
                break;
            case SP:
                this.clearSharedPreferenceCache(context);
                break;
            case BOTH:
                this.clearKSLCache();
                this.clearSharedPreferenceCache(context);
                break;
        }
    }

    /**
     * SharedPreferenceに保存されたデータを消去する
     * @param context コンテキスト
     */
    private void clearSharedPreferenceCache(Context context) {
        // Native data is cleared here as well, so SP mode also clears native storage.
        this.clearAllCacheNative();

        SharedPreferences preferenceUuid = context.getSharedPreferences("LOLaUUID", Context.MODE_PRIVATE);
        SharedPreferences preferenceAppInfo = context.getSharedPreferences("LOLaAppInfo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editUuid = preferenceUuid.edit();
        editUuid.clear();
        // apply writes to disk asynchronously. The in-memory preferences are cleared at once.
        editUuid.apply();

        SharedPreferences.Editor editAppInfo = preferenceAppInfo.edit();
        editAppInfo.clear();
        editAppInfo.apply();
    }

    /**
     * KSLに保存されたデータを消去する。
     */
    private void clearKSLCache() {
        this.clearAllCacheNative();
        File[] files;
        files = this.storeDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtil.delete(file);
        }
        this.setupDir(buildEnvDir());
    }

    /**
     * 実行環境取得
     *
     * @return 実行環境
     */
    public Env getEnv() {
        if (!isInitialized) {
            throw new NotInitializedException("LOLa is not initialized");
        }

        return this.env;
    }

    /**
     * The ordinal of each constant is both the native environment code and the directory name:
     * Release is 0, K1 is 1, K3 is 2. Reordering or inserting constants moves existing data to a
     * different directory.
     */
    public enum Env {
        Release, K1, K3
    }

    public enum StorageMode {
        KSL, SP, BOTH
    }

    /**
     * Needs storeDir and env, which are set only by the first successful initialize. Example: K1
     * with the default path gives filesDir/com_lanretix_android_lola_n/1.
     */
    File buildEnvDir() {
        return new File(this.storeDir, Integer.toString(this.env.ordinal()));
    }
}
