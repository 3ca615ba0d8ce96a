/*
 * Logs in through the login screen's fields against the backend on loopback. The right password
 * opens the main screen and saves the phone, the password as typed and the u_id in prefs
 * "shouhuan". An empty or wrong password shows a toast and starts nothing, and an EXIT extra
 * closes the screen as soon as it is set up.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Harness {

    /**
     * Each call builds a new activity, types both fields and clicks. The server's answer only
     * arrives once the looper runs.
     */
    private LoginActivity logIn(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtxt_username)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edtxt_password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordSavesLoginAndOpensMain() throws Exception {
        String phone = newPhone();
        // Chinese characters in the password check that a non-ASCII password works end to end.
        String id = register(phone, "密码pw1");
        final LoginActivity activity = logIn(phone, "密码pw1");
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        SharedPreferences prefs = app().getSharedPreferences("shouhuan", Context.MODE_PRIVATE);
        assertEquals(phone, prefs.getString("userPhone", null));
        // The password is saved as typed, not hashed.
        assertEquals("密码pw1", prefs.getString("userPd", null));
        assertEquals(id, prefs.getString("u_id", null));
    }

    @Test
    public void emptyFieldOrWrongPasswordToastsAndStays() throws Exception {
        String phone = newPhone();
        register(phone, "secret");
        LoginActivity activity = logIn(phone, "");
        // An empty field is caught locally, so the toast is there without running the looper.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        activity = logIn(phone, "wrong");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitExtraCloses() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app(), LoginActivity.class).putExtra("EXIT", true)).setup().get();
        // The EXIT extra makes the screen finish during setup.
        assertTrue(activity.isFinishing());
    }
}
