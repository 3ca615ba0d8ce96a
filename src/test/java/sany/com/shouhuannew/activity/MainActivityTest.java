/*
 * Covers the main screen. Creating it starts TimeService, and the four tabs each show their own
 * tagged fragment with only their own icon selected. A found band whose address matches the saved
 * one is connected without blocking the main thread, after which commands are written to it. The
 * back key asks for confirmation, cancel keeps the screen, and confirm finishes it through a login
 * intent that closes at once.
 */
package sany.com.shouhuannew.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixreno.ble_fastcode.bluetooth.WristBandDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import sany.com.shouhuannew.Harness;
import sany.com.shouhuannew.R;
import sany.com.shouhuannew.fragment.SportFragmentTest;
import sany.com.shouhuannew.service.TimeService;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the main tabs, TimeService, leaving through LoginActivity's EXIT. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Harness {

    @Test
    public void tabsSwapFragmentAndIcons() throws Exception {
        loggedIn(newPhone(), "secret");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the activity is enough to start TimeService.
        assertEquals(TimeService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        int[] tabs = {R.id.layout_main_sleep_but, R.id.layout_main_count_but, R.id.layout_main_settings_but, R.id.layout_main_sport_but};
        String[] tags = {"sleep", "count", "setting", "sport"};
        int[] icons = {R.id.img_sleep_button, R.id.img_count_button, R.id.img_settings_but, R.id.img_sport_button};
        int[] on = {R.drawable.tab_sleeping_selected, R.drawable.tab_statistics_selected, R.drawable.tab_setting_selected, R.drawable.tab_sport_selected};
        int[] off = {R.drawable.tab_sleeping_unselected, R.drawable.tab_statistics_unselected, R.drawable.tab_setting_unselected, R.drawable.tab_sport_unselected};
        // t = -1 checks the state before any click. Then every tab is clicked once in array order,
        // with sport last so it is chosen again after the others.
        for (int t = -1; t < tabs.length; t++) {
            int tab = t < 0 ? 3 : t; // the sport tab shows first
            if (t >= 0) {
                a.findViewById(tabs[tab]).performClick();
            }
            // The fragment in layout_main carries the tag of the chosen tab.
            assertEquals(tags[tab], a.getSupportFragmentManager().findFragmentById(R.id.layout_main).getTag());
            for (int i = 0; i < icons.length; i++) {
                ImageView icon = a.findViewById(icons[i]);
                // Only the icon at the chosen index uses its selected drawable, and the other
                // three use their unselected one.
                assertEquals(tags[tab] + " " + i, i == tab ? on[i] : off[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void boundBandFoundConnectsWithoutHoldingTheScreen() throws Exception {
        // Prefs "blue" key "mac" holds the bound band's address, and the device found below has
        // the same address.
        app().getSharedPreferences("blue", 0).edit().putString("mac", "AA:BB:CC:DD:EE:FF").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // quickly fails if this callback holds the main thread for a second or more. The band must
        // still report itself connected right after it returns.
        quickly(() -> a.onWristBandFindNewAgreement(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")));
        assertTrue(WristBandDevice.getInstance(app()).isConnected());
        // Two seconds of looper time let delayed steps run. Then the test waits until
        // SportFragmentTest.written reports both "01" and "02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> SportFragmentTest.written("01") && SportFragmentTest.written("02"));
    }

    /**
     * Delivers the back key straight to onKeyUp. A confirmation dialog with the exit question must
     * then be showing.
     */
    private static AlertDialog pressBack(MainActivity a) {
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void backAsksAndConfirmLeavesThroughLoginExit() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cancel leaves the screen open and starts nothing.
        pressBack(a).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Confirm finishes the screen and starts login with an intent that makes login finish as
        // soon as it is set up.
        pressBack(a).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        Intent exit = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).setup().get().isFinishing());
    }
}
