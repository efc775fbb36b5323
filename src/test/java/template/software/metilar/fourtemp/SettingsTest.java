package template.software.metilar.fourtemp;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SettingsTest extends ScreenHarness {

    @Test
    public void keptSettingsBringTheScreenUpWithTheServerDown() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.json");
        waitShown(start(Instructions.class));
        assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("\"bonuxzipurl\""));

        stopServer();
        try {
            freshStart();
            Instructions later = start(Instructions.class);
            waitShown(later);
            assertTrue(later.findViewById(R.id.text).getVisibility() == View.VISIBLE);
            assertTrue(((LinearLayout) later.findViewById(R.id.layoutAdView)).getChildCount() == 1);
        } finally {
            startServer();
        }
    }
}
