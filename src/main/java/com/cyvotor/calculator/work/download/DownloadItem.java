/*
 * Holds one download request: id, source URL, target file path, whether an existing file should be
 * replaced, and the callback, plus progress and started fields that the download manager updates.
 * The constructor checks its inputs up front, so later code can rely on non-empty fields and a
 * parseable HTTP URL. The nested APK variant adds the version code used to decide whether an
 * archive already on disk can be reused.
 */
package com.cyvotor.calculator.work.download;

import android.text.TextUtils;

import com.cyvotor.calculator.work.download.apk.DownloadManager;

import okhttp3.HttpUrl;

public class DownloadItem {
    public String itemId = "";
    public String url = "";
    public String filePath = "";
    private int status = 0;
    public float progress = 0.0f;
    public boolean started = false;
    public boolean deleteExisting = false;
    public DownloadManager.DownloadCallback listener;

    /**
     * Throws IllegalArgumentException when any of the three strings is null or empty, or when
     * OkHttp's HttpUrl cannot parse the URL as http or https, so a bad item fails here rather than
     * partway through a download.
     */
    public DownloadItem(String itemId, String url, String filePath, boolean shouldRefresh, DownloadManager.DownloadCallback listener) {
        if (TextUtils.isEmpty(itemId)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("DownloadItem id/url/filePath is empty.");
        }
        if (HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException("DownloadItem unexpected url: " + url);
        }
        this.itemId = itemId;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
        // shouldRefresh is kept as deleteExisting, which makes the manager delete any existing
        // target file before fetching.
        this.deleteExisting = shouldRefresh;
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "id='" + this.itemId + '\'' +
                ", url='" + this.url + '\'' +
                ", filePath='" + this.filePath + '\'' +
                ", status=" + this.status +
                ", progress=" + this.progress +
                '}';
    }

    public static class ApkDownloadItem extends DownloadItem {
        public long versionCode;

        public ApkDownloadItem(String id, String url, String filePath, boolean shouldRefresh, long versionCode, DownloadManager.DownloadCallback callback) {
            super(id, url, filePath, shouldRefresh, callback);
            this.versionCode = versionCode;
        }
    }

}
