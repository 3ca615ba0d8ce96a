/*
 * Checks where the splash screen leads once its three seconds pass. It opens the main screen when
 * the backend accepts the saved login. It opens the login screen when nothing is saved, the saved
 * password is refused, the server can't be reached, or the answer has no data, and the refused and
 * unreachable cases also show a toast. A paused splash must not lead anywhere until it resumes and
 * waits again.
 */
package sany.com.shouhuannew.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.utils.UtilsUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest extends Harness {

    /**
     * Idling 2900 ms proves nothing starts before three seconds, and the extra 100 ms reaches the
     * deadline. waitFor then leaves time for the login request's answer.
     */
    private Intent startAfterSplash() throws Exception {
        final LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void savedLoginOpensMain() throws Exception {
        // loggedIn registers the user and writes the same prefs a real login would.
        loggedIn(newPhone(), "secret");
        assertEquals(MainActivity.class.getName(), startAfterSplash().getComponent().getClassName());
    }

    @Test
    public void nothingSavedOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), startAfterSplash().getComponent().getClassName());
    }

    @Test
    public void refusedLoginOpensLoginWithToast() throws Exception {
        loggedIn(newPhone(), "secret");
        // Only the stored password changes, so the backend refuses the saved login.
        app().getSharedPreferences("shouhuan", Context.MODE_PRIVATE).edit().putString("userPd", "changed").commit();
        assertEquals(LoginActivity.class.getName(), startAfterSplash().getComponent().getClassName());
        assertEquals("验证过期，请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerOpensLoginWithToast() throws Exception {
        loggedIn(newPhone(), "secret");
        // Nothing listens on loopback port 1, so the connection fails quickly.
        UtilsUrl.baseUrl = "http://127.0.0.1:1/";
        assertEquals(LoginActivity.class.getName(), startAfterSplash().getComponent().getClassName());
        // Only the start of the toast is checked.
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("服务器连接失败"));
    }

    @Test
    public void pausedSplashWaitsAgainOnResume() {
        // Paused straight after setup. The 4 seconds of looper time are more than the 3-second
        // splash.
        ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After resuming with nothing saved, the splash opens login within 3 seconds. The second
        // assertNull proves only one start happened, so the wait from before the pause did not
        // also fire.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void answerWithoutDataOpensLogin() throws Exception {
        loggedIn(newPhone(), "secret");
        // A second server on a free loopback port answers every path with an empty JSON object.
        // The length of 2 matches the body "{}".
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        odd.start();
        try {
            UtilsUrl.baseUrl = "http://127.0.0.1:" + odd.getAddress().getPort() + "/";
            assertEquals(LoginActivity.class.getName(), startAfterSplash().getComponent().getClassName());
        } finally {
            // Stopped in finally so that the port is freed even when the assertion fails.
            odd.stop(0);
        }
    }
}
