package app.sdk

import app.sela.bridge.SelaUrlProvider
import app.sela.bridge.UrlProvider

/** Hands out the SELa client (SelaUrlProvider) that SdkInitializer initializes. */
object SdkManager {
    fun getInstance(): SdkManager = this

    fun getClient(): UrlProvider = SelaUrlProvider
}
