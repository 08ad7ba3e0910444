/*
 * Scroll listener that calls onLoadMore when a downward scroll leaves the list's last item on
 * screen.
 */
package com.ls2022.oldphotos.adapter.multitype;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 上拉加载更多: 向下滑到最后一项可见时回调 onLoadMore().
 * Works with LinearLayoutManager and its subclass GridLayoutManager.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Any layout manager other than LinearLayoutManager or a subclass fails this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 只在向下滑动且最后一项已显示时加载
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            // Fires on every such scroll event while the last item stays visible, so it can run
            // several times in a row.
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
