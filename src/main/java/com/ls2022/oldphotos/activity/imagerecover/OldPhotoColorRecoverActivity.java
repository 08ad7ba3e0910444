/*
 * Lets a logged-in user pick one local photo, sends it Base64-encoded to a remote restoration
 * call, then shows the returned image and can copy it into the system gallery. Tapping the select
 * area checks the login, and the VIP state when ZZApplication.isShowAd is set, then asks for
 * storage permission and opens the Matisse picker with request code 1. onActivityResult checks the
 * file's size and extension, encodes it, shows a progress dialog and calls request(80), which
 * doInBackground serves. onSuccess unwraps the nested JSON reply, records a history row, writes
 * the image into the app's Downloads folder, displays it and reveals the save button. imagePath,
 * imageBase64 and resultImageFilePath carry state between these steps.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class OldPhotoColorRecoverActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ProgressDialog mProgressDialog;
    private RelativeLayout rl_tip_select_image;
    private Button btn_save;
    private ImageView iv_result;
    /**
     * Source of the tokenid, userPhone and vipState preferences read by onClick and isVip.
     */
    private SharedPreferencesSettings sps;
    /**
     * Real file path of the picked photo; its extension is reused to name both the result file and
     * the gallery copy, and it is reset to "" when the file is missing.
     */
    String imagePath = "";
    String imageUrl = "";
    String resultImageUrl = "";
    /**
     * Set only in onSuccess after the result file is written; the save button reads it.
     */
    String resultImageFilePath = "";
    /**
     * Filled just before request(80) and read by doInBackground for request code 80.
     */
    String imageBase64 = "";

    Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_color_recover);
        ZZApplication.getInstance().addActivity(OldPhotoColorRecoverActivity.this);
        StatusBarCompat.setStatusBarColor(OldPhotoColorRecoverActivity.this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(OldPhotoColorRecoverActivity.this);
        // sps is created before the views get their listeners, because onClick and isVip read it.
        initViews();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("老旧照片修复");
        iv_left = findViewById(R.id.iv_left);
        // The back arrow and its container share one handler in onClick, which finishes the
        // activity.
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // iv_result gets no listener; it only shows the restored image loaded in onSuccess.
        iv_result = findViewById(R.id.iv_result);
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only request code 80 does work here; any other code returns null, and onSuccess skips
        // null results.
        switch (requestCode) {
            case 80:  //老照片修复接口
                // Sends the Base64 text of the picked photo along with the arguments "2" and null
                // as they stand.
                return action.volcenginePicture(imageBase64,"2",null);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The dialog is dismissed first, so it closes on every outcome, including the parse
        // failures caught below.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestCode) {
                case 80:  //老照片修复接口
                    try {
                        // The result is cast to String; a result of any other type throws, and the
                        // outer catch shows the generic failure toast.
                        JSONObject jsonObject = new JSONObject((String) result);
                        int code = jsonObject.getInt("code");
                        // The reply has two envelopes: the outer one must carry code 200, and its
                        // "data" field is itself a JSON string with its own code.
                        if(code==200){
                            String data = jsonObject.getString("data");
                            try{
                                JSONObject dataJson = new JSONObject(data);
                               int dataCode = dataJson.getInt("code");
                               // Inner code 10000 marks success; its "data" is a further JSON
                               // string whose "image" field holds the result as Base64.
                               if(dataCode==10000){
                                   String resultData = dataJson.getString("data");
                                   JSONObject resultJson = new JSONObject(resultData);
                                   String resultImageBase64 = resultJson.getString("image");
                                   DBHistoryHelper dbHistoryHelper=new DBHistoryHelper(OldPhotoColorRecoverActivity.this);
                                   // Stores the Base64 result itself, not the file path, under the
                                   // user's phone with type "6".
                                   dbHistoryHelper.insert(sps.getPreferenceValue("userPhone",""),"6",resultImageBase64);

                                   // Uses the app-specific external Downloads folder and creates
                                   // it if it is absent.
                                   String savePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                                   File savePathFile = new File(savePath);
                                   if (!savePathFile.exists()) {
                                       savePathFile.mkdir();
                                   }
                                   // The part after the last dot becomes the extension; for
                                   // "/sdcard/a.PNG" the result is named "<millis>.PNG". With no
                                   // dot, lastIndexOf gives -1 and the whole path is used.
                                   String extensionName = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                                   String resultImageFileName = System.currentTimeMillis() + "." + extensionName;
                                   resultImageFilePath = savePath + "/" + resultImageFileName;
                                   // Decodes the Base64 result into a file at resultImageFilePath,
                                   // which Glide then loads by that path.
                                   ImageBase64.generateFile(resultImageBase64, resultImageFilePath);
                                   Glide.with(OldPhotoColorRecoverActivity.this).load(resultImageFilePath).into(iv_result);
                                   // The save button is revealed only after a result file exists,
                                   // so the save path in onClick has a file to read.
                                   btn_save.setVisibility(View.VISIBLE);

                               }else{
                                   // An inner code other than 10000 shows the service's own
                                   // message.
                                   String messageStr = dataJson.getString("message");
                                   Toast.makeText(OldPhotoColorRecoverActivity.this,messageStr,Toast.LENGTH_SHORT).show();
                               }
                            }catch (Exception e){
                                Toast.makeText(OldPhotoColorRecoverActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // An outer code other than 200 shows the outer message.
                            String messageStr = jsonObject.getString("message");
                            Toast.makeText(OldPhotoColorRecoverActivity.this,messageStr,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(OldPhotoColorRecoverActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        // A failed request only closes the progress dialog and shows no message.
        DialogMaker.dismissProgressDialog();
    }


    public boolean isVip(){
        String vipState=sps.getPreferenceValue("vipState","");
       // An empty stored value counts as "0", so only a non-empty value other than "0" means VIP.
       if(TextUtils.isEmpty(vipState)){
           vipState="0";
       }
       if("0".equals(vipState)){
           return false;
       }else{
           return true;
       }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_tip_select_image:
                // A missing token or phone sends the user to the login screen and returns without
                // opening the picker.
                String tokenID = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if (TextUtils.isEmpty(tokenID) || TextUtils.isEmpty(userPhone)) {
                    Intent loginIntent = new Intent(OldPhotoColorRecoverActivity.this, LoginMainActivity.class);
                    startActivity(loginIntent);
                    return;
                }
                // When isShowAd is false, the VIP check is skipped and any logged-in user can pick
                // a photo.
                if(ZZApplication.isShowAd){
                    if(isVip()){
                        doRequestPermission();
                    }else{
                        Intent intent = new Intent(OldPhotoColorRecoverActivity.this, VipPayActivity.class);
                        startActivity(intent);
                    }
                }else{
                    doRequestPermission();
                }
                break;
            case R.id.btn_save:
                if(ZZApplication.isShowAd){
                    if(isVip()){
                        // The screen size in pixels is passed as the target size when the result
                        // file is decoded for the gallery.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        Bitmap bitmap = FileToBitmap.getBitmapFromFile(new File(resultImageFilePath), screenWidth, screenHeight);
                        String extensionName = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                        String resultImageFileName = System.currentTimeMillis() + "." + extensionName;
                        // Inserts the bitmap into the system image store under a fresh timestamped
                        // title with an empty description, then shows the confirmation dialog.
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, resultImageFileName, "");
                        showTipsDialog();
                    }else{
                        // Non-VIP users are sent to the payment screen instead of saving.
                        Intent intent = new Intent(OldPhotoColorRecoverActivity.this, VipPayActivity.class);
                        startActivity(intent);
                    }
                }else{
                    // Same save steps as the VIP branch, used when isShowAd is false.
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    Bitmap bitmap = FileToBitmap.getBitmapFromFile(new File(resultImageFilePath), screenWidth, screenHeight);
                    String extensionName = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                    String resultImageFileName = System.currentTimeMillis() + "." + extensionName;
                    MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, resultImageFileName, "");
                    showTipsDialog();
                }
                break;
            default:
                // Only the four registered view ids are expected; any other id throws.
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                // With no data returned, nothing is read; resultCode itself is not checked.
                if (data != null) {
                    // maxSelectable(1) in doPassPermission means the first entry is the only
                    // selection.
                    Uri uri = Matisse.obtainResult(data).get(0);
                    imagePath = UriUtils.getRealFilePath(OldPhotoColorRecoverActivity.this, uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, this decode reads only the image header into
                    // options and builds no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    try (FileInputStream in = new FileInputStream(new File(imagePath))) {
                        BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long fileSize = 0;
                    try {
                        fileSize = getFileSize(new File(imagePath));
                        // The limit is 5 × 1024 × 1024 = 5,242,880 bytes; a 6,000,000-byte photo
                        // is rejected with a toast and never sent.
                        if (fileSize > 1024 * 1024 * 5) {
                            Toast.makeText(OldPhotoColorRecoverActivity.this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // This is a case-insensitive test of the path's ending, so ".jpg" passes
                        // only at the end.
                        if ((imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".png")
                                || imagePath.toLowerCase().endsWith(".jpeg") || imagePath.toLowerCase().endsWith(".bmp"))) {
                        } else {
                            // Any other ending shows the unsupported-format toast and stops before
                            // encoding.
                            Toast.makeText(OldPhotoColorRecoverActivity.this, "图片格式不支持", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing file also made getFileSize return 0 and pass the size check, so
                    // this existence test is what stops it; imagePath is then cleared.
                    if ((new File(imagePath)).exists()) {
                        imageBase64 = ImageBase64.getImageStr(imagePath);
                        // The dialog shown here is closed in onSuccess or onFailure once request
                        // 80 completes.
                        DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_load), false);
                        request(80);
                    } else {
                        imagePath = "";
                        Toast.makeText(OldPhotoColorRecoverActivity.this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1001:
                // Code 1001 matches mRequestCode in doRequestPermission, so the permission helper
                // can finish a round trip through the settings screen.
                EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
        // super runs for every request code, after the cases above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showTipsDialog(){
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(OldPhotoColorRecoverActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("图片下载完成，已保存到手机相册");
        // The single button has an empty handler; tapping it just closes the dialog.
        normalDialog.setNegativeButton("知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        normalDialog.show();
    }

    /**
     * 获取指定文件大小
     */
    private long getFileSize(File f) throws Exception {
        // Returns 0 for a missing file after logging, so callers treat it as an empty file.
        long size = 0;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(f)) {
                // For a freshly opened stream on a regular file, available() gives the bytes left
                // to read, that is, the file length.
                size = fis.available();
            }
        } else {
            Log.e("xxx", "获取文件大小不存在!");
        }
        return size;
    }


    /**
     * 权限适配，先要在AndroidManifest.xml中申请权限
     */
    public void doRequestPermission() {
        // Runtime permission requests apply from API 23; on older versions the permissions come
        // with install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(OldPhotoColorRecoverActivity.this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册照片用于老照片修复时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // Only a full grant goes on to the picker.
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            // A refusal does nothing beyond the base class call, so the picker
                            // does not open.
                            super.onPermissionsDismiss(requestCode, permissions);
                        }
                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }

    public void doPassPermission() {
        // The picker allows images only, a single selection and camera capture, and its result
        // comes back to onActivityResult with request code 1.
        Matisse.from(OldPhotoColorRecoverActivity.this)
                //图片类型
                .choose(MimeType.ofImage(), false)
                //使用相机，和配置第三方路径
                .capture(true)
                //true: 选中后显示数字;false: 选中后显示对号
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider"))
                //最大选择数量为1
                .maxSelectable(1)
                //缩略图网格的期望尺寸
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                //图片显示表格的方向
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                //缩放比例
                .thumbnailScale(0.85f)
                //使用的图片加载引擎
                .imageEngine(new GlideEngine())
                .setOnSelectedListener((uriList, pathList) -> {
                    // The selection callback only logs; the chosen photo is handled from the
                    // activity result instead.
                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                })
                //只显示一种媒体类型
                .showSingleMediaType(true)
                //是否启用原图选项
                .originalEnable(false)
                //最大原图大小,仅当originalEnable为true的时候才有效
                .maxOriginalSize(10)
                //单击时自动隐藏工具栏
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> {
                    Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                })
                .forResult(1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the runtime permission answer to the helper, which then calls the
        // EasyPermissionResult callbacks set in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, OldPhotoColorRecoverActivity.this);
    }
}
