// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.exception;

/**
 * A failed HttpUtils request: no connection, an I/O error or a non-2xx reply.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
