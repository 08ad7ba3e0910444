package com.ls2022.oldphotos.util.network.async;

import com.ls2022.oldphotos.util.network.http.HttpException;

/**
 * 异步请求回调
 */
public interface OnDataListener {

    /**
     * 后台线程执行
     *
     * @param requestCode 请求code
     * @param id          请求标识 (may be null)
     */
    Object doInBackground(int requestCode, String id) throws HttpException;

    /**
     * 主线程: 请求成功
     */
    void onSuccess(int requestCode, Object result);

    /**
     * 主线程: 请求失败
     */
    void onFailure(int requestCode, int errorCode, Object msg);
}
