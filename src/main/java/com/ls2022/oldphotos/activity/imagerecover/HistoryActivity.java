/*
 * Shows one feature's locally stored processing history as a single-column RecyclerView list with
 * pull-to-refresh, picking the feature from the "type" intent extra. onCreate wires the views and
 * the MultiTypeAdapter, then schedules the first getData call after 600 ms. getData rebuilds the
 * shared items list from DBHistoryHelper for the stored phone number, keeps only entries of this
 * type, and either hands the list to the adapter or shows the empty view. The trash button in a
 * row deletes that entry from the database and reloads through onRefresh. The items list is read
 * and changed by getData, the footer methods and the span lookup alike.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.ls2022.oldphotos.util.TimeUtils;
import com.ls2022.oldphotos.util.entity.DBHistoryEntityViewBinder;
import com.ls2022.oldphotos.util.entity.LoadingBean;
import com.ls2022.oldphotos.util.entity.LoadingEndBean;
import com.ls2022.oldphotos.util.entity.LoadingEndViewBinder;
import com.ls2022.oldphotos.util.entity.LoadingViewBinder;
import com.ls2022.oldphotos.util.local.DBHistoryEntity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;
import com.ls2022.oldphotos.widgets.MyPaddingDecoration;
import com.ls2022.oldphotos.widgets.RecyclerViewNoBugGridLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int SPAN_COUNT = 1;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected MultiTypeAdapter adapter;
    /**
     * Only written false here and by onShowNoMore; nothing shown reads it.
     */
    protected boolean canLoadMore = false;
    /**
     * Checked before the first load and by doLoadDataAgain, and set true right after each getData
     * call, so once a load has run doLoadDataAgain adds no footer.
     */
    protected boolean isLoadingData = false;
    List<Object> items = new ArrayList<>();
    private DBHistoryHelper dbHelper;
    private SharedPreferencesSettings sps;
    private TextView tv_title;
    private RelativeLayout rl_left_back;
    private String type;
    private View layout_nodate;
    private DBHistoryEntityViewBinder dbHistoryEntityViewBinder;
    /**
     * getData uses page only to decide whether to clear items: 1 starts a fresh list, any higher
     * value appends to the existing one.
     */
    private int page = 1;
    private int pagesize = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);
        sps = new SharedPreferencesSettings(this);
        dbHelper = new DBHistoryHelper(this);
        // Compared as a string, so "1" to "11" select a title; any other value, or a missing
        // extra, keeps the layout's title and matches only entries with that same type string.
        type = getIntent().getStringExtra("type");
        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        // Each known type gets its own feature-specific history title.
        if ("1".equals(type)) {
            tv_title.setText("照片变卡通-历史记录");
        } else if ("2".equals(type)) {
            tv_title.setText("动态照片-历史记录");
        } else if ("3".equals(type)) {
            tv_title.setText("黑白照片上色-历史记录");
        } else if ("4".equals(type)) {
            tv_title.setText("照片增强-历史记录");
        } else if ("5".equals(type)) {
            tv_title.setText("异性的自己-历史记录");
        } else if ("6".equals(type)) {
            tv_title.setText("老旧照片修复-历史记录");
        } else if ("7".equals(type)) {
            tv_title.setText("变老变年轻-历史记录");
        } else if ("8".equals(type)) {
            tv_title.setText("人像抠图-历史记录");
        } else if ("9".equals(type)) {
            tv_title.setText("图片无损放大-历史记录");
        } else if ("10".equals(type)) {
            tv_title.setText("图生图-历史记录");
        } else if ("11".equals(type)) {
            tv_title.setText("文生图-历史记录");
        }
        layout_nodate = findViewById(R.id.layout_nodate);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new MultiTypeAdapter();
        dbHistoryEntityViewBinder = new DBHistoryEntityViewBinder();
        dbHistoryEntityViewBinder.setOnclick(new DBHistoryEntityViewBinder.ClickInterface() {
            @Override
            public void onButtonClick(int buttonId, DBHistoryEntity dbHistoryEntity) {
                // The id is passed as a string; onRefresh then reloads from page 1 so the deleted
                // row is gone from the list.
                if (buttonId == R.id.move_to_trash) {
                    dbHelper.delete(dbHistoryEntity.getId() + "");
                    onRefresh();
                }
            }
        });
        adapter.register(DBHistoryEntity.class, dbHistoryEntityViewBinder);
        adapter.register(LoadingBean.class, new LoadingViewBinder());
        adapter.register(LoadingEndBean.class, new LoadingEndViewBinder());
        GridLayoutManager layoutManager = new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT);
        // With SPAN_COUNT at 1 both branches return 1; the footer case only matters if the span
        // count is raised, where it makes loading footers fill the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position indexes items directly, so items must match what the adapter shows,
                // or this lookup can go out of range.
                if (items.get(position) instanceof LoadingBean || items.get(position) instanceof LoadingEndBean) {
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
            // The Handler is built on the main thread in onCreate, so the delayed load runs there
            // after 600 ms.
            new Handler().postDelayed(new Runnable() {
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
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Show loading
     */
    public void onShowLoading() {
        // Posting to the view's queue defers the spinner change until the view is able to handle
        // it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Hide loading
     */
    public void onHideLoading() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Refresh
     */
    @Override
    public void onRefresh() {
        // Resets to the first page so getData clears items before rebuilding them.
        page = 1;
        getData();
        isLoadingData = true;
    }

    /**
     * Load data again
     */
    public void doLoadDataAgain() {
        if (!isLoadingData) {
            // Appends a loading footer and shows it at once, before the delayed fetch.
            items.add(new LoadingBean());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Page 2 or higher makes getData append matching entries to the current items,
                    // footer included, instead of clearing them.
                    page = page + 1;
                    getData();
                    isLoadingData = true;
                }
            }, 1000);
        }
    }

    /**
     * Show the end of the list
     */
    public void onShowNoMore() {
        // A list of exactly one item changes nothing here; only longer lists ending in a loading
        // footer get the end footer.
        if (items.size() > 1) {
            if (items.get(items.size() - 1) instanceof LoadingBean) {// Replace the loading footer with the end footer
                items.remove(items.size() - 1);
                items.add(new LoadingEndBean());
                adapter.notifyDataSetChanged();
            }
        } else if (items.size() == 0) {
            // An empty list reveals the no-data view instead of adding a footer.
            layout_nodate.setVisibility(View.VISIBLE);
        }
        canLoadMore = false;
    }

    public void getData() {
        // Stops any pull-to-refresh spinner straight away, since the database read below runs on
        // this thread.
        swipeRefreshLayout.setRefreshing(false);
        if (page == 1) {
            items.clear();
        }
        List<DBHistoryEntity> dbHistoryEntities = new ArrayList<>();
        String tokenId = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
            // Both the stored token and phone number must be non-empty; otherwise no history is
            // read and the list ends up empty.
            if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                dbHistoryEntities.clear();
                dbHistoryEntities.addAll(dbHelper.geAllHistory(userPhone));
            }
        for (DBHistoryEntity dbHistoryEntity : dbHistoryEntities) {
            // Entries of other features are skipped; the comparison is on the same string used to
            // pick the title.
            if (dbHistoryEntity.getType().equals(type)) {
                // Types "10" and "11" keep only entries whose stored time falls in the last hour.
                if ("10".equals(type) || "11".equals(type)) {
                    String intime = dbHistoryEntity.getIntime();
                    Date nowDate = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(nowDate);
                    // The window starts one hour before now, for example 13:30:15 when now is
                    // 14:30:15.
                    calendar.add(Calendar.HOUR_OF_DAY, -1);//hour of day
                    Date afterDate = calendar.getTime();
                    // Formatting both bounds and parsing them back drops the milliseconds, so both
                    // ends sit on whole seconds; intime must use this same pattern to parse.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowDateStr = simpleDateFormat.format(nowDate);
                    String afterDateStr = simpleDateFormat.format(afterDate);
                    boolean effectiveDate = false;
                    try {
                        // With the example window, an entry stored at 13:45:00 lies inside it, and
                        // TimeUtils.isEffectiveDate decides whether it counts.
                        effectiveDate = TimeUtils.isEffectiveDate(simpleDateFormat.parse(intime), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(afterDateStr), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowDateStr));
                    } catch (Exception e) {
                        // A parse failure leaves effectiveDate false, so an entry with a malformed
                        // time is hidden.
                        e.printStackTrace();
                    }
                    if (effectiveDate) {//在一小时内
                        items.add(dbHistoryEntity);
                    }
                } else {
                    items.add(dbHistoryEntity);
                }
            }
        }
        // When nothing matched, onShowNoMore reveals the no-data view and the adapter is told, so
        // rows drawn before (a deleted last entry) go too.
        if (items.size() == 0) {
            onShowNoMore();
            adapter.notifyDataSetChanged();
        } else {
            // Hides the no-data view that an earlier empty load may have shown before giving the
            // adapter the rebuilt list.
            layout_nodate.setVisibility(View.GONE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
