/*
 * Filters the size specs JSON returned by CommonUtil.getGuiGe by a typed keyword. Each tap on the
 * search button clears the list, parses the specs, keeps the entries whose name or size contains
 * the keyword, and redraws. The no-data view is shown whenever the filtered list ends up empty.
 */
package com.ls2022.oldphotos.activity.makephoto;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.adapter.multitype.MultiTypeAdapter;
import com.ls2022.oldphotos.util.CommonUtil;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.entity.SizeEntity;
import com.ls2022.oldphotos.util.entity.SizeViewBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索证件照尺寸：名称或尺寸包含输入内容的规格
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private View layout_nodate;
    protected MultiTypeAdapter adapter;
    /**
     * Rebuilt from scratch on every search, and the adapter is told to redraw after each rebuild.
     */
    List<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        findViewById(R.id.rl_left_back).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        et_search = findViewById(R.id.et_search);
        layout_nodate = findViewById(R.id.layout_nodate);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new MultiTypeAdapter();
        adapter.register(SizeEntity.class, new SizeViewBinder());
        adapter.setItems(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.tv_search:
                String keyword = et_search.getText().toString();
                // An empty keyword stops before items.clear, so the previous results stay on
                // screen.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                items.clear();
                try {
                    // Each entry of the "size" array needs the string fields id, name and size; a
                    // missing field or bad JSON aborts the loop and keeps only the matches found
                    // before it.
                    JSONArray jsonArray = new JSONObject(CommonUtil.getGuiGe()).getJSONArray("size");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Matching is a case-sensitive substring test; for example, keyword "2"
                        // matches any entry whose size string contains the character 2 anywhere.
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        // 名称或尺寸包含输入内容
                        if (dataObject.getString("name").contains(keyword) || dataObject.getString("size").contains(keyword)) {
                            SizeEntity entity = new SizeEntity();
                            entity.setId(dataObject.getString("id"));
                            entity.setName(dataObject.getString("name"));
                            entity.setSize(dataObject.getString("size"));
                            items.add(entity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // This runs even after a parse error, so a failed parse shows the no-data view.
                layout_nodate.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
