/*
 * Forwards error messages to Android's Log.e under the caller's tag.
 */
package com.ls2022.oldphotos.util.log;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
