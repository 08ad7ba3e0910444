/*
 * Home screen listing the photo features. initView binds each entry view and shows or hides two
 * views by substring checks on ZZApplication.qudao, and each entry's click is routed to onClick,
 * which starts the activity for the tapped entry. The bt_zjz_make entry and the feedback link
 * first require a stored tokenid and userPhone, and otherwise open the login screen. The status
 * bar is made translucent when the view is created, when the fragment resumes and when it is
 * unhidden.
 */
package com.ls2022.oldphotos.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.ai.Pic2PicActivity;
import com.ls2022.oldphotos.activity.ai.Txt2PicActivity;
import com.ls2022.oldphotos.activity.imagerecover.FeedbackActivity;
import com.ls2022.oldphotos.activity.imagerecover.ImageRecoverActivity;
import com.ls2022.oldphotos.activity.imagerecover.MaleFemalePhotoActivity;
import com.ls2022.oldphotos.activity.imagerecover.OldYoungPhotoActivity;
import com.ls2022.oldphotos.activity.imagerecover.SuperResolutionPhotoActivity;
import com.ls2022.oldphotos.activity.makephoto.MakePhotoActivity;
import com.ls2022.oldphotos.activity.middle.CartoonPhotoMiddleActivity;
import com.ls2022.oldphotos.activity.middle.DynamicPhotoMiddleActivity;
import com.ls2022.oldphotos.activity.middle.ImageColorRecoverMiddleActivity;
import com.ls2022.oldphotos.activity.middle.OldPhotoColorRecoverMiddleActivity;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;

public class FirstFragment extends BaseAsyncLazyFragment implements View.OnClickListener{
    private View bt_photo_1;
    private View bt_photo_2;
    private View bt_photo_3;
    private View bt_photo_pic2pic;
    private View bt_photo_txt2pic;
    private View bt_dynamic;
    private View bt_cartoon;
    private View bt_young_old;
    private View bt_oppositesex;
    private TextView tv_bottom_feedback;
    private LinearLayout ll_ai;
    private View bt_zjz_make;
    private SharedPreferencesSettings sharedPreferencesSettings;
    private String categoryStr = "";
    private LinearLayout ll_ai_4_sb_xiaomi;
    int index = 0;
    private View tv_dangerous_tips;

    /**
     * Passes category through the arguments Bundle, which survives fragment recreation, where
     * constructor arguments would not.
     */
    public static FirstFragment newInstance(String category) {
        FirstFragment myFragment = new FirstFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_first;
    }

