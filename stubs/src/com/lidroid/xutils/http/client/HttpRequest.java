// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http.client;

/**
 * Holds the request method names HttpUtils.send takes.
 */
public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
