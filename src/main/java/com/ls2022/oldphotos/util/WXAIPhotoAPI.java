/*
 * Loads a full-size bitmap from a path, and encodes a bitmap as single-line base64 JPEG text.
 */
package com.ls2022.oldphotos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 证件照: 图片转 base64
 */
public class WXAIPhotoAPI {

    public Bitmap file2Bitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * JPEG 压缩后的 base64 (no line breaks)
     */
    public String bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and produces the largest payload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
