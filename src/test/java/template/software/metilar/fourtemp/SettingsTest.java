/*
 * Checks the settings file that the app keeps in its files folder. After one run, it equals the
 * served settings byte for byte. A later start brings Instructions up from it with the server
 * stopped, and an error page served in place of the settings leaves it unchanged.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SettingsTest extends ScreenHarness {

    @Test
    public void keptSettingsBringTheScreenUpWithTheServerDown() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        shown(Instructions.class);
        assertKeptAsServed();

        // Stops the shared server in the middle of the test; the finally block restarts it, so
        // later tests in the class find it running.
        stopServer();
        try {
            // freshStart rebuilds the served files and statics but not the app's files folder, so
            // the kept settings survive.
            freshStart();
            Instructions later = shown(Instructions.class);
            assertEquals(View.VISIBLE, later.findViewById(R.id.text).getVisibility());
            // One child in the ad slot shows that the ad block was read from the kept settings as
            // well.
            assertEquals(1, ((LinearLayout) later.findViewById(R.id.layoutAdView)).getChildCount());
        } finally {
            startServer();
        }
    }

    @Test
    public void anErrorPageInPlaceOfTheSettingsLeavesTheKeptOnes() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        shown(Instructions.class);
        freshStart();
        serve(SETTINGS, "<html><body>Internal error</body></html>");

        shown(Instructions.class);
        CountDownLatch downloaded = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so the latch opens only after
        // every task queued before it has run. The wait ends after 20 seconds either way.
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        downloaded.await(20, TimeUnit.SECONDS);
        // Idling then delivers to the main thread the results those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertKeptAsServed();
    }

    /** The app keeps the settings exactly as the content stand-in serves them. */
    private static void assertKeptAsServed() throws Exception {
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.json");
        // Compared with the original rather than the served copy, which this test has overwritten.
        assertArrayEquals(Files.readAllBytes(CONTENT.resolve(SETTINGS)), Files.readAllBytes(kept.toPath()));
    }
}
