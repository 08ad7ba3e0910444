/*
 * Lets a signed-in user pick one photo, sends it Base64-encoded for portrait segmentation, shows
 * the returned foreground image and can save it to the gallery. A tap on the select tile checks
 * the stored login values and, when ads are on, VIP state. It then asks for storage permission and
 * opens the Matisse picker under request code 1. onActivityResult checks the file's size and
 * extension, encodes it and calls request(83). The code 83 links that call, the switch in
 * doInBackground and the switch in onSuccess. imagePath, imageBase64 and resultImageFilePath carry
 * state between these steps, so saving relies on an earlier successful result.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.FileToBitmap;
import com.ls2022.oldphotos.util.ImageBase64;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.UriUtils;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;

public class PortraitPhotoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_result;
    private Button btn_save;
    private RelativeLayout rl_left_back, rl_tip_select_image;
    private TextView tv_base_title;
    private ImageView iv_left;
    /**
     * Source of the tokenid, userPhone and vipState values read throughout this class.
     */
    private SharedPreferencesSettings sps;
    /**
     * Real file path of the chosen photo. Its extension is reused for the result and gallery file
     * names, and it is reset to empty when the file is missing.
     */
    String imagePath = "";
    String imageUrl = "";
    String resultImageUrl = "";
    /**
     * Written only in onSuccess after a result file is produced and read by the save button, so it
     * stays empty until a segmentation succeeds.
     */
    String resultImageFilePath = "";
    /**
     * Filled in onActivityResult just before request(83) and read by doInBackground, so it must be
     * set before that request is made.
     */
    String imageBase64 = "";
    Bitmap bitmap = null;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait_photo);
        // Registers this activity with the application-wide instance as soon as it is created.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("人像抠图");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
        // The select tile is the entry point of the whole pick, upload and display flow.
        rl_tip_select_image.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        // onSuccess makes this button visible once a result file has been written and loaded.
        btn_save.setOnClickListener(this);
        iv_result = findViewById(R.id.iv_result);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object obj = null;
        switch (requestCode) {
            case 83:
                // Sends the Base64 text from imageBase64; the two string arguments are passed as
                // they stand.
                obj = action.volcengineHumanSegment(imageBase64, "0", "1");
                break;
            default:
                break;
        }
        return obj;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed before the null check, so it closes even when no result arrives.
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 83:
                try {
                    String content = (String) result;
                    // The reply is nested JSON: an outer object whose code 200 means "data" holds
                    // another JSON string, for example
                    // {"code":200,"data":"{\"code\":10000,\"data\":\"{...foreground_image...}\"}"}.
                    // Any other outer code shows the outer "message".
                    JSONObject object = new JSONObject(content);
                    int code = object.getInt("code");
                    if (code == 200) {
                        String data = object.getString("data");
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            int code1 = dataJson.getInt("code");
                            // The inner object uses 10000 for success. Its "data" is a third JSON
                            // string that carries foreground_image, and any other inner code shows
                            // the inner "message".
                            if (code1 == 10000) {
                                String resultData = dataJson.getString("data");
                                JSONObject resultJson = new JSONObject(resultData);
                                String foregroundImage = resultJson.getString("foreground_image");
                                DBHistoryHelper dbHistoryHelper = new DBHistoryHelper(this);
                                String userPhone = sps.getPreferenceValue("userPhone", "");
                                // Records a history row with the stored phone, the type string "8"
                                // and the foreground image text before anything is written to
                                // disk.
                                dbHistoryHelper.insert(userPhone, "8", foregroundImage);
                                // App-specific downloads directory; mkdir is only attempted when
                                // it does not exist yet.
                                String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                                File file = new File(path);
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                                // The result keeps the source extension. For example,
                                // "/sdcard/DCIM/a.JPG" gives "JPG", so the new file is the current
                                // millisecond count followed by ".JPG".
                                String pic = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                                String newImageFileName = System.currentTimeMillis() + "." + pic;
                                resultImageFilePath = path + "/" + newImageFileName;
                                // ImageBase64.generateFile receives the foreground_image text and
                                // the target path, and Glide then loads that same path into the
                                // preview.
                                ImageBase64.generateFile(foregroundImage, resultImageFilePath);
                                Glide.with(this).load(resultImageFilePath).into(iv_result);
                                btn_save.setVisibility(View.VISIBLE);
                            } else {
                                String message1 = dataJson.getString("message");
                                Toast.makeText(this, message1, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse or file error in the inner block ends here with the
                            // generic failure toast. The outer catch covers errors in the outer
                            // envelope and in the String cast.
                            Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = object.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Only closes the progress dialog; no message is shown on failure.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * A missing or empty vipState is treated as "0". Any other stored value, not just "1", counts
     * as VIP.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }
        if ("0".equals(vipState)) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_tip_select_image:
                String tokenId = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                // A missing token or phone opens the login screen and returns without picking a
                // photo.
                if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                    Intent intent = new Intent(this, LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }
                // When ZZApplication.isShowAd is true, non-VIP users are sent to the pay screen.
                // When it is false, every signed-in user goes straight to the permission request.
                if (ZZApplication.isShowAd) {
                    if (isVip()) {
                        doRequestPermission();
                    } else {
                        Intent intent = new Intent(this, VipPayActivity.class);
                        startActivity(intent);
                    }
                } else {
                    doRequestPermission();
                }
                break;
            case R.id.btn_save:
                // Saving uses the same VIP gate as picking, and both branches run the same save
                // steps.
                if (ZZApplication.isShowAd){
                    if (isVip()) {
                        // Screen width and height are passed to FileToBitmap.getBitmapFromFile
                        // along with the result file at resultImageFilePath.
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        File file = new File(resultImageFilePath);
                        Bitmap bitmap = FileToBitmap.getBitmapFromFile(file, width, height);
                        String pic = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                        String newImageFileName = System.currentTimeMillis() + "." + pic;
                        // Adds the bitmap to the MediaStore images collection under a fresh
                        // millisecond-based name with the source extension, then shows the
                        // confirmation dialog.
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, newImageFileName, "");
                        showTipsDialog();
                    } else {
                        Intent intent = new Intent(PortraitPhotoActivity.this, VipPayActivity.class);
                        startActivity(intent);
                    }
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;
                    File file = new File(resultImageFilePath);
                    Bitmap bitmap = FileToBitmap.getBitmapFromFile(file, width, height);
                    String pic = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                    String newImageFileName = System.currentTimeMillis() + "." + pic;
                    MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, newImageFileName, "");
                    showTipsDialog();
                }
                break;
            default:
                // Any clicked view id not listed above throws IllegalStateException.
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the Matisse picker result. Code 1001 is the permission request code and is
        // handed to EasyPermissionHelper.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // 获取已选择资源的路径 imagePath
                    List<Uri> pathList = Matisse.obtainResult(data);
                    // Only the first URI is used, matching maxSelectable(1) in doPassPermission.
                    imagePath = UriUtils.getRealFilePath(this, pathList.get(0));
                    long size = 0;
                    try {
                        // getFileSize returns 0 for a missing file, so such a path passes the size
                        // check and is caught by the existence check below. A file of 5,242,881
                        // bytes is rejected, while one of exactly 5,242,880 bytes passes.
                        size = getFileSize(new File(imagePath));
                        Log.e("xxx", "getFileSize.size==:" + size);
                        // 最大 5MB
                        if (size > 5L * 1024 * 1024) {
                            Toast.makeText(PortraitPhotoActivity.this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        // A failure while measuring is only logged, and the flow goes on to the
                        // extension check.
                        e.printStackTrace();
                    }
                    try {
                        // The check looks at the end of the lowercased path, so ".JPG" passes
                        // and ".jpg" elsewhere in the path does not.
                        if (!imagePath.toLowerCase().endsWith(".jpg")
                                && !imagePath.toLowerCase().endsWith(".png")
                                && !imagePath.toLowerCase().endsWith(".jpeg")
                                && !imagePath.toLowerCase().endsWith(".bmp")) {
                            Toast.makeText(PortraitPhotoActivity.this, "图片格式不支持", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Encodes the file, shows a non-cancelable progress dialog and then starts
                    // request 83; the dialog is dismissed in onSuccess or onFailure.
                    if (new File(imagePath).exists()) {
                        imageBase64 = ImageBase64.getImageStr(imagePath);
                        DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_load), false);
                        request(83);
                    } else {
                        // Clearing the path keeps a missing file's name from being reused for
                        // later result file names.
                        imagePath = "";
                        Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1001:
                EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showTipsDialog() {
        // A plain notice whose one button has an empty listener; tapping it simply closes the
        // dialog.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("图片下载完成，已保存到手机相册");
        normalDialog.setNegativeButton("知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * Exceptions from opening the stream propagate to the caller, which catches and logs them.
     */
    private long getFileSize(File file) throws Exception {
        // The size comes from available() on a fresh stream. A missing file reports 0.
        long size = 0;
        if (file.exists()) {
            // try-with-resources closes the stream after available() is read.
            try (FileInputStream fis = new FileInputStream(file)) {
                size = fis.available();
            }
        } else {
            Log.e("xxx", "获取文件大小不存在!");
        }
        return size;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so EasyPermissionHelper can call back the
        // EasyPermissionResult built in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    //动态申请存储权限
    public void doRequestPermission(){
        // Below API 23 storage permissions are granted at install time, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
        {
            // The 1001 request code matches the case that onActivityResult forwards to
            // EasyPermissionHelper. The alert text explains why storage access is needed.
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(new String[]
                            { Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE })
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明","1.选择相册照片用于人像抠图时,需要使用存储权限;\n"+
                            "2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult()
                    {
                        @Override
                        public void onPermissionsAccess(int requestCode)
                        {
                            // The picker is opened only after the permissions are granted.
                            super.onPermissionsAccess(requestCode);
                            //执行操作
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions)
                        {
                            // On denial only the superclass handler runs, so no picker opens and
                            // no extra message is shown here.
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    }).requestPermission();
        }
        else
        {
            doPassPermission();
        }
    }

    //选择照片
    public void doPassPermission(){
        // Opens an image-only picker limited to one item, with camera capture through the
        // package-name-plus-".provider" authority, portrait orientation and originals disabled.
        // The choice returns to onActivityResult with request code 1, and the selection and check
        // listeners only log.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .capture(true)
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener((uriList, pathList) -> Log.e("onSelected", "onSelected: pathList=" + pathList))
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> Log.e("isChecked", "onCheck: isChecked=" + isChecked))
                .forResult(1);
    }
}
