/*
 * Binds locally saved results to list rows. onCreateViewHolder inflates item_local, and
 * onBindViewHolder writes the size, name and time, then loads the image at the record's url into
 * the thumbnail with Glide and a cross-fade. A row tap starts ImageResultActivity with the
 * record's fields as intent extras. The more button is hidden on every row; if it were shown, its
 * popup would pass menu picks to the ClickInterface given to setOnclick.
 */
package com.ls2022.oldphotos.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.makephoto.ImageResultActivity;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;
import com.ls2022.oldphotos.util.local.DBLocalEntity;

public class LocalEntityViewBinder extends ItemViewBinder<DBLocalEntity, LocalEntityViewBinder.ViewHolder> {
    /**
     * 菜单点击接口事件
     */
    public interface ClickInterface {

        /**
         * Called with the id of the item picked from menu_notes_more and the record of the row
         * whose menu was opened.
         */
        void onButtonClick(int buttonId, DBLocalEntity localEntity);

    }

    /**
     * Must be set through setOnclick before a menu item is picked, because the menu listener calls
     * it directly.
     */
    private ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_local, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final DBLocalEntity localEntity) {
        final Context context = holder.itemView.getContext();
        holder.tv_size.setText(localEntity.getSize());
        holder.tv_size_name.setText(localEntity.getName());
        holder.tv_time.setText(localEntity.getTime());
        // Glide ties the load to this context and to the target view, so a new load into a
        // recycled row's image replaces that view's earlier request.
        Glide.with(context).load(localEntity.getUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_result_logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageResultActivity.class);
                // The extras under these keys carry the record to the result screen. type is fixed
                // at 1 for rows from this list, and the id extra comes from getSizeid.
                intent.putExtra("type", 1);
                intent.putExtra("url", localEntity.getUrl());
                intent.putExtra("id", localEntity.getSizeid());
                intent.putExtra("name", localEntity.getName());
                intent.putExtra("size", localEntity.getSize());
                intent.putExtra("colorId", localEntity.getColorId());
                intent.putExtra("photo_key", localEntity.getPhotokey());
                context.startActivity(intent);
            }
        });

        // Hidden on every bind, so the popup below can only open if this visibility is changed.
        holder.note_more.setVisibility(View.GONE);
        holder.note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_notes_more, popupMenu.getMenu()); //引入menu文件夹下的menu文件为菜单文件
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Passes the item id and this row's record; returning false reports the
                        // click as not handled.
                        clickInterface.onButtonClick(item.getItemId(), localEntity);
                        return false;
                    }
                });
                popupMenu.show(); //最终一定别忘记了显示出菜单
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageButton note_more;
        private ImageView iv_result_logo;
        private TextView tv_size_name;
        private TextView tv_time;
        private TextView tv_size;

        ViewHolder(View v) {
            super(v);
            iv_result_logo = v.findViewById(R.id.iv_result_logo);
            tv_size_name = v.findViewById(R.id.tv_size_name);
            tv_time = v.findViewById(R.id.tv_time);
            tv_size = v.findViewById(R.id.tv_size);
            note_more = v.findViewById(R.id.note_more);
        }
    }
}
