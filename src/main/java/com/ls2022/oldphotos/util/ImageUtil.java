/*
 * Decodes an image file sampled down to roughly the screen size.
 */
package com.ls2022.oldphotos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 按屏幕尺寸采样解码图片
     */
    public Bitmap bitmapFactory(Context context, String path) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Compares width with the screen width and height with the screen height, with no rotation
        // for orientation.
        return FileToBitmap.getBitmapFromFile(new File(path), dm.widthPixels, dm.heightPixels);
    }
}
