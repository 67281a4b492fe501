/*
 * Checks how CatalogUtils parses the XML catalog into CatalogParameter: which section it reads,
 * how it bounds and converts values, and how it answers a broken or foreign file. Each test writes
 * the catalog where loadCatalogFile reads it, then loads it.
 */
package com.lanretix.android.cheis.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.cheis.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The catalog parse that every CHEIS job's settings come from. */
@RunWith(RobolectricTestRunner.class)
public class CatalogUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Wraps the app's section under a root with version 42, beside an other.app section that sets
     * log_send_fail_count to 9, so reading the wrong section would show in the results.
     */
    private void writeCatalog(String appSection) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<checker_android_cfg version=\"42\">"
                + "<other.app><param type=\"log_send_fail_count\" value=\"9\"/></other.app>"
                + "<" + context.getPackageName() + ">" + appSection + "</" + context.getPackageName() + ">"
                + "</checker_android_cfg>";
        // Saved to the local catalog directory under getCatalogName(), the path the loads below
        // read.
        CatalogUtils.saveCatalogFile(context, FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName(), xml);
    }

    @Test
    public void loadsOwnSectionWithBoundsListsAndSwitches() throws Exception {
        // Parameters are read both inside send and directly under the app element, with the APN
        // list under common and the priorities under cheis.
        writeCatalog("<send><param type=\"log_send_fail_count\" value=\"3\"/>"
                + "<param type=\"auto_log_restrict\" value=\"30\"/>"
                + "<param type=\"gps_day_count\" value=\"7\"/></send>"
                + "<param type=\"enable_all\" value=\"0\"/><param type=\"enable_log_checker\" value=\"1\"/>"
                + "<param type=\"auto_log_address\" value=\"https://localhost/f\"/>"
                + "<common><apn_whitelist><apn>a.example</apn><apn>b.example</apn></apn_whitelist></common>"
                + "<cheis><priority><package_name value=\"12\">x.y</package_name></priority></cheis>");

        assertTrue(CatalogUtils.existCatalog(context));
        CatalogParameter p = CatalogUtils.loadCatalogFile(context);

        assertTrue(p.catalogLoaded);
        // The root's version attribute is kept as the string "42".
        assertEquals("42", p.catalogVersion);
        assertEquals(3, p.paramLogSendFailCount);          // own section, not other.app's 9
        assertEquals(30, p.paramAutoLogRestrict);
        assertEquals(7, p.paramGpsDayCount);
        assertFalse(p.paramEnableAll);
        // enable_all at 0 turns isAllFeatureEnabled off while enable_log_checker at 1 still reads
        // true, so each switch is read on its own.
        assertFalse(p.isAllFeatureEnabled());
        assertTrue(p.paramEnableLogChecker);
        assertEquals("https://localhost/f", p.paramAutoLogAddress);
        assertArrayEquals(new String[] {"a.example", "b.example"}, p.paramApnWhitelist);
        // Each package_name entry maps its text, the package, to the integer in its value
        // attribute.
        assertEquals(Integer.valueOf(12), p.paramCheisPriority.get("x.y"));
        // No value broke a rule, so the consistency flag stays clear.
        assertFalse(p.isParamConsistencyError);
    }

    @Test
    public void outOfRangeOrOffStepValueIsRejectedAndDefaultKept() throws Exception {
        // auto_log_restrict steps by 10 (0..100); log_send_num_per_day is 1..24 (default 4).
        writeCatalog("<param type=\"auto_log_restrict\" value=\"35\"/>"
                + "<param type=\"log_send_num_per_day\" value=\"25\"/>"
                + "<param type=\"log_keep_count\" value=\"abc\"/>");

        CatalogParameter p = CatalogUtils.loadCatalogFile(context);

        // Rejected values do not stop the load; they set the consistency flag and keep the
        // defaults: 35 is off the step, 25 is above 24, and "abc" is not a number.
        assertTrue(p.catalogLoaded);
        assertTrue(p.isParamConsistencyError);
        assertEquals(0, p.paramAutoLogRestrict);
        assertEquals(4, p.paramLogSendNumParDay);
        assertEquals(0, p.paramLogKeepCount);
    }

    @Test
    public void brokenOrForeignCatalog() throws Exception {
        String path = FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName();
        // An unclosed element makes the file unparseable, and loading throws KSLException with
        // error code 5 instead of returning a parameter set.
        CatalogUtils.saveCatalogFile(context, path, "<checker_android_cfg><unclosed>");
        try {
            CatalogUtils.loadCatalogFile(context);
            fail("broken catalog must not load");
        } catch (KSLException e) {
            assertEquals(5, e.getErrorCode());
        }

        // Well-formed but without this app's section, the file loads without an exception and
        // catalogLoaded is false.
        CatalogUtils.saveCatalogFile(context, path, "<checker_android_cfg version=\"1\"><other.app/></checker_android_cfg>");
        assertFalse(CatalogUtils.loadCatalogFile(context).catalogLoaded);

        // catalogFileSaveError removes the catalog file at that path.
        CatalogUtils.catalogFileSaveError(context);
        assertFalse(new File(path).exists());
    }
}
