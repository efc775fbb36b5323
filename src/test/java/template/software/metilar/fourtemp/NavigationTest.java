/*
 * Walks the buttons between screens with personalized consent kept, so no form gets in the way.
 * Each forward button must start the expected screen. Every screen but Main must finish itself
 * when Prev is pressed.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.consent.ConsentStatus;

import org.junit.Test;

public class NavigationTest extends ScreenHarness {

    @Test
    public void buttonsOpenTheNextScreenAndPrevGoesBack() throws Exception {
        keepConsent(ConsentStatus.PERSONALIZED);
        Main main = shown(Main.class);
        // Two different buttons on Main lead to Instructions, and each press is checked on its own
        // started intent.
        assertOpens(main, R.id.buttonInstructions, Instructions.class);
        assertOpens(main, R.id.buttonNext, Instructions.class);

        assertOpens(shown(Instructions.class), R.id.buttonNext, Install.class);
        assertOpens(shown(Install.class), R.id.buttonWhereFiles, WhereFiles.class);
        assertOpens(shown(WhereFiles.class), R.id.buttonInstructions, Instructions.class);

        // Main is left out here, so only these four screens are checked for a working Prev button.
        for (Class<? extends Activity> type : new Class[]{Instructions.class, Install.class, WhereFiles.class, Bonus.class}) {
            Activity screen = shown(type);
            assertFalse(screen.isFinishing());
            click(screen, R.id.buttonPrev);
            // The simple name in the message tells which screen failed to finish.
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }

    /**
     * Presses a button and checks the class of the next started intent; taking that intent off the
     * queue means later checks see only newer starts.
     */
    private static void assertOpens(Activity screen, int button, Class<? extends Activity> next) {
        click(screen, button);
        assertEquals(next.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
