/*
 * Keeps at most one ProgressDialog in a static field: showing a new one dismisses and forgets the
 * previous one first, and dismissing clears the field, so repeated dismiss calls do nothing.
 */
package com.ls2022.oldphotos.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载对话框: 再次显示时先关掉上一个.
 */
public class DialogMaker {
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // Without this, the old dialog would stay on screen with no reference left to close it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
