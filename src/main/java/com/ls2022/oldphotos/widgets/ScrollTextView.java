/*
 * Single-line TextView whose marquee repeats without limit; because isFocused always returns true,
 * the marquee runs whether or not the view really has focus.
 */
package com.ls2022.oldphotos.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: 单行, 一直滚动 (始终当作有焦点).
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);//无限循环
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
