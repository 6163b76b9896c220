/*
 * Tests BusinessUtils' configuration loading against the Parse server that AppTest sets up. The
 * asynchronous load hands the seeded Configuration to its GetCallback, after which the synchronous
 * load must fill the static BusinessUtils.configuration with the same row. The second test sets
 * Parse up again with a wrong client key so that the load fails and the callback gets the error
 * and no object.
 */
package net.jalvivia.android.fresh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseReset;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import net.jalvivia.android.fresh.AppTest;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.model.Configuration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BusinessUtilsTest extends AppTest {

    @Test
    public void loadConfigurationDeliversTheSeededRowAndPinsIt() throws Exception {
        // Holds what the callback delivers so that the polling check can read it.
        final AtomicReference<Configuration> delivered = new AtomicReference<>();
        BusinessUtils.loadConfiguration(new GetCallback<Configuration>() {
            @Override
            public void done(Configuration object, ParseException e) {
                delivered.set(object);
            }
        });
        waitFor("the configuration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered.get() != null;
            }
        });
        // These values come from the configuration row seeded on the test server.
        assertEquals(-10, delivered.get().getLikeCost());
        assertEquals("http://localhost:1337/pages/cgu.html", delivered.get().getCguUrl());

        final String id = delivered.get().getObjectId();
        // Each poll clears the static field and loads again, so the check passes only once
        // loadConfigurationNotAsync itself has found the row, which need not be at once after the
        // asynchronous delivery.
        waitFor("the pinned configuration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BusinessUtils.configuration = null;
                BusinessUtils.loadConfigurationNotAsync();
                return BusinessUtils.configuration != null;
            }
        });
        // The same objectId shows that the synchronous load returned the row the asynchronous load
        // delivered.
        assertEquals(id, BusinessUtils.configuration.getObjectId());
    }

    @Test
    public void aFailedLoadHandsTheErrorToTheCallback() throws Exception {
        // Clears the Parse setup made by AppTest so that initialize can run again with other keys.
        ParseReset.reset();
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId(RuntimeEnvironment.getApplication().getString(R.string.parse_app_id))
                .clientKey("not-the-client-key")
                .server(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url))
                .build());
        final AtomicReference<ParseException> error = new AtomicReference<>();
        final AtomicReference<Configuration> delivered = new AtomicReference<>();
        BusinessUtils.loadConfiguration(new GetCallback<Configuration>() {
            @Override
            public void done(Configuration object, ParseException e) {
                delivered.set(object);
                error.set(e);
            }
        });
        // The wait is on the error, since a failed load passes a null object.
        waitFor("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.get() != null;
            }
        });
        assertNull(delivered.get());
        assertNotNull(error.get().getMessage());
    }
}
