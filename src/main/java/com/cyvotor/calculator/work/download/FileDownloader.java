/*
 * Downloads one item's URL into a temp file beside the target and, when the body ends, moves it
 * onto the target path; an HTTP Range request resumes from whatever bytes the temp file already
 * holds. download() runs synchronously on the calling thread and reports each stage to every
 * registered listener in order: start, progress as a percentage, then done or error. A logging
 * listener always heads the list. reset() clears the cancel and downloading flags at the end of
 * every run, so the same instance can run again.
 */
package com.cyvotor.calculator.work.download;

import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.framework.utils.FileUtils;
import com.cyvotor.framework.utils.log.Logger;

import com.cyvotor.calculator.util.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.BufferedSink;
import okio.Okio;

public class FileDownloader {
    private final DownloadItem item;
    private final String tempPath;
    /**
     * One client is shared by all instances, so every download uses the same connection pool and
     * settings.
     */
    private static OkHttpClient httpClient= AppConfig.withServerOverride(new OkHttpClient.Builder()).build();
    /**
     * Must be declared before listeners, whose initializer puts this object at the head of the
     * list; field initializers run in textual order, so a later declaration would still be null
     * there.
     */
    DownloadListener loggingListener = new DownloadListener() {


        @Override
        public void onStart() {
            Logger.info("FlashGet", "onStart() called " + item.itemId);
        }



        @Override
        public void onDone() {
            Logger.info("FlashGet", "onDone() called " + item.itemId);
        }

        @Override
        public void onError(Throwable e) {
            Logger.info("FlashGet", "onError() called with: e = [" + Log.getStackTraceString(e) + "]" + item.itemId);
        }

        @Override
        public void onProgress(float progress) {
        }
    };
    /**
     * 专门用于下载任务的输出, 不为null
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>(Arrays.asList(loggingListener));
    /**
     * For example, "a.apk" becomes "a.apk.tmp"; every run derives the same name, which is what
     * lets a later run find and resume the partial file.
     */
    public static String tempPathOf(String filePath) {
        return filePath + ".tmp";
    }

