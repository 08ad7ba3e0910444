/*
 * Runs a listener's doInBackground on a cached thread pool and posts onSuccess or onFailure back
 * to the main looper through deliver. Each request records the generation current when it is
 * queued, and cancelRequest raises the shared counter. Because deliver compares the two on the
 * main thread, callbacks of requests sent before a cancel are dropped even when their background
 * work finishes. Every caller shares one instance from getInstance.
 */
package com.ls2022.oldphotos.util.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ls2022.oldphotos.util.network.http.HttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步请求管理: doInBackground 在后台线程执行, 结果回到主线程
 */
public class AsyncTaskManager {

    /** onFailure 的 errorCode: doInBackground 抛出 HttpException */
    public static final int HTTP_ERROR_CODE = -200;

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static AsyncTaskManager instance;
    /**
     * A cached pool may start a new thread for each request, so requests run at the same time and
     * their callbacks can arrive in any order.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /** Raised by cancelRequest; a result of an older generation is dropped. */
    private volatile int generation = 0;

    /**
     * The context is not kept: requests need none.
     */
    public static synchronized AsyncTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    public void request(int requestCode, OnDataListener listener) {
        request(null, requestCode, listener);
    }

    /**
     * @param isShowProgress the callers show their own progress dialog, so it changes nothing here
     */
    public void request(int requestCode, boolean isShowProgress, OnDataListener listener) {
        request(null, requestCode, listener);
    }

    public void request(final String id, final int requestCode, final OnDataListener listener) {
        // Read before the task is queued, so a cancel made while the task waits or runs still
        // counts: generation 0 is captured, cancelRequest makes it 1, and deliver then sees 0 != 1
        // and skips the callback.
        final int myGeneration = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = listener.doInBackground(requestCode, id);
                } catch (final HttpException e) {
                    e.printStackTrace();
                    deliver(myGeneration, new Runnable() {
                        @Override
                        public void run() {
                            // The exception itself is passed as msg, alongside the fixed
                            // HTTP_ERROR_CODE.
                            listener.onFailure(requestCode, HTTP_ERROR_CODE, e);
                        }
                    });
                    return;
                }
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals.
                final Object data = result;
                deliver(myGeneration, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(requestCode, data);
                    }
                });
            }
        });
    }

    /**
     * 取消请求: results of requests sent before this call are no longer delivered
     */
    public void cancelRequest() {
        generation++;
    }

    private void deliver(final int requestGeneration, final Runnable callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check happens when the posted runnable runs, not when it is posted, so a
                // cancel made between the post and the run still suppresses the callback.
                if (requestGeneration == generation) {
                    callback.run();
                }
            }
        });
    }
}
