/*
 * Starts the launcher activity from the intent the package manager reports, then repeatedly idles
 * the main looper and builds each activity the app asks to start in the same way. The wait ends
 * once 8 s pass with no new start. The last activity built is the one whose visible texts are
 * printed, followed by those of a showing dialog.
 */
package net.jalvivia.android.fresh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this machine (build/start.sh; not part of the test run): launches the
 * launcher intent under Robolectric as Android would, follows the activities the app starts, and
 * prints the screen it reaches (activity and visible texts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static final long SETTLE_MILLIS = 8000;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Each newly started activity pushes this deadline back, so the loop ends 8 s after the
        // last start, not after the first.
        long quietUntil = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < quietUntil) {
            // Advances the looper's clock by 100 ms per turn; the short real sleep gives
            // background threads time to post their results to it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped because start needs
            // a class name.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                quietUntil = System.currentTimeMillis() + SETTLE_MILLIS;
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden container hides all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
