/*
 * Checks where banner ads go once consent is kept. Main's ad slot ends up with exactly one AdView
 * even when a later start applies its settings twice. Settings whose ad block key is renamed leave
 * every screen's slot empty.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends ScreenHarness {

    /** A later start is settled twice, from the kept settings and from the new download: one banner all the same. */
    @Test
    public void bannerIsPlacedInItsSlotOnce() throws Exception {
        keepConsent(ConsentStatus.NON_PERSONALIZED);
        shown(Main.class);
        // freshStart resets statics and the served files but not the app's own files, so the next
        // Main finds the settings the first run kept.
        freshStart();

        // Only create has run at this point, yet the interstitial is already set, so it came from
        // the kept settings.
        ActivityController<Main> later = Robolectric.buildActivity(Main.class).create();
        Object settledFromKept = field(later.get(), "mInterstitialAd");
        assertNotNull(settledFromKept);
        later.start().resume().visible();
        // The wait compares references: it ends once a different interstitial object replaces the
        // first one, which marks the second settling.
        waitFor("the settling from the download", () -> field(later.get(), "mInterstitialAd") != settledFromKept);
        LinearLayout slot = later.get().findViewById(R.id.layoutAdView);
        assertEquals(1, slot.getChildCount());
        assertEquals(AdView.class, slot.getChildAt(0).getClass());
    }

    @Test
    public void settingsWithoutAnAdBlockShowEachScreenWithoutAds() throws Exception {
        // Renaming the quoted key "ad" to "none" serves settings with no ad block; this test keeps
        // no consent at all.
        serve(SETTINGS, settings().replace("\"ad\"", "\"none\""));
        for (Class<? extends Activity> type : new Class[]{Main.class, Instructions.class, Install.class, WhereFiles.class, Bonus.class}) {
            Activity screen = shown(type);
            assertEquals(0, ((LinearLayout) screen.findViewById(R.id.layoutAdView)).getChildCount());
        }
        // With no consent kept, an empty list shows that no consent form was asked either.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
