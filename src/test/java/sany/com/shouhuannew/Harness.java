package sany.com.shouhuannew;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsUrl;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in on loopback, waiting for answers, a user to log in with. */
public abstract class Harness {

    private static HttpServer server;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static int phones = 0;

    @Before
    public void pointAtBackend() throws Exception {
        if (server == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    out.write(b);
                }
            }, true));
            server = BackendServer.start(0, Files.createTempDirectory("backend").toFile(), "1.4");
        }
        UtilsUrl.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as the app's HTTP answers arrive on it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out");
    }

    /** Runs the main looper for a second, so that the answers already on their way arrive. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs a step on the main thread and fails if it holds that thread for a second or more. */
    protected static void quickly(Runnable step) {
        long start = System.nanoTime();
        step.run();
        Assert.assertTrue("main thread held", System.nanoTime() - start < 1_000_000_000L);
    }

    /** The last code the backend printed for this phone. */
    protected static String codeFor(String mobile) {
        Matcher m = Pattern.compile("code for " + mobile + ": (\\d{6})")
                .matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** A new phone number for each user, so tests don't share accounts. */
    protected static String newPhone() {
        return "138" + String.format("%08d", ++phones);
    }

    protected static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(UtilsUrl.baseUrl + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a user on the backend and returns its u_id. */
    protected static String register(String mobile, String password) throws Exception {
        get("sms?mobile=" + mobile);
        String answer = get("register?mobile=" + mobile + "&password=" + UtilsMD5.md5(password)
                + "&code=" + codeFor(mobile) + "&kuid=555");
        Matcher m = Pattern.compile("\"user_id\":(\\d+)").matcher(answer);
        Assert.assertTrue(answer, m.find());
        return m.group(1);
    }

    /** Registers a user and saves its login in prefs "shouhuan", as LoginActivity does. */
    protected static String loggedIn(String mobile, String password) throws Exception {
        String id = register(mobile, password);
        app().getSharedPreferences("shouhuan", Context.MODE_PRIVATE).edit()
                .putString("userPhone", mobile).putString("userPd", password).putString("u_id", id).commit();
        return id;
    }
}
