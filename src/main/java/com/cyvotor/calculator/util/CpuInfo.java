/*
 * Obtains an Intel CPU brand string through a native library and caches it twice: raw in
 * readIntelCpuName and shortened in getCpuName. A failed load or call is logged and leaves an
 * empty string, which both caches treat as missing, so later calls retry.
 */
package com.cyvotor.calculator.util;

import android.text.TextUtils;

import com.cyvotor.framework.utils.log.Logger;

public class CpuInfo {
    private static String cachedCpuName;

    private static String cachedIntelCpuName;

    public static String getCpuName() {

        if (TextUtils.isEmpty(cachedCpuName)) {

            cachedCpuName = readIntelCpuName();

            if (!TextUtils.isEmpty(cachedCpuName)) {
                // For example, "Brand(R) Model(TM) CPU X1 @ 2.00GHz" becomes "Brand Model X1".
                cachedCpuName = cachedCpuName.replaceFirst("\\s*\\(R\\)\\s*", " ");
                cachedCpuName = cachedCpuName.replaceFirst("\\s*\\(TM\\)\\s*CPU\\s*", " ");
                cachedCpuName = cachedCpuName.replaceFirst("\\s*@.*$", "");
            }
        }

        return cachedCpuName;
    }

    public static String readIntelCpuName() {
        if (!TextUtils.isEmpty(cachedIntelCpuName)) {
            return cachedIntelCpuName;
        }

        try {
            System.loadLibrary("cpuinfo_x86");
            cachedIntelCpuName = getIntelCpuName();
        } catch (Throwable t) {
            Logger.error("cpuinfo", t);
        }

        if (!TextUtils.isEmpty(cachedIntelCpuName)) {
            cachedIntelCpuName = cachedIntelCpuName.trim();
        } else {
            cachedIntelCpuName = "";
        }

        return cachedIntelCpuName;
    }

    private static native String getIntelCpuName();
}
