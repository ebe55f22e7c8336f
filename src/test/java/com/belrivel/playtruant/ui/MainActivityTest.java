/*
 * Robolectric tests of the app's launcher activity, started through the package's launch intent.
 * They cover its course list, the extras a tap sends, the ending of request threads when screens
 * close, and the toasts shown when there is no network or the proxy port refuses connections. The
 * network tests point the JVM proxy at a local socket with proxyTo, and useApiStub resets it
 * before the next test.
 */
package com.belrivel.playtruant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.belrivel.playtruant.ScreenTest;
import com.belrivel.playtruant.R;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    private Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class is looked up from the launch intent instead of being named, so the
        // test runs whatever the app starts with.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    @Test
    public void launcherListsCoursesAndTapOpensTheirChapters() throws Exception {
        Activity activity = launch();
        ListView listView = activity.findViewById(R.id.listview);
        until(() -> listView.getChildCount() == 3);
        for (int i = 0; i < listView.getChildCount(); i++) {
            System.out.println("shown course: " + ((TextView) listView.getChildAt(i)).getText());
        }
        assertEquals("初中语文", ((TextView) listView.getChildAt(1)).getText().toString());

        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Level3classificationActivity.class.getName(), started.getComponent().getClassName());
        // The tapped row's extras carry lanmuid, courseid, the course title and the list position,
        // which Level3classificationActivity relies on.
        assertEquals("2", started.getStringExtra("lanmuid"));
        assertEquals("2", started.getStringExtra("courseid"));
        assertEquals("初中语文", started.getStringExtra("courseTitle"));
        assertEquals(1, started.getIntExtra("position", -1));
    }

    @Test
    public void closedScreensStopTheirRequestThreads() throws Exception {
        Activity main = launch();
        ListView listView = main.findViewById(R.id.listview);
        until(() -> listView.getChildCount() == 3);
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        start(Level3classificationActivity.class, shadowOf(main).getNextStartedActivity());
        start(ChooseActivity.class, new Intent());
        // Destroying the three screens must let every Volley cache and network dispatcher thread
        // end; until polls all live threads until none of either kind is left.
        destroyScreens();
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof CacheDispatcher || thread instanceof NetworkDispatcher));
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        // A socket listening on a free port becomes the proxy, so any request sent would arrive
        // there; accept timing out after 500 ms shows that none did.
        try (ServerSocket listener = new ServerSocket(0)) {
            proxyTo(listener.getLocalPort());
            launch();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("请检查网络连接！", ShadowToast.getTextOfLatestToast());
            listener.setSoTimeout(500);
            try {
                listener.accept();
                fail("a request was sent");
            } catch (SocketTimeoutException expected) {
                // nothing sent
            }
        }
    }

    @Test
    public void unreachableServerSaysTimeout() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed as soon as its free port is read, so the proxy points at a port
            // with no listener and connections fail.
            closedPort = socket.getLocalPort();
        }
        proxyTo(closedPort);
        launch();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Such a failed connection is reported with the timeout toast, not the no-network one.
        assertEquals("网络连接超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
    }
}
