/*
 * Backs a single-choice grid of plain text cells. setData swaps in the names and the column count
 * and refreshes. getView turns each name into a TextView through the shared cell helper, which
 * MyGridViewMultiSelectedAdapter also uses. It highlights only the position that equals selection.
 */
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

/**
 * 单选 GridView 适配器: 每格一个名称, setSeclection 选中的格子高亮.
 * columns is the number of columns; MyGridView lays the grid out with it.
 */
public class MyGridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount is 0 and no cell is requested before setData runs.
     */
    private String[] names = new String[0];
    private int columns;
    /**
     * Positions start at 0, so -1 never equals one.
     */
    private int selection = -1;//默认不选中

    public MyGridViewAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(String[] names, int columns) {
        // Keeps the caller's array itself, so later changes to it appear only after another
        // refresh.
        this.names = names;
        this.columns = columns;
        notifyDataSetChanged();
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Only records the position, so the grid keeps its old highlight until the caller calls
     * notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        this.selection = position;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 选中的格子换高亮背景
        return cell(mContext, convertView, names[position], position == selection);
    }

    /**
     * 格子: a TextView with the text, its background highlighted when selected
     */
    static TextView cell(Context context, View convertView, String text, boolean selected) {
        // Recycled views come from this helper, so the cast holds, and the one-time setup below
        // runs only for newly created views.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // Converts 8 dp to pixels for this screen, e.g. 16 px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(0xFF333333);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(text);
        // Set on every bind, not only at creation, because a recycled cell still carries the
        // background of its previous position.
        textView.setBackgroundResource(selected ? R.drawable.shape_vip_payment_selected : R.drawable.shape_vip_payment);
        return textView;
    }
}
