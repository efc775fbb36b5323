/*
 * Checks two things on Main. Its policy button opens the policy page in a chooser titled "Privacy
 * policy", and screens still leave their loading state when images named in the settings cannot be
 * fetched.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.ConsentStatus;

import org.junit.Test;

public class MainTest extends ScreenHarness {

    @Test
    public void policyOpensThePolicyPageOfTheSettingsInAChooser() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        Main main = shown(Main.class);
        click(main, R.id.buttonPolicy);

        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Privacy policy", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page is expected in the fourtemp folder of the local content server.
        assertEquals(Uri.parse("http://127.0.0.1:8080/fourtemp/policy.html"), view.getData());
    }

    @Test
    public void anImageThatFailsToLoadHoldsNoScreenBack() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        // Pointing two image names at none.png, a file the server does not have, makes those image
        // downloads fail.
        serve(SETTINGS, settings().replace("img2.png", "none.png").replace("imgbonus.png", "none.png"));
        for (Class<? extends Activity> type : new Class[]{Main.class, Install.class, Bonus.class}) {
            // shown fails the test after 20 seconds of waiting, so getting past it for each screen
            // is the whole check.
            shown(type);
        }
    }
}
