/*
 * GridView for scrolling pages: it takes its column count from a MyGridViewAdapter and measures
 * with an AT_MOST height, so it reports the full height of all rows.
 */
package com.ls2022.oldphotos.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ls2022.oldphotos.adapter.MyGridViewAdapter;

/**
 * 放在滚动页面里的 GridView: 高度展开到全部行, 不再自己滚动.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // 单选适配器带了列数 (setData 的 columns) 时按它分列
        if (adapter instanceof MyGridViewAdapter) {
            setNumColumns(((MyGridViewAdapter) adapter).getColumns());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. AT_MOST with that size lets the grid grow to every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
