/*
 * Decides whether the code runs in the main process by comparing process and package names.
 */
package com.cyvotor.calculator.util;

import android.app.Application;
import android.os.Build;

import com.cyvotor.framework.utils.AppContext;

public class ProcessUtils {
    /**
     * The main process is the one named after the package; a process of its own is named
     * "package:suffix".
     */
    public static boolean isMainProcess() {
        // Before API 28 there is no name, and with no name or no context the check answers true.
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return name == null || AppContext.getContext() == null
                || name.equals(AppContext.getContext().getPackageName());
    }
}
