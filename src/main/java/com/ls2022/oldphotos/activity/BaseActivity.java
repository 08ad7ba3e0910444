/*
 * Gives every screen a shared request pipeline. onCreate builds the SealHttpAction and fetches the
 * AsyncTaskManager, and request(code) hands the code to that manager. The manager then calls back
 * doInBackground to do the work, followed by onSuccess or onFailure with the same code. Subclasses
 * override those three callbacks and switch on the request code; the defaults here return null and
 * do nothing.
 */
package com.ls2022.oldphotos.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ls2022.oldphotos.util.network.SealHttpAction;
import com.ls2022.oldphotos.util.network.async.AsyncTaskManager;
import com.ls2022.oldphotos.util.network.async.OnDataListener;
import com.ls2022.oldphotos.util.network.http.HttpException;

/**
 * Activity的父类, 异步请求同 BaseAsyncLazyFragment
 */
public class BaseActivity extends AppCompatActivity implements OnDataListener {

    protected SealHttpAction action;
    public AsyncTaskManager mAsyncTaskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass's onCreate body runs, so it can send requests.
        mAsyncTaskManager = AsyncTaskManager.getInstance(getApplicationContext());
        action = new SealHttpAction(this);
    }

    /**
     * 发出异步请求
     *
     * @param requestCode 资源请求code
     */
    public void request(int requestCode) {
        // Guards calls made before onCreate has assigned the manager; in that case the request is
        // silently dropped and no callback follows.
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, this);
        }
    }

    /**
     * 发出异步请求
     *
     * @param requestCode    资源请求code
     * @param isShowProgress 是否显示Progress
     */
    public void request(int requestCode, boolean isShowProgress) {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.request(requestCode, isShowProgress, this);
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelRequest() {
        if (mAsyncTaskManager != null) {
            mAsyncTaskManager.cancelRequest();
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {

    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object msg) {

    }
}
