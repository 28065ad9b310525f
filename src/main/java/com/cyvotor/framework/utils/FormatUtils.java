/*
 * Turns raw counts into short display strings.
 */
package com.cyvotor.framework.utils;

import java.util.Locale;

public class FormatUtils {
    public static String formatSize(long bytes) {
        return formatSize(bytes, false);
    }

    /**
     * Bytes in B, KB, MB or GB; with si the units are of 1000, otherwise of 1024.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // The exponent is the whole part of log base unit and is capped at 3. For example, 1536
        // bytes with 1024-based units gives exponent 1 and "1.5 KB", and 2 TiB gives "2048.0 GB".
        int exp = Math.min((int) (Math.log(bytes) / Math.log(unit)), 3);
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), "KMG".charAt(exp - 1));
    }

    public static String formatFrequency(long mhz) {
        // The switch to GHz happens at 1000, so 1500 MHz prints "1.5 GHz" and 999 prints "999
        // MHz".
        return mhz >= 1000 ? String.format(Locale.US, "%.1f GHz", mhz / 1000f) : mhz + " MHz";
    }
}
