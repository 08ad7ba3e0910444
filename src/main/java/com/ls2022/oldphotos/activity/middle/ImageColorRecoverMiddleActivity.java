/*
 * Intro screen for colouring black-and-white photos that gives BaseMiddleActivity its title,
 * description and ImageColorRecoverActivity as the next screen.
 */
package com.ls2022.oldphotos.activity.middle;

import com.ls2022.oldphotos.activity.imagerecover.ImageColorRecoverActivity;

/**
 * 黑白照片上色 介绍页
 */
public class ImageColorRecoverMiddleActivity extends BaseMiddleActivity {
    public ImageColorRecoverMiddleActivity() {
        super("黑白照片上色", "上传一张黑白照片，智能识别画面内容，自动为照片上色", ImageColorRecoverActivity.class);
    }
}
