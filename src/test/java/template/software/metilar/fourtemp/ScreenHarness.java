/*
 * Gives every test class a running content server and a common start. A Python HTTP server on
 * local port 8080 is started once per class, unless something already answers there. Before each
 * test, the unzip folder and the served copy are wiped, and the copy is rebuilt from
 * stubs/content. Tests start screens through Robolectric and wait on them with waitFor, which
 * advances the main looper while real time passes for background work. Dialogs, toasts, started
 * intents and private fields are read through Robolectric shadows and reflection. serve changes
 * what is served, while settings always reads the original.
 */
package template.software.metilar.fourtemp;

import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import butterknife.internal.DebouncingOnClickListener;

/** Runs the app under Robolectric against the content stand-in, a fresh copy of stubs/content for each test, served on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenHarness {

    /**
     * The folder whose unpacked files the tests check; freshStart deletes it, and the failure
     * check puts a plain file there.
     */
    static final File UNZIP_DIR = new File("/tmp/fourtemp");
    /**
     * The original content, which the tests only read.
     */
    static final Path CONTENT = Paths.get("stubs/content");
    /**
     * The copy the server actually serves, rebuilt for each test and changed by serve.
     */
    static final Path SERVED = Paths.get("target/content");
    static final String SETTINGS = "fourtemp/exportdata.html";
    /**
     * Null when this JVM did not start the server, or after stopServer has run.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // If a server already answers on the port, none is started and server stays null, so
        // stopServer leaves that server running.
        if (serving()) {
            return;
        }
        server = new ProcessBuilder("python3", "-m", "http.server", "8080", "--bind", "127.0.0.1", "--directory", SERVED.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms, for up to 15 seconds, until a connection succeeds.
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

    /**
     * Any accepted TCP connection counts as serving; any exception, such as a refused connection,
     * counts as not serving.
     */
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
        // Statics keep their values from one test to the next in the same JVM, so Dson's update is
        // set back to true here.
        setStatic(Dson.class, "update", true);
        // ButterKnife's debouncer clears this flag on a click and sets it again from a posted
        // task. A test that ends before that task runs would leave later clicks ignored.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        delete(UNZIP_DIR);
        delete(SERVED.toFile());
        // Files.walk lists each folder before its contents, starting with CONTENT itself, which
        // relativizes to the empty path and so creates SERVED. Files.copy of a folder makes only
        // an empty folder, and it fails if the target exists, hence the deletes above.
        try (Stream<Path> files = Files.walk(CONTENT)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, SERVED.resolve(CONTENT.relativize(file).toString()));
            }
        }
    }

    /** The settings that the content stand-in serves. */
    static String settings() throws IOException {
        // Reads the original, so text changed earlier with serve never leaks into a later edit.
        return new String(Files.readAllBytes(CONTENT.resolve(SETTINGS)), StandardCharsets.UTF_8);
    }

    /** Serves text in place of a file of the content stand-in, or nothing there when text is null. */
    static void serve(String path, String text) throws IOException {
        if (text == null) {
            // Files.delete throws if the file is already gone, so each path can be removed only
            // once per test.
            Files.delete(SERVED.resolve(path));
        } else {
            Files.write(SERVED.resolve(path), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs a download once with a file where its folder goes, then once with nothing to download: each time the progress closes and a message says why. */
    static void assertDownloadFailuresSaid(Activity screen, int button, String zip) throws Exception {
        // An empty file at the unzip path keeps that folder from being created, so the first run
        // fails while unpacking.
        Files.write(UNZIP_DIR.toPath(), new byte[0]);
        click(screen, button);
        // Toast counts add up over the whole test, hence 1 after the first failure and 2 after the
        // second.
        waitFor("the unpacking to fail", () -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Removing the zip from the served folder makes the next download fail.
        serve(zip, null);
        click(screen, button);
        waitFor("the download to fail", () -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so those go straight to delete,
        // whose false result is ignored.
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
        // setup runs create, start, postCreate, resume and visible before handing back the
        // activity.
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
        // Each round idles the main looper for 100 ms of looper time, then sleeps 10 ms of real
        // time so background threads can progress. The limit is 20 seconds of real time.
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
        // The loading indicator turning GONE is taken to mean the screen is shown.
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
            // getDeclaredField searches only the screen's own class, not its superclasses; a field
            // that is not found becomes an AssertionError and fails the test.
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
        // Idling after the press runs whatever the click posted to the main looper before the test
        // checks the result.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static Intent nextStarted(Activity screen) {
        // Takes the next started intent off the shadow's queue, or gives null when none is left.
        return shadowOf(screen).getNextStartedActivity();
    }
}
