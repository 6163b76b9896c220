/*
 * Checks youShouldPass, whose first argument is the mandatory version and second the app's current
 * version.
 */
package net.jalvivia.android.fresh.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start's version check: the app's version must be at least the configured mandatory one.
 */
public class VersionUtilsTest {

    private final VersionUtils versions = new VersionUtils();

    @Test
    public void theCurrentVersionPassesFromTheMandatoryOneUp() {
        assertTrue(versions.youShouldPass("1.6.6", "1.6.6"));
        assertTrue(versions.youShouldPass("1.6", "1.6.6"));
        assertTrue(versions.youShouldPass("1.6.6", "1.10"));
        // A null or empty mandatory version lets the app through.
        assertTrue(versions.youShouldPass(null, "1.6.6"));
        assertTrue(versions.youShouldPass("", "1.6.6"));
        assertFalse(versions.youShouldPass("1.6.7", "1.6.6"));
        assertFalse(versions.youShouldPass("1.10", "1.9.9"));
        assertFalse(versions.youShouldPass("2", "1.6.6"));
        assertFalse(versions.youShouldPass("1.6.6.1", "1.6.6"));
    }
}
