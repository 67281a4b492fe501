/*
 * Wraps the SELa library behind SELaFrameworkWrapper as a single shared object and turns its
 * exceptions and callback codes into this app's result types. Call initialize first, then
 * configure, which caches the SELa instance in sela. api3 and api4 report UNEXPECTED until
 * configure has succeeded. No library exception escapes these steps; each is returned as a
 * SELaInitResult or passed to a callback.
 */
package com.lanretix.cs.factory

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.android.sela.secure.SELa
import com.lanretix.android.sela.secure.exception.NotInitializedException
import com.lanretix.android.sela.secure.exception.UnexpectedException
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import com.lanretix.auuqcommon.const_.SELaInitResult
import com.lanretix.auuqcommon.const_.SELaInitResultId
import com.lanretix.auuqcommon.const_.SELaResult
import com.lanretix.auuqcommon.manager.protocol.SELaFrameworkWrapper
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.common.logic.logics.AlertLogic

object MyauSELa: SELaFrameworkWrapper {

    /**
     * Set only by configure; it stays null if configure fails or has not run yet.
     */
    private var sela: SELa? = null

    override fun initialize(context: Context) : SELaInitResult {
        try {
            SELa.initialize(context)
        } catch (e: UnexpectedException) {
            val message = "initialize failed(${e.code},${e.detailCode})"
            // The result id still comes from the original exception's class name, while the
            // attached exception is a new one whose message carries the original code and
            // detailCode.
            return SELaInitResult(SELaInitResultId.getByExceptionName(e::class.simpleName), UnexpectedException(99, 9, message))
        } catch (e: Exception) {
            // Any other exception is matched by its simple class name and returned unchanged
            // inside the result.
            return SELaInitResult(SELaInitResultId.getByExceptionName(e::class.simpleName), e)
        }
        return SELaInitResult(SELaInitResultId.SUCCESS)
    }

    override fun configure() : SELaInitResult {
        try {
            sela = SELa.getInstance()
        } catch (e: Exception) {
            return SELaInitResult(SELaInitResultId.getByExceptionName(e::class.simpleName), e)
        }
        return SELaInitResult(SELaInitResultId.SUCCESS)
    }

    override fun api3(urlString: String, onSuccess: (urlString: String) -> Unit, onFailure: (SELaResult) -> Unit) {
        // Copied into a local value so the null check holds for the rest of the call even though
        // the field is a var.
        val sela = this.sela
        if (sela == null) {
            onFailure(SELaResult.UNEXPECTED)
            return
        }
        sela.api3(0, urlString, object : SELa.Result2Callback {
            override fun onSuccess(result: SELa.Result2?) {
                // A null result and an empty one-time URL are both reported to onFailure as
                // UNEXPECTED.
                val oneTimeUrl = result?.ou
                if (oneTimeUrl.isNullOrEmpty()) {
                    log("error:onetimeUrlがnull")
                    onFailure.invoke(SELaResult.UNEXPECTED)
                } else {
                    onSuccess.invoke(oneTimeUrl)
                }
            }
            // Library failure codes go through convertResult, the same mapping api4 uses.
            override fun onFailure(code: Int) {
                // エラーコードをSELaResultに変換する
                onFailure.invoke(convertResult(code))
            }
        })
    }

    override fun api4(urlString: String, activity: AppCompatActivity, onResult: (SELaResult) -> Unit) {
        val sela = this.sela
        if (sela == null) {
            // No activity work starts when configure has not succeeded; the caller gets UNEXPECTED
            // right away.
            onResult(SELaResult.UNEXPECTED)
        } else {
            sela.api4(urlString, activity) { api4Result: Int ->
                // エラーコードをSELaResultに変換する
                onResult(convertResult(api4Result))
            }
        }
    }

    override fun getAlertLogic(): AlertLogicProtocol {
        return AlertLogic
    }

    override fun getVersion(): String {
        return try {
            // Reads from SELa.getInstance rather than the cached field. If the library is not
            // initialized it returns empty text instead of throwing; only NotInitializedException
            // is caught here.
            val sela = SELa.getInstance()
            sela.version
        } catch (e: NotInitializedException) {
            log("SELaライブラリ未初期化のためバージョン情報取得不可", throwable = e)
            ""
        }
    }

    /**
     * Public so both callbacks share one code-to-result mapping through SELaResult.getByCode.
     */
    fun convertResult(code: Int) = SELaResult.getByCode(code)
}
