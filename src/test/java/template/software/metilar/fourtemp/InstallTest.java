/*
 * Tests the Install screen, which each test opens with personalized consent kept, so the consent
 * form is not asked. Installing downloads and unpacks a zip behind a progress dialog and ends in a
 * dialog offering Share and the bonus. Rating and sharing go out as chooser intents that carry the
 * app's store page.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class InstallTest extends ScreenHarness {

    /**
     * The store page of this package, carried by both the rate and the share intents.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=template.software.metilar.fourtemp";
    private Install install;

    @Before
    public void installScreen() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        install = shown(Install.class);
    }

    /**
     * Presses Install and waits for the finishing dialog, which is recognised by its Share button.
     */
    private Dialog installed() throws Exception {
        click(install, R.id.buttonInstall);
        return waitDialogWith(R.id.buttonShare);
    }

    @Test
    public void installDownloadsAndUnpacksTheZipThenOffersTheBonus() throws Exception {
        Dialog done = installed();

        // Dialogs are listed in the order they were shown, so the first one of the test is the
        // install's progress dialog.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // The readme text and a file in a nested folder show that the zip was unpacked together
        // with its folder tree.
        assertEquals("Installed by the Install button.\n",
                new String(Files.readAllBytes(new File(UNZIP_DIR, "install/readme.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(UNZIP_DIR, "install/data/level1.txt").isFile());
        click(done.findViewById(R.id.buttonGetBonus));
        // nextStarted takes the intent off the queue of started activities; here that intent is
        // for the Bonus screen.
        assertEquals(Bonus.class.getName(), nextStarted(install).getComponent().getClassName());
        assertFalse(done.isShowing());
    }

    @Test
    public void aFailedDownloadOrUnpackClosesTheProgressAndSaysWhy() throws Exception {
        assertDownloadFailuresSaid(install, R.id.buttonInstall, "fourtemp/install.zip");
    }

    @Test
    public void rateYesViewsTheStorePageAndNotCloses() throws Exception {
        click(install, R.id.buttonRate);
        Dialog rate = waitDialogWith(R.id.buttonRateYes);
        click(rate.findViewById(R.id.buttonRateYes));
        assertFalse(rate.isShowing());
        // Rate yes starts a chooser, and the view intent it wraps is read from its EXTRA_INTENT.
        Intent chooser = nextStarted(install);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(STORE_PAGE), view.getData());

        click(install, R.id.buttonRate);
        rate = waitDialogWith(R.id.buttonRateNot);
        click(rate.findViewById(R.id.buttonRateNot));
        assertFalse(rate.isShowing());
        // The first intent was already taken off the queue, so null here means Rate not started
        // nothing.
        assertNull(nextStarted(install));
    }

    @Test
    public void shareSendsTheStorePage() throws Exception {
        click(installed().findViewById(R.id.buttonShare));
        Intent chooser = nextStarted(install);
        // The chooser is titled "Share", and the sent text joins the app name and the store page.
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Four Temp: " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
