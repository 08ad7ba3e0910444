/*
 * Lets a signed-in user pick or shoot one photo, choose a background colour and send the photo to
 * a server call that makes an ID photo, then opens the result screen. Tapping the preview image
 * checks the stored login, asks for storage permission on Android M and later, and opens a Matisse
 * picker whose result comes back in onActivityResult and is stored as srcPath by dealwithPhoto.
 * The upload button reads srcPath, Base64-encodes the image, and starts request 85, which
 * doInBackground runs and onSuccess handles. A stored free-use counter, bumped on each code-200
 * reply, limits non-VIP users when ads are shown.
 */
package com.ls2022.oldphotos.activity.makephoto;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.ls2022.oldphotos.util.ImageUtil;
import com.ls2022.oldphotos.util.PreventDoubleClickUtil;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.UriUtils;
import com.ls2022.oldphotos.util.WXAIPhotoAPI;
import com.ls2022.oldphotos.util.local.DBLocalHelper;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen state is held in fields so that the picker callback, the click handler and the network
 * callbacks can share it: srcPath links picking to uploading, and imageBase64, photoType and
 * colorId are filled before request 85 and read in doInBackground.
 */
public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private ImageView iv_left;
    ImageView iv_logo;
    Button btn_login;

    private TextView tv_target;
    private DBLocalHelper dbHelper;
    private SharedPreferencesSettings sps;
    /**
     * Starts as "blue", the value the first radio button also sets, so an upload with no colour
     * change sends "blue".
     */
    String colorId = "blue";
    /**
     * Overwritten in onCreate from the "id" extra; it is sent to the server and stored with the
     * result.
     */
    String id = "1";
    String name = "";
    String size = "";
    String srcPath;
    /**
     * Filled on the main thread just before request(85), so doInBackground always sees the payload
     * of the latest tap.
     */
    String imageBase64;
    String photoType;
    String targetPath = "";
    String retResult = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        StatusBarCompat.changeToLightStatusBar(this);
        dbHelper = new DBLocalHelper(this);


        // The extras are read with no defaults, so a missing one becomes null and shows as "null"
        // in the target text below.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        size = getIntent().getStringExtra("size");

        tv_target = findViewById(R.id.tv_target);
        tv_target.setText("目标：" + name + "(" + size + ")\n" +
                "1.拍照最好选简单的背景（如白墙），光线充足，可让人辅助拍照；\n" +
                "2.在选择照片或拍照时，需要用到相册访问权限和拍照权限，禁止权限将导致功能无法正常使用。");
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("证件照制作");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        iv_logo = findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(this);

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        RadioGroup rd_group = findViewById(R.id.radioGroup1);
        // Each radio button maps to one colour key string sent to the server; a checked id outside
        // these six leaves colorId unchanged.
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radioGroupButton0:
                        colorId = "blue";
                        break;
                    case R.id.radioGroupButton1:
                        colorId = "red";
                        break;
                    case R.id.radioGroupButton2:
                        colorId = "white";
                        break;
                    case R.id.radioGroupButton3:
                        colorId = "blue_gradual";
                        break;
                    case R.id.radioGroupButton4:
                        colorId = "red_gradual";
                        break;
                    case R.id.radioGroupButton5:
                        colorId = "gray_gradual";
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_logo:
                // Logged in means both tokenid and userPhone are non-empty in preferences; the
                // same test is repeated for the upload button and the VIP dialog.
                String tokenid0 = sps.getPreferenceValue("tokenid", "");
                String userPhone0 = sps.getPreferenceValue("userPhone", "");
                if (!TextUtils.isEmpty(tokenid0) && !TextUtils.isEmpty(userPhone0)) {
                    // The picker is opened only after permission is granted, via doPassPermission.
                    doRequestPermission();
                } else {
                    intent = new Intent(ImageDetailActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                }


                break;
            case R.id.btn_login:
                // A tap that the double-click guard rejects is dropped before any login or photo
                // check.
                if (!PreventDoubleClickUtil.noDoubleClick()) {
                    return;
                }
                String tokenid = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                    // srcPath is set only by dealwithPhoto, so an upload tap before a photo is
                    // picked stops here with a prompt.
                    if (TextUtils.isEmpty(srcPath)) {
                        showNormalDialog("请选择照片上传或拍照");
                        return;
                    }

                    // Usage is limited only when ads are on and the user is not VIP; the counter
                    // is raised in onSuccess, so after two code-200 replies freeUseCount is 2 and
                    // the third tap shows the VIP dialog instead of uploading.
                    if (ZZApplication.isShowAd) {
                        if (!isVip()) {
                            int freeUseCount = sps.getPreferenceValue("freeUseCount", 0);
                            if (freeUseCount >= 2) {
                                //弹出框    需要开通vip
                                showNormalDialog3("开通VIP，畅享无限次使用");
                                return;
                            }
                        }
                    }


                    WXAIPhotoAPI wxaiPhotoAPI = new WXAIPhotoAPI();
                    Bitmap bitmap = wxaiPhotoAPI.file2Bitmap(new File(srcPath).getAbsolutePath());
                    imageBase64 = wxaiPhotoAPI.bitmap2StrByBase64(bitmap);
                    File file = new File(srcPath);
                    String fileName = file.getName();
                    int index = fileName.lastIndexOf(".");
                    // The file type is the text after the last dot, e.g. "IMG_1.jpg" gives "jpg";
                    // with no dot lastIndexOf is -1, substring(0) keeps the whole name, and the
                    // replace then removes nothing.
                    photoType = fileName.substring(index + 1).replace(".", "");

                    // The progress dialog is not cancelable and is closed in both onSuccess and
                    // onFailure.
                    DialogMaker.showProgressDialog(ImageDetailActivity.this, getResources().getString(R.string.text_load), false);
                    // 85 is the request code that doInBackground and onSuccess switch on.
                    request(85);
                } else {
                    intent = new Intent(ImageDetailActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only a stored vipState of "1" counts as VIP; empty, the text "null" and any other value
     * count as not VIP.
     */
    public boolean isVip() {
        String vipState11 = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState11) || "null".equals(vipState11))
            vipState11 = "0";

        if ("1".equals(vipState11))
            return true;

        return false;
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 85:
                // Any other request code gives null, which onSuccess ignores.
                return action.photoMake(photoType, imageBase64, this.id, colorId);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        // A null result closes the dialog and shows nothing; a reply that is not valid JSON or has
        // no int "code" is caught at the outer catch and only logged.
        if (result != null) {
            try {
                switch (requestCode) {
                    case 85:
                        String msg = (String) result;
                        JSONObject jsonObject = new JSONObject(msg);
                        int code = jsonObject.getInt("code");
                        // Code 200 means the outer call went through; whether the photo was made
                        // is decided by the nested "status" below, and codes 358 and others only
                        // show the server's "message".
                        switch (code) {
                            // 成功
                            case 200:
                                //免费使用次数加1
                                int freeUseCount = sps.getPreferenceValue("freeUseCount", 0);
                                freeUseCount = freeUseCount + 1;
                                if (freeUseCount > 1000) {
                                    freeUseCount = 10000;
                                }
                                sps.setPreferenceValue("freeUseCount", freeUseCount);
                                try {
                                    String data = jsonObject.getString("data");
                                    // The "data" field is itself a JSON string that is parsed
                                    // again; its own optional "data" object carries result and
                                    // photo_key.
                                    JSONObject dataJson = new JSONObject(data);
                                    JSONObject resultJson = dataJson.optJSONObject("data");
                                    String status = dataJson.getString("status");
                                    boolean isSuccess = status.equals("0");
                                    if (isSuccess) {
                                        String userName = sps.getPreferenceValue("userPhone", "");

                                        String resultUrl = resultJson.getString("result");
                                        String photo_key = resultJson.getString("photo_key");
                                        targetPath = resultUrl;
                                        // The result is saved locally under the signed-in phone
                                        // before the result screen opens, so it is kept even if
                                        // that screen fails.
                                        dbHelper.insert(userName, id, name, size, colorId, resultUrl, photo_key);

                                        Intent intent = new Intent(ImageDetailActivity.this,
                                                ImageResultActivity.class);
                                        intent.putExtra("type", 0);
                                        intent.putExtra("url", targetPath);
                                        intent.putExtra("remark1", "");
                                        intent.putExtra("id", id);
                                        intent.putExtra("name", name);
                                        intent.putExtra("size", size);
                                        intent.putExtra("colorId", colorId);
                                        intent.putExtra("photo_key", photo_key);

                                        startActivity(intent);
                                        // This screen is finished so that going back from the
                                        // result returns past it.
                                        finish();
                                    } else {
                                        //智图错误信息提示框
                                        String errmsg = "";
                                        // An errmsg at the outer data level is read second and so
                                        // wins over one inside the nested object; with neither, an
                                        // empty message is shown.
                                        if (resultJson != null && resultJson.has("errmsg")) {
                                            errmsg = resultJson.getString("errmsg");
                                        }
                                        if (dataJson.has("errmsg")) {
                                            errmsg = dataJson.getString("errmsg");
                                        }
                                        errmsg = decode(errmsg);
                                        showNormalDialog(errmsg);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 358:
                                // 358 is the only code that offers the VIP dialog; every other
                                // non-200 code shows its message as a short toast.
                                showNormalDialog3(jsonObject.getString("message"));
                                break;
                            case 364:
                                Toast.makeText(ImageDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                break;
                            case 393:
                                Toast.makeText(ImageDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                break;
                            case 401:
                                Toast.makeText(ImageDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                break;
                            case 403:
                                Toast.makeText(ImageDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                break;
                            case 420:
                                Toast.makeText(ImageDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(ImageDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int code, Object result) {
        // Failure only closes the progress dialog; no message is shown and the picked photo stays,
        // so the user can tap upload again.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * A plain one-button notice, used for missing photo and nested server errors.
     */
    private void showNormalDialog(String msg) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(ImageDetailActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("好的",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        // 显示
        normalDialog.show();
    }

    private void showNormalDialog3(String msg) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(ImageDetailActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        // Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // two buttons.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login is checked again when the button is tapped, sending a
                        // signed-out user to login instead of payment.
                        String tokenid = sps.getPreferenceValue("tokenid", "");
                        String userPhone = sps.getPreferenceValue("userPhone", "");
                        Intent intent;
                        if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
                            intent = new Intent(ImageDetailActivity.this, VipPayActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(ImageDetailActivity.this, LoginMainActivity.class);
                            startActivity(intent);
                        }
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one given to Matisse in doPassPermission; data is null when
            // nothing was returned, and then nothing changes.
            case 1:
                if (data != null) {
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    // Only the first Uri is used, matching maxSelectable(1); it is turned into a
                    // file path because later steps read the image by path.
                    String realFilePath = UriUtils.getRealFilePath(ImageDetailActivity.this, mSelected.get(0));
                    dealwithPhoto(realFilePath);
                }
                break;
            case 1001:
                // 1001 is the code given to EasyPermission, so the result of a screen it opened is
                // passed back to its helper.
                EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80 in memory and decodes it again; a null or
     * recycled input, or any error while doing so, gives null.
     */
    private Bitmap qualityBitmap(final Bitmap img) {
        if (img == null || img.isRecycled()) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 将图片压缩为质量为80的图片
            img.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bitmapByte = baos.toByteArray();
            // 获得压缩质量图片
            return BitmapFactory.decodeByteArray(bitmapByte, 0,
                    bitmapByte.length);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * srcPath is set only if ImageUtil.bitmapFactory returns without throwing; on an error the old
     * path and preview are kept and the stack trace is printed.
     */
    public void dealwithPhoto(String realFilePath) {
        try {
            ImageUtil imageUtil = new ImageUtil();
            imageUtil.bitmapFactory(this, realFilePath);
            srcPath = realFilePath;
            // The preview replaces the tap target image, with a cross-fade.
            Glide.with(this).load(realFilePath).transition(DrawableTransitionOptions.withCrossFade()).into(iv_logo);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static String decode(String utfString) {
        if (utfString == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        int len = utfString.length();
        while (i < len) {
            if (utfString.charAt(i) == '\\') {
                // i < len - 5 means at least five chars follow the backslash, so substring(i + 2,
                // i + 6) stays in bounds; a shorter trailing escape is copied literally.
                if (i < (len - 5)
                        && (utfString.charAt(i + 1) == 'u' || utfString.charAt(i + 1) == 'U')) {
                    try {
                        sb.append((char) Integer.parseInt(
                                utfString.substring(i + 2, i + 6), 16));
                        i += 5;
                    } catch (NumberFormatException e) {
                        // When the four chars are not hex, only the backslash is copied here, and
                        // the chars after it are copied one by one on later passes.
                        sb.append(utfString.charAt(i));
                    }
                } else {
                    sb.append(utfString.charAt(i));
                }
            } else {
                sb.append(utfString.charAt(i));
            }
            i++;
        }
        return sb.toString();
    }


    /**
     * 申请读写权限
     */
    public void doRequestPermission() {
        //判断sdk版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission is requested only from Android M on; earlier versions grant at
            // install and go straight to the picker.
            EasyPermission.build().setContext(ImageDetailActivity.this)
                    .mRequestCode(1001)
                    .mPerms("android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE")
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明",
                            "1.选择相册（共享存储空间）图片，用于证件照制作时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // The picker opens only on this callback; a refusal goes to
                            // onPermissionsDismiss, which does nothing beyond the default.
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    })
                    .requestPermission();
        } else {
            //直接执行相应操作啦
            doPassPermission();
        }
    }

    //允许权限
    public void doPassPermission() {
        // Opens a one-image picker with a camera option, portrait only, images only, and no
        // original-size option; the pick returns to onActivityResult with request code 1.
        Matisse.from(ImageDetailActivity.this)
                .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                .capture(true) // 是否提供拍照功能，兼容7.0系统需要下面的配置
                // 参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与 AndroidManifest中authorities值相同，用于适配7.0系统 必须设置
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                .countable(true)
                .maxSelectable(1) // 图片选择的最多数量
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())  // 使用的图片加载引擎
                .setOnSelectedListener((uriList, pathList) -> {
                    // These listeners only log; the picked photo itself is read in
                    // onActivityResult.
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
        //转发权限结果
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
