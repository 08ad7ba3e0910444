/*
 * Lets a logged-in user pick one gallery image, sends it base64-encoded for enhancement, shows the
 * returned image and can copy it into the device gallery. Tapping the select tip passes a login
 * check and, when ZZApplication.isShowAd is set, a VIP check, then the permission request, then
 * the Matisse picker, whose result comes back to onActivityResult under code 1. That method checks
 * size and extension, fills imageBase64 and calls request(80); the code 80 branches in
 * doInBackground and onSuccess send the data and handle the reply. onSuccess writes the decoded
 * image to a timestamped file, stores its path in resultImageFilePath and reveals the save button,
 * which reads that file back. The fields imagePath, imageBase64 and resultImageFilePath carry
 * state between these steps, so each step depends on the one before it having run.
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
import android.os.Handler;
import android.os.Message;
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

/**
 * 超清照片
 * 核心是将选择的图像文件转换成base64字符串后提交。
 * 结果中 data.img_data 为base64格式编码过的图像，需要还原成图像文件并保存在本地。
 */
public class SuperResolutionPhotoActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_left_back;
    private RelativeLayout rl_tip_select_image;
    private Button btn_save;
    private TextView tv_base_title;
    private ImageView iv_left;
    private ImageView iv_result;
    private SharedPreferencesSettings sps;

    /**
     * Real file path of the picked image. It is set in onActivityResult and reset to "" if the
     * file is missing. Its extension is reused when naming the result file and the gallery copy.
     */
    String imagePath = "";
    String imageUrl = "";
    String resultImageUrl = "";
    /**
     * Absolute path of the decoded result file. It is empty until a successful reply arrives, and
     * the save button reads from it.
     */
    String resultImageFilePath = "";
    /**
     * Base64 text of the picked image. It is filled just before request(80) so that doInBackground
     * sends the current selection.
     */
    String imageBase64 = "";
    Bitmap bitmap = null;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_resolution_photo);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("图片超分辨率");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        iv_result = findViewById(R.id.iv_result);
    }

    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 80:
                // Request 80 sends the current imageBase64 with the fixed type "3" and no id.
                return action.volcenginePicture(imageBase64, "3", null);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog shown before request(80) is dismissed first, even when the result is
        // null or the request code is unknown, so the screen never stays blocked.
        DialogMaker.dismissProgressDialog();
        if (null == result) {
            return;
        }
        switch (requestCode) {
            case 80:
                try {
                    // The reply is nested JSON. The outer "code" must be 200, its "data" is a JSON
                    // string whose own "code" must be 10000, and that object's "data" holds
                    // "img_data", the base64 result image.
                    JSONObject jsonObject = new JSONObject((String) result);
                    int code = jsonObject.getInt("code");
                    if (200 == code) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(data);
                            String errorCode = jsonObject1.getInt("code") + "";
                            if ("10000".equals(errorCode)) {
                                String resultData = jsonObject1.getString("data");
                                JSONObject resultJsonObject = new JSONObject(resultData);
                                String imgdata = resultJsonObject.getString("img_data");
                                DBHistoryHelper dbHistoryHelper = new DBHistoryHelper(this);
                                // Each success adds a history row keyed by the stored user phone,
                                // with type "9" and the full base64 image text.
                                dbHistoryHelper.insert(sps.getPreferenceValue("userPhone", ""), "9", imgdata);

                                File downloadsFile = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                String path = downloadsFile.getAbsolutePath();
                                File dest = new File(path);
                                // The app-specific Downloads directory is created if absent, so
                                // the file write below has a parent folder.
                                if (!dest.exists() ) {//如果文件夹不存在，则创建
                                    dest.mkdir();
                                }
                                // The picked file's extension is reused for the result file. For
                                // example, "/x/a.png" gives "png" and a file named "<current
                                // millis>.png". The extension check in onActivityResult guarantees
                                // a dot is present.
                                String substring = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
                                String fileName = System.currentTimeMillis() + "." + substring;
                                resultImageFilePath = path + "/" + fileName;
                                ImageBase64.generateFile(imgdata, resultImageFilePath);
                                Glide.with(this).load(resultImageFilePath).into(iv_result);
                                // Saving is only offered once a result file exists, so btn_save
                                // never reads an empty resultImageFilePath through this path.
                                btn_save.setVisibility(View.VISIBLE);
                            } else {
                                // An inner code other than 10000 shows the server's inner
                                // "message". Parse errors at this level show a generic failure
                                // toast instead.
                                Toast.makeText(this, jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An outer code other than 200 shows the outer "message". An outer parse
                        // failure is printed and falls through to the generic toast below.
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Failures only close the progress dialog. No message is shown and the result view and
        // save button stay as they were.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * A missing or empty "vipState" counts as "0", meaning not VIP. Any other stored value, such
     * as "1", counts as VIP.
     */
    public boolean isVip() {
        String spsVipState = sps.getPreferenceValue("vipState", "");
        spsVipState = TextUtils.isEmpty(spsVipState) ? "0" : spsVipState;
        return !"0".equals(spsVipState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_tip_select_image://提示框去选择相册
                // Both a token and a phone number must be stored. If either is empty, the user is
                // sent to login and the picker is not opened.
                String tokenid = sps.getPreferenceValue("tokenid", "");
                String phoneNumber = sps.getPreferenceValue("userPhone", "");
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phoneNumber)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    // When isShowAd is set, only VIP users reach the picker and others go to the
                    // payment screen. When it is not set, everyone may pick.
                    if (ZZApplication.isShowAd) {
                        //非会员 跳转到会员支付界面
                        if (!isVip()) {
                            startActivity(new Intent(this, VipPayActivity.class));
                        } else {
                            doRequestPermission();
                        }
                    } else {
                        //正常功能
                        doRequestPermission();
                    }
                }

                break;
            case R.id.btn_save:

                // Saving follows the same VIP gate as selecting. Both branches below do the same
                // work: decode the result file using the screen size, insert it into MediaStore
                // under a new millisecond-based name with the picked extension, then confirm with
                // a dialog.
                if (ZZApplication.isShowAd) {
                    //非会员 跳转到会员支付界面
                    if (!isVip()) {
                        Intent intent = new Intent(this, VipPayActivity.class);
                        startActivity(intent);
                    } else {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;

                        // Screen width and height are passed so the decoded bitmap is sized for
                        // the display rather than always read at full size.
                        Bitmap bitmap = FileToBitmap.getBitmapFromFile(new File(resultImageFilePath), screenWidth, screenHeight);
                        String substring = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
                        String fileName = System.currentTimeMillis() + "." + substring;
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, fileName, "");
                        showTipsDialog();
                    }
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;

                    Bitmap bitmap = FileToBitmap.getBitmapFromFile(new File(resultImageFilePath), screenWidth, screenHeight);
                    String substring = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
                    String fileName = System.currentTimeMillis() + "." + substring;
                    MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, fileName, "");
                    showTipsDialog();
                }

                break;
            default:
                // Only the four handled view ids may reach this listener. Any other id throws, so
                // a new clickable view needs its own case.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the picker result from doPassPermission. Code 1001 matches the permission
        // request code and is handed to EasyPermissionHelper. super is called for every code.
        if (requestCode == 1) {
            if (null != data) {
                List<Uri> uris = Matisse.obtainResult(data);
                // Only the first URI is used, which matches maxSelectable(1) in the picker setup.
                imagePath = UriUtils.getRealFilePath(this, uris.get(0));
                try {
                    File file = new File(imagePath);
                    long fileSize = getFileSize(file);
                    // 5242880 bytes is 5 × 1024 × 1024, so files over 5 MB are rejected. If the
                    // size lookup throws, the exception is only printed and the file still goes on
                    // to the format check.
                    if (5242880L < fileSize) {
                        Toast.makeText(this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The case-insensitive match looks for the extension text at the end of
                    // the path. For example, "/x/A.PNG" passes.
                    if (!(imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".png") || imagePath.toLowerCase().endsWith(".jpeg") || imagePath.toLowerCase().endsWith(".bmp"))) {
                        Toast.makeText(this, "图片格式不支持", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A path that passed both checks but no longer exists clears imagePath and shows
                // an error, so a stale path is not reused.
                File file = new File(imagePath);
                if (file.exists()) {
                    imageBase64 = ImageBase64.getImageStr(imagePath);
                    // The dialog is shown before the request and is closed again in onSuccess or
                    // onFailure.
                    DialogMaker.showProgressDialog(SuperResolutionPhotoActivity.this, getResources().getString(R.string.text_load), false);
                    request(80);
                } else {
                    imagePath = "";
                    Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1001) {
            //是否允许申请权限
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Confirms a gallery save. The single button only closes the dialog.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("图片下载完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * 取得指定文件的大小，文件不存在时返回0
     */
    private long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                size = fis.available();
            }
        } else {
            Log.e("xxx", "获取文件大小不存在!");
        }
        return size;
    }

    public void doRequestPermission() {
        // From API 23 on, storage permissions are requested at runtime with request code 1001.
        // Below that, the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //动态权限申请
            EasyPermission.build().setContext(this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册照片用于无损放大时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            //权限获取成功的内部方法
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            // When a permission is refused, nothing else happens here, so the
                            // picker stays closed.
                            super.onPermissionsDismiss(requestCode, permissions);
                            //注此处是 如果有某权限被拒绝 将走此处
                        }
                    }).requestPermission();
        } else {
            doPassPermission();
        }
    }

    public void doPassPermission() {
        // Opens a single-choice, images-only picker with capture off and a portrait-locked
        // orientation. The result is delivered to onActivityResult with request code 1.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .capture(false)
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .setOnSelectedListener((uriList, pathList) -> {
                    // The selection and check listeners only log. The chosen image is taken from
                    // the result intent instead.
                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                })
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> {
                    Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                })
                .forResult(1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw permission result is forwarded so the helper can resolve the EasyPermission
        // request started in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
