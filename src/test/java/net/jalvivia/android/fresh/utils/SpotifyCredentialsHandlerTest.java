package net.jalvivia.android.fresh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import net.jalvivia.android.fresh.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SpotifyCredentialsHandlerTest extends AppTest {

    @Test
    public void theTokenLastsItsLifetimeAndADisconnectionClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SpotifyCredentialsHandler.getToken(context));
        SpotifyCredentialsHandler.setToken(context, "token", 3600, TimeUnit.SECONDS);
        assertEquals("token", SpotifyCredentialsHandler.getToken(context));
        SpotifyCredentialsHandler.setToken(context, "token", -1, TimeUnit.SECONDS);
        assertNull(SpotifyCredentialsHandler.getToken(context));
        SpotifyCredentialsHandler.setToken(context, "", 0L, TimeUnit.SECONDS);
        assertNull(SpotifyCredentialsHandler.getToken(context));
    }
}
