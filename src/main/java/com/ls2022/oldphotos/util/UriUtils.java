/*
 * Turns a Uri into a file path: file and scheme-less Uris give their own path, content Uris are
 * looked up through their DATA column, and any other scheme yields null.
 */
package com.ls2022.oldphotos.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径
 */
public class UriUtils {

    /**
     * file: 路径; content: MediaStore 的 DATA 列; 无 scheme: 路径. null when not found.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // An empty cursor or a missing DATA column leaves data null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed even when no row was found.
                cursor.close();
            }
        }
        return data;
    }

    public static String getPath(Context context, Uri uri) {
        // Gives the same result as getRealFilePath.
        return getRealFilePath(context, uri);
    }
}
