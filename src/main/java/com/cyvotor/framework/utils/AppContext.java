/*
 * Keeps the Application passed to init in a static field that getContext returns, and that field
 * is null until init runs. init also registers PackageUtils' activity tracker, so current-activity
 * tracking starts only after init.
 */
package com.cyvotor.framework.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own.
 */
public class AppContext {
    private static Application application;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(PackageUtils.tracker);
    }

    public static Context getContext() {
        return application;
    }
}
