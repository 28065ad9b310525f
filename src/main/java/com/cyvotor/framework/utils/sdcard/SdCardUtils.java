/*
 * Returns true only when external storage reports MEDIA_MOUNTED, so a read-only mount counts as
 * not mounted.
 */
package com.cyvotor.framework.utils.sdcard;

import android.os.Environment;

public class SdCardUtils {
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
