/*
 * Posts runnables to one shared Handler bound to the main looper, where they run after the given
 * delay.
 */
package com.cyvotor.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
