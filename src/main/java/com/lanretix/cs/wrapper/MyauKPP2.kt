package com.lanretix.cs.wrapper

import com.lanretix.auuqcommon.manager.protocol.KPP2FrameworkWrapper

/**
 * The app's KPP2 wrapper. The KPP2 library (Kpp2LibClient) reports no version of its own, so
 * the version shown is empty.
 */
object MyauKPP2 : KPP2FrameworkWrapper {
    override val version: String = ""
}
