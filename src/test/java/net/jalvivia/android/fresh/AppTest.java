package net.jalvivia.android.fresh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;
import com.parse.ParseUser;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the app runs under Robolectric against the backend on this machine
 * (server/start.sh). Parse's callbacks arrive on the main looper, which waitFor idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final long TIMEOUT_MILLIS = 20000;

    @After
    public void resetApp() throws Exception {
        ParseUser.logOut();
        ParseReset.reset();
        BusinessUtils.configuration = null;
    }

    /**
     * Runs the main looper until the condition holds, failing after 20 s.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
