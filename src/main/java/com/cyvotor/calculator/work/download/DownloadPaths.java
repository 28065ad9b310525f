/*
 * Picks the storage root for downloads once, when the class is first used, and creates the app
 * folder beneath it; the apk folder constant depends on that folder being set first.
 */
package com.cyvotor.calculator.work.download;

import android.os.Environment;
import android.text.TextUtils;

import com.cyvotor.calculator.util.StorageUtils;
import com.cyvotor.framework.utils.FileUtils;

import java.io.File;

/**
 * 下载地址注册
 */

public class DownloadPaths {
    public static String appDir;
    public static String rootDir;

    static {
        String dir = "";
        // When external storage isn't the default, the first listed root that is non-empty and
        // reports free space wins; if none qualifies, the check below falls back to primary
        // external storage.
        if (!StorageUtils.isExternalDefault()) {
            for (String path : StorageUtils.getStorageRoots()) {
                if (!TextUtils.isEmpty(path) && StorageUtils.getFreeSpace(path) > 0) {
                    dir = path;
                    break;
                }
            }
        } else {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        rootDir = dir;
        appDir = dir + File.separator + "super_calculate/";
        FileUtils.mkdirs(new File(appDir));
    }
    /**
     * Static initializers run in textual order, so this reads the appDir already set by the block
     * above, giving root/super_calculate/apk_downloaded/.
     */
    public static final String apkDir = appDir + "apk_downloaded/";

}
