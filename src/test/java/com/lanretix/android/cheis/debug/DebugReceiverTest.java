/*
 * Checks that DebugReceiver refuses to turn on debug intents when the password extra is missing or
 * wrong, yet still starts CheisService. Also checks that LogcatService creates one logcat_*.txt
 * file in the debug output directory when it is created.
 */
package com.lanretix.android.cheis.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lanretix.android.cheis.crypt.EncryptedData;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The debug receiver's password gate, and the logcat service it would start. The native CheisCdata library is not there; with the
 * crypt package instrumented Robolectric skips System.loadLibrary and the native getters return
 * nothing, which is how EncryptedData loads here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lanretix.android.cheis.crypt"})
public class DebugReceiverTest {

    @Test
    public void refusesToEnableDebugIntentsWithoutTheHiddenPassword() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("stand-in hands back nothing", "", EncryptedData.DEBUG_PASSWORD);
        assertEquals(0, EncryptedData.ENCRYPTED_DATA_IV.length);

        // null means the password extra is left out, and "guess" is a wrong password.
        for (String password : new String[] {null, "guess"}) {
            Intent intent = new Intent(DebugReceiver.INTENT_ACTION_DEBUG);
            intent.putExtra("com.lanretix.android.cheis.extra.ENABLE_DEBUG_INTENT", true);
            if (password != null) {
                intent.putExtra("com.lanretix.android.cheis.extra.DEBUG_PASSWORD", password);
            }
            // onReceive is called directly, so the check runs without broadcast dispatch.
            new DebugReceiver().onReceive(app, intent);

            // A refusal leaves both the static DebugIntent flag and the stored preference false.
            assertFalse(DebugIntent.isDebugIntentEnabled);
            assertFalse(SharedPreferencesUtils.getEnableDebugIntent(app));
            // Every debug action (re)starts the election service.
            assertEquals(CheisService.class.getName(),
                    Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void logcatServiceWritesItsFileWhileItRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() runs, so the file exists before any start command.
        ServiceController<LogcatService> service = Robolectric.buildService(LogcatService.class).create();
        // Robolectric gives each test fresh storage, so the directory holds only what this service
        // wrote.
        File[] files = new File(FileUtils.getDebugOutputDir(app)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("logcat_.+\\.txt"));
        // Runs the service's onDestroy before the test ends.
        service.destroy();
    }
}
