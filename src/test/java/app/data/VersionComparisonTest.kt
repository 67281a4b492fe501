/*
 * Checks the isNewerThan string extension, which compares dotted versions part by part as numbers,
 * so 9.10.0 beats 9.9.5.
 */
package app.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionComparisonTest {

    @Test
    fun comparesPartByPartNumerically() {
        assertTrue("9.10.0".isNewerThan("9.9.5"))
        assertFalse("9.5.0".isNewerThan("9.5.0"))
        assertFalse("9.4.9".isNewerThan("9.5.0"))
        // a missing part counts as the highest
        assertTrue("1.2".isNewerThan("1.2.5"))
    }

    @Test
    fun blankAndUnparsedVersions() {
        // A blank or non-numeric other side counts as older, and a blank receiver is never newer.
        assertTrue("1.0.0".isNewerThan(""))
        assertFalse("".isNewerThan("1.0.0"))
        assertTrue("1.0.0".isNewerThan("v2"))
    }
}
