/*
 * Sends each line to logcat under the given tag.
 */
package com.cyvotor.framework.utils.log;

import android.util.Log;

public class LogPrinter {
    /**
     * Writes every line to logcat at the priority of its level.
     */
    public static class Formatter implements Logger.Printer {
        @Override
        public void print(Logger.Level level, String tag, String message) {
            // ERROR, WARN and INFO map to the matching priority. DEBUG, and any level not named
            // here, falls through to Log.DEBUG.
            int priority = level == Logger.Level.ERROR ? Log.ERROR
                    : level == Logger.Level.WARN ? Log.WARN
                    : level == Logger.Level.INFO ? Log.INFO : Log.DEBUG;
            Log.println(priority, tag, message);
        }
    }
}
