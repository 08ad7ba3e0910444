/*
 * Provides the shared intro screen for a feature. A subclass passes the title, the description and
 * the activity class to open through the constructor. onCreate shows the title and description in
 * the common layout, and the start button launches the target while this page stays on the back
 * stack.
 */
package com.ls2022.oldphotos.activity.middle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.util.StatusBarCompat;

/**
 * 功能介绍页的父类：标题、说明和一个开始按钮，点击后打开功能页面
 */
public abstract class BaseMiddleActivity extends BaseActivity implements View.OnClickListener {

    private final String title;
    private final String desc;
    private final Class<?> target;

    /**
     * Android creates activities through a no-argument constructor, so each subclass must provide
     * one that calls this with fixed values.
     */
    protected BaseMiddleActivity(String title, String desc, Class<?> target) {
        this.title = title;
        this.desc = desc;
        this.target = target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_middle);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        ((TextView) findViewById(R.id.tv_base_title)).setText(title);
        ((TextView) findViewById(R.id.tv_middle_desc)).setText(desc);
        findViewById(R.id.rl_left_back).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_start:
                // This page is not finished here, so pressing back from the feature screen returns
                // to this intro.
                startActivity(new Intent(this, target));
                break;
        }
    }
}
