/*
 * Supplies the login object and the two framework wrappers; the wrappers are singleton objects, so
 * every call returns the same instance.
 */
package com.lanretix.cs.factory

import com.lanretix.auuqcommon.manager.LOLaLoginFactory
import com.lanretix.auuqcommon.manager.protocol.KPP2FrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.LOLaFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.LOLaLogin
import com.lanretix.cs.wrapper.MyauKPP2
import com.lanretix.cs.wrapper.MyauLOLa

class MyauLOLaLoginFactory : LOLaLoginFactory {
    private var lolaLogin: LOLaLogin? = null
    override fun createLOLaLogin(): LOLaLogin {
        // When lolaLogin is null, each call builds a new MyauLOLaLogin instead of reusing one.
        return lolaLogin ?: MyauLOLaLogin()
    }

    override fun createLOLaWrapper(): LOLaFrameworkWrapper {
        return MyauLOLa
    }

    override fun createKPPWrapper(): KPP2FrameworkWrapper {
        return MyauKPP2
    }
}
