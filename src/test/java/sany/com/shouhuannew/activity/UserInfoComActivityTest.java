/*
 * Checks the profile page shown after sign-up: each row opens a picker popup, the chosen value is
 * copied back to the row, and the confirm row sends the profile and opens the main page. One test
 * reads the picks back from the server's login answer; the other expects the server's refusal
 * toast and no page.
 */
package sany.com.shouhuannew.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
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

/** Job 4: complete the profile after signing up. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoComActivityTest extends Harness {

    /** Taps the row, then returns the popup's content: child 0 is 确定, child 1 the wheel(s). */
    private static ViewGroup open(Activity a, int row) {
        a.findViewById(row).performClick();
        // Robolectric records the latest PopupWindow on the application's shadow, so this is read
        // right after the tap that shows it.
        return (ViewGroup) shadowOf((Application) app()).getLatestPopupWindow().getContentView();
    }

    /**
     * index is a wheel position, not the value: 75 on the height wheel shows 175CM and 38 on the
     * weight wheel shows 68KG.
     */
    private static String pick(Activity a, int row, int index) {
        ViewGroup popup = open(a, row);
        ((NumberPicker) ((ViewGroup) popup.getChildAt(1)).getChildAt(0)).setValue(index);
        popup.getChildAt(0).performClick();
        return ((TextView) a.findViewById(row)).getText().toString();
    }

    @Test
    public void pickedProfileIsStoredAndMainOpens() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "pw");
        final Activity activity = Robolectric.buildActivity(UserInfoComActivity.class).setup().get();
        // Index 0 on the sex wheel shows 男, which the server later holds as gender "0".
        assertEquals("男", pick(activity, R.id.txt_user_sax_com, 0));
        assertEquals("175CM", pick(activity, R.id.txt_user_height_com, 75));
        assertEquals("68KG", pick(activity, R.id.txt_user_weight_com, 38));
        // This popup's child 1 is a DatePicker; its months start at 0, so updateDate(1990, 4, 17)
        // comes back as 1990-05-17 00:00:00.
        ViewGroup popup = open(activity, R.id.txt_user_birthday_com);
        ((DatePicker) popup.getChildAt(1)).updateDate(1990, 4, 17);
        popup.getChildAt(0).performClick();

        activity.findViewById(R.id.txt_user_enter_com).performClick();
        // The main page opens only after the server answers, hence the wait.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        String user = get("login?mobile=" + phone + "&password=" + UtilsMD5.md5("pw"));
        assertTrue(user, user.contains("\"gender\":\"0\"") && user.contains("\"height\":175")
                && user.contains("\"weight\":68") && user.contains("\"birthdate\":\"1990-05-17 00:00:00\""));
    }

    @Test
    public void refusalShowsServerMessage() throws Exception {
        // commit writes synchronously, so the id is stored before the page is built.
        app().getSharedPreferences("shouhuan", Context.MODE_PRIVATE).edit().putString("u_id", "999999").commit();
        Activity activity = Robolectric.buildActivity(UserInfoComActivity.class).setup().get();
        activity.findViewById(R.id.txt_user_enter_com).performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
