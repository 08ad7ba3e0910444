/*
 * Grid layout manager that catches IndexOutOfBoundsException thrown during the layout pass and
 * prints it instead of letting it propagate; every other exception still propagates, and the span
 * count is passed straight to GridLayoutManager.
 */
package com.ls2022.oldphotos.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager 的包装: 调用方直接改列表后, 布局时出现的 "Inconsistency detected"
 * 越界异常只记录, 不让应用崩溃.
 */
public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {

    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
