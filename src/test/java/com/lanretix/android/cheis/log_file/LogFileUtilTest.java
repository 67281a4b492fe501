/*
 * Checks LogFileUtil's stored counters and the CSV columns each log kind writes. Kept counts are
 * compared with a limit by checkLogCount and reset by clearLogCount after a send. Daily counts for
 * user, auto and other logs are reset only by clearLogCount1Day. Each setLogCount call adds one to
 * both the kept and the daily count for its type.
 */
package com.lanretix.android.cheis.log_file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log counting behind the keep limits, the daily limits and the send decision. */
@RunWith(RobolectricTestRunner.class)
public class LogFileUtilTest {

    private Context context;
    /**
     * A fresh CatalogParameter for each test; each test sets only the limits it relies on.
     */
    private CatalogParameter catalog;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        catalog = new CatalogParameter();
    }

    @Test
    public void eachSavedLogCountsTowardsItsKeepAndDailyLimits() {
        catalog.paramLogKeepDayCountHome = 2;
        catalog.paramAutoLogPeriodicKeepDayCount = 1;

        assertFalse(LogFileUtil.existsKeepLogCount(context));
        assertTrue(new LogFileUtil(context, 1, catalog).setLogCount());   // voice MO
        assertFalse(LogFileUtil.isUserLogCountReachedMax(context, catalog));
        assertTrue(new LogFileUtil(context, 0, catalog).setLogCount());   // voice MT
        // Types 1 and 0 fall under one user daily count, so two logs reach the home limit of 2.
        assertTrue(LogFileUtil.isUserLogCountReachedMax(context, catalog));

        assertFalse(LogFileUtil.isAutoLogCountReachedMax(context, 9, catalog));
        assertTrue(new LogFileUtil(context, 9, catalog).setLogCount());
        // One type 9 log reaches the periodic auto limit of 1.
        assertTrue(LogFileUtil.isAutoLogCountReachedMax(context, 9, catalog));

        // Types 1, 0 and 9 add to one kept total that types 9 and 11 both compare against, while
        // Wi-Fi type 5 keeps its own.
        assertTrue(LogFileUtil.existsKeepLogCount(context));
        assertTrue(LogFileUtil.checkLogCount(context, 9, 4));     // 3 kept < 4
        assertFalse(LogFileUtil.checkLogCount(context, 11, 3));   // 3 kept = limit
        assertTrue("Wi-Fi keep count is separate", LogFileUtil.checkLogCount(context, 5, 1));

        assertTrue(new LogFileUtil(context, 5, catalog).setLogCount());
        assertFalse(LogFileUtil.checkLogCount(context, 5, 1));
        // Type 6 is not counted with type 5, so after one type 5 log a limit of 1 is reached for
        // type 5 but not for type 6.
        assertTrue(LogFileUtil.checkLogCount(context, 6, 1));
    }

    @Test
    public void sendingClearsKeptCountsAndADayClearsDailyCounts() {
        catalog.paramLogKeepDayCountHome = 1;
        new LogFileUtil(context, 0, catalog).setLogCount();
        new LogFileUtil(context, 7, catalog).setLogCount();

        // Clears the kept counts only, so the daily count from the type 0 log still meets the home
        // limit of 1.
        LogFileUtil.clearLogCount(context);
        assertFalse(LogFileUtil.existsKeepLogCount(context));
        assertTrue("daily count survives a send", LogFileUtil.isUserLogCountReachedMax(context, catalog));

        LogFileUtil.clearLogCount1Day(context);
        assertFalse(LogFileUtil.isUserLogCountReachedMax(context, catalog));
    }

    @Test
    public void zeroLimitRefusesAndRestrictCountClears() {
        // With a fresh CatalogParameter these limits count as reached before any log is saved, and
        // checkLogCount with a limit of 0 refuses even with nothing kept.
        assertTrue(LogFileUtil.isNrBoostLogCountReachedMax(context, catalog));
        assertTrue(LogFileUtil.isOutOfServiceLogCountReachedMax(context, 12, catalog));
        assertFalse(LogFileUtil.checkLogCount(context, 9, 0));

        SharedPreferencesUtils.setLogRestrictSpanCountHome(context, 3);
        // Also resets the stored home restrict span count to 0.
        LogFileUtil.clearUnrestrictLogCount(context);
        assertEquals(0, SharedPreferencesUtils.getLogRestrictSpanCountHome(context));
    }

    @Test
    public void checkerLogHasTheColumnsOfItsKind() {
        CMLogData data = new CMLogData();
        data.result = new CMLogResult();
        data.result.mStartDateTime = "2026/01/02 03:04:05";
        LocationData location = new LocationData();
        location.latitude = 35.5;

        // Writes a type 9 checker log with a null last argument and splits it into a header line
        // and one data line.
        String[] lines = new LogFileUtil(context, 9, catalog).createCheckerLog(location, data, null).toString().split("\n");
        // The -1 limit keeps trailing empty fields, so empty last columns still count and the two
        // lines' lengths can be compared.
        String[] header = lines[0].split(",", -1);
        String[] row = lines[1].split(",", -1);

        assertEquals(header.length, row.length);
        // Finds the latitude column by its header name, so the check does not depend on column
        // order.
        int lat = java.util.Arrays.asList(header).indexOf("log_gps_data_lat");
        assertEquals("35.5", row[lat]);
        assertFalse("Wi-Fi AP columns are not in an auto log", lines[0].contains("log_wi-fi_ap_bssid0"));
        // A type 7 Wi-Fi log has the AP BSSID column that the type 9 auto log lacks.
        assertTrue(new LogFileUtil(context, 7, catalog).createWifiLog(data, null).toString().contains("log_wi-fi_ap_bssid0"));
    }
}
