package com.ls2022.oldphotos.util.network.download;

/**
 * 下载回调, 在主线程调用. 子类覆盖需要的方法.
 */
public class DownLoadCallback {

    /** 下载进度; totalSize is -1 when the server sends no length */
    public void onLoading(String url, int bytesWritten, int totalSize) {
    }

    /** 下载完成, filePath 为本地文件 */
    public void onSuccess(String url, String filePath) {
    }

    /** 下载失败 */
    public void onFailure(String url, String message) {
    }
}
