package app.sela.bridge

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.sela.status.SelaInitResult
import app.sela.status.SelaResultCode
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol

/** The SELa one-time-URL library as the app uses it (SelaUrlProvider is the implementation). */
interface UrlProvider {
    fun getDefaultConfig(): AlertLogicProtocol
    fun initialize(context: Context): SelaInitResult
    fun loadInstance(): SelaInitResult
    fun requestUrl(context: Context, urlString: String, timeoutMs: Long, onSuccess: (String) -> Unit, onFailure: (SelaResultCode) -> Unit)
    fun fetchOneTimeUrl(urlString: String, activity: AppCompatActivity, onResult: (SelaResultCode) -> Unit)
    fun getVersion(): String
}
