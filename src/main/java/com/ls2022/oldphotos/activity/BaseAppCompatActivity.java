package com.ls2022.oldphotos.activity;

/**
 * Activity的父类, 同 BaseActivity
 */
public class BaseAppCompatActivity extends BaseActivity {
}
