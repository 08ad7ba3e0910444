/*
 * Shows the signed-in user's saved photo records from a local database, with swipe-to-refresh and
 * a delete button on each row. A banner says records are kept only for the current day. Data loads
 * 600 ms after creation, on each pull-to-refresh and after each delete. Each of these sets page to
 * 1 and calls getData, which clears items and reloads every record stored for the saved phone
 * number. The footer helpers doLoadDataAgain and onShowNoMore add a loading row or an end row to
 * the same items list.
 */
package com.ls2022.oldphotos.activity.makephoto;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.adapter.multitype.MultiTypeAdapter;
import com.ls2022.oldphotos.adapter.multitype.OnLoadMoreListener;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.entity.LoadingBean;
import com.ls2022.oldphotos.util.entity.LoadingEndBean;
import com.ls2022.oldphotos.util.entity.LoadingEndViewBinder;
import com.ls2022.oldphotos.util.entity.LoadingViewBinder;
import com.ls2022.oldphotos.util.entity.LocalEntityViewBinder;
import com.ls2022.oldphotos.util.local.DBLocalEntity;
import com.ls2022.oldphotos.util.local.DBLocalHelper;
import com.ls2022.oldphotos.widgets.MyPaddingDecoration;
import com.ls2022.oldphotos.widgets.RecyclerViewNoBugGridLayoutManager;
import com.ls2022.oldphotos.widgets.ScrollTextView;

import java.util.ArrayList;
import java.util.List;

public class MakePhotoHistoryActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int SPAN_COUNT = 1;
    private RelativeLayout rl_left_back;
    private View layout_nodate;
    private ScrollTextView tv_ad_content;
    protected RecyclerView recyclerView;
    protected MultiTypeAdapter adapter;
    /**
     * canLoadMore is set false by onShowNoMore. isLoadingData is set true after each load and
     * guards the delayed first load and doLoadDataAgain.
     */
    protected boolean canLoadMore = false;
    protected boolean isLoadingData = false;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * items is the list the adapter draws and the list the span lookup indexes, so every change is
     * followed by a notifyDataSetChanged call.
     */
    List<Object> items = new ArrayList<>();
    private int page = 1;
    private int pagesize=1000;
    private SharedPreferencesSettings sps;
    private DBLocalHelper dbHelper;
    private LocalEntityViewBinder localEntityViewBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makephoto_history);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);
        sps=new SharedPreferencesSettings(this);
        dbHelper=new DBLocalHelper(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_ad_content=findViewById(R.id.tv_ad_content);
        tv_ad_content.setText("温馨提示: 只保留当天的记录,隔天自动清除");
        layout_nodate = findViewById(R.id.layout_nodate);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new MultiTypeAdapter();

        // LocalItemView和对应的ViewBinder进行注册
        localEntityViewBinder=new LocalEntityViewBinder();
        localEntityViewBinder.setOnclick(new LocalEntityViewBinder.ClickInterface() {
            @Override
            public void onButtonClick(int viewid, DBLocalEntity localEntity) {
                // The row's numeric id is passed as text (an id of 42 becomes "42"). onRefresh
                // then reloads from page 1, so the deleted row is gone from the list.
                if(viewid==R.id.move_to_trash){
                    dbHelper.delete(""+localEntity.getId());
                    onRefresh();
                }
            }
        });
        adapter.register(DBLocalEntity.class, localEntityViewBinder);

        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        //设置LayoutManager为GridLayoutManager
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
        layout_nodate.setVisibility(View.GONE);
        if (!isLoadingData) {
            // The first load waits 600 ms on the main thread; onRefresh uses the same three steps
            // without the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page = 1;
                    getData();
                    isLoadingData = true;
                }
            }, 600);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left || id == R.id.rl_left_back) {
            finish();
        }
    }

    public void onShowLoading() {
        // Posting to the view makes setRefreshing run on its message queue, after any pending
        // layout.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
        isLoadingData = true;
    }

    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // A LoadingBean footer is added at once; after one second page rises above 1, so
            // getData keeps the current items and appends to them.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    page++;
                    getData();
                    isLoadingData = true;
                }
            }, 1000);
        }
    }

    public void onShowNoMore() {
        // The footer is swapped only when the list has more than one item and ends in a
        // LoadingBean. For example, [A, B, Loading] becomes [A, B, End], while an empty list shows
        // the no-data view instead.
        if (items.size() > 1 && items.get(items.size() - 1) instanceof LoadingBean) {
            items.remove(items.size() - 1);
            items.add(new LoadingEndBean());
            adapter.notifyDataSetChanged();
        } else if (items.size() == 0) {
            layout_nodate.setVisibility(View.VISIBLE);
        }
        canLoadMore = false;
    }

    /**
     * 从本地数据库加载当前登录用户的记录
     */
    public void getData() {
        // The spinner is stopped first because the database read below runs in this same call.
        swipeRefreshLayout.setRefreshing(false);
        // Page 1 clears the list, so a refresh replaces the rows instead of duplicating them.
        if (page == 1) {
            items.clear();
        }
        List<DBLocalEntity> newItems=new ArrayList<>();
        String tokenId=sps.getPreferenceValue("tokenid", "");
        String userPhone=sps.getPreferenceValue("userPhone", "");
        // Records are read only when both a token and a phone number are stored; otherwise
        // newItems stays empty and the no-data view appears.
        if(!TextUtils.isEmpty(tokenId)&&!TextUtils.isEmpty(userPhone)){
            //已经登录
            newItems.clear();
            // Records are looked up by the stored phone number.
            newItems.addAll(dbHelper.getLocalEntitys(userPhone));
        }
        items.addAll(newItems);
        // An empty result goes through onShowNoMore, which shows layout_nodate; a non-empty result
        // hides it and rebinds the list.
        if (items.size() == 0) {
            onShowNoMore();
            adapter.notifyDataSetChanged();
        } else {
            layout_nodate.setVisibility(View.GONE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
