package com.ls2022.oldphotos.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.util.entity.StyleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选 GridView 适配器: 每格一个风格名称, entity.isCheck() 为 true 的格子高亮.
 * The caller flips isCheck() and calls notifyDataSetChanged().
 */
public class MyGridViewMultiSelectedAdapter extends BaseAdapter {
    private Context mContext;
    private List<StyleEntity> styleEntityList = new ArrayList<>();

    public MyGridViewMultiSelectedAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<StyleEntity> styleEntityList) {
        this.styleEntityList = styleEntityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return styleEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return styleEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(0xFF333333);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        StyleEntity entity = styleEntityList.get(position);
        textView.setText(entity.getStrName());
        // 已勾选的风格高亮
        textView.setBackgroundResource(entity.isCheck() ? R.drawable.shape_vip_payment_selected : R.drawable.shape_vip_payment);
        return textView;
    }
}
