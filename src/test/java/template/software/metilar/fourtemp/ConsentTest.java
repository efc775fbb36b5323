/*
 * Checks both answers of the consent form on a first start, when no status is kept. The positive
 * button leaves the ad request without AdMob extras, the negative one adds npa set to "1", and a
 * kept answer stops the form being asked again.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConsentTest extends ScreenHarness {

    @Test
    public void personalizedChoiceBuildsPlainRequestAndIsKeptForTheNextStart() throws Exception {
        Instructions first = start(Instructions.class);
        AlertDialog consent = waitConsentDialog();
        click(consent.getButton(AlertDialog.BUTTON_POSITIVE));
        waitShown(first);
        assertFalse(consent.isShowing());
        // A null bundle means the screen built its request with no AdMob extras at all.
        assertNull(adRequest(first).getNetworkExtrasBundle(AdMobAdapter.class));

        shown(Instructions.class);
        // The count covers the whole test, so a single shown dialog means the second start asked
        // nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nonPersonalizedChoiceAsksForNonPersonalizedAds() throws Exception {
        WhereFiles screen = start(WhereFiles.class);
        click(waitConsentDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        waitShown(screen);
        assertEquals("1", adRequest(screen).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
