/*
 * Prepares the shared Robolectric application for each test and lets tests wait for background
 * work. reset must run before anything reads the app's statics: it hands the application to
 * AppContext, points the server setting at a port with no listener and empties the preferences
 * cache. waitUntil polls a condition while it drives the main looper.
 */
package com.cyvotor.calculator;

import android.app.Application;

import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.framework.utils.AppContext;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import org.robolectric.RuntimeEnvironment;

/**
 * Each Robolectric test gets a new application; the app's static holders are pointed at it.
 */
public final class TestApp {
    private TestApp() {
    }

    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // no request leaves this machine: a test that wants a server starts the stand-in
        StandInServer.pointAt(9);
        try {
            // SharedPrefUtil keeps preference objects in a static map; without clearing it,
            // entries cached for an earlier test's application would be reused.
            Field cache = SharedPrefUtil.class.getDeclaredField("prefsCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /**
     * Runs the main looper until the condition holds; background threads go on meanwhile, and the
     * looper's clock goes on with them, so that what the app posts with a delay runs too.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds of wall time. Each round sleeps 20 ms and moves the looper
        // clock 20 ms, so the app's delays pass about as fast as real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
