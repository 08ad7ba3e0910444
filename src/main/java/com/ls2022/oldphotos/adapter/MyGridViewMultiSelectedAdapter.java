/*
 * Backs a multi-choice grid of style names and draws each cell with MyGridViewAdapter.cell, so
 * both grids look alike. The highlight comes straight from each StyleEntity's check flag, so this
 * adapter holds no selection state of its own.
 */
package com.ls2022.oldphotos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ls2022.oldphotos.util.entity.StyleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选 GridView 适配器: 每格一个风格名称, entity.isCheck() 为 true 的格子高亮.
 * The caller flips isCheck() and calls notifyDataSetChanged().
 */
public class MyGridViewMultiSelectedAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty until setData runs, so the count starts at zero.
     */
    private List<StyleEntity> styleEntityList = new ArrayList<>();

    public MyGridViewMultiSelectedAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<StyleEntity> styleEntityList) {
        // Stores the caller's list, so flags the caller toggles show up after the next refresh.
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
        StyleEntity entity = styleEntityList.get(position);
        // 已勾选的风格高亮
        return MyGridViewAdapter.cell(mContext, convertView, entity.getStrName(), entity.isCheck());
    }
}
