/*
 * Intro screen for old-photo repair that gives BaseMiddleActivity its title, description and
 * OldPhotoColorRecoverActivity as the screen it leads to.
 */
package com.ls2022.oldphotos.activity.middle;

import com.ls2022.oldphotos.activity.imagerecover.OldPhotoColorRecoverActivity;

/**
 * 老旧照片修复 介绍页
 */
public class OldPhotoColorRecoverMiddleActivity extends BaseMiddleActivity {
    public OldPhotoColorRecoverMiddleActivity() {
        super("老旧照片修复", "上传一张老旧照片，修复划痕、模糊和褪色，让老照片焕然一新", OldPhotoColorRecoverActivity.class);
    }
}
