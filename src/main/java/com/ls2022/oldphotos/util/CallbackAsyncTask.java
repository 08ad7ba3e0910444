/*
 * Runs run() on a new thread, then posts OnPostExecute() to the main looper so the result can
 * update views.
 */
package com.ls2022.oldphotos.util;

import android.os.Handler;
import android.os.Looper;

/**
 * run() 在后台线程执行, 然后 OnPostExecute() 在主线程执行
 */
public abstract class CallbackAsyncTask {

    public abstract void run();

    public abstract void OnPostExecute();

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If run() throws, the thread ends here and OnPostExecute() is never posted.
                CallbackAsyncTask.this.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnPostExecute();
                    }
                });
            }
        }).start();
    }
}
