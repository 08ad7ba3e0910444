/*
 * Converts an amount in fen, given as text, into yuan text with two decimals.
 */
package com.ls2022.oldphotos.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * 金额转换
 */
public class AmountUtil {

    /**
     * 分转元, 两位小数: "1800" -> "18.00"
     */
    public static String changeF2Y(Context context, String fen) {
        // fen should be a whole number; an input like "1800.5" would need rounding, which
        // setScale(2) refuses by throwing.
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }
}
