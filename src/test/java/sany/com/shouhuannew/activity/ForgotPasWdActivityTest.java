/*
 * Drives the password reset screen against the backend on loopback. One test reaches the screen
 * from the login screen, asks for a code, reads the code the backend printed and submits a new
 * password. It then checks the return to login, the success toast, the emptied prefs and that the
 * backend accepts the new password. The other test checks the empty-field toasts and that a wrong
 * code leaves the old password working.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.utils.UtilsMD5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: reset the password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasWdActivityTest extends Harness {

    /**
     * Sets all three fields each time, so passing "" clears a field.
     */
    private static void fill(Activity a, String phone, String code, String password) {
        ((EditText) a.findViewById(R.id.edtxt_forgot_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.edtxt_forgot_yanzhengma)).setText(code);
        ((EditText) a.findViewById(R.id.edtxt_forgot_password)).setText(password);
    }

    /**
     * The one-element array carries the intent out of the lambda. waitFor runs the main looper, so
     * the HTTP answer can trigger the navigation.
     */
    private static Intent next(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void resetClearsLoginAndNewPasswordWorks() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasWd).performClick();
        // Built from the intent the login screen started, so the reset screen gets whatever extras
        // login put in it.
        ForgotPasWdActivity activity = Robolectric.buildActivity(ForgotPasWdActivity.class, next(login)).setup().get();

        // Only the phone is filled, because asking for a code needs nothing else.
        fill(activity, phone, "", "");
        TextView codeButton = activity.findViewById(R.id.txt_forgot_newUsercode_but);
        codeButton.performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the button shows a countdown: digits followed by the resend text.
        assertTrue(codeButton.getText().toString().matches("\\d+秒后可重发"));

        // codeFor returns the last code the backend printed for this phone, which is the one just
        // requested.
        fill(activity, phone, codeFor(phone), "新的pw");
        activity.findViewById(R.id.button_forgot_enter).performClick();
        Intent toLogin = next(activity);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Every key in "shouhuan" is gone, not only the password.
        assertTrue(app().getSharedPreferences("shouhuan", Context.MODE_PRIVATE).getAll().isEmpty());

        // The backend expects the MD5 hex of the password, so logging in with the new one proves
        // the reset reached it.
        String answer = get("login?mobile=" + phone + "&password=" + UtilsMD5.md5("新的pw"));
        assertTrue(answer, answer.contains("\"http_status\":1"));
    }

    @Test
    public void emptyFieldsAndWrongCodeKeepPassword() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "old");
        // Opened with no intent at all, to show the screen does not depend on what login passes.
        ForgotPasWdActivity activity = Robolectric.buildActivity(ForgotPasWdActivity.class).setup().get();
        // With every field empty, the phone check answers before any request is made.
        activity.findViewById(R.id.txt_forgot_newUsercode_but).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        fill(activity, phone, "", "new");
        activity.findViewById(R.id.button_forgot_enter).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

        get("member/lostpass?mobile=" + phone);
        // The code is requested straight from the backend's lostpass route. Appending a digit
        // makes seven digits, which can't match the six-digit code.
        fill(activity, phone, codeFor(phone) + "9", "new");
        activity.findViewById(R.id.button_forgot_enter).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The old password still logs in, so the failed reset changed nothing.
        assertTrue(get("login?mobile=" + phone + "&password=" + UtilsMD5.md5("old")).contains("\"http_status\":1"));
    }
}
