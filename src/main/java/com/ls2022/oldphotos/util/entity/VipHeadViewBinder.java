/*
 * Renders a VipHeadEntity row from layout_vip_pay_header. The row is filled from values read
 * through SharedPreferencesSettings, not from the bound item, which has no fields. The nickname
 * line shows the stored userName, or the app name followed by userCode when no name is stored. The
 * hint line shows the stored userPhone.
 */
package com.ls2022.oldphotos.util.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;

public class VipHeadViewBinder extends ItemViewBinder<VipHeadEntity, VipHeadViewBinder.ViewHolder> {
    SharedPreferencesSettings sps;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_vip_pay_header, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final VipHeadEntity item) {

        final Context context = holder.itemView.getContext();
        sps = new SharedPreferencesSettings(context);
        // An empty string is passed as the default value for each of the keys read here.
        String userName = sps.getPreferenceValue("userName", "");
        String userCode = sps.getPreferenceValue("userCode", "");
        // With no userName and a userCode of 123, for example, the row shows the app name followed
        // directly by 123, with no separator.
        if (TextUtils.isEmpty(userName)) {
            userName = context.getString(R.string.app_name) + userCode;
        }
        holder.tv_nick.setText(userName);
        holder.tv_vip_hint.setText(sps.getPreferenceValue("userPhone", ""));
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_avatar;
        private TextView tv_nick;
        private TextView tv_vip_hint;

        ViewHolder(View v) {
            super(v);
            iv_avatar = v.findViewById(R.id.iv_avatar);
            tv_nick = v.findViewById(R.id.tv_nick);
            tv_vip_hint = v.findViewById(R.id.tv_vip_hint);
        }
    }
}
