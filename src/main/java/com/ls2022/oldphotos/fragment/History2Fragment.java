/*
 * History menu: initView titles the screen, hides the back icon and attaches onClick to seven row
 * views, and onClick opens the matching history list. Each row requires both a non-empty tokenid
 * and a non-empty userPhone in preferences; otherwise the login screen opens instead. Six rows
 * reuse HistoryActivity and tell it which list to show through a "type" string extra, while the
 * ll_zjz_make row opens MakePhotoHistoryActivity. The status bar is tinted with the de_title_bg
 * colour when the view is created, when the fragment resumes and when it is unhidden.
 */
package com.ls2022.oldphotos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.imagerecover.HistoryActivity;
import com.ls2022.oldphotos.activity.makephoto.MakePhotoHistoryActivity;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;

/**
 * 历史
 */
public class History2Fragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    private SharedPreferencesSettings sharedPreferencesSettings;
    private String categoryStr = "";
    private ImageView return_index;
    private TextView tv_title;
    private LinearLayout ll_lzpxf;
    private LinearLayout ll_photo_color;
    private LinearLayout ll_dynamic;
    private LinearLayout ll_cartoon;
    private LinearLayout ll_young_old;
    private LinearLayout ll_oppositesex;
    private LinearLayout ll_zjz_make;

    /**
     * The category travels in the arguments Bundle so it is restored if the fragment is recreated.
     */
    public static History2Fragment newInstance(String category) {
        History2Fragment myFragment = new History2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    protected void initView() {
        // The argument only serves as the default passed to the "category" preference lookup
        // below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }
        // Created before any click can arrive, because onClick and isVip read from it.
        sharedPreferencesSettings = new SharedPreferencesSettings(getActivity());
        categoryStr = sharedPreferencesSettings.getPreferenceValue("category", categoryStr);
        return_index = findView(R.id.return_index);
        // Hides the header's back icon on this screen.
        return_index.setVisibility(View.GONE);
        tv_title = findView(R.id.tv_title);
        tv_title.setText("历史记录");
        ll_lzpxf = findView(R.id.ll_lzpxf);
        ll_photo_color = findView(R.id.ll_photo_color);
        ll_dynamic = findView(R.id.ll_dynamic);
        ll_cartoon = findView(R.id.ll_cartoon);
        ll_young_old = findView(R.id.ll_young_old);
        ll_oppositesex = findView(R.id.ll_oppositesex);
        ll_zjz_make = findView(R.id.ll_zjz_make);
        // Only these seven views get this listener, so onClick is reached only for their ids.
        ll_lzpxf.setOnClickListener(this);
        ll_photo_color.setOnClickListener(this);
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBar();
    }

    private void setStatusBar() {
        // getActivity() is dereferenced without a check, so this must only run while the fragment
        // is attached.
        StatusBarCompat.setStatusBarColor(getActivity(),getActivity().getResources().getColor(R.color.de_title_bg));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Both values are read fresh on each click, so a login done elsewhere takes effect
        // immediately.
        String tokenid = sharedPreferencesSettings.getPreferenceValue("tokenid", "");
        String userPhone = sharedPreferencesSettings.getPreferenceValue("userPhone", "");
        // Every case repeats the same login gate. Adding a row means adding its id here and a
        // setOnClickListener call in initView.
        switch (view.getId()) {
            case R.id.ll_pic2pic:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "10");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_txt2pic:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "11");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            // Each HistoryActivity case differs only in its type string. Keep the values distinct;
            // for example, ll_lzpxf sends "6" and ll_dynamic sends "2".
            case R.id.ll_lzpxf:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "6");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_dynamic:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_cartoon:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            // ll_photo_color sends "3" to the same HistoryActivity screen.
            case R.id.ll_photo_color:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_superresolution:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "9");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_zpzq:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "4");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_young_old:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "7");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.ll_oppositesex:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("type", "5");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            // Unlike the other rows, this one opens MakePhotoHistoryActivity and adds no extra.
            case R.id.ll_zjz_make:
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), MakePhotoHistoryActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
        }
    }

    /**
     * 是否是vip
     */
    public boolean isVip() {
        // An empty state counts as "0", and any value other than "0" returns true. For example,
        // "1" returns true.
        String vipState = sharedPreferencesSettings.getPreferenceValue("vipState", "");//vip会员状态0非会员 1会员
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }
        return "0".equals(vipState) ? false : true;
    }
}
