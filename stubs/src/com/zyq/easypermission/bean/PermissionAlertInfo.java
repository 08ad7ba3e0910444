// Stand-in for the EasyPermission library (not served by any registry): only the members this app calls.
package com.zyq.easypermission.bean;

/**
 * Title and text that explain why the permissions are needed.
 */
public class PermissionAlertInfo {
    public final String title;
    public final String content;

    public PermissionAlertInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
