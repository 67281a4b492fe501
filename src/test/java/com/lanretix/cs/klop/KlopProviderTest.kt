/*
 * Queries the app's KLoP content provider through the content resolver and reads the
 * user-agreement column of its first row. With nothing stored, the provider answers -1; after true
 * is written to the library's preferences with commit, it answers 1. The provider must also be
 * exported, so other packages can resolve it.
 */
package com.lanretix.cs.klop

import android.net.Uri
import com.lanretix.android.klop2.KLoP2Manager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The manifest's KLoP provider answers the stored user agreement, to other apps too. */
@RunWith(RobolectricTestRunner::class)
class KlopProviderTest {

    private fun agreement(): Int {
        val app = RuntimeEnvironment.getApplication()
        app.contentResolver.query(Uri.parse("content://com.lanretix.cs.app001.klop"), null, null, null, null)!!.use {
            it.moveToFirst()
            return it.getInt(it.getColumnIndexOrThrow(KLoP2Manager.KEY_USER_AGREEMENT))
        }
    }

    @Test
    fun answersTheStoredAgreement() {
        assertEquals(-1, agreement())
        KLoP2Manager.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean(KLoP2Manager.KEY_USER_AGREEMENT, true).commit()
        assertEquals(1, agreement())
        assertTrue(RuntimeEnvironment.getApplication().packageManager.resolveContentProvider("com.lanretix.cs.app001.klop", 0)!!.exported)
    }
}
