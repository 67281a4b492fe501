/*
 * Runs the log upload through WorkManager with one saved log and one kept count, and directly
 * through SendLog with nothing saved. The first test waits for the chained probe work, then checks
 * that the failed upload kept the file and the count, raised the failure count to one and
 * broadcast the cheiser probe. The second test checks which answer SendLog gives its callback.
 */
package com.lanretix.android.bg_cheis.send_log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * SendLogWorker runs under WorkManager. A failed upload (no log server is handed back by the
 * native stand-in) counts a failure, keeps the logs and chains the cheiser probe; with nothing to
 * send, SendLog asks for the catalog download instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lanretix.android.cheis.crypt"})
public class SendLogTest {

    @Test
    public void workerSendsThroughWorkManagerAndChainsProbeOnFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What androidx.startup's InitializationProvider does at app start; workers run inline, WorkManager's
        // own tasks on one thread (its database refuses Robolectric's main thread).
        WorkManager.initialize(app, new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Executors.newSingleThreadExecutor()).build());
        // An empty CSV in the local directory, checked at the end to have survived the failed
        // upload.
        File log = new File(FileUtils.getLocalDir(app), "wifi_0_1.csv");
        assertTrue(log.createNewFile());
        // Counts one saved log of type 5, so existsKeepLogCount is true before the upload and can
        // be checked afterwards.
        new LogFileUtil(app, 5, new CatalogParameter()).setLogCount();

        SendLogWorker.enqueueWork(app, 0);

        WorkManager workManager = WorkManager.getInstance(app);
        // Polls up to 250 times with 20 ms sleeps, about 5 seconds, idling the main looper each
        // pass, until the unique work ProbeFgCheiserWorkerName has one entry in SUCCEEDED.
        for (int i = 0; i < 250 && !succeeded(workManager.getWorkInfosForUniqueWork("ProbeFgCheiserWorkerName").get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The upload worker ends as SUCCEEDED although the upload failed; the failure shows in the
        // kept log, the kept count and the failure counter below.
        assertTrue(succeeded(workManager.getWorkInfosByTag(SendLogWorker.WORK_TAG).get()));
        assertTrue(succeeded(workManager.getWorkInfosForUniqueWork("ProbeFgCheiserWorkerName").get()));
        assertTrue(log.exists());
        assertTrue(LogFileUtil.existsKeepLogCount(app));
        assertEquals(1, SharedPreferencesUtils.getSendLogFailureCount(app));
        boolean probed = false;
        // Scans every broadcast sent so far, and the probe only needs to appear once.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            probed |= InterCheisCommunication.INTENT_ACTION_PROBE_CHEISER_CANDIDATE.equals(sent.getAction());
        }
        assertTrue("cheiser probe sent", probed);
    }

    // True only for exactly one WorkInfo in state SUCCEEDED; an empty list, an unfinished worker
    // or duplicate entries all give false.
    private static boolean succeeded(List<WorkInfo> infos) {
        return infos.size() == 1 && infos.get(0).getState() == WorkInfo.State.SUCCEEDED;
    }

    @Test
    public void noLogsLeadsToCatalogDownload() throws Exception {
        // A one-element array lets the anonymous callback store its answer, since it can only
        // capture effectively final locals.
        final Boolean[] catalogDl = new Boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        new SendLog().startSendLog(RuntimeEnvironment.getApplication(), 0, new SendLogWorker.SendLogCallback() {
            @Override
            public void onSuccess() {
                // Success also records true, so the final check passes on success or on
                // onFailure(true), and fails on onFailure(false) or when no callback comes.
                catalogDl[0] = true;
                done.countDown();
            }

            @Override
            public void onFailure(boolean dl) {
                catalogDl[0] = dl;
                done.countDown();
            }
        });
        // Fails if neither callback fires within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, catalogDl[0]);
    }
}
