package app.auth2

import android.content.Context
import app.sdk.SdkManager
import app.sela.status.AppConstants
import app.sela.status.SelaInitCode
import app.sela.status.SelaInitResult

abstract class SdkInitializer {

    companion object {

        /**
         * 設定初期化の後にインスタンス取得を確認する。未初期化の場合は1回だけやり直す。
         */
        fun initializeWithRetry(context: Context): SelaInitResult {
            // Up to two rounds. Each round re-runs initializeConfig, which itself calls initialize
            // up to twice, so initialize can run up to four times.
            repeat(2) { attempt ->
                val init = initializeConfig(context)
                if (init.code() != SelaInitCode.SUCCESS) return init
                val check = SdkManager.getInstance().getClient().checkInstance()
                // A retry happens only after GET_INSTANCE_NOT_INITIALIZED_EXCEPTION in the first
                // round. Any other code, or any result in the second round, is returned.
                if (check.code() != SelaInitCode.GET_INSTANCE_NOT_INITIALIZED_EXCEPTION || attempt >= 1) return check
            }
            // Not reached, because the second attempt always returns.
            return SelaInitResult(SelaInitCode.UNEXPECTED, null)
        }

        /**
         * 設定初期化をリトライする（最大2回）。
         */
        fun initializeConfig(context: Context): SelaInitResult {
            repeat(2) { attempt ->
                val result = SdkManager.getInstance().getClient().initialize(context)
                // Only INIT_UNEXPECTED_EXCEPTION is retried, and only once.
                if (result.code() != SelaInitCode.INIT_UNEXPECTED_EXCEPTION || attempt >= 1) return result
            }
            return SelaInitResult(SelaInitCode.UNEXPECTED, null)
        }

        fun String?.hasPrefixInList(): Boolean {
            val prefixList = AppConstants.keywords()
            // A null receiver or an empty keyword list gives false.
            return prefixList.any { prefix ->
                this != null && this.startsWith(prefix)
            }
        }
    }
}
