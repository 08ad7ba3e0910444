/*
 * Renders each LoadingBean as a fixed row inflated from item_loading. LoadingBean has no fields,
 * so binding leaves the row exactly as inflated.
 */
package com.ls2022.oldphotos.util.entity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;

public class LoadingViewBinder extends ItemViewBinder<LoadingBean, LoadingViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_loading, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Left empty because the row shows the same content every time.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, LoadingBean item) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the layout's progress_footer view; nothing in this class changes it after the
         * lookup.
         */
        private ProgressBar progressBar;

        ViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progress_footer);
        }
    }
}
