/*
 * Maps a download URL to a file path inside an "update" folder under the chosen APK cache folder.
 * Both folders are resolved lazily, cached in static fields and resolved again whenever the cached
 * folder is gone from disk.
 */
package com.cyvotor.calculator.work.download.apk;

import android.text.TextUtils;

import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.util.StorageUtils;
import com.cyvotor.calculator.work.download.DownloadPaths;
import com.cyvotor.framework.utils.FileUtils;
import com.cyvotor.framework.utils.sdcard.SdCardUtils;

import java.io.File;

public class DownloadPathResolver {
    private static String updateDir;
    private static String cacheDir ;

    private static String resolveCacheDir() {
        String dir = "";
        // Prefers the shared apk folder when an SD card is mounted and the root has free space,
        // then the app's external files folder, then its internal files folder.
        if (SdCardUtils.isSdCardMounted() && StorageUtils.getFreeSpace(DownloadPaths.rootDir) > 0) {
            dir = DownloadPaths.apkDir;
        } else {
            if (AppContext.getContext().getExternalFilesDir(null) != null) {
                dir = new File(AppContext.getContext().getExternalFilesDir(null), "apk_downloaded").getAbsolutePath();
            } else {
                dir = new File(AppContext.getContext().getFilesDir(), "apk_downloaded").getAbsolutePath();
            }
        }

        File apkDir = new File(dir);
        // A plain file at the folder's path would make mkdirs fail, so it is removed first.
        if (apkDir.isFile()) {
            FileUtils.deleteFile(apkDir);
        }
        FileUtils.mkdirs(dir);
        return dir;
    }

    public static String resolvePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // The name is the last path segment, cut again after its last '=': "dl?name=app.apk" gives
        // "app.apk".
        String fileName = url.substring(url.lastIndexOf("/") + 1).trim();
        int i = fileName.lastIndexOf("=");
        if (i >= 0) {
            fileName = fileName.substring(i + 1);
        }

        String path;
        // Resolved before updateDir because updateDir is built inside cacheDir.
        if (cacheDir == null || !new File(cacheDir).exists()) {
            cacheDir = resolveCacheDir();
        }
        if (updateDir == null || !new File(updateDir).exists()) {
            updateDir = new File(cacheDir, "update").getAbsolutePath();
            FileUtils.mkdirs(updateDir);
        }

        path = new File(updateDir, fileName).getAbsolutePath();
        return path;
    }
}
