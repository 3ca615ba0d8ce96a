/*
 * Drives the settings tab of MainActivity and the pages it opens, with a WristBandDevice connected
 * to a shadow Bluetooth device in the tests that need the band. Band writes are read back from
 * ShadowLog lines under the WristBand tag, and preferences from the settings, userinfo and blue
 * files. Server state is read back through get. follow replaces the current activity with the one
 * a row starts, so a always holds the page in front. drainBandWrites runs first in each test so
 * frames sees only that test's writes.
 */
package sany.com.shouhuannew.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;
import com.ixreno.ble_fastcode.task.NewAgreementBackgroundThreadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import backend.BackendServer;
import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.activity.DeviceBindingActivity;
import sany.com.shouhuannew.activity.LoginActivity;
import sany.com.shouhuannew.activity.MainActivity;
import sany.com.shouhuannew.activity.SettingUserInfoActivity;
import sany.com.shouhuannew.utils.UtilsMD5;
import sany.com.shouhuannew.utils.UtilsUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12-14 and 16-18: band switches, personal info, sedentary reminder, update check, log out
 * (the settings tab and the pages it opens) and binding the band.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends Harness {

    /**
     * The binding tests expect this address in the device row and in the saved blue preferences.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    /**
     * Replaced by settingsTab, follow and the binding tests; texts, pick and enterName read from
     * it.
     */
    private Activity a;

    /** Lets band writes queued by earlier tests finish, so each test starts with an empty band log. */
    @Before
    public void drainBandWrites() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        NewAgreementBackgroundThreadManager.getInstance().addTask(() -> done.set(true));
        waitFor(done::get);
        // Cleared only after the marker task ran, so writes finishing late cannot leak into this
        // test's frames.
        ShadowLog.clear();
    }

    private void settingsTab() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.layout_main_settings_but).performClick();
    }

    /** Clicks a row of the current page and opens the page it starts. */
    @SuppressWarnings("unchecked")
    private void follow(int row) throws Exception {
        a.findViewById(row).performClick();
        // The row must start an activity; if it starts none, next is null and the following line
        // throws NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        // The next page is built from the started Intent so it gets any extras the row put there;
        // the cast to Class<Activity> is the unchecked one.
        a = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    private String texts(int... ids) {
        return java.util.Arrays.stream(ids).mapToObj(id -> ((TextView) a.findViewById(id)).getText().toString())
                .collect(Collectors.joining(" "));
    }

    /**
     * Values come through getAll, so a missing key reads null and booleans and numbers read as
     * their text; mode 0 is MODE_PRIVATE.
     */
    private static String prefs(String file, String... keys) {
        return java.util.Arrays.stream(keys).map(k -> String.valueOf(app().getSharedPreferences(file, 0).getAll().get(k)))
                .collect(Collectors.joining(" "));
    }

    /** Frames written to the band, the time frame's clock left out. */
    private static List<String> frames(String prefix) {
        // An empty prefix keeps every frame in write order, which the binding tests compare whole.
        return ShadowLog.getLogsForTag("WristBand").stream().map(l -> l.msg.replaceFirst("^write 01\\w*", "time"))
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    private static BluetoothDevice band() {
        // The name band set on the shadow is what the list row and the saved preferences show.
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(band).setName("band");
        return band;
    }

    /** Picks values on the open picker popup's wheels and taps its 确定. */
    private void pick(int... values) {
        // Child 0 of the root is the confirm button and child 1 holds the wheels in order, so
        // pick(9, 18) sets the first wheel to 9 and the second to 18.
        LinearLayout root = (LinearLayout) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) ((LinearLayout) root.getChildAt(1)).getChildAt(i)).setValue(values[i]);
        }
        root.getChildAt(0).performClick();
    }

    private void enterName(String name) {
        a.findViewById(R.id.userLayout).performClick();
        // The name row opens an AlertDialog whose positive button applies the text; idling the
        // looper runs what that button posted before the caller asserts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_username)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSwitchTapIsSentToTheBandAndSaved() throws Exception {
        // The band is connected before the tab opens, so the switch taps reach it as writes.
        WristBandDevice.getInstance(app()).connect(band());
        settingsTab();
        for (int id : new int[] {R.id.sw_shineLight, R.id.sw_hand, R.id.sw_enUnit, R.id.sw_time24, R.id.sw_autoSleep}) {
            a.findViewById(id).performClick();
        }
        // Each tap sends one 04 frame, so five taps give five; the wait lets the background writes
        // finish.
        waitFor(() -> frames("write 04").size() == 5);
        // from the defaults light off, hand on, English unit off, 24 h on, auto sleep on
        assertEquals(List.of("write 040101000101", "write 040100000101", "write 040100010101",
                "write 040100010001", "write 040100010000"), frames("write 04"));
        // Each default is flipped once: light off to true, hand on to false, English unit off to
        // true, 24 h on to false, auto sleep on to false.
        assertEquals("true false true false false", prefs("settings", "light", "hand", "enUnit", "time24", "autoSleep"));
    }

    @Test
    public void personalInfoLoadsFromServerAndSavesEdits() throws Exception {
        // The server record is edited before the page opens, so the rows must show server values.
        String phone = newPhone();
        get("member/editreg?u_id=" + loggedIn(phone, "secret")
                + "&username=Tom&gender=0&weight=70&height=175&birthdate=1990-05-06");
        settingsTab();
        follow(R.id.layout_setting_user_info);
        // The rows fill only after the server answers, so the name is waited for.
        waitFor(() -> "Tom".equals(texts(R.id.txt_user_name)));
        assertEquals("男 1990-05-06 175CM 70KG",
                texts(R.id.txt_user_sex, R.id.txt_user_birthday, R.id.txt_user_height, R.id.txt_user_weight));
        // The ampersand checks that the name reaches the server intact, since a raw & would split
        // the query.
        enterName("Tom & Jerry");
        a.findViewById(R.id.weightLayout).performClick();
        pick(42); // 30 + 42
        a.findViewById(R.id.txt_user_enter).performClick();
        // Saved locally at once as text: sex 男, height unchanged at 175, weight 30 + 42 = 72.
        assertEquals("Tom & Jerry 男 1990-05-06 175 72", prefs("userinfo", "username", "sex", "birthdate", "height", "weight"));
        // The page finishes after the server answers, so the server copy is read only then.
        waitFor(a::isFinishing);
        String login = get("login?mobile=" + phone + "&password=" + UtilsMD5.md5("secret"));
        assertTrue(login, login.contains("\"username\":\"Tom & Jerry\",\"gender\":\"0\",\"weight\":72,\"height\":175,"));
    }

    @Test
    public void personalInfoSavedShownEmptyNameRefusedDeviceRow() {
        // commit stores the profile synchronously, before the page is built and reads it.
        app().getSharedPreferences("userinfo", 0).edit().putString("username", "Ann")
                .putString("birthdate", "2000-01-02").putString("sex", "女").putString("blueName", "band").commit();
        a = Robolectric.buildActivity(SettingUserInfoActivity.class).setup().get();
        assertEquals("Ann 2000-01-02 女 band",
                texts(R.id.txt_user_name, R.id.txt_user_birthday, R.id.txt_user_sex, R.id.txt_bluename));
        // An empty name must be refused and leave the shown name as it was.
        enterName("");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", texts(R.id.txt_user_name));
        // getday must return an already formatted date unchanged.
        assertEquals("2000-01-02", ((SettingUserInfoActivity) a).getday("2000-01-02"));
        a.findViewById(R.id.layout_device_name).performClick();
        assertEquals(DeviceBindingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sedentaryHoursSentToBandAndSavedOnBack() throws Exception {
        WristBandDevice.getInstance(app()).connect(band());
        settingsTab();
        follow(R.id.layout_setting_longstay);
        a.findViewById(R.id.sw_longStay).performClick(); // on by default
        a.findViewById(R.id.layout_longStay_time).performClick();
        // The time row opens a two-wheel popup; start 9 and end 18 are picked and shown.
        pick(9, 18);
        assertEquals("9 18", texts(R.id.txt_longStay_StartHour, R.id.txt_longStay_endHour));
        // Picking the hours sends a single 06 frame before the page is left.
        waitFor(() -> frames("write 06").equals(List.of("write 06ff0912")));
        a.findViewById(R.id.layout_longStay_backToSettings).performClick();
        // The switch was on by default and tapped once, so going back saves false with both hours.
        assertEquals("false 9 18", prefs("settings", "longStay", "startHour", "endHour"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void sedentaryRepeatDaysSavedOnConfirm() throws Exception {
        settingsTab();
        follow(R.id.layout_setting_longstay);
        // The second follow goes from the sedentary page into its repeat-days page.
        follow(R.id.layout_longStay_repeat);
        a.findViewById(R.id.checkbox1).performClick(); // all on by default
        a.findViewById(R.id.checkbox7).performClick();
        a.findViewById(R.id.layout_repeat_enter).performClick();
        assertTrue(a.isFinishing());
        // Boxes 1 and 7 were tapped off; the other five stay true.
        assertEquals("false true true true true true false", prefs("settings", "checkBox1", "checkBox2",
                "checkBox3", "checkBox4", "checkBox5", "checkBox6", "checkBox7"));
    }

    @Test
    public void updateCheckSameEditionIsUpToDate() throws Exception {
        settingsTab();
        a.findViewById(R.id.checkUpData).performClick();
        waitFor(() -> "您当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateCheckOtherEditionOffersDownloadNoServerToasts() throws Exception {
        // A second backend announcing edition 2.0 is started on port 0, and its real port is read
        // from getAddress.
        HttpServer newer = BackendServer.start(0, Files.createTempDirectory("newer").toFile(), "2.0");
        try {
            UtilsUrl.baseUrl = "http://127.0.0.1:" + newer.getAddress().getPort() + "/";
            settingsTab();
            a.findViewById(R.id.checkUpData).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("检测到有新版本是否下载?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // Nothing answers on port 1, so the next check fails to connect and shows the failure
            // toast.
            UtilsUrl.baseUrl = "http://127.0.0.1:1/";
            a.findViewById(R.id.checkUpData).performClick();
            waitFor(() -> "服务器访问失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so a failed assertion still frees the server.
            newer.stop(0);
        }
    }

    @Test
    public void updateAnswerAfterLeavingSettingsIsDropped() throws Exception {
        settingsTab();
        UtilsUrl.baseUrl = "http://127.0.0.1:1/";
        a.findViewById(R.id.checkUpData).performClick();
        // The tab is changed while the failing check is pending; after settle no toast may appear.
        a.findViewById(R.id.layout_main_sport_but).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutOpensLogin() {
        settingsTab();
        a.findViewById(R.id.btnCancel).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Bluetooth on, the binding page open, its scan finding the band. */
    private void bindingPageFindsBand() {
        // Bluetooth is on before setup, so the page scans at once and registers a callback.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        a = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
        // Hands one result, the band at signal -50, to the first registered scan callback.
        quickly(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().next()
                .onLeScan(band(), -50, null));
        // Idling delivers the result to the device list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindTappedBandSavesConnectsAndSetsItUp() throws Exception {
        // The body-data frame sent after binding is built from these saved values.
        app().getSharedPreferences("userinfo", 0).edit().putString("height", "175").putString("weight", "70")
                .putString("sex", "男").commit();
        bindingPageFindsBand();
        ListView list = a.findViewById(R.id.lv_deviceList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("band " + MAC, ((TextView) row.findViewById(R.id.txt_item_device_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_item_device_address)).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page shows 搜索设备
        // Tapping the row asks for confirmation; its positive button binds.
        list.performItemClick(row, 0, 0);
        quickly(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Binding saves mac and name in blue, and the name again as blueName in userinfo.
        assertEquals(MAC + " band band", prefs("blue", "mac", "name") + " " + prefs("userinfo", "blueName"));
        assertTrue(WristBandDevice.getInstance(app()).isConnected());
        // 2 s later: time, five-minute request, default switches, body data (175 cm, 70 kg, male, 26, 10000 steps)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The frames come from a background thread, so their count is waited for first.
        waitFor(() -> frames("").size() == 4);
        assertEquals(List.of("time", "write 02", "write 040001000101", "write 05af46011a002710"), frames(""));
        // Once bound the state row reads 解除绑定, and tapping it disconnects.
        assertEquals("解除绑定", texts(R.id.txt_device_state));
        a.findViewById(R.id.txt_device_state).performClick();
        assertFalse(WristBandDevice.getInstance(app()).isConnected());
    }

    @Test
    public void bindAsksToTurnBluetoothOnThenScans() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        a = Robolectric.buildActivity(DeviceBindingActivity.class).setup().get();
        // With Bluetooth off the page asks for it through startActivityForResult.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is on before RESULT_OK arrives, so the page then registers exactly one scan
        // callback.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    @Test
    public void boundBandConnectsByItselfAndUnbindDisconnects() throws Exception {
        // A saved mac matching the found band makes the page connect on the scan alone, with no
        // tap or dialog.
        app().getSharedPreferences("blue", 0).edit().putString("mac", MAC).commit();
        bindingPageFindsBand();
        assertTrue(WristBandDevice.getInstance(app()).isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> frames("").size() == 3);
        // Only three frames here, without the write 05 frame a tapped bind sends.
        assertEquals(List.of("time", "write 02", "write 040001000101"), frames(""));
        assertEquals("解除绑定", texts(R.id.txt_device_state));
        a.findViewById(R.id.txt_device_state).performClick();
        assertFalse(WristBandDevice.getInstance(app()).isConnected());
        // Unbinding here also shows the 已断开 toast.
        assertEquals("已断开", ShadowToast.getTextOfLatestToast());
    }
}
