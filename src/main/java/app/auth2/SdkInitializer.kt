/*
 * Runs the SDK client's initialize and loadInstance calls with a single retry each and returns the
 * first result that ends the sequence. It also checks URLs against the app-link list.
 */
package app.auth2

import android.content.Context
import app.sdk.SdkManager
import com.lanretix.auuqcommon.const_.AppConst
import app.sela.status.SelaInitCode
import app.sela.status.SelaInitResult

abstract class SdkInitializer {

    companion object {

        /**
         * 設定初期化の後にインスタンス取得を確認する。未初期化の場合は1回だけやり直す。
         */
        fun initAppImpl(context: Context): SelaInitResult {
            // Example: initialize succeeds but loadInstance reports
            // GET_INSTANCE_NOT_INITIALIZED_EXCEPTION, so the whole sequence runs again and the
            // second check is returned whatever it is. Because initializeConfig also retries,
            // initialize can run up to four times.
            repeat(2) { attempt ->
                val init = initializeConfig(context)
                if (init.id != SelaInitCode.SUCCESS) return init
                val check = SdkManager.getInstance().getClient().loadInstance()
                if (check.id != SelaInitCode.GET_INSTANCE_NOT_INITIALIZED_EXCEPTION || attempt >= 1) return check
            }
            return SelaInitResult(SelaInitCode.UNEXPECTED, null)
        }

        /**
         * 設定初期化をリトライする（最大2回）。
         */
        fun initializeConfig(context: Context): SelaInitResult {
            repeat(2) { attempt ->
                val result = SdkManager.getInstance().getClient().initialize(context)
                // Only INIT_UNEXPECTED_EXCEPTION on the first attempt triggers a retry; any other
                // result, or any result on the second attempt, is returned.
                if (result.id != SelaInitCode.INIT_UNEXPECTED_EXCEPTION || attempt >= 1) return result
            }
            return SelaInitResult(SelaInitCode.UNEXPECTED, null)
        }

        fun isSelaAuthUrl(url: String?): Boolean {
            // The app-link entries are host and path without a scheme; they arrive as https URLs.
            val prefixList = AppConst.SELA_APP_LINKS.map { if (it.contains("://")) it else "https://$it" }
            // A null url or an empty keyword list gives false.
            return prefixList.any { prefix ->
                url != null && url.startsWith(prefix)
            }
        }
    }
}
