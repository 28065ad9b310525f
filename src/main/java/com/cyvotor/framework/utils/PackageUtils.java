/*
 * Package and activity lookups that all go through AppContext's context. The tracker callbacks
 * keep a static record of the class name of the last resumed activity, and getCurrentActivityName
 * reads it. The version getters read this app's own PackageInfo.
 */
package com.cyvotor.framework.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {
    /**
     * Holds a class name, not an Activity reference. It is null before any resume, after the
     * tracked activity pauses, or if AppContext.init never registered the tracker.
     */
    private static String currentActivityName;

    /**
     * Follows the resumed activity of the application; AppContext.init registers it.
     */
    static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityResumed(Activity activity) { currentActivityName = activity.getClass().getName(); }
        @Override public void onActivityPaused(Activity activity) {
            // The field is cleared only when the paused activity is the one recorded. For example,
            // if B resumes before A's pause arrives, the name stays B. Two instances of the same
            // class share one name, so either one pausing clears it.
            if (activity.getClass().getName().equals(currentActivityName)) currentActivityName = null;
        }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    };

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static boolean isInstalled(String packageName) {
        try {
            // A package the lookup cannot find gives false instead of propagating
            // NameNotFoundException.
            return AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo ownInfo() {
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure an empty PackageInfo is returned, so getVersionName gives null and
            // getVersionCode gives 0 rather than throwing.
            return new PackageInfo();
        }
    }

    public static String getVersionName() {
        return ownInfo().versionName;
    }

    public static int getVersionCode() {
        return ownInfo().versionCode;
    }
}
