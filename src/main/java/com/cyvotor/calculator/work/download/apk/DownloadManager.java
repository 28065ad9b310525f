/*
 * Runs APK downloads through one shared manager. Callers get or create an item keyed by URL and
 * version, then prepare() reuses the existing file, deletes it, or queues a fetch. Fetches run on
 * a three-thread pool; each wraps the item in a FileDownloader whose events are re-posted to the
 * main thread, where they reach the item's current callback. The item's started flag is set on
 * submit and cleared on the main thread when the download ends, so the same item is not queued
 * twice.
 */
package com.cyvotor.calculator.work.download.apk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.cyvotor.calculator.work.download.DownloadItem;
import com.cyvotor.calculator.work.download.FileDownloader;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.NetworkUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DownloadManager instance;
    private ExecutorService executor;
    private final Map<String, DownloadItem.ApkDownloadItem> items = new ConcurrentHashMap<String, DownloadItem.ApkDownloadItem>();
    private final Map<String, Object> locks = new ConcurrentHashMap<String, Object>();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        // At most three downloads run at once; further submissions wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Expects an ApkDownloadItem, as getOrCreateItem returns; any other DownloadItem fails the
     * cast. Only the final file is checked here, so a leftover temp file still lets the fetch
     * resume.
     */
    public synchronized void prepare(DownloadItem item) {
        DownloadItem.ApkDownloadItem apkItem = (DownloadItem.ApkDownloadItem) item;
        File file = new File(item.filePath);
        if (apkItem.deleteExisting) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (file.exists()) {
                // The file is reused when the archive's version is at least the requested one,
                // e.g. archive 12 against request 10; the callback then fires on the caller's
                // thread with fileExist true, and nothing is queued. An unreadable archive (null
                // info) or an older version is deleted and fetched again.
                PackageInfo info = AppContext.getContext().getPackageManager().getPackageArchiveInfo(item.filePath, PackageManager.GET_ACTIVITIES);
                if (info != null && info.versionCode >= apkItem.versionCode) {
                    if (item.listener != null) {
                        item.listener.onDone(item.filePath, true);
                    }
                    return;
                } else {
                    file.delete();
                }
            }
        }
        submit(item);
    }

    public synchronized DownloadItem getOrCreateItem(String itemId, String url, String filePath, long versionCode, boolean deleteExisting, DownloadCallback listener) {
        // The key is the URL with the version appended, e.g. "u" and 12 give "u12". A repeat call
        // returns the stored item with its original id, path and refresh flag, but swaps in the
        // new listener, so a running download reports to it.
        String key = url + versionCode;
        DownloadItem.ApkDownloadItem item = items.get(key);
        if (item == null) {
            item = new DownloadItem.ApkDownloadItem(itemId, url, filePath, deleteExisting, versionCode, listener);
            items.put(key, item);
        } else {
            item.listener = listener;
        }
        return item;
    }


    public interface DownloadCallback {

        void onStart();

        void onProgress(String progress);

        void onDone(String filePath, boolean fileExist);

        void onError();

    }

    /**
     * Returns at once if the item is already queued or running. With no network, onError fires
     * immediately on the caller's thread and started stays false.
     */
    public void submit(final DownloadItem item) {
        if (item.started) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            if (item.listener != null) {
                item.listener.onError();
            }
            return;
        }

        executor.execute(new Runnable() {
            // Shared by the callbacks below: reset on the worker thread at onStart, then read and
            // written only in runnables on the main thread.
            int lastPercent = 0;
            @Override
            public void run() {
                FileDownloader downloader = new FileDownloader(item);
                downloader.addListener(new FileDownloader.DownloadListener() {
                    @Override
                    public void onStart() {
                        lastPercent = 0;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (item.listener != null) {
                                    item.listener.onStart();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(final float progress) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (item.listener != null) {
                                    // Truncates to a whole percent and reports only changes, e.g.
                                    // 41.2, 41.9 and 42.3 report 41 and then 42; the first report
                                    // of 0 matches the starting value and is skipped.
                                    int currentPercent = (int) progress;
                                    if (currentPercent != lastPercent) {
                                        item.listener.onProgress(String.valueOf(currentPercent));
                                    }
                                    lastPercent = currentPercent;
                                }

                            }
                        });
                    }

                    @Override
                    public void onDone() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // started is cleared on the main thread so a later submit from
                                // there sees the download as finished; a target that already
                                // existed also arrives here with fileExist false.
                                item.started = false;
                                if (item.listener != null) {
                                    item.listener.onDone(item.filePath, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable e) {
                        Logger.info("HUDEBUG_error", e.getMessage());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                item.started = false;
                                if (item.listener != null) {
                                    item.listener.onError();
                                }
                            }
                        });
                    }


                });
                downloader.download();
            }
        });
        // Set once the task is queued; the main-thread handlers above clear it when the download
        // ends.
        item.started = true;
    }

}
