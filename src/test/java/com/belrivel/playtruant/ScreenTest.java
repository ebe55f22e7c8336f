/*
 * Base class for Robolectric screen tests that sends their HTTP traffic through a local stub
 * server and tears down the activities they start. Before each test, useApiStub launches
 * stubs/api_server.py once per JVM, keeps its port in a system property so later tests reuse it,
 * and points the JVM http proxy at that port. start builds and tracks activities, destroyScreens
 * destroys them after each test, and until pumps the main looper while a test waits for answers.
 */
package com.belrivel.playtruant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs screens against the API stand-in stubs/api_server.py: it is started once for the test JVM,
 * and the JVM's http proxy points at it, so the app's http://api.example/ URLs reach it unchanged.
 */
public abstract class ScreenTest {

    /**
     * The property is JVM-wide, so only the first test that finds it unset starts the server, and
     * every later test reads the port back from it.
     */
    private static final String PORT = "playtruant.stub.port";

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void useApiStub() throws IOException {
        String port = System.getProperty(PORT);
        if (port == null) {
            // The script's first line of output is read as its port, and readLine blocks until
            // that line arrives; stderr is discarded so unread error output cannot fill a pipe and
            // stall the server.
            Process server = new ProcessBuilder("python3", "stubs/api_server.py", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // Nothing else stops the server, so the shutdown hook kills it when the test JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty(PORT, port);
        }
        // The proxy is set again before every test, not only the first, because tests such as
        // those in MainActivityTest call proxyTo with other ports.
        proxyTo(port);
    }

    @After
    public void destroyScreens() {
        // Clearing the list after destroying keeps a second call from destroying the same
        // controllers twice, for example when a test calls this itself and it then runs again as
        // @After.
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        controllers.clear();
    }

    protected static void proxyTo(Object port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup drives the activity through create, start and resume before it is returned, so its
        // views exist and its first requests have been sent.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds; Volley answers on it. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // A ten-second deadline; if it passes, the test fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs the tasks posted to the main looper, where responses are delivered, and
            // the short sleep gives the background request threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
