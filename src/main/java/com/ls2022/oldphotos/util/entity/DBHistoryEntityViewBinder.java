/*
 * Binds saved history records to list rows. onCreateViewHolder inflates item_dbhistory and
 * ViewHolder caches its three views. onBindViewHolder fills in the time and a feature label chosen
 * from the record's type code, then wires two taps. A row tap hands the record to
 * HistoryDateilActivity through that activity's static dbHistoryEntity field and starts it. A tap
 * on the more button opens a popup menu whose picks are passed, with the record, to the
 * ClickInterface given to setOnclick.
 */
package com.ls2022.oldphotos.util.entity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.imagerecover.HistoryDateilActivity;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;
import com.ls2022.oldphotos.util.local.DBHistoryEntity;

public class DBHistoryEntityViewBinder extends ItemViewBinder<DBHistoryEntity, DBHistoryEntityViewBinder.ViewHolder> {
    /**
     * 菜单点击接口事件
     */
    public interface ClickInterface {

        /**
         * buttonId is the id of the item picked from menu_notes_more, and dbHistoryEntity is the
         * record of the row that was tapped.
         */
        void onButtonClick(int buttonId, DBHistoryEntity dbHistoryEntity);

    }

    /**
     * Receives popup menu picks. It must be set through setOnclick before any row's menu item is
     * picked, because the menu listener calls it directly.
     */
    private ClickInterface clickInterface;

    public void setOnclick(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_dbhistory, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final DBHistoryEntity dbHistoryEntity) {
        // Taken from the row's view so that the click listeners below can start an activity and
        // build the popup.
        final Context context = holder.itemView.getContext();
        holder.tv_time.setText(dbHistoryEntity.getIntime());
        // Type codes are compared as strings with the literal first, so a null type matches no
        // branch; type "4", for example, shows 照片增强. The labels for codes 10 and 11 add a note
        // that the result is valid for one hour and should be saved to the album soon.
        if ("1".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("照片变卡通");
        } else if ("2".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("动态照片");
        } else if ("3".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("黑白照片上色");
        } else if ("4".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("照片增强");
        } else if ("5".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("异性的自己");
        } else if ("6".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("老旧照片修复");
        } else if ("7".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("变老变年轻");
        } else if ("8".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("人像抠图");
        } else if ("9".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("图片无损放大");
        } else if ("10".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("图生图（注意：有效期为1小时，尽早保存到相册）");
        } else if ("11".equals(dbHistoryEntity.getType())) {
            holder.tv_type_name.setText("文生图（注意：有效期为1小时，尽早保存到相册）");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record travels through the activity's static field, not an intent extra, so
                // it has to be assigned before startActivity runs.
                HistoryDateilActivity.dbHistoryEntity = dbHistoryEntity;
                Intent intent = new Intent(context, HistoryDateilActivity.class);
                context.startActivity(intent);
            }
        });

        holder.note_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_notes_more, popupMenu.getMenu()); //引入menu文件夹下的menu文件为菜单文件
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Passes the picked item's id and this row's record; returning false
                        // reports the click to PopupMenu as not handled.
                        clickInterface.onButtonClick(item.getItemId(), dbHistoryEntity);
                        return false;
                    }
                });
                popupMenu.show(); //最终一定别忘记了显示出菜单
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_type_name;
        private TextView tv_time;
        private ImageButton note_more;

        /**
         * Looks up the row's views once, so each later bind reuses them instead of searching the
         * layout again.
         */
        ViewHolder(View v) {
            super(v);
            tv_type_name = v.findViewById(R.id.tv_type_name);
            tv_time = v.findViewById(R.id.tv_time);
            note_more = v.findViewById(R.id.note_more);
        }
    }
}