    public static class AbortedException extends RuntimeException {
        public AbortedException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static class FileRemovedException extends RuntimeException {
        public FileRemovedException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Read on the download thread after each chunk; volatile so a write from another thread is
     * seen without locking. When the flag is set, deleteFileOnCancel chooses between removing the
     * temp file and keeping it for a later resume.
     */
    private volatile boolean cancelled = false;
    private volatile boolean deleteFileOnCancel = false;

    private volatile boolean downloading = false;

    public FileDownloader(DownloadItem item) {
        this.item = item;
        tempPath = tempPathOf(item.filePath);
    }

    public boolean addListener(DownloadListener listener) {
        return listeners.add(listener);
    }

    public void download() {
        downloading = true;

        File dest = new File(item.filePath);
        // A finished target means nothing to fetch: listeners get onDone without onStart or any
        // progress.
        if (dest.exists()) {
            for (final DownloadListener l : listeners) {
                l.onDone();
            }
            reset();
            return;
        }

        File temp = new File(tempPath);
        long len = 0;
        // An existing temp file's length becomes the resume offset; otherwise the parent folders
        // and an empty temp file are created, and a creation failure ends the run with onError.
        if (temp.exists()) {
            len = temp.length();
        } else {
            FileUtils.mkdirs(temp.getParent());
            try {
                boolean success = temp.createNewFile();
                Logger.info("FlashGet", "created:  dest  :: " + success + "  " + temp);
            } catch (IOException e) {
                for (final DownloadListener l : listeners) {
                    l.onError(e);
                }
                reset();
                return;
            }
        }

        for (final DownloadListener l : listeners) {
            l.onStart();
        }

        for (final DownloadListener l : listeners) {
            l.onProgress(0);
        }
        // Requests everything from the offset onward, e.g. "bytes=4096-" when 4096 bytes are
        // already on disk.
        String rang = String.format("bytes=%s-", len);
        InputStream is = null;
        BufferedSink output = null;
        try {
            Request request = new Request.Builder()
                    .url(item.url)
                    .get()
                    .header("Range", rang)
                    .build();
            Response response = httpClient.newCall(request).execute();
            int status = response.code();
            if (!response.isSuccessful()) {
                // An error page is no part of the file.
                response.close();
                throw new IOException("status code " + status);
            }
            // For a ranged reply Content-Length counts only the remaining bytes, so the offset is
            // added: 4096 on disk plus 12288 remaining gives 16384. A missing or zero header
            // leaves totalLength at 0, meaning unknown.
            String totalLengthStr = response.header("Content-Length", "");
            Logger.info("FlashGet", "status code : " + status + " totalLength:" + totalLengthStr + " len:" + len);
            int totalLength = 0;
            //下面设置totalLength的值
            if (!TextUtils.isEmpty(totalLengthStr)) {
                int lengthInt = Integer.parseInt(totalLengthStr);
                if (lengthInt != 0) {
                    totalLength = (int) (len + lengthInt);
                }
            }


            // 总长度未知时按 len + 5KB 估算, 避免除以零
            for (final DownloadListener l : listeners) {
                // With 4096 of 16384 bytes the first report is 25; with an unknown length it is
                // 4096*100/(4096+5120) ≈ 44.4, and the estimate stays below 100 however many bytes
                // arrive.
                l.onProgress(len * 100f / (totalLength == 0 ? len + 5 * 1024 : totalLength));
            }

            is = response.body().byteStream();
            // Opened in append mode so resumed bytes follow the ones already in the temp file.
            output = Okio.buffer(Okio.appendingSink(temp));
            byte[] buffer = new byte[16 * 1024];
            //noinspection InfiniteLoopStatement
            for (; ; ) {
                // read returns -1 only at the end of the body; the streams are flushed and closed
                // before the temp file is moved onto the target.
                int c = is.read(buffer);
                if (c == -1) {
                    is.close();
                    output.flush();
                    output.close();
                    FileUtils.moveFile(temp, dest);
                    temp.delete();

                    for (final DownloadListener l : listeners) {
                        l.onDone();
                    }
                    break;
                }
                output.write(buffer, 0, c);
                len += c;
                for (final DownloadListener l : listeners) {
                    l.onProgress(len * 100f / (totalLength == 0 ? len + 5 * 1024 : totalLength));
                }

                // Checked only after a chunk has been written and reported, so up to one more 16
                // KB chunk reaches the temp file after cancellation is requested.
                if (cancelled) {
                    RuntimeException e = deleteFileOnCancel ? new FileRemovedException("download file was removed") : new AbortedException("download was aborted by user");
                    for (final DownloadListener l : listeners) {
                        l.onError(e);
                    }
                    try {
                        is.close();
                        output.flush();
                        output.close();
                        // When the file is not deleted, the partial temp file stays and the next
                        // download() resumes from its length.
                        if (deleteFileOnCancel) {
                            FileUtils.deleteFile(temp);
                        }
                    } catch (Throwable t) {
                        Logger.error("FlashGet", t);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            for (final DownloadListener l : listeners) {
                l.onError(e);
            }
        } finally {
            // Closing again after a finished or cancelled transfer does nothing; after a failed
            // one it releases the stream, the file and the connection.
            try {
                if (is != null) {
                    is.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
            // Runs on every exit from the try, leaving the flags clear for the next call.
            reset();
        }
    }

    private void reset() {
        cancelled = false;
        deleteFileOnCancel = false;
        downloading = false;
    }

    /**
     * onProgress receives a percentage (0 to 100 when the length is known), not a byte count.
     */
    public static interface DownloadListener {
        void onStart();
        void onProgress(float bytesDownloaded);
        void onError(Throwable e);
        void onDone();
    }

}
