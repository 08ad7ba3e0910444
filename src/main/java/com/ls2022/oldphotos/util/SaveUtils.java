/*
 * Copies existing image and video files into the shared media collections. Each public method
 * picks a collection and a MIME type. copyToMediaStore then inserts a row named after the file and
 * streams the file's bytes into it.
 */
package com.ls2022.oldphotos.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存文件到相册 (MediaStore)
 */
public class SaveUtils {

    /**
     * 图片文件保存到相册
     */
    public static void saveImgFileToAlbum(Context context, String path) {
        // Only a .png ending, in any letter case, gives image/png; every other extension is
        // labelled JPEG.
        String mimeType = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        copyToMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, mimeType);
    }

    /**
     * 视频文件保存到相册
     */
    public static void saveVideoToAlbum(Context context, String path) {
        copyToMediaStore(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, "video/mp4");
    }

    private static void copyToMediaStore(Context context, Uri collection, String path, String mimeType) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        ContentResolver resolver = context.getContentResolver();
        // insert creates the media entry first, and the file's bytes are then written to the URI
        // it returns.
        Uri uri = resolver.insert(collection, values);
        try {
            InputStream in = new FileInputStream(file);
            OutputStream out = resolver.openOutputStream(uri);
            // Copies in 8 KB chunks, so a large video is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
