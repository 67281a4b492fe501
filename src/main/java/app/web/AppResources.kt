/*
 * Static helpers that fetch strings, assets and package info through one application Context.
 * getContext asks AppConfig's provider for that Context on every call and nothing is cached, so
 * each helper uses whatever the provider returns at that moment.
 */
package app.web

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import app.config.AppConfig

abstract class AppResources {
    companion object {

        // Hidden key strings are not decoded here: the call hands back nothing.
        fun decode(text: String): String = ""

        // 文字列取得
        fun getString2(id: Int): String {
            return getContext().getString(id)
        }

        // 文字列取得
        fun getFormattedString(id: Int, vararg formatArgs: Any): String {
            // formatArgs are spread into getString's format arguments. For example, a "%1$s items"
            // resource with "3" gives "3 items".
            return getContext().getString(id, *formatArgs)
        }

        // リソースファイル取得
        fun getAssets2(): AssetManager {
            return getContext().assets
        }

        // パッケージ情報
        fun getPackageInfo2(): PackageInfo {
            // API 33 and later need the PackageInfoFlags overload, while older levels use the
            // int-flag overload. Both ask for GET_META_DATA so metaData is filled. The !! turns a
            // null result into a NullPointerException instead of returning it.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().packageManager.getPackageInfo(
                    getContext().packageName,
                    PackageManager.PackageInfoFlags.of(
                        PackageManager.GET_META_DATA.toLong()
                    )
                )!!
            } else {
                getContext().packageManager.getPackageInfo(
                    getContext().packageName,
                    PackageManager.GET_META_DATA
                )!!
            }
        }

        // アプリケーションコンテキスト取得
        fun getContext(): Context {
            return AppConfig.appContextProvider().getContext()
        }
    }
}
