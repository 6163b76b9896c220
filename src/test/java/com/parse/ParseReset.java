package com.parse;

import java.lang.reflect.Field;

/**
 * Parse keeps its set-up in static state, while Robolectric gives each test a new Application that
 * initializes Parse again: this starts Parse afresh after each test.
 */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() throws ReflectiveOperationException {
        try {
            Parse.destroy();
        } catch (RuntimeException e) {
            // A queue that never started fails to stop: the rest of destroy() still has to run.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
        Field initialized = ParseFacebookUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }
}
