/*
 * Decodes image files at a reduced power-of-two sample size to save memory.
 */
package com.ls2022.oldphotos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 文件按尺寸采样解码成 Bitmap
 */
public class FileToBitmap {

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * reqWidth x reqHeight. null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the dimensions into options and allocates no pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int inSampleSize = 1;
        // Doubles the sample while the next halving still meets both minimums. For example,
        // 4000x3000 with 1000x700 accepts 2 (2000x1500) and 4 (1000x750), then stops because 8
        // gives a width of 500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