    @Override
    protected void initView() {
        // The argument only serves as the default passed to the "category" preference lookup two
        // steps below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryStr = bundle.getString("category");
        }
        // Created here because onClick and isVip read from it. Clicks can only arrive after
        // initView has attached the listeners.
        sharedPreferencesSettings = new SharedPreferencesSettings(getActivity());
        categoryStr = sharedPreferencesSettings.getPreferenceValue("category", categoryStr);
        ll_ai_4_sb_xiaomi = findView(R.id.ll_ai_4_sb_xiaomi);
        // ZZApplication.qudao must be non-null here. When it contains one fixed substring, the
        // ll_ai_4_sb_xiaomi section is hidden; otherwise it is shown.
        if (ZZApplication.qudao.contains("xiaomi")) {
            ll_ai_4_sb_xiaomi.setVisibility(View.GONE);
        } else {
            ll_ai_4_sb_xiaomi.setVisibility(View.VISIBLE);
        }
        bt_photo_pic2pic = findView(R.id.bt_photo_pic2pic);
        bt_photo_pic2pic.setOnClickListener(this);
        bt_photo_txt2pic = findView(R.id.bt_photo_txt2pic);
        bt_photo_txt2pic.setOnClickListener(this);
        bt_dynamic = findView(R.id.bt_dynamic);
        bt_cartoon = findView(R.id.bt_cartoon);
        bt_zjz_make = findView(R.id.bt_zjz_make);
        bt_zjz_make.setOnClickListener(this);
        bt_dynamic.setOnClickListener(this);
        bt_cartoon.setOnClickListener(this);
        bt_young_old = findView(R.id.bt_young_old);
        bt_young_old.setOnClickListener(this);
        bt_oppositesex = findView(R.id.bt_oppositesex);
        bt_oppositesex.setOnClickListener(this);
        tv_bottom_feedback = findView(R.id.tv_bottom_feedback);
        // Underlines the feedback link text through its Paint flags.
        tv_bottom_feedback.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_bottom_feedback.setOnClickListener(this);
        bt_photo_1 = findView(R.id.bt_photo_1);
        // The field is named bt_photo_2, but the view id is bt_photo_color, which is the id
        // onClick matches.
        bt_photo_2 = findView(R.id.bt_photo_color);
        bt_photo_3 = findView(R.id.bt_photo_3);
        bt_photo_1.setOnClickListener(this);
        bt_photo_2.setOnClickListener(this);
        bt_photo_3.setOnClickListener(this);
        ll_ai = findView(R.id.ll_ai);
        tv_dangerous_tips = findView(R.id.tv_dangerous_tips);
        // Shows the tips view only when the channel string contains a second fixed substring.
        if (ZZApplication.qudao.contains("oppo")) {
            tv_dangerous_tips.setVisibility(View.VISIBLE);
        } else {
            tv_dangerous_tips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The translucent status bar is applied again at each point where the fragment comes back
        // on screen: view creation, resume and unhide.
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

    private void setStatusBar(){
        StatusBarCompat.translucentStatusBar(getActivity());
    }

    @Override
    public void onClick(View view) {
        // Both values are read on every click, so a login completed in another screen takes effect
        // at once.
        String tokenid = sharedPreferencesSettings.getPreferenceValue("tokenid", "");
        String userPhone = sharedPreferencesSettings.getPreferenceValue("userPhone", "");
        // An id without a matching case does nothing.
        switch (view.getId()) {
            case R.id.bt_photo_1:
                startActivity(new Intent(getActivity(), ImageRecoverActivity.class));
                break;
            case R.id.bt_superresolution:
                startActivity(new Intent(getActivity(), SuperResolutionPhotoActivity.class));
                break;
            case R.id.bt_photo_color:
                startActivity(new Intent(getActivity(), ImageColorRecoverMiddleActivity.class));
                break;
            case R.id.bt_photo_3:
                startActivity(new Intent(getActivity(), OldPhotoColorRecoverMiddleActivity.class));
                break;
            case R.id.bt_photo_pic2pic:
                startActivity(new Intent(getActivity(), Pic2PicActivity.class));
                break;
            case R.id.bt_photo_txt2pic:
                startActivity(new Intent(getActivity(), Txt2PicActivity.class));
                break;
            case R.id.bt_dynamic:
                startActivity(new Intent(getActivity(), DynamicPhotoMiddleActivity.class));
                break;
            case R.id.bt_cartoon:
                startActivity(new Intent(getActivity(), CartoonPhotoMiddleActivity.class));
                break;
            case R.id.bt_young_old:
                startActivity(new Intent(getActivity(), OldYoungPhotoActivity.class));
                break;
            case R.id.bt_oppositesex:
                startActivity(new Intent(getActivity(), MaleFemalePhotoActivity.class));
                break;
            case R.id.bt_zjz_make:
                // Both values must be non-empty. For example, a stored tokenid with an empty
                // userPhone still goes to login.
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), MakePhotoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                }
                break;
            case R.id.tv_bottom_feedback:
                // Same login gate as the bt_zjz_make entry, here guarding the feedback screen.
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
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
        // A missing or empty state is treated as "0". Only "0" means not VIP, so "1" or any other
        // non-empty value makes the method return true.
        String vipState = sharedPreferencesSettings.getPreferenceValue("vipState", "");//vip会员状态0非会员 1会员
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }
        return "0".equals(vipState) ? false : true;
    }
}
