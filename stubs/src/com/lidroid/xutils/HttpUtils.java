// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Sends the body parameters as a multipart/form-data request on a background thread and reports
 * upload progress, the reply body or the failure on the main thread.
 */
public class HttpUtils {
    private final int timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns nothing and starts a new thread for every call, whereas xUtils returns an
     * HttpHandler that can cancel the request and runs requests on a shared thread pool.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<>(body));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                           final RequestCallBack<String> callBack) throws HttpException {
        try {
            String boundary = "----xutils" + System.currentTimeMillis();
            final byte[] body = multipartBody(params, boundary);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(body.length);
            // 分块写出, 每块报一次上传进度
            OutputStream out = conn.getOutputStream();
            int written = 0;
            while (written < body.length) {
                int n = Math.min(64 * 1024, body.length - written);
                out.write(body, written, n);
                written += n;
                final long current = written;
                // One progress post goes out per 64 KiB chunk written, with no time-based
                // throttling, whereas xUtils limits onLoading calls by the callback's rate.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(body.length, current, true);
                    }
                });
            }
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                // The status code survives only in the message text, while the xUtils
                // HttpException also carries it as its exception code.
                throw new HttpException("HTTP " + code, null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            in.close();
            conn.disconnect();
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }

    // 每个文件参数一段: 字段名, 文件名, application/octet-stream
    private byte[] multipartBody(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
            File file = entry.getValue();
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }
}
