// Stand-in for the EasyPermission library (not served by any registry): only the members this app calls.
package com.zyq.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime-permission request, built with chained setters and started by requestPermission().
 * The system's answer comes back through EasyPermissionHelper.
 */
public class EasyPermission {
    Activity activity;
    int requestCode;
    String[] perms;
    boolean autoOpenAppDetails;
    PermissionAlertInfo alertInfo;
    EasyPermissionResult result;

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission setContext(Activity activity) {
        this.activity = activity;
        return this;
    }

    public EasyPermission mRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms;
        return this;
    }

    public EasyPermission setAutoOpenAppDetails(boolean autoOpenAppDetails) {
        this.autoOpenAppDetails = autoOpenAppDetails;
        return this;
    }

    public EasyPermission mAlertInfo(PermissionAlertInfo alertInfo) {
        this.alertInfo = alertInfo;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    // 已全部授权: 直接回调; 否则向系统申请, 结果由 EasyPermissionHelper 转回
    public void requestPermission() {
        if (deniedPermissions().isEmpty()) {
            result.onPermissionsAccess(requestCode);
            return;
        }
        EasyPermissionHelper.getInstance().request = this;
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        return denied;
    }
}
