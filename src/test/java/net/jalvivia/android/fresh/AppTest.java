package net.jalvivia.android.fresh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.parse.ParseReset;
import com.parse.ParseUser;
import com.parse.http.ParseNetworkInterceptor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.jalvivia.android.fresh.utils.BadgeManager;
import net.jalvivia.android.fresh.utils.BusinessUtils;

import org.json.JSONObject;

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

    /**
     * What one test leaves in app-wide state is cleared for the next: ButterKnife's click guard
     * (re-enabled from the main looper), the badge counters and listeners, Parse's set-up.
     */
    @After
    public void resetApp() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        Field badges = BadgeManager.class.getDeclaredField("instance");
        badges.setAccessible(true);
        badges.set(null, null);
        ParseUser.logOut();
        ParseReset.reset();
        BusinessUtils.configuration = null;
    }

    /**
     * Signs the member in, with the configuration loaded and pinned as the start screen leaves it.
     */
    protected static void signIn(JSONObject member) throws Exception {
        ParseUser.become(member.getString("sessionToken"));
        BusinessUtils.loadConfiguration();
        waitFor("the pinned configuration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BusinessUtils.loadConfigurationNotAsync();
                return BusinessUtils.configuration != null;
            }
        });
    }

    /**
     * Puts the interceptor between the app and the server, as the network the app goes through.
     */
    protected static void network(ParseNetworkInterceptor interceptor) throws Exception {
        Method plugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("get");
        Method client = plugins.getReturnType().getDeclaredMethod("restClient");
        Method add = client.getReturnType().getDeclaredMethod("addExternalInterceptor", ParseNetworkInterceptor.class);
        plugins.setAccessible(true);
        client.setAccessible(true);
        add.setAccessible(true);
        add.invoke(client.invoke(plugins.invoke(null)), interceptor);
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
