/*
 * Base of the app's Robolectric tests. Before each test it resets the app's static data flag,
 * wipes target/twsm and starts an HTTP server that maps request paths onto stubs/server. After
 * each test it stops the server and drains the main looper. Tests override single paths with serve
 * or fail, whose more specific contexts win over the catch-all. The helpers start screens and
 * click views, then poll the main looper until the awaited view, dialog or toast arrives; others
 * read private fields, started classes and chooser targets.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test support: each test is a first start of the app, with its data server, stubs/server, served
 * on localhost:8000, where R.string.server points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedApp {
    /**
     * The Robolectric application of the running test, used for consent preferences, permissions
     * and the files folder.
     */
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void firstStart() throws Exception {
        // Data downloads once a process, and nothing is installed yet: each test is a new start.
        Field update = Data.class.getDeclaredField("update");
        update.setAccessible(true);
        update.set(null, true);
        // Installs and bonuses unpack under target/twsm, and tests check files there. A leftover
        // would pass for this test's unpack, and a plain file left there would make the next
        // unpack fail.
        deleteAll(new File("target/twsm"));
        // Backlog 0 lets the system pick its default. Binding fails if port 8000 is still held,
        // which is why stop must always run.
        server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        // The catch-all context reads stubs/server plus the request path. A missing file makes
        // readAllBytes throw inside the handler, so no 200 is ever sent for it.
        server.createContext("/", exchange -> send(exchange,
                Files.readAllBytes(Paths.get("stubs/server", exchange.getRequestURI().getPath()))));
        server.start();
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // delete then removes the file, or the folder once its children are gone.
        File[] files = file.listFiles();
        if (files != null) for (File child : files) deleteAll(child);
        file.delete();
    }

    @After
    public void stop() {
        // A delay of 0 closes the port at once, so the next test can bind it again.
        server.stop(0);
        // Runs what is left, among it ButterKnife's re-enabling of clicks, which is app-wide.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data that stubs/server serves, to serve changed. */
    static String data() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data.json")));
    }

    /** Serves body at path in place of the file of stubs/server. */
    void serve(String path, byte[] body) {
        // HttpServer picks the context with the longest matching path prefix, so this path wins
        // over "/" until removeContext. Registering the same path twice throws
        // IllegalArgumentException.
        server.createContext(path, exchange -> send(exchange, body));
    }

    /** Answers 404 at path, as a server that lacks the file. */
    void fail(String path) {
        server.createContext(path, exchange -> {
            // A length of -1 means that no body follows the 404.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // The declared length is the exact body size; an empty array gives 0, which HttpServer
        // takes as chunked encoding of an empty body.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Runs the main thread's work until done holds, as the app's downloads come in. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, so a little over five seconds, which gives the
        // app's download threads time between idles. It returns without failing when the time is
        // up, so the caller's own assertions must catch a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts a screen and waits until it has its data: its content or the consent form shows. */
    static <T extends Activity> T start(Class<T> screen) throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible, so the screen's start-up work
        // has been posted before the wait begins.
        T activity = Robolectric.buildActivity(screen).setup().get();
        View progress = activity.findViewById(R.id.aviProgress);
        // Ends on whichever comes first: the progress view hidden as the content shows, or any
        // dialog as the consent form.
        idleUntil(() -> progress.getVisibility() == View.GONE || ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    /** Starts a screen for a user who has chosen personalized ads. */
    <T extends Activity> T startConsented(Class<T> screen) throws InterruptedException {
        // Stored before the screen starts, so the screen's consent lookup finds a choice and shows
        // no form.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        return start(screen);
    }

    static void click(View view) {
        view.performClick();
        // Idling runs what the click posted to the main thread before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog that holds the view id, as a download ends in one. */
    static Dialog dialogWith(int id) throws InterruptedException {
        // Waiting on the id, and not on any dialog, skips a progress dialog that is still the
        // latest before the result dialog replaces it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the latest dialog, a download's progress, to close; gives the message then shown. */
    static String progressEnd() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        // Asserted here because idleUntil gives up silently.
        assertFalse(progress.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The intent that the activity offered in a chooser. */
    static Intent chosen(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call gives the
        // next start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered intent is carried in the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String started(Activity activity) {
        // Consumes the next started intent just as chosen does; the class name is that of the
        // started activity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException. The cast to T is unchecked and fails only where
        // the caller uses the value.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
