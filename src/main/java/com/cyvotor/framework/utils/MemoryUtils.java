/*
 * Asks ActivityManager, reached through AppContext, for total device memory, so AppContext.init
 * must have run first. getRamInfo formats that byte count in 1024-based units.
 */
package com.cyvotor.framework.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
    public static long getRamSize() {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    public static String getRamInfo() {
        return FormatUtils.formatSize(getRamSize());
    }
}
