package sany.com.shouhuannew.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.model.DailySport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.activity.DeviceBindingActivity;
import sany.com.shouhuannew.activity.MainActivity;
import sany.com.shouhuannew.service.TimeService;
import sany.com.shouhuannew.wxapi.WXEntryActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7, 8, 19 and 20: today's sport, sharing it, TimeService's reconnect tick, the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class SportFragmentTest extends Harness {

    /** The texts of these views, joined by spaces. */
    public static String text(MainActivity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
        }
        return sb.toString();
    }

    public static SportFragment sport(MainActivity a) {
        return (SportFragment) a.getSupportFragmentManager().findFragmentByTag("sport");
    }

    /** Whether a frame starting with hex reached the band. */
    public static boolean written(String hex) {
        return ShadowLog.getLogsForTag("WristBand").stream().anyMatch(l -> l.msg.startsWith("write " + hex));
    }

    @Test
    public void bandDataIsShownAndUploaded() throws Exception {
        String id = loggedIn(newPhone(), "secret");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("断开", text(a, R.id.txt_link_state));
        a.findViewById(R.id.img_link_state).performClick();
        assertEquals(DeviceBindingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        WristBandDevice.getInstance(app()).connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接中", text(a, R.id.txt_link_state));
        assertEquals("已连接", ShadowToast.getTextOfLatestToast());
        waitFor(() -> written("03") && written("02"));

        quickly(() -> sport(a).onWristBandReadDailyData(new DailySport(4000, 3000f, 120.5f)));
        assertEquals("4000 6000 3.00 120.50 有走出来的美丽，没有等出来的辉煌", text(a, R.id.txt_sport_step,
                R.id.txt_sport_step2, R.id.txt_sport_Distance, R.id.txt_sport_Calorie, R.id.txt_step_last));
        waitFor(() -> get("memberexercise/memexeruidweek?u_id=" + id + "&page=0")
                .matches(".*\"step_num\":4000,[^}]*\"calorie\":120.5,.*"));
        a.findViewById(R.id.layout_main_sleep_but).performClick();
        // the band's broadcast while another tab shows must not reach the sport tab's old view
        WristBandDevice.getInstance(app()).connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"));
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.layout_main_sport_but).performClick();
        assertEquals("连接中", text(a, R.id.txt_link_state));
    }

    @Test
    public void mottoFollowsShareOfTarget() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] steps = {2999, 7000, 10999, 11000};
        String[] mottos = {"人生就像马拉松，精彩就在后半程", "精神的动力，源于运动", "没有最棒的，只有最好的", "前进，创造新的奇迹"};
        for (int i = 0; i < steps.length; i++) {
            sport(a).onWristBandReadDailyData(new DailySport(steps[i], 0f, 0f));
            assertEquals(mottos[i], text(a, R.id.txt_step_last));
        }
    }

    @Test
    public void shareOffersTodaysText() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        sport(a).onWristBandReadDailyData(new DailySport(4000, 3000f, 120.5f));
        a.findViewById(R.id.but_share_sport).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("我今天走了4000步,消耗了120.50卡路里,总计3.00千米！",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast().trim());
    }

    @Test
    public void weChatCallbackIsDeclaredAndExported() {
        ActivityInfo info = app().getPackageManager().resolveActivity(
                new Intent().setClassName(app(), WXEntryActivity.class.getName()), 0).activityInfo;
        assertTrue(info.exported);
    }

    /** Lets seconds pass, then returns the scans running and stops them, as the SDK does after a while. */
    private static List<LeScanCallback> scansAfter(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<LeScanCallback> scans = new ArrayList<>(((ShadowBluetoothAdapter) shadowOf(adapter)).getLeScanCallbacks());
        scans.forEach(adapter::stopLeScan);
        return scans;
    }

    @Test
    public void timeServiceTickRescansWhileTheBandIsAway() throws Exception {
        app().getSharedPreferences("blue", Context.MODE_PRIVATE).edit().putString("mac", "AA:BB:CC:DD:EE:FF").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(TimeService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TimeService.class, started).create().startCommand(0, 1);

        assertEquals(0, scansAfter(59).size());
        assertEquals(1, scansAfter(1).size());
        LeScanCallback scan = scansAfter(60).get(0);
        scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"), -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("断开", text(a, R.id.txt_link_state));
        quickly(() -> scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"), -60, new byte[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("连接中", text(a, R.id.txt_link_state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> written("01") && written("02"));
        a.findViewById(R.id.img_link_state).performClick();
        assertEquals("数据已是最新", ShadowToast.getTextOfLatestToast());
        assertEquals(0, scansAfter(60).size());

        WristBandDevice.getInstance(app()).disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("断开 已断开", text(a, R.id.txt_link_state) + " " + ShadowToast.getTextOfLatestToast());
        assertEquals(1, scansAfter(60).size());
    }
}
