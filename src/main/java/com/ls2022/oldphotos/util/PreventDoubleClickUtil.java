/*
 * Throttles taps app-wide through one static timestamp that every caller shares.
 */
package com.ls2022.oldphotos.util;

/**
 * 防重复点击
 */
public class PreventDoubleClickUtil {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    /** Starts one interval back, so the first tap passes even when the clock starts near 0. */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * false for a tap within 500 ms of the last accepted one
     */
    public static boolean noDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        // Only accepted taps move the window: after a tap accepted at 1000 ms, a tap at 1400 is
        // rejected and one at 1500 passes.
        lastClickTime = now;
        return true;
    }
}
