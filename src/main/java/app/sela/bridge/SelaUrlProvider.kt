/*
 * Wraps the SELa library behind UrlProvider. initialize sets up the library, and loadInstance then
 * stores its instance in sela. requestUrl and fetchOneTimeUrl call api3 and api4 on that stored
 * instance, so the calls must come in that order. Until loadInstance succeeds, both request
 * methods report SelaResultCode.UNEXPECTED at once. Integer result codes from the library become
 * SelaResultCode through resultFor. Setup failures are returned as SelaInitResult values rather
 * than thrown.
 */
package app.sela.bridge

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.sela.status.SelaInitCode
import app.sela.status.SelaInitResult
import app.sela.status.SelaResultCode
import app.web.AppLogger
import com.lanretix.android.sela.secure.SELa
import com.lanretix.android.sela.secure.exception.NotInitializedException
import com.lanretix.android.sela.secure.exception.UnexpectedException
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import com.lanretix.cs.common.logic.logics.AlertLogic

object SelaUrlProvider : UrlProvider {
    /**
     * Written only by loadInstance and read by requestUrl and fetchOneTimeUrl. It stays null until
     * a loadInstance call succeeds, and a later failed call keeps any earlier value.
     */
    private var sela: SELa? = null

    // Maps a raw SELa result code to its SelaResultCode
    private fun resultFor(resultCode: Int): SelaResultCode = SelaResultCode.fromCode(resultCode)

    override fun getDefaultConfig(): AlertLogicProtocol = AlertLogic

    override fun initialize(context: Context): SelaInitResult = try {
        SELa.initialize(context)
        SelaInitResult(SelaInitCode.SUCCESS)
    } catch (e: UnexpectedException) {
        // The caught exception's code and detailCode survive only in this message, because the
        // returned UnexpectedException is built with fixed numbers. The init code is still taken
        // from the caught exception's class name.
        val message = "initialize failed(" + e.code + "," + e.detailCode + ")"
        SelaInitResult(
            id = SelaInitCode.fromCode(e::class.simpleName),
            e = UnexpectedException(99, 9, message)
        )
    } catch (e: Exception) {
        SelaInitResult(id = SelaInitCode.fromCode(e::class.simpleName), e = e)
    }

    override fun loadInstance(): SelaInitResult = try {
        sela = SELa.getInstance()
        SelaInitResult(SelaInitCode.SUCCESS)
    } catch (e: Exception) {
        SelaInitResult(id = SelaInitCode.fromCode(e::class.simpleName), e = e)
    }

    override fun requestUrl(
        context: Context,
        urlString: String,
        timeoutMs: Long,
        onSuccess: (String) -> Unit,
        onFailure: (SelaResultCode) -> Unit
    ) {
        val currentSela = sela ?: return onFailure(SelaResultCode.UNEXPECTED)
        currentSela.api3(0, urlString, context, timeoutMs, OneTimeUrlCallback(onSuccess, onFailure))
    }

    override fun fetchOneTimeUrl(
        urlString: String,
        activity: AppCompatActivity,
        onResult: (SelaResultCode) -> Unit
    ) {
        val currentSela = sela ?: return onResult(SelaResultCode.UNEXPECTED)
        currentSela.api4(urlString, activity) { resultCode -> onResult(resultFor(resultCode)) }
    }

    /**
     * Asks SELa.getInstance() directly instead of the stored sela, and returns an empty string
     * when the library is not initialized.
     */
    override fun getVersion(): String = try {
        SELa.getInstance().version
    } catch (e: NotInitializedException) {
        AppLogger.logError("SELaライブラリ未初期化のためバージョン情報取得不可", throwable = e)
        ""
    }

    private class OneTimeUrlCallback(
        private val onSuccess: (String) -> Unit,
        private val onFailure: (SelaResultCode) -> Unit
    ) : SELa.Result2Callback {
        override fun onSuccess(result: SELa.Result2?) {
            val url = result?.ou
            // A success callback with no URL or an empty one is reported as a failure, so
            // onSuccess only ever receives a non-empty string.
            if (url.isNullOrEmpty()) {
                AppLogger.logWarning("error:onetimeUrlがnull")
                onFailure.invoke(SelaResultCode.UNEXPECTED)
            } else {
                onSuccess.invoke(url)
            }
        }

        override fun onFailure(resultCode: Int) {
            onFailure.invoke(resultFor(resultCode))
        }
    }
}
