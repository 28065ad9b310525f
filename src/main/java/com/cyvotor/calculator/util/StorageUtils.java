/*
 * Storage queries: the external storage state, the app-specific external directories, and byte
 * counts from StatFs.
 */
package com.cyvotor.calculator.util;

import android.os.Environment;
import android.os.StatFs;

import com.cyvotor.framework.utils.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    public static boolean isExternalDefault() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The roots of the app's external storage volumes.
     */
    public static List<String> getStorageRoots() {
        List<String> roots = new ArrayList<>();
        // Entries are null for volumes that are not currently available, and the check skips them.
        for (File dir : AppContext.getContext().getExternalFilesDirs(null)) {
            if (dir != null) {
                roots.add(dir.getAbsolutePath());
            }
        }
        return roots;
    }

    public static long getFreeSpace(String path) {
        try {
            // StatFs rejects a path it cannot read with IllegalArgumentException, which is
            // reported here as 0 bytes free.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getTotalStorage() {
        try {
            // Gives the total size of the data partition, not of external storage.
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
