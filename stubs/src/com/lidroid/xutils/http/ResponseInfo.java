// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http;

/**
 * A successful reply; result is the reply body.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
