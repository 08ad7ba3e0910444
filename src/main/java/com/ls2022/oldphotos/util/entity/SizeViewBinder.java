/*
 * Shows each SizeEntity as a single text row: the name followed by the size in parentheses. A tap
 * starts ImageDetailActivity with the entity's id, name and size as extras. The launch happens
 * only when PreventDoubleClickUtil.noDoubleClick() returns true.
 */
package com.ls2022.oldphotos.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.makephoto.ImageDetailActivity;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;
import com.ls2022.oldphotos.util.PreventDoubleClickUtil;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;

public class SizeViewBinder extends ItemViewBinder<SizeEntity, SizeViewBinder.ViewHolder> {
    private SharedPreferencesSettings sps;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_size, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull SizeViewBinder.ViewHolder holder, @NonNull final SizeEntity item) {
        // A name of A and a size of B, for example, display as A(B).
        holder.tv_size.setText(item.getName() + "(" + item.getSize() + ")");
        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When noDoubleClick() returns false the tap does nothing and no activity starts.
                if (PreventDoubleClickUtil.noDoubleClick()) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("name", item.getName());
                    intent.putExtra("size", item.getSize());
                    context.startActivity(intent);
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_size;

        ViewHolder(View v) {
            super(v);
            tv_size = v.findViewById(R.id.tv_size);
        }
    }
}
