/*
 * Formats the current time or date in the default time zone, and checks whether a date falls
 * inside a closed range.
 */
package com.ls2022.oldphotos.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrTime() {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 当前日期 "yyyy-MM-dd"
     */
    public static String getCurrDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * time 是否在 [startTime, endTime] 内 (both ends included)
     */
    public static boolean isEffectiveDate(Date time, Date startTime, Date endTime) {
        // Any null argument throws; a time equal to either end counts as inside.
        return !time.before(startTime) && !time.after(endTime);
    }
}
