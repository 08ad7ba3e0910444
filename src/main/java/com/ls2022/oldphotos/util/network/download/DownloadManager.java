/*
 * Downloads a URL on a background thread into the app's external Download directory, reporting
 * progress, completion and failure to a DownLoadCallback on the main looper. Each download
 * captures the callback set at the moment addHandler is called, so setDownLoadCallback must come
 * first, and a later change only affects later downloads. The local file is named after the URL's
 * last path segment. A non-2xx status or any exception ends in onFailure with a message.
 */
package com.ls2022.oldphotos.util.network.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载: 后台线程下载到 app 的 Download 目录, 回调在主线程
 */
public class DownloadManager {

    /**
     * Holds the application context taken in getInstance, so the shared instance keeps no activity
     * alive.
     */
    private static DownloadManager instance;
    private Context mContext;
    private DownLoadCallback mDownLoadCallback;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        this.mContext = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setDownLoadCallback(DownLoadCallback downLoadCallback) {
        this.mDownLoadCallback = downLoadCallback;
    }

    /**
     * 开始下载. The callback set at this moment gets this download's events.
     */
    public void addHandler(final String url) {
        // Captured now; swapping the callback later does not redirect this download's events.
        final DownLoadCallback callback = mDownLoadCallback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int code = conn.getResponseCode();
                        // Example: a 404 reply posts onFailure with "下载失败: HTTP 404", and no file
                        // is created.
                        if (code < 200 || code > 299) {
                            postFailure(callback, url, "下载失败: HTTP " + code);
                            return;
                        }
                        // -1 when the server sends no length; it is passed unchanged to onLoading
                        // as totalSize.
                        final int totalSize = conn.getContentLength();
                        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                        dir.mkdirs();
                        // For a URL ending in /img/a.jpg the file is Download/a.jpg; an existing
                        // file of that name is overwritten, since FileOutputStream truncates it.
                        final File file = new File(dir, Uri.parse(url).getLastPathSegment());
                        InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int written = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            written += len;
                            // The running total is copied for each chunk because the posted
                            // runnable runs later and needs this chunk's value. One onLoading is
                            // posted per read, so the number of progress events depends on how the
                            // stream splits the data.
                            final int bytesWritten = written;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(url, bytesWritten, totalSize);
                                }
                            });
                        }
                        out.close();
                        in.close();
                        // Posted after both streams are closed and after every onLoading post, so
                        // on the FIFO main queue onSuccess arrives last and the file is complete.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(url, file.getAbsolutePath());
                            }
                        });
                    } finally {
                        // Runs on the early return for a bad status as well as after a normal end.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers malformed URLs, I/O and file errors alike; the exception's toString
                    // is appended to the message.
                    postFailure(callback, url, "下载失败: " + e);
                }
            }
        });
    }

    private void postFailure(final DownLoadCallback callback, final String url, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(url, message);
            }
        });
    }
}
