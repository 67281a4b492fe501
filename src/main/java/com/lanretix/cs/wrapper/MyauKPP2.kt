/*
 * Adapts Kpp2LibClient to KPP2FrameworkWrapper, translating its provisioning listener into the
 * plain success and error lambdas that the common layer passes in.
 */
package com.lanretix.cs.wrapper

import app.web.AppResources
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.auuqcommon.manager.protocol.KPP2FrameworkWrapper

/**
 * The app's KPP2 wrapper over the KPP2 library (Kpp2LibClient). The library reports no version of
 * its own, so the version shown is empty.
 */
object MyauKPP2 : KPP2FrameworkWrapper {
    override val version: String = ""

    /**
     * The client is fetched from the factory on every access rather than cached in this object.
     */
    private val client: Kpp2LibClient get() = Kpp2LibClient.Factory.getInstance(AppResources.getContext())

    override fun isKppAvailable(): Boolean = client.isProvisioned

    override fun checkDeviceRegistration(completion: () -> Unit) = client.checkRegistration { completion() }

    override fun provisionDevice(
        idToken: String,
        deviceToken: String,
        onSuccess: () -> Unit,
        onError: (Pair<Int, String>?) -> Unit
    ) = client.provision(idToken, deviceToken, object : Kpp2LibClient.ProvisionListener {
        override fun onSuccess() = onSuccess()
        // A null code gives a null pair whatever the message; otherwise a null message becomes
        // empty. For example, code 5 with no message gives (5, "").
        override fun onError(code: Int?, message: String?) = onError(code?.let { Pair(it, message.orEmpty()) })
    })

    /**
     * Which KPP2 error codes call for a fresh ID token is the maker's table, which is not in the
     * tree: no code is treated as one, so a failed provisioning is never retried.
     */
    override fun isRefreshRequired(errorCode: Int?): Boolean = false
}
