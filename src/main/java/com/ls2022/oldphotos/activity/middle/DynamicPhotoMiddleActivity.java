/*
 * Intro screen for animated photos that gives BaseMiddleActivity its title, description and
 * DynamicPhotoActivity as the next screen.
 */
package com.ls2022.oldphotos.activity.middle;

import com.ls2022.oldphotos.activity.imagerecover.DynamicPhotoActivity;

/**
 * 动态照片 介绍页
 */
public class DynamicPhotoMiddleActivity extends BaseMiddleActivity {
    public DynamicPhotoMiddleActivity() {
        super("动态照片", "上传一张人像照片，让照片中的人物动起来，生成动态视频", DynamicPhotoActivity.class);
    }
}
