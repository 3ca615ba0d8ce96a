/*
 * Boots the launcher activity from the package manager's launch intent and advances the main
 * looper by three simulated seconds. It then polls in real time for a started activity, running
 * the looper each round so that network answers can be handled, and builds that activity if one
 * appears. It ends by printing the latest toast, the final screen's class name and a depth-first
 * walk of that screen's view tree.
 */
package sany.com.shouhuannew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sany.com.shouhuannew.utils.UtilsUrl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: runs the launcher activity in Robolectric (the Android host) from
 * the manifest's MAIN/LAUNCHER intent, with UtilsUrl.baseUrl taken from the baseUrl system
 * property, lets the splash's 3 s pass and prints the screen it reached and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // When the baseUrl property is not set, this assigns null.
        UtilsUrl.baseUrl = System.getProperty("baseUrl");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is resolved by reflection from the intent's component, so whatever activity
        // the manifest marks as launcher is run. setup() drives it through create, start and
        // resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Up to 200 rounds of 50 ms, about ten seconds of wall time. Each round runs the tasks due
        // on the main looper.
        for (int i = 0; next == null && i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Only the most recent toast is kept and printed.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The next screen is built from its intent, so it receives any extras the first screen put
        // there. The first activity is left as it is.
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * EditTexts with a hint print as "[hint] text". Any other TextView, including EditTexts
     * without a hint and buttons, prints only when its text is not empty. Groups are then walked
     * child by child.
     */
    private static void print(View view) {
        if (view instanceof EditText && ((EditText) view).getHint() != null) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
