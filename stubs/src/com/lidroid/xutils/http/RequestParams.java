// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file parts of a multipart request, in the order they were added.
 */
public class RequestParams {
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
