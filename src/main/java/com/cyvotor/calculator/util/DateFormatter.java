/*
 * Formats epoch milliseconds as "yyyy.MM.dd" in the default time zone, with a new formatter per
 * call.
 */
package com.cyvotor.calculator.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatDate(long date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
        Date resultDate = new Date(date);
        return sdf.format(resultDate);
    }
}
