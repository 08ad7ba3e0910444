/*
 * Drives a RecyclerView whose rows differ by item class. getItemViewType turns an item's runtime
 * class into its registration index. onCreateViewHolder uses that index to pick the binder that
 * builds the row, and onBindViewHolder picks the same binder again from the holder's view type to
 * fill it.
 */
package com.ls2022.oldphotos.adapter.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型列表适配器: 每个数据类注册一个 ItemViewBinder, 视图类型就是该类注册时的序号.
 * setItems 保存调用方的列表本身 (不复制), 调用方改列表后 notifyDataSetChanged 即可.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<?> items = new ArrayList<>();
    /**
     * Runs parallel to binders: entry i of one belongs to entry i of the other, and register
     * always appends to both.
     */
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        classes.add(clazz);
        binders.add(binder);
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Matches the exact class, so each subclass needs its own registration. An unregistered
        // class gives -1, which binders.get rejects. A class registered twice always resolves to
        // its first binder.
        return classes.indexOf(items.get(position).getClass());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(holder.getItemViewType());
        binder.onBindViewHolder(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
