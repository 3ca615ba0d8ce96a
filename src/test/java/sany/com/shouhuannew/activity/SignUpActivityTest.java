/*
 * Drives the sign-up page under Robolectric against the backend reached through get. The first
 * test enters from the login page's sign-up link and asks for a code. It checks the 60-second
 * resend countdown, then signs up with the code codeFor gives. Last, it checks the saved login and
 * that the server's user id matches the stored u_id. The second test checks the three refusal
 * toasts and that none of them opens a page.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsMD5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: sign up. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest extends Harness {

    /**
     * Writes the three sign-up fields; the field with id edtxt_sign_up_name receives the code, and
     * passing "" empties a field rather than leaving its earlier text.
     */
    private static void fill(Activity a, String phone, String code, String password) {
        ((EditText) a.findViewById(R.id.edtxt_sign_up_username)).setText(phone);
        ((EditText) a.findViewById(R.id.edtxt_sign_up_name)).setText(code);
        ((EditText) a.findViewById(R.id.edtxt_sign_up_password)).setText(password);
    }

    /**
     * Returns the Intent a started, waiting because the start can follow an asynchronous answer;
     * the one-element array carries it out of the lambda, which may only capture effectively final
     * locals, and each call consumes the Intent it returns.
     */
    private static Intent next(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void codeThenSignUpSavesLoginAndOpensProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUp).performClick();
        // The sign-up page is built from the Intent the login page's link started, so it opens the
        // way the app opens it.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, next(login)).setup().get();

        String phone = newPhone();
        // Only the phone is filled; asking for a code needs neither code nor password.
        fill(activity, phone, "", "");
        TextView codeButton = activity.findViewById(R.id.txt_newUsercode_but);
        codeButton.performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(codeButton.getText().toString().matches("\\d+秒后可重发"));
        assertFalse(codeButton.isEnabled());
        // The countdown runs on the main looper's clock: after 59 of its 60 seconds the button is
        // still disabled, and one more second ends it and restores the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(codeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // codeFor is asked for the same phone the code was just sent to.
        fill(activity, phone, codeFor(phone), "新密码1");
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals(UserInfoComActivity.class.getName(), next(activity).getComponent().getClassName());
        SharedPreferences prefs = app().getSharedPreferences("shouhuan", Context.MODE_PRIVATE);
        assertEquals(phone, prefs.getString("userPhone", null));
        assertEquals("新密码1", prefs.getString("userPd", null));
        // Logging in with the MD5 of the password proves the account exists; the trailing comma
        // after u_id stops an id such as 12 from matching a longer id such as 123.
        String answer = get("login?mobile=" + phone + "&password=" + UtilsMD5.md5("新密码1"));
        assertTrue(answer, answer.contains("\"user_id\":" + prefs.getString("u_id", null) + ","));
    }

    @Test
    public void emptyFieldWrongCodeOrTakenPhoneShowMessage() throws Exception {
        // Built without an Intent, since this test never goes through the login page.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String phone = newPhone();
        // The empty password alone trips the completeness check, and its toast is read straight
        // after the click with no wait.
        fill(activity, phone, "123456", "");
        activity.findViewById(R.id.button_sign_up).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());

        get("sms?mobile=" + phone);
        // Appending 9 gives a code one digit longer than the issued one, so it can never match and
        // the wrong-code message is expected.
        fill(activity, phone, codeFor(phone) + "9", "pw");
        activity.findViewById(R.id.button_sign_up).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A second phone is registered beforehand and given a real code, so being taken is the
        // only ground left for refusal.
        String taken = newPhone();
        register(taken, "pw");
        get("sms?mobile=" + taken);
        fill(activity, taken, codeFor(taken), "pw");
        activity.findViewById(R.id.button_sign_up).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refusals may start a page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
