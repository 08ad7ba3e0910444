package com.ls2022.oldphotos.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 一种列表项的绑定器: MultiTypeAdapter 按数据的类找到它, 由它创建并填充该类数据的行.
 * Binds one item class of a MultiTypeAdapter list to its row view.
 */
public abstract class ItemViewBinder<T, VH extends RecyclerView.ViewHolder> {

    // 创建这一类数据的行
    protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    // 把一条数据填到行里
    protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T item);
}
