/*
 * Checked exception that AsyncTaskManager turns into onFailure with HTTP_ERROR_CODE and the
 * exception itself.
 */
package com.ls2022.oldphotos.util.network.http;

/**
 * 网络请求失败: 连接失败或HTTP状态不是2xx
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
