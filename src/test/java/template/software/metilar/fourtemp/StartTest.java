/*
 * Starts the app the way the launcher would and walks Main through its first start with no kept
 * consent. First comes the storage permission request, then the consent form over the loading
 * state. Once non-personalized ads are chosen, the full screen appears. The test asserts three
 * tilted images, the text, three buttons and one banner, then prints the text and the button
 * labels.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends ScreenHarness {

    /** The app's start, as the launcher does it; prints what Main then shows. */
    @Test
    public void mainComesUpThroughSettingsImagesAndConsent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the launcher activity from the manifest; its class is loaded by
        // name and built with that intent, so the test follows the manifest.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // WRITE_EXTERNAL_STORAGE must be the only permission in the last request.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        AlertDialog consent = waitConsentDialog();
        // While the form is up, the loading indicator still shows and Next stays invisible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.aviProgress).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonNext).getVisibility());
        click(consent.getButton(AlertDialog.BUTTON_NEGATIVE));
        waitShown(main);

        int[] images = {R.id.image1, R.id.image2, R.id.image3};
        // Expected rotations in degrees for image1 to image3; the delta of 0 below asks for exact
        // values.
        float[] tilts = {-20, 20, -20};
        for (int i = 0; i < 3; i++) {
            ImageView image = main.findViewById(images[i]);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
            assertEquals(tilts[i], image.getRotation(), 0);
        }
        TextView text = main.findViewById(R.id.text);
        assertEquals(View.VISIBLE, text.getVisibility());
        // The printed screen is the text on one line, followed by each button label in brackets,
        // for example "[label] " three times.
        StringBuilder screen = new StringBuilder(text.getText()).append('\n');
        for (int id : new int[]{R.id.buttonInstructions, R.id.buttonPolicy, R.id.buttonNext}) {
            Button button = main.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            screen.append('[').append(button.getText()).append("] ");
        }
        LinearLayout slot = main.findViewById(R.id.layoutAdView);
        // Exactly one child, and it must be an AdView, so the banner is added once and nothing
        // else sits in the slot.
        assertEquals(1, slot.getChildCount());
        assertEquals(AdView.class, slot.getChildAt(0).getClass());
        System.out.println("Main shows:\n" + screen);
    }
}
