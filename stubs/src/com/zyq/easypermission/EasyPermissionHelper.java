// Stand-in for the EasyPermission library (not served by any registry): only the members this app calls.
package com.zyq.easypermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pending request and hands the system's answer to its EasyPermissionResult.
 * A denied request with setAutoOpenAppDetails(true) shows the PermissionAlertInfo and offers the
 * app's settings page; coming back from it (onActivityResult) checks the permissions again.
 */
public class EasyPermissionHelper {
    private static EasyPermissionHelper instance;
    EasyPermission request;

    public static EasyPermissionHelper getInstance() {
        if (instance == null) {
            instance = new EasyPermissionHelper();
        }
        return instance;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        final EasyPermission pending = request;
        if (pending == null || pending.requestCode != requestCode) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // 请求被打断时 grantResults 为空, 按拒绝处理
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            request = null;
            pending.result.onPermissionsAccess(requestCode);
            return;
        }
        pending.result.onPermissionsDismiss(requestCode, denied);
        if (!pending.autoOpenAppDetails) {
            request = null;
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(pending.alertInfo.title)
                .setMessage(pending.alertInfo.content)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, pending.requestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request = null;
                    }
                })
                .show();
    }

    // 从设置页返回: 现在都已授权才回调 onPermissionsAccess
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EasyPermission pending = request;
        if (pending == null || pending.requestCode != requestCode) {
            return;
        }
        request = null;
        if (pending.deniedPermissions().isEmpty()) {
            pending.result.onPermissionsAccess(requestCode);
        }
    }
}
