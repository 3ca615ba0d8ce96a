/*
 * Feeds the sport fragment constructed five-minute band readings for last night, opens the sleep
 * tab, and checks the total, deep and light times and quality it shows. It also checks that the
 * same deep and light minutes reach the backend's week page. A row string has one reading per
 * character, so its length times five minutes is the night's span. Further tests check that a
 * failed upload after leaving the tab raises no toast and how the three sleep views format
 * seconds.
 */
package sany.com.shouhuannew.fragment;

import com.ixreno.ble_fastcode.model.LocalSport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.activity.MainActivity;
import sany.com.shouhuannew.fragment.countfragment.sleep.SleepMonthFragment;
import sany.com.shouhuannew.fragment.countfragment.sleep.SleepWeekFragment;
import sany.com.shouhuannew.utils.UtilsUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static sany.com.shouhuannew.fragment.SportFragmentTest.sport;
import static sany.com.shouhuannew.fragment.SportFragmentTest.text;

/**
 * Job 9: last night's sleep. SleepFragment cuts the flag-1 rows into blocks of 15 min (the first
 * sums rows 0-1, each later one the 3 rows around its start); a block is deep when its steps are
 * under 0.6 x the mean steps of all sleep rows. Rows: d = sleep, 0 steps; l = sleep, 20 steps;
 * w = awake (flag 2).
 */
@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest extends Harness {

    /** The band's five-minute records, one per char, from yesterday at hour:minute on. */
    private static void night(MainActivity a, int hour, int minute, String rows) {
        Calendar t = Calendar.getInstance();
        // Starting from yesterday lets rows cross midnight, and Calendar.add carries hour and date
        // over, so 23:30 plus 18 rows is 01:00 today.
        t.add(Calendar.DATE, -1);
        t.set(Calendar.HOUR_OF_DAY, hour);
        t.set(Calendar.MINUTE, minute);
        for (char c : rows.toCharArray()) {
            // Flag 2 marks w rows awake and 1 the rest; only l rows carry 20 steps; Calendar
            // months start at 0, hence the + 1.
            sport(a).onWristBandReading(new LocalSport(c == 'w' ? 2 : 1, c == 'l' ? 20 : 0, t.get(Calendar.YEAR),
                    t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH), t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE)));
            t.add(Calendar.MINUTE, 5);
        }
    }

    private static void assertSleep(MainActivity a, String total, String deep, String light, String quality) {
        // Taps the sleep tab, then compares four labels joined by spaces.
        a.findViewById(R.id.layout_main_sleep_but).performClick();
        assertEquals(total + " " + deep + " " + light + " " + quality, text(a,
                R.id.txt_sleep_today, R.id.txt_sleep_today_shen, R.id.txt_sleep_today_qian, R.id.txt_sleep_zhilian));
    }

    private static void waitForUpload(String id, int deep, int light) throws Exception {
        // Polls page 0 of the user's week; the trailing comma stops 30 or 45 from matching a
        // longer number such as 300 or 450.
        waitFor(() -> get("membersleep/memberdleepweek?u_id=" + id + "&page=0")
                .contains("\"deep_sleep\":" + deep + ",\"light_sleep\":" + light + ","));
    }

    @Test
    public void lastNightIsSplitShownAndUploaded() throws Exception {
        String id = loggedIn(newPhone(), "secret");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 23:30-00:45: blocks deep, light, deep, light, light
        night(a, 23, 30, "dd" + "lll" + "ddd" + "lll" + "lll" + "ll");
        // 16 rows span 23:30 to 00:45, 1:15; two deep blocks give 0:30 and three light 0:45, and
        // deep at 40 % of the night gives 高.
        assertSleep(a, "1:15", "0:30", "0:45", "高");
        // The upload carries minutes: 30 deep, 45 light.
        waitForUpload(id, 30, 45);
    }

    @Test
    public void uploadAnswerAfterLeavingTheTabIsDropped() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Port 1 makes the upload fail; the tab is left before that answer, so settle must bring
        // no toast.
        UtilsUrl.baseUrl = "http://127.0.0.1:1/";
        a.findViewById(R.id.layout_main_sleep_but).performClick();
        a.findViewById(R.id.layout_main_sport_but).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNightThenDeepAtExactlyQuarterIsLow() throws Exception {
        String id = loggedIn(newPhone(), "secret");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no readings every time is 0:00 and quality 低, and zeros are still uploaded.
        assertSleep(a, "0:00", "0:00", "0:00", "低");
        waitForUpload(id, 0, 0);

        // Leaving the tab means the next assertSleep re-enters it after the new readings.
        a.findViewById(R.id.layout_main_sport_but).performClick();
        // 22:00-00:00: 2 deep blocks of 8 = 25 %, not more
        night(a, 22, 0, "dd" + "ddd" + "lll" + "lll" + "lll" + "lll" + "lll" + "lll" + "ll");
        // 25 rows span 22:00 to 00:00, 2:00; 2 deep blocks of 8 give 0:30 against 1:30 light, and
        // 25 % is not enough for 高 where 40 % was.
        assertSleep(a, "2:00", "0:30", "1:30", "低");
        waitForUpload(id, 30, 90);
    }

    @Test
    public void awakeRowsCountNeitherDeepNorLight() throws Exception {
        loggedIn(newPhone(), "secret");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 23:00 deep, 23:15 light (to 23:35, the unfinished block joins it), 23:35 awake 10 min,
        // 23:45 deep, 00:00 light to 00:15
        night(a, 23, 0, "dd" + "lll" + "ll" + "ww" + "dd" + "lll" + "ll");
        // 16 rows span 23:00 to 00:15, 75 minutes; the two awake rows take 10, leaving 1:05 with
        // 30 deep and 35 light, about 46 % deep, so 高.
        assertSleep(a, "1:05", "0:30", "0:35", "高");
    }

    @Test
    public void fullHourRollsOverIntoHours() {
        // change takes seconds: 3600 is 1:00, 3660 is 1:01 and 3540 is 0:59, so minutes below 10
        // get a leading zero and a full hour rolls over.
        assertEquals("1:00 1:01 0:59", SleepFragment.change(3600) + " " + SleepFragment.change(3660) + " "
                + SleepFragment.change(3540));
        // The week and month views write the same seconds as hours and minutes in words, with no
        // zero padding.
        assertEquals("1小时0分钟 1小时1分钟", SleepWeekFragment.change(3600) + " " + SleepMonthFragment.change(3660));
    }
}
