/*
 * runInBackground uses one shared cached pool that creates threads on demand. runOnMainThread
 * posts with zero delay, so the runnable runs later even when called on the main thread.
 */
package com.cyvotor.framework.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        MainThreadUtils.postDelayed(runnable, 0);
    }
}
