/*
 * Renders each VipSpecsEntity as a selectable price card from item_vip_payment and reports taps to
 * an onItemClickListener. Binding writes the price and double the price through
 * AmountUtil.changeF2Y. It then adds a per-day or lifetime line chosen from the plan name, the
 * plan name as the title, and a background chosen by the item's isSelected flag. This class only
 * reports the tapped item and never changes isSelected itself.
 */
package com.ls2022.oldphotos.util.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.adapter.multitype.ItemViewBinder;
import com.ls2022.oldphotos.util.AmountUtil;

public class VipSpecViewBinder extends ItemViewBinder<VipSpecsEntity, VipSpecViewBinder.ViewHolder> {
    /**
     * Must be set through setItemClickListener before any row is tapped, because the row's
     * listener calls it directly.
     */
    private onItemClickListener itemClickListener;

    public interface onItemClickListener {
        void onupdate(VipSpecsEntity item);
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_vip_payment, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final VipSpecsEntity item) {
        Context context = holder.itemView.getContext();
        holder.tv_pay_value.setText(AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney())));
        // The second figure is getSpecsMoney() multiplied by 2 before formatting; a price of 100,
        // for example, is passed to changeF2Y as 200.
        holder.tv_value_desc2.setText(AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney() * 2)));

        // The name is trimmed before the comparison, so 永久会员 with surrounding spaces still counts
        // as a lifetime plan. getSpecsName must not return null here.
        if ("永久会员".equals(item.getSpecsName().trim()) || "终身会员".equals(item.getSpecsName().trim())) {
            holder.tv_value_desc1.setText("终身永久使用");
        } else {
            // Other plans show the price divided by getSpecsDay(), formatted with changeF2Y and
            // placed between 仅需 and 元/天. For example, 3000 over 30 days gives 100 before
            // formatting. The division relies on getSpecsDay being nonzero.
            holder.tv_value_desc1.setText("仅需" + AmountUtil.changeF2Y(context, String.valueOf(item.getSpecsMoney() / item.getSpecsDay())) + "元/天");
        }

        holder.tv_pay_title.setText(item.getSpecsName());
        // The background is set in both branches, so a recycled card never keeps the previous
        // item's selected look.
        if (item.isSelected) {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment_selected);
        } else {
            holder.cs_pay.setBackgroundResource(R.drawable.shape_vip_payment);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onupdate(item);
            }
        });
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout cs_pay;
        private TextView tv_pay_value;
        private TextView tv_value_desc1;
        private TextView tv_value_desc2;
        private TextView tv_pay_title;

        ViewHolder(View v) {
            super(v);
            tv_pay_value = v.findViewById(R.id.tv_pay_value);
            tv_value_desc1 = v.findViewById(R.id.tv_value_desc1);
            tv_pay_title = v.findViewById(R.id.tv_pay_title);
            tv_value_desc2 = v.findViewById(R.id.tv_value_desc2);
            cs_pay = v.findViewById(R.id.cs_pay);
        }
    }
}
