/*
 * Converts between dates and text. Every call builds a new SimpleDateFormat in Locale.US, so no
 * formatter instance is shared between threads.
 */
package com.cyvotor.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Text that does not match the pattern gives the epoch, never null.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
