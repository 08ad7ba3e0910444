/*
 * Lists the ID photo sizes the user can choose from, built from the JSON string returned by
 * CommonUtil.getGuiGe(). Each element of its "size" array becomes a SizeEntity, drawn by
 * SizeViewBinder as one row of a one-column grid. The search icon opens SearchActivity behind a
 * double-click guard, and either back control finishes the activity. The whole list is parsed once
 * in onCreate.
 */
package com.ls2022.oldphotos.activity.makephoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.adapter.multitype.MultiTypeAdapter;
import com.ls2022.oldphotos.adapter.multitype.OnLoadMoreListener;
import com.ls2022.oldphotos.util.CommonUtil;
import com.ls2022.oldphotos.util.PreventDoubleClickUtil;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.entity.LoadingBean;
import com.ls2022.oldphotos.util.entity.LoadingEndBean;
import com.ls2022.oldphotos.util.entity.LoadingEndViewBinder;
import com.ls2022.oldphotos.util.entity.LoadingViewBinder;
import com.ls2022.oldphotos.util.entity.SizeEntity;
import com.ls2022.oldphotos.util.entity.SizeViewBinder;
import com.ls2022.oldphotos.widgets.MyPaddingDecoration;
import com.ls2022.oldphotos.widgets.RecyclerViewNoBugGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakePhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * With one span, getSpanSize returns 1 for every row, so each row takes the full width. If
     * SPAN_COUNT is raised, loading rows stay full width while size rows share a line.
     */
    private static final int SPAN_COUNT = 1;
    private ImageView iv_left, iv_search;
    private RelativeLayout rl_left_back;
    private View layout_nodate;
    private TextView tv_base_title;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * The same list is handed to the adapter and indexed by the span lookup, so both always see
     * the same positions.
     */
    List<Object> items = new ArrayList<>();
    private int page = 1;
    private ProgressDialog mProgressDialog;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_photo_main);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        layout_nodate = findViewById(R.id.layout_nodate);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter();
        iv_search = findViewById(R.id.iv_search);

        iv_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.iv_search) {
                    // noDoubleClick gates the tap, so a quick second tap does not start
                    // SearchActivity twice.
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        // 防重复点击
                        Intent intent = new Intent(MakePhotoActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Each object in items is drawn by the binder registered for its class.
        adapter.register(SizeEntity.class, new SizeViewBinder());
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());

        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this,
                SPAN_COUNT);
        layoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        final Object item = items.get(position);
                        if ((item instanceof LoadingBean) || (item instanceof LoadingEndBean)) {
                            return SPAN_COUNT;
                        }
                        return 1;
                    }
                });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyPaddingDecoration(this));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });

        // The empty-state view is hidden here, and nothing in this class shows it again, even when
        // the array is empty.
        layout_nodate.setVisibility(View.GONE);
        // setItems runs only after the whole array has parsed. If a JSON error occurs at any
        // element, the catch block is reached and the adapter is left without items.
        try {
            String resulstStr=CommonUtil.getGuiGe();
            JSONObject jsonObject = new JSONObject(resulstStr);
            JSONArray jsonArray = jsonObject.getJSONArray("size");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataObject = jsonArray.getJSONObject(i);
                SizeEntity entity = new SizeEntity();
                // getString throws when a key is missing and turns a numeric value into text. For
                // example, an element with id 3 gives the string "3".
                entity.setId(dataObject.getString("id"));
                entity.setName(dataObject.getString("name"));
                entity.setSize(dataObject.getString("size"));
                items.add(entity);
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left || id == R.id.rl_left_back) {
            finish();
        }
    }

}
