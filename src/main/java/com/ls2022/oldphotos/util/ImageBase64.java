/*
 * Converts between image files and base64 text: getImageStr reads a whole file and encodes it, and
 * generateFile decodes text and writes the bytes to a path.
 */
package com.ls2022.oldphotos.util;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片文件与 base64 互转
 */
public class ImageBase64 {

    /**
     * 文件的 base64 (no line breaks); null when the file cannot be read
     */
    public static String getImageStr(String path) {
        try {
            File file = new File(path);
            // Sized from the file length so readFully fills it exactly; if the file shrinks in the
            // meantime, readFully ends in EOFException and the method returns null.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * base64 解码写入文件 path
     */
    public static void generateFile(String base64, String path) {
        try {
            // Invalid base64 makes decode throw IllegalArgumentException to the caller; only
            // IOExceptions from writing are caught below.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            // Any existing file at path is truncated and replaced.
            OutputStream out = new FileOutputStream(path);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
