/*
 * Builds a logging wrapper around the default uncaught exception handler.
 */
package com.cyvotor.calculator.util.crash;

import android.util.Log;

public class AppInitializer {
    /**
     * Logs an uncaught exception, then hands it to the handler that was there before.
     */
    public static Thread.UncaughtExceptionHandler getCrashHandler() {
        // Read once, when this method runs; with no earlier handler, the error is only logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        return (thread, error) -> {
            Log.e("crash", "uncaught in " + thread.getName(), error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        };
    }
}
