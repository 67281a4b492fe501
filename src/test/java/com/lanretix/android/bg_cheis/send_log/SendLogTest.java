package com.lanretix.android.bg_cheis.send_log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J23 (without WorkManager's test support): what a background send reports. Nothing to send
 * leads to the catalog download; a failed upload (no log server is handed back by the native
 * stand-in) counts a failure, keeps the logs and leads to the cheiser probe instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lanretix.android.cheis.crypt"})
public class SendLogTest {

    private Boolean send(Application app) throws InterruptedException {
        final Boolean[] catalogDl = new Boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        new SendLog().startSendLog(app, 0, new SendLogWorker.SendLogCallback() {
            @Override
            public void onSuccess() {
                catalogDl[0] = true;
                done.countDown();
            }

            @Override
            public void onFailure(boolean dl) {
                catalogDl[0] = dl;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return catalogDl[0];
    }

    @Test
    public void noLogsLeadsToCatalogDownloadAndFailedUploadKeepsLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Boolean.TRUE, send(app));

        File log = new File(FileUtils.getLocalDir(app), "wifi_0_1.csv");
        assertTrue(log.createNewFile());
        new LogFileUtil(app, 5, new CatalogParameter()).setLogCount();

        assertEquals(Boolean.FALSE, send(app));
        assertTrue(log.exists());
        assertTrue(LogFileUtil.existsKeepLogCount(app));
        assertEquals(1, SharedPreferencesUtils.getSendLogFailureCount(app));
    }
}
