/*
 * Turns one gallery photo into a transformed portrait and lets the user save it. onClick sends
 * users without tokenid or userPhone to login and, while isShowAd is set, sends non-members to the
 * membership page. Everyone else goes through the permission request and then the image picker.
 * onActivityResult validates the chosen file, base64-encodes it and sends request 82 with the
 * chosen flag. onSuccess decodes the returned image, records it in history, writes it to app
 * storage, shows it and reveals the save button.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.ImageBase64;
import com.ls2022.oldphotos.util.SaveUtils;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.UriUtils;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * 变老变年轻（历史类型"7"），流程同 CartoonPhotoActivity。
 * MaleFemalePhotoActivity 继承本类，只在构造方法中改写布局、标题、类型和两个选项。
 */
public class OldYoungPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are read only in onCreate and in later callbacks, so a subclass must assign them in
     * its constructor; type is the record type passed to DBHistoryHelper.
     */
    protected int layoutId = R.layout.activity_old_young_photo;
    protected String title = "变老变年轻";
    protected String type = "7";
    /** 第一个选项（默认选中）的id，及两个选项对应的flag */
    protected int firstRadioId = R.id.rb_old;
    /**
     * flags[0] goes with the firstRadioId button being checked and flags[1] with the other option,
     * so the array needs both entries.
     */
    protected String[] flags = {"old", "young"};

    private RadioButton rb_first;
    private Button btn_save;
    private ImageView iv_result;
    private SharedPreferencesSettings sps;

    /**
     * Path of the picked file; it is reset to empty when the file cannot be read, and its
     * extension is reused for the result file name.
     */
    String imagePath = "";
    /**
     * imageBase64 and flag are filled just before request 82, so doInBackground always sends the
     * current pick.
     */
    String imageBase64 = "";
    /**
     * Where the last result was written; the save button is made visible only after this file has
     * been written.
     */
    String resultImageFilePath = "";
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        ZZApplication.getInstance().addActivity(this);
        //状态栏颜色设置
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        ((TextView) findViewById(R.id.tv_base_title)).setText(title);
        findViewById(R.id.rl_left_back).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.rl_tip_select_image).setOnClickListener(this);
        rb_first = findViewById(firstRadioId);
        // Checking the first option by default means a user who never touches the options gets
        // flags[0].
        rb_first.setChecked(true);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        iv_result = findViewById(R.id.iv_result);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 82:
                return action.volcenginePotraitEffect(imageBase64, flag);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        DialogMaker.dismissProgressDialog();
        if (obj == null) {
            return;
        }
        switch (requestCode) {
            case 82:
                try {
                    JSONObject jsonObject = new JSONObject((String) obj);
                    // The reply is nested twice: the outer code must be 200 and the inner data
                    // code must be 10000 before data.data.image holds the result, and each failure
                    // shows the message from its own level.
                    if (jsonObject.getInt("code") != 200) {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                    if (dataJson.getInt("code") != 10000) {
                        Toast.makeText(this, dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String resultImageBase64 = new JSONObject(dataJson.getString("data")).getString("image");
                    //保存处理后的图片信息到历史记录
                    new DBHistoryHelper(this).insert(sps.getPreferenceValue("userPhone", ""), type, resultImageBase64);

                    // The history row is inserted before the file is written, so a later file
                    // error still leaves the history entry.
                    File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    // The file name is the current time in milliseconds plus the picked image's
                    // extension; picking /x/photo.png gives <current millis>.png in the app's
                    // Downloads folder.
                    resultImageFilePath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + "." + imagePath.substring(imagePath.lastIndexOf(".") + 1);
                    ImageBase64.generateFile(resultImageBase64, resultImageFilePath);
                    Glide.with(this).load(resultImageFilePath).into(iv_result);
                    btn_save.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Any parse, decode or file error shows one generic failure message, and the
                    // save button keeps its previous state.
                    Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int stateCode, Object obj) {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 是否为会员，未设置时按非会员处理
     */
    public boolean isVip() {
        // Any non-empty stored value other than "0", such as "1", makes this return true.
        String vipState = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }
        return !"0".equals(vipState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tip_select_image:
                // Login is checked before membership, and both tokenid and userPhone must be
                // non-empty; userPhone also keys the history records written in onSuccess.
                if (TextUtils.isEmpty(sps.getPreferenceValue("tokenid", "")) || TextUtils.isEmpty(sps.getPreferenceValue("userPhone", ""))) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else if (ZZApplication.isShowAd && !isVip()) {
                    startActivity(new Intent(this, VipPayActivity.class));
                } else {
                    doRequestPermission();
                }
                break;
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_save:
                // Membership is checked again at save time, under the same isShowAd rule used when
                // picking.
                if (ZZApplication.isShowAd && !isVip()) {
                    startActivity(new Intent(this, VipPayActivity.class));
                } else {
                    SaveUtils.saveImgFileToAlbum(this, resultImageFilePath);
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("图片下载完成，已保存到手机相册")
                            .setNegativeButton("知道了", null).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1001 is the permission request's own code from doRequestPermission and is forwarded to
        // the helper; 1 is the picker's code from doPassPermission.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == 1 && intent != null) {
            // Only the first selection is used, and maxSelectable(1) in doPassPermission keeps the
            // pick to one image.
            Uri uri = Matisse.obtainResult(intent).get(0);
            imagePath = UriUtils.getRealFilePath(this, uri);
            // Checks run in order: missing file, then size above 5 * 1024 * 1024 = 5,242,880
            // bytes, then extension. Only the first failing check is reported. A failed size or
            // type check keeps imagePath but sends no request.
            if (imagePath == null || !new File(imagePath).exists()) {
                imagePath = "";
                Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
            } else if (new File(imagePath).length() > 5 * 1024 * 1024) {
                Toast.makeText(this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
            } else if (!imagePath.toLowerCase().matches(".*\\.(jpg|png|jpeg|bmp).*")) {
                //判断图片扩展名
                Toast.makeText(this, "图片格式不支持", Toast.LENGTH_SHORT).show();
            } else {
                //获取图片的base64编码，并读取所选的flag
                imageBase64 = ImageBase64.getImageStr(imagePath);
                flag = rb_first.isChecked() ? flags[0] : flags[1];
                DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_load), false);
                request(82);
            }
        }
        // The super call comes last, so the base Activity still receives every result, including
        // codes 1 and 1001.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 权限
     */
    public void doRequestPermission() {
        // Runtime permission prompts exist only from API 23 (M); on older versions storage access
        // is granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册图片制作" + title + "照片时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // On API 23 and later, the picker opens only from this callback, after
                            // the permissions are reported as granted.
                            doPassPermission();
                        }
                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }

    public void doPassPermission() {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .maxSelectable(1)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(true)
                .forResult(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 工具类的调用，不要有任何修改
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
