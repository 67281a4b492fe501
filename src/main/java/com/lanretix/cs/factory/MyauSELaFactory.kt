/*
 * Supplies the SELa wrapper, falling back to the shared MyauSELa object whenever its own field is
 * null.
 */
package com.lanretix.cs.factory

import com.lanretix.auuqcommon.manager.SELaFactory
import com.lanretix.auuqcommon.manager.protocol.SELaFrameworkWrapper

class MyauSELaFactory : SELaFactory {
    private var sela: MyauSELa? = null
    override fun createSELaWrapper(): SELaFrameworkWrapper {
        return sela ?: MyauSELa
    }

}
