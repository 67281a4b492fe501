/*
 * Declares what a developer function exposes: a name, a URL and a settings callback taking an
 * Android Context, plus a helper that supplies default settings.
 */
package com.lanretix.auuqcommon.devfunction;

/**
 * 開発者用機能情報
 */
public interface DevFunctionInfo {

    /**
     * 機能名称の取得
     */
    String getName();

    /**
     * Url を取得
     */
    String getUrl();

    /**
     * Settings を取得
     */
    kotlin.jvm.functions.Function1<android.content.Context, kotlin.Unit> getSettings();

    /**
     * 機能情報用ヘルパークラス
     */
    abstract class DevFunctionInfoHelper {

        /**
         * デフォルト設定(Url等、何も設定をしない)
         */
        public static kotlin.jvm.functions.Function1<android.content.Context, kotlin.Unit> getDefaultSettings(DevFunctionInfo devFunctionInfo) {
            // The default ignores its argument and returns null rather than a callback, so a
            // caller invoking the result needs a null check first.
            return null;
        }
    }
}
