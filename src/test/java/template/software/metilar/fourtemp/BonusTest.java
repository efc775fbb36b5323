/*
 * Drives the Bonus screen with non-personalized consent kept: the Get button leads to the bonus
 * zip being downloaded and unpacked under the unzip folder, and both kinds of failure are checked
 * through the harness.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.ads.consent.ConsentStatus;

import org.junit.Test;

import java.io.File;

public class BonusTest extends ScreenHarness {

    @Test
    public void rewardedVideoDownloadsAndUnpacksTheBonus() throws Exception {
        keepConsent(ConsentStatus.NON_PERSONALIZED);
        Bonus bonus = shown(Bonus.class);
        assertNotNull(((ImageView) bonus.findViewById(R.id.image)).getDrawable());

        // The dialog with a Share button is taken as the end of the run, so bonus.txt is checked
        // right after it shows.
        click(bonus, R.id.buttonGet);
        waitDialogWith(R.id.buttonShare);
        assertTrue(new File(UNZIP_DIR, "bonus/bonus.txt").isFile());
    }

    @Test
    public void aFailedDownloadOrUnpackClosesTheProgressAndSaysWhy() throws Exception {
        keepConsent(ConsentStatus.NON_PERSONALIZED);
        assertDownloadFailuresSaid(shown(Bonus.class), R.id.buttonGet, "fourtemp/bonus.zip");
    }
}
