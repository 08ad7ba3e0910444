/*
 * Intro screen for photo-to-cartoon that gives BaseMiddleActivity its title, description and
 * CartoonPhotoActivity as the next screen.
 */
package com.ls2022.oldphotos.activity.middle;

import com.ls2022.oldphotos.activity.imagerecover.CartoonPhotoActivity;

/**
 * 照片变卡通 介绍页
 */
public class CartoonPhotoMiddleActivity extends BaseMiddleActivity {
    public CartoonPhotoMiddleActivity() {
        super("照片变卡通", "上传一张人像照片，选择风格，一键生成卡通形象", CartoonPhotoActivity.class);
    }
}
