/*
 * Gives every RecyclerView item the same offsets: one padding value on the left and right, and
 * half of it above and below.
 */
package com.ls2022.oldphotos.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表间距: 每行左右留 10dp, 上下各留 5dp (相邻两行之间共 10dp).
 */
public class MyPaddingDecoration extends RecyclerView.ItemDecoration {
    private int padding;

    public MyPaddingDecoration(Context context) {
        // 10dp converted to pixels: at density 3 this is 30 px, giving 15 px above and below.
        // Integer division drops an odd pixel, so 21 gives 10 and 10.
        padding = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(padding, padding / 2, padding, padding / 2);
    }
}
