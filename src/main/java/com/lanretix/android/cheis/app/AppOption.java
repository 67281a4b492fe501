/*
 * Central build-time switches: the catalog version number plus debug flags, each one off here;
 * CatalogDownload, for example, shows its failure toast only when isDebug() returns true.
 */
package com.lanretix.android.cheis.app;

/**
 * アプリのコンパイルオプション
 */
public class AppOption {
    /** カタログファイルに記載のバージョン */
    public static final int CATALOG_VERSION = 55;

    /** 電力デバッグ時のtrueを設定します。 */
    public static boolean isDebugElectric() {
        return false;
    }

    /** アプリデバッグ時のtrueを設定します。 */
    public static boolean isDebug() {
        return false;
    }

    /** SIM切り替え判定のチェックを強制的に回避させます。 */
    public static final boolean DEBUG_SIM_CHECK_AVOIDANCE = false;

    /** 位置情報取得失敗ログ保存を有効化します。 */
    public static final boolean DEBUG_LOCATION_FAIL_LOG_SAVE = false;

    /** ログ詳細表示オン/オフ */
    public static final boolean DEBUG_LOG_DETAILS_ENABLED = false;

}
