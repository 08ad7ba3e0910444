/*
 * Keeps a static reference to the running Application so activities can reach it through
 * getInstance and register themselves with addActivity. It also holds global flags that feature
 * screens read to decide whether saving needs membership.
 */
package com.ls2022.oldphotos;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application, 保存打开的Activity和全局配置
 */
public class ZZApplication extends Application {

    private static ZZApplication instance;
    private List<Activity> activityList = new ArrayList<>();

    /** true: 功能和保存需要VIP (vipState != "0") */
    public static boolean isShowAd = true;
    /** 渠道, callers test contains("xiaomi") / contains("oppo") */
    public static String qudao = "official";
    /** 会员服务协议 */
    public static String vipXieYi = "https://api.example:8099/vipXieYi.html";

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs, so it must not be called before the
        // Application has been created.
        instance = this;
    }

    public static ZZApplication getInstance() {
        return instance;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }
}
