package template.software.metilar.fourtemp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

/** Runs the app under Robolectric against the content stand-in of stubs/content, served on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenHarness {

    static final File UNZIP_DIR = new File("/tmp/fourtemp");
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (serving()) {
            return;
        }
        server = new ProcessBuilder("python3", "-m", "http.server", "8080", "--bind", "127.0.0.1", "--directory", "stubs/content")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        long end = System.currentTimeMillis() + 15000;
        while (!serving()) {
            if (System.currentTimeMillis() > end) {
                fail("the content stand-in did not start");
            }
            Thread.sleep(100);
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    private static boolean serving() {
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A fresh start of the app: static state that outlives a test is set back as a new process has it. */
    @Before
    public void freshStart() throws Exception {
        setStatic(Dson.class, "update", true);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        delete(UNZIP_DIR);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static void keepConsent(ConsentStatus status) {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(status);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts a screen and waits until it has come out from behind its loading indicator. */
    static <T extends Activity> T shown(Class<T> screen) throws InterruptedException {
        T started = start(screen);
        waitShown(started);
        return started;
    }

    /** Idles the main looper with time passing until done holds, for 20 seconds at most. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void waitShown(Activity screen) throws InterruptedException {
        waitFor("the screen", () -> screen.findViewById(R.id.aviProgress).getVisibility() == View.GONE);
    }

    static AlertDialog waitConsentDialog() throws InterruptedException {
        waitFor("the consent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A private field of a screen, as it stands now. */
    static Object field(Activity screen, String name) {
        try {
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static AdRequest adRequest(Activity screen) {
        return (AdRequest) field(screen, "adRequest");
    }

    /** The newest plain dialog, once it shows the given view. */
    static Dialog waitDialogWith(int id) throws InterruptedException {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static Intent nextStarted(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
