/*
 * Checks the step target screen. Clicking the target opens a popup whose wheel offers 40 values in
 * 500-step increments from 5000. Confirming shows the picked value, and the enter button saves it
 * as plain digits in prefs "settings" under "steps" and finishes the screen. A new target screen
 * shows the saved value again, and the sport fragment on the main screen uses it for the steps
 * left.
 */
package sany.com.shouhuannew.activity;

import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixreno.ble_fastcode.model.DailySport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sany.com.shouhuannew.fragment.SportFragmentTest.sport;
import static sany.com.shouhuannew.fragment.SportFragmentTest.text;

/** Job 15: the step target, picked, saved as "steps" and used by SportFragment. */
@RunWith(RobolectricTestRunner.class)
public class SettingTargetActivityTest extends Harness {

    @Test
    public void pickedTargetIsSavedAndUsedForStepsLeft() throws Exception {
        SettingTargetActivity a = Robolectric.buildActivity(SettingTargetActivity.class).setup().get();
        TextView target = a.findViewById(R.id.txt_user_target);
        target.performClick();
        ViewGroup popup = (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        // In the popup, child 0 is the confirm text and child 1 is a group holding the wheel.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) popup.getChildAt(1)).getChildAt(0);
        String[] values = wheel.getDisplayedValues();
        // 40 values starting at 5000 in steps of 500, so the last is 5000 + 39 × 500 = 24500.
        assertEquals("40 5000步 5500步 24500步", values.length + " " + values[0] + " " + values[1] + " " + values[39]);
        // Wheel index 6 stands for 5000 + 6 × 500 = 8000.
        wheel.setValue(6);
        TextView confirm = (TextView) popup.getChildAt(0);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        assertEquals("8000步", target.getText().toString());

        a.findViewById(R.id.txt_target_enter).performClick();
        // Saved without the unit, as the plain number.
        assertEquals("8000", a.getSharedPreferences("settings", 0).getString("steps", null));
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(SettingTargetActivity.class).setup().get();
        assertEquals("8000步", ((TextView) a.findViewById(R.id.txt_user_target)).getText().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With 3000 passed as the day's steps, the steps left are 8000 − 3000 = 5000.
        sport(main).onWristBandReadDailyData(new DailySport(3000, 2000f, 90f));
        assertEquals("5000", text(main, R.id.txt_sport_step2));
    }
}
