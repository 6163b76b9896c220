package net.jalvivia.android.fresh.utils;

/**
 * Compares dotted version names such as "1.6.6", part by part as numbers.
 */
public class VersionUtils {

    /**
     * True when the current version is at least the mandatory one. A missing part counts as 0, so
     * "1.6" equals "1.6.0", and "1.10" is newer than "1.9". A null or empty mandatory version lets
     * every version pass.
     */
    public boolean youShouldPass(String mandatoryVersion, String currentVersion) {
        if (mandatoryVersion == null || mandatoryVersion.trim().isEmpty()) {
            return true;
        }
        if (currentVersion == null) {
            return false;
        }

        String[] mandatoryParts = mandatoryVersion.trim().split("\\.");
        String[] currentParts = currentVersion.trim().split("\\.");
        int length = Math.max(mandatoryParts.length, currentParts.length);

        for (int i = 0; i < length; i++) {
            int mandatory = i < mandatoryParts.length ? parsePart(mandatoryParts[i]) : 0;
            int current = i < currentParts.length ? parsePart(currentParts[i]) : 0;
            if (current != mandatory) {
                return current > mandatory;
            }
        }
        return true;
    }

    /**
     * Reads the leading digits of a part, so "6-beta" gives 6; a part without leading digits gives
     * 0.
     */
    private int parsePart(String part) {
        int value = 0;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
