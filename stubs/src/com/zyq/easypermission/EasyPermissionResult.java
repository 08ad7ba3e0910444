// Stand-in for the EasyPermission library (not served by any registry): only the members this app calls.
package com.zyq.easypermission;

import java.util.List;

/**
 * The outcome of a request; callers override what they need (and call super).
 */
public class EasyPermissionResult {

    // 全部授权
    public void onPermissionsAccess(int requestCode) {
    }

    // 有权限被拒绝, permissions 是被拒绝的那些
    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }
}
