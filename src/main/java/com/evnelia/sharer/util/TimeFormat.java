/*
 * Turns a count of seconds into a clock-style label, adding an hours field once the value reaches
 * 3600.
 */
package com.evnelia.sharer.util;

import java.util.Locale;

/**
 * Formats lengths for the player's time labels.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /**
     * "m:ss" below an hour, "h:mm:ss" from an hour on; negative lengths count as 0.
     * For example 75 gives "1:15" and 3725 gives "1:02:05".
     */
    public static String formatDuration(int seconds) {
        // 59 gives "0:59". Minutes stay unpadded when there are no hours and are padded to two
        // digits when there are.
        int total = Math.max(0, seconds);
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, secs);
    }
}
