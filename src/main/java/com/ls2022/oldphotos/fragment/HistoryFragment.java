/*
 * Shows a history menu whose rows each open a saved-results list, but only for a logged-in user.
 * initView picks up a category, first from the fragment arguments and then from shared
 * preferences. It also hides the back arrow, sets the title and shows or hides one block according
 * to the app's channel string. Finally it makes this fragment the click listener for the rows. On
 * every click, onClick reads the saved token and phone; if either is empty it opens the login
 * screen, otherwise it opens a history screen chosen by the row. The status bar colour is set
 * again whenever the page becomes visible.
 */
package com.ls2022.oldphotos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.imagerecover.HistoryActivity;
import com.ls2022.oldphotos.activity.makephoto.MakePhotoHistoryActivity;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;

/**
 * Implements OnClickListener so that one onClick method serves every row that initView registers.
 */
public class HistoryFragment extends BaseAsyncLazyFragment implements View.OnClickListener {


    private ImageView return_index;
    private TextView tv_title;
    private SharedPreferencesSettings sps;
    private LinearLayout ll_pic2pic,ll_txt2pic,ll_cartoon,ll_dynamic,ll_lzpxf,ll_photo_color,ll_oppositesex,ll_zpzq;
    private LinearLayout ll_young_old;
    private LinearLayout ll_ai;
    private LinearLayout ll_zjz_make;
    /**
     * Starts empty; initView overwrites it twice, first from the "category" argument and then from
     * the preference with the same key.
     */
    private String categoryStr="";
    private LinearLayout ll_ai_4_sb_xiaomi;//在小米市场不显示ai模块

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_order;
    }

    /**
     * Stores the category under the "category" key, which initView reads back. Because the value
     * lives in the arguments bundle, it is still there when the system recreates the fragment.
     */
    public static HistoryFragment newInstance(String category) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent, so categoryStr can be null at
            // this point, before the preference lookup.
            categoryStr = bundle.getString("category");

        }
        sps=new SharedPreferencesSettings(getActivity());
        // The argument value is passed as the default, so the stored "category" preference takes
        // priority whenever it exists.
        categoryStr = sps.getPreferenceValue("category", categoryStr);

        return_index = findView(R.id.return_index);
        return_index.setVisibility(View.GONE);

        tv_title = findView(R.id.tv_title);
        tv_title.setText("历史记录");


        ll_ai_4_sb_xiaomi=findView(R.id.ll_ai_4_sb_xiaomi);
        // The match is a case-sensitive substring test on ZZApplication.qudao: any channel value
        // that contains the checked text hides the whole block, and every other value makes it
        // visible.
        if (ZZApplication.qudao.contains("xiaomi")) {// 在小米市场不显示ai模块
            ll_ai_4_sb_xiaomi.setVisibility(View.GONE);
        } else {
            ll_ai_4_sb_xiaomi.setVisibility(View.VISIBLE);
        }


        // ai人工智能作图==============================================================================================
        ll_pic2pic=findView(R.id.ll_pic2pic);
        ll_txt2pic=findView(R.id.ll_txt2pic);
        ll_pic2pic.setOnClickListener(this);
        ll_txt2pic.setOnClickListener(this);

        //图像处理==============================================================================================
        ll_ai=findView(R.id.ll_ai);
        ll_lzpxf=findView(R.id.ll_lzpxf);
        ll_photo_color=findView(R.id.ll_photo_color);
        ll_zpzq=findView(R.id.ll_zpzq);
        //视频处理==============================================================================================
        ll_dynamic=findView(R.id.ll_dynamic);
        ll_cartoon=findView(R.id.ll_cartoon);
        ll_young_old=findView(R.id.ll_young_old);
        ll_oppositesex=findView(R.id.ll_oppositesex);
        //证件照处理==============================================================================================
        ll_zjz_make=findView(R.id.ll_zjz_make);


        // Clicks are handled only for views registered here, so a new row needs a findView call, a
        // setOnClickListener call and a case in onClick.
        ll_ai.setOnClickListener(this);
        ll_lzpxf.setOnClickListener(this);
        ll_photo_color.setOnClickListener(this);
        ll_zpzq.setOnClickListener(this);
        ll_dynamic.setOnClickListener(this);
        ll_cartoon.setOnClickListener(this);
        ll_young_old.setOnClickListener(this);
        ll_oppositesex.setOnClickListener(this);
        ll_zjz_make.setOnClickListener(this);



    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the first display; onResume and onHiddenChanged cover returning to the page.
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the host swaps fragments with show/hide, this callback fires but onResume does not,
        // so the colour must be reapplied here as well.
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();

    }

    /**
     * getActivity() must not be null, so this may only run while the fragment is attached; each of
     * the three callers runs at such a point.
     */
    private void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.de_title_bg));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Read fresh on each click rather than stored in fields, so a login finished on another
        // screen takes effect on the very next tap.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phone = sps.getPreferenceValue("userPhone", "");
        switch (view.getId()) {
            case R.id.ll_pic2pic:
                // The user counts as logged in only when both values are non-empty;
                // TextUtils.isEmpty treats null and "" the same way.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    // Each row passes its own "type" string to the same HistoryActivity. For
                    // example, this row passes "10" and ll_txt2pic passes "11", so the values must
                    // not be swapped between cases.
                    intent.putExtra("type", "10");
                    startActivity(intent);
                }
                break;
            case R.id.ll_txt2pic:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "11");
                    startActivity(intent);
                }
                break;
            case R.id.ll_cartoon:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.ll_dynamic:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
                break;
            case R.id.ll_oppositesex:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "5");
                    startActivity(intent);
                }
                break;

            case R.id.ll_photo_color:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
                break;
            // Both ids share one branch and send the same type "9", so a click on either opens the
            // same list.
            case R.id.ll_ai:
            case R.id.ll_superresolution://超分
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "9");
                    startActivity(intent);
                }
                break;
            case R.id.ll_zpzq:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "4");
                    startActivity(intent);
                }
                break;
            case R.id.ll_lzpxf:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "6");
                    startActivity(intent);
                }
                break;
            case R.id.ll_young_old:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "7");
                    startActivity(intent);
                }
                break;
            case R.id.ll_zjz_make:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    // The ID-photo row opens a separate history screen and passes no type extra.
                    Intent intent = new Intent(getActivity(), MakePhotoHistoryActivity.class);
                    startActivity(intent);
                }
                break;
        }

    }


    /**
     * Treats a missing or empty vipState as "0". For example, "" becomes "0" and returns false,
     * while "1" returns true, and so does any other non-"0" text.
     */
    public boolean isVip() {

        String returnExpiredata = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(returnExpiredata)) {
            returnExpiredata = "0";
        }
        return !"0".equals(returnExpiredata);
    }

}
