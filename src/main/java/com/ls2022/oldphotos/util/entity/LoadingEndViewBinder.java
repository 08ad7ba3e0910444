/*
 * Renders each LoadingEndBean as a fixed row inflated from item_loading_end; every such row looks
 * the same because the bean carries no data.
 */
package com.ls2022.oldphotos.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;

public class LoadingEndViewBinder extends ItemViewBinder<LoadingEndBean, LoadingEndViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_loading_end, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Nothing to bind, since the layout is static.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, LoadingEndBean item) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View v) {
            super(v);
        }
    }
}
