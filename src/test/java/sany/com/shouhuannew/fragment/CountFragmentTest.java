/*
 * Runs the statistics tab of MainActivity against the backend: open uploads one sport or sleep
 * record for a fresh user, then each test steps the week and month pages and checks the labels
 * they fill in. Taps are fired while earlier answers are still pending, and settle afterwards lets
 * those late answers arrive; the asserts show they change nothing. The last test switches pages
 * with requests in flight and expects no toast.
 */
package sany.com.shouhuannew.fragment;

import android.app.Activity;
import android.widget.TextView;

import com.db.chart.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.activity.MainActivity;
import sany.com.shouhuannew.utils.UtilsDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Jobs 10 and 11: sport and sleep statistics; left goes to older weeks and stops at 1月. Taps that
 * come before an answer show only the page they lead to.
 */
@RunWith(RobolectricTestRunner.class)
public class CountFragmentTest extends Harness {

    /**
     * The MainActivity under test, set by open and read by texts, click and waitText, so open must
     * run first.
     */
    private Activity a;

    /** A user with a record uploaded today (stored as today's), on the statistics tab. */
    private void open(String upload) throws Exception {
        get(upload.replace("ID", loggedIn(newPhone(), "secret")));
        // The upload's ID placeholder was already replaced by the new user's id, so the record
        // belongs to the user the page loads.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_main_count_but).performClick();
    }

    /**
     * Joins the views' texts with single spaces, none leading, so several labels are compared in
     * one assert.
     */
    private String texts(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        }
        return s.toString();
    }

    /**
     * The taps run back to back with no looper idling in between.
     */
    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    private void waitText(int id, String expected) throws Exception {
        waitFor(() -> expected.equals(texts(id)));
    }

    @Test
    public void sportWeekAndMonth() throws Exception {
        open("memberexercise?u_id=ID&step_num=8000&mileage=5600&calorie=1234.5");
        click(R.id.but_sport_week_left, 1); // page 0's answer is still on its way
        // Page 1, a week back, has no record, so its step total is 0步.
        waitText(R.id.txt_sport_week_countStep, "0步");
        // Page 0's late answer lands here, yet the labels must still show page 1.
        settle();
        assertEquals("第1周 0步 0天", texts(R.id.txt_sport_week_time, R.id.txt_sport_week_countStep,
                R.id.txt_sport_week_countTime));
        click(R.id.but_sport_week_right, 1);
        // Back on page 0 today's record counts: 8000 steps on 1 day.
        waitText(R.id.txt_sport_week_countStep, "8000步");
        // Calorie 1234.5 shows as 1.23千卡 and mileage 5600 as 5千米 on the week page.
        assertEquals("第0周 1.23千卡 5千米 1天", texts(R.id.txt_sport_week_time, R.id.txt_sport_week_countKaruri,
                R.id.txt_sport_week_countRange, R.id.txt_sport_week_countTime));
        click(R.id.but_sport_week_left, 1);
        waitText(R.id.txt_sport_week_countStep, "0步");
        assertEquals("第1周 0天", texts(R.id.txt_sport_week_time, R.id.txt_sport_week_countTime));

        click(R.id.txt_count_month, 1);
        click(R.id.but_sport_month_left, 1);
        click(R.id.but_sport_month_right, 1); // this month asked for twice before its answers
        waitText(R.id.txt_sport_month_countStep, "8000步");
        settle();
        // The label holds the month as a plain number, so the value is parsed to drop any leading
        // zero.
        int mm = Integer.parseInt(UtilsDate.getNowMM());
        // The month page shows the same calorie as 1234卡, not the week page's 1.23千卡.
        assertEquals(mm + "月 1234卡 5千米 1天", texts(R.id.txt_sport_month_time, R.id.txt_sport_month_countKaruri,
                R.id.txt_sport_month_countRange, R.id.txt_sport_month_countTime));
        // mm taps from the current month: mm - 1 reach 1月 and the last must leave it there, so
        // with mm = 5 four taps reach 1月 and the fifth changes nothing.
        click(R.id.but_sport_month_left, mm);
        assertEquals("1月", texts(R.id.txt_sport_month_time));
    }

    @Test
    public void sleepWeekAndMonth() throws Exception {
        open("membersleep?u_id=ID&deep_sleep=120&light_sleep=300");
        // the sport week's answer must land before its page is swapped out
        waitText(R.id.txt_sport_week_countStep, "0步");
        click(R.id.txt_count_sleep, 1);
        // Uploaded deep 120 and light 300 show as 2 and 5 hours, and the total as their sum, 7
        // hours.
        waitText(R.id.txt_sleep_week_countTime, "7小时0分钟");
        assertEquals("2小时0分钟 5小时0分钟 高\n", texts(R.id.txt_sleep_week_deepSleepTime,
                R.id.txt_sleep_week_lightSleepTime, R.id.txt_sleep_week_sleepQuality));
        click(R.id.but_sleep_week_left, 1);
        waitText(R.id.txt_sleep_week_countTime, "0小时0分钟");
        // The week before has no sleep, so quality reads 低; quality labels end with a newline.
        assertEquals("第1周 低\n", texts(R.id.txt_sleep_week_time, R.id.txt_sleep_week_sleepQuality));

        click(R.id.txt_count_month, 1);
        click(R.id.but_sleep_month_left, 1);
        click(R.id.but_sleep_month_right, 1); // this month asked for twice before its answers
        waitText(R.id.txt_sleep_month_countTime, "7小时0分钟");
        settle();
        assertEquals("2小时0分钟 5小时0分钟 高\n", texts(R.id.txt_sleep_month_deepSleepTime,
                R.id.txt_sleep_month_lightSleepTime, R.id.txt_sleep_month_sleepQuality));
        click(R.id.but_sleep_month_right, 1); // already this month: the chart stays
        assertFalse(((LineChartView) a.findViewById(R.id.lineChart_sleep_month)).getData().isEmpty());
        // As in the sport test, one tap more than is needed to reach 1月.
        click(R.id.but_sleep_month_left, Integer.parseInt(UtilsDate.getNowMM()));
        assertEquals("1月", texts(R.id.txt_sleep_month_time));
    }

    @Test
    public void answersAfterLeavingAPageAreDropped() throws Exception {
        open("memberexercise?u_id=ID&step_num=8000&mileage=5600&calorie=1234.5");
        // Each page change leaves the request of the page just left in flight; after settle none
        // of them may raise a toast.
        click(R.id.txt_count_month, 1);
        click(R.id.txt_count_sleep, 1);
        click(R.id.txt_count_month, 1);
        a.findViewById(R.id.layout_main_sport_but).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
