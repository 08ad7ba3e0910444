/*
 * Shows a finished ID photo from the "url" extra and lets the user save it to the phone's photo
 * album. Tapping save checks ZZApplication.isShowAd. When it is set, only a user whose stored
 * "vipState" is "1" goes on; anyone else gets a dialog leading to login or VIP payment. Going on
 * means asking for storage permission on Android 6.0 and later, then doPassPermission downloads
 * the same URL through the app's DownloadManager with a progress dialog, decodes the file and
 * inserts it into MediaStore. The two result overrides at the end hand permission results to
 * EasyPermissionHelper, so its callback can reach doPassPermission.
 */
package com.ls2022.oldphotos.activity.makephoto;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.FileToBitmap;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.local.DBHelper;
import com.ls2022.oldphotos.util.log.Logger;
import com.ls2022.oldphotos.util.network.download.DownLoadCallback;
import com.ls2022.oldphotos.util.network.download.DownloadManager;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.util.List;

public class ImageResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private ImageView iv_left, iv_logo;
    /**
     * srcPath holds the "url" extra; Glide displays it and doPassPermission later downloads it, so
     * both use the same address.
     */
    private String srcPath, sizeid, name, size;
    private Button btn_pb, btn_save;

    private String retResult;
    private ProgressDialog mProgressDialog;
    private SharedPreferencesSettings sps;
    /**
     * Read from the "type" extra, and 0 when the extra is absent.
     */
    private int type = 0;
    private String colorId, photo_key, remark1, paper;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
        btn_pb = findViewById(R.id.btn_pb);
        btn_pb.setOnClickListener(this);
        type = getIntent().getIntExtra("type", 0);
        srcPath = getIntent().getStringExtra("url");
        sizeid = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        size = getIntent().getStringExtra("size");
        colorId = getIntent().getStringExtra("colorId");
        photo_key = getIntent().getStringExtra("photo_key");
        remark1 = getIntent().getStringExtra("remark1");

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("证件照制作结果");

        iv_logo = findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // Glide loads the image asynchronously with a cross-fade; saving does not reuse this
        // bitmap but fetches srcPath again.
        Glide.with(this).load(srcPath).
                transition(DrawableTransitionOptions.withCrossFade()).
                into(iv_logo);
    }

    //判断账户是否VIP用户
    public boolean isVip(){
        // An empty value or the literal string "null" is treated as "0", and only an exact "1"
        // counts as VIP; for example "2" or "true" returns false.
        String vipValue=sps.getPreferenceValue("vipState", "");
        if(TextUtils.isEmpty(vipValue)||"null".equals(vipValue)){
            vipValue="0";
        }
        if("1".equals(vipValue)){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.btn_save) {
            //下载
            if(ZZApplication.isShowAd){
                if(isVip()){
                    doRequestPermission();
                }else{
                    showNormalDialog3("开通VIP，畅享无限次保存");
                }
            }else{
                doRequestPermission();
            }
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must choose a button. The positive button opens
     * login if either tokenid or userPhone is empty, otherwise VipPayActivity. This activity is
     * not finished, so the user comes back to it afterwards.
     */
    private void showNormalDialog3(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tokenId = sps.getPreferenceValue("tokenid", "");
                String userPhone=sps.getPreferenceValue("userPhone","");
                if(TextUtils.isEmpty(tokenId)||TextUtils.isEmpty(userPhone)){
                    Intent intent = new Intent(ImageResultActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                } else{
                    Intent intent = new Intent(ImageResultActivity.this, VipPayActivity.class);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 显示
        builder.show();
    }

    private void showTipsDialog(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("下载完成，已保存到手机相册");
        // The listener is empty, but an AlertDialog button still dismisses the dialog when
        // pressed.
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // 显示
        builder.show();
    }

    public void doRequestPermission() {
        // Runtime permission requests exist only from API 23; below that, storage access is
        // granted at install and the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build().
                    setContext(this).
                    mRequestCode(1001).
                    mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    setAutoOpenAppDetails(true).
                    mAlertInfo(new PermissionAlertInfo("权限使用说明",
                            "1.保存证件照到相册时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"
                    )).
                    mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    }).requestPermission();
        } else {
            doPassPermission();
        }
    }

    public void doPassPermission() {
        // A new dialog is built for each save but shown only from onLoading, so it appears once
        // progress is first reported.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("下载中, 请稍后...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        // The callback is set before addHandler(srcPath) queues the download, so that events of
        // this download reach it.
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String url, int bytesWritten, int totalSize) {
                super.onLoading(url, bytesWritten, totalSize);
                Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                // Max and progress are raw byte counts; for example totalSize 200000 and
                // bytesWritten 50000 show the bar a quarter full.
                mProgressDialog.setMax(totalSize);
                mProgressDialog.show();
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(bytesWritten);
            }

            @Override
            public void onSuccess(String url, String filePath) {
                super.onSuccess(url, filePath);
                try {
                    mProgressDialog.dismiss();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // The screen's pixel size is passed to FileToBitmap as the bounds for decoding
                    // the downloaded file.
                    int screenWidth = displayMetrics.widthPixels;
                    int screenHeight = displayMetrics.heightPixels;
                    File compress_file = new File(filePath);
                    Bitmap compressBitmap = FileToBitmap.getBitmapFromFile(compress_file, screenWidth, screenHeight);
                    // The name is the current time in milliseconds plus ".jpg", so two saves get
                    // different names unless they happen in the same millisecond.
                    String fileName=System.currentTimeMillis()+".jpg";
                    // insertImage returns null when the image cannot be stored; throwing then
                    // sends control to the catch block below instead of the success tip.
                    if (MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(),
                            compressBitmap, fileName, "") == null) {
                        throw new IllegalStateException("not saved to the album");
                    }
                    // The "saved" tip appears only if decoding and the gallery insert succeeded.
                    // Any failure is printed to the log and told to the user.
                    showTipsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String url, String error_msg) {
                super.onFailure(url, error_msg);
                // The downloader's error text is shown to the user as it is, and the progress
                // dialog is dismissed.
                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_SHORT).show();
                Logger.e("xxx", "onFailure=" + url + "/" + error_msg);
                mProgressDialog.dismiss();
            }
        });
        downloadManager.addHandler(srcPath);
    }

    /**
     * 回调 权限结果给 EasyPermission 帮助类
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, EasyPermission would never learn the outcome and
        // onPermissionsAccess would not run.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 从 设置页面 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001, the code used in doRequestPermission, is passed on to the
        // helper.
        if (requestCode == 1001) {
            //权限设置页返回
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
