/*
 * Reads two device facts: whether any supported ABI is x86-based, and an id hashed by CryptUtils.
 */
package com.cyvotor.calculator.util;

import android.os.Build;
import android.provider.Settings;

import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.CryptUtils;

public class DeviceInfo {
    public static boolean isIntelDevice() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // The prefix covers both x86 and x86_64.
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The machine id: a hash of the Android id, so never null.
     */
    public static String getMid() {
        String androidId = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id still concatenates, as the text "null", before hashing.
        return CryptUtils.hash(androidId + Build.SERIAL);
    }
}
