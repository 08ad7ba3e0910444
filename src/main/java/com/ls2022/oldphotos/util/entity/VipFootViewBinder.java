/*
 * Renders a VipFootEntity as a footer inflated from layout_vip_pay_footer, with its agreement text
 * shown, underlined and clickable. A tap opens ProgressWebActivity with the title 会员服务协议 and the
 * address held in ZZApplication.vipXieYi.
 */
package com.ls2022.oldphotos.util.entity;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.ProgressWebActivity;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;

public class VipFootViewBinder extends ItemViewBinder<VipFootEntity, VipFootViewBinder.ViewHolder> {
    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_vip_pay_footer, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final VipFootEntity item) {
        final Context context = holder.itemView.getContext();
        // Made visible on every bind, whatever visibility the layout itself declares.
        holder.tv_agreement.setVisibility(View.VISIBLE);
        holder.tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static address is read when the link is tapped, not when the row is bound,
                // so a value assigned after binding is still the one used.
                ProgressWebActivity.start(context, "会员服务协议", ZZApplication.vipXieYi);
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_agreement;
        private TextView tv_desc0;
        private TextView tv_desc;

        ViewHolder(View v) {
            super(v);
            tv_agreement = v.findViewById(R.id.tv_agreement);
            tv_desc = v.findViewById(R.id.tv_desc);
        }
    }
}
