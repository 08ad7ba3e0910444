/*
 * Lets a signed-in user pick one photo, sends it as a Base64 string to a remote animation call,
 * and plays and saves the video that comes back. A tap on the select tile checks login and, when
 * ZZApplication.isShowAd is set, VIP state, then asks for storage permission and opens the Matisse
 * picker with request code 1. onActivityResult checks the file's size and extension, fills
 * imageBase64 and starts request 81, which doInBackground sends. onSuccess unwraps the reply,
 * writes the video into the app's Downloads folder, records it in history and plays it, and the
 * save button copies that file into the album on a background task.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseAppCompatActivity;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.CallbackAsyncTask;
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
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONObject;

public class DynamicPhotoActivity extends BaseAppCompatActivity implements View.OnClickListener {

    String imagePath = "";
    String imageUrl = "";
    String resultImageUrl = "";
    /**
     * Path of the last video written by onSuccess; the save button copies whatever this holds, so
     * it stays empty until a result has arrived.
     */
    String resultImageFilePath = "";
    /**
     * Filled in onActivityResult just before request(81) and read by doInBackground, so each new
     * pick replaces the payload of the next request.
     */
    String imageBase64 = "";
    Bitmap bitmap = null;
    private Button btn_save;
    private ImageView iv_result;
    private JCVideoPlayerStandard playerStandard;
    private TextView tv_base_title;
    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private RelativeLayout rl_tip_select_image;
    private ProgressDialog mProgressDialog;

    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    /**
     * Holds the stored tokenid, userPhone and vipState values; it is created in onCreate, so every
     * click handler relies on onCreate having run first.
     */
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_photo);
        ZZApplication.getInstance().addActivity(this);
        //设置沉浸式状态栏
        StatusBarCompat.setStatusBarColor(DynamicPhotoActivity.this, getResources().getColor(R.color.de_title_bg));

        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("动态照片");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        iv_result = findViewById(R.id.iv_result);
        playerStandard = findViewById(R.id.playerstandard);

    }

    /**
     * Runs request 81 by sending imageBase64 to the animation call; an HttpException is printed
     * and turned into null, and any other request code also yields null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) {
        switch (requestCode) {
            case 81:
                try {
                    return action.volcengineImageAnimation(imageBase64, "0");
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
        }
        return null;
    }

    /**
     * The progress dialog shown before request 81 is dismissed first, so it closes even when a
     * null result makes the method return early.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        String response = "";
        switch (requestCode) {
            case 81:
                response = (String) result;
                try {
                    // The reply nests JSON three deep: the outer code must be 200, the string
                    // under "data" is parsed again and its own code must be 10000, and that
                    // object's "data" is parsed once more to reach "video". Any other outer code
                    // shows the outer message, and any other inner code shows the inner message.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        try {
                            JSONObject dataJson = new JSONObject(data);
                            int code2 = dataJson.getInt("code");
                            if(code2==10000){
                                String resultData = dataJson.getString("data");
                                JSONObject resultJson = new JSONObject(resultData);
                                String video = resultJson.getString("video");

                                // The history row is written with the stored phone and the tag "2"
                                // before the file is created, so it stays even when writing the
                                // file later fails.
                                DBHistoryHelper db = new DBHistoryHelper(DynamicPhotoActivity.this);
                                db.insert(sps.getPreferenceValue("userPhone", ""),"2",video);

                                // Uses the app-specific Downloads folder and creates it with mkdir
                                // when it is missing; only that single directory level is created.
                                String tmpSavePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                                Log.e("xxx","tmpSavePath:"+tmpSavePath);
                                File saveDir = new File(tmpSavePath);
                                if(!saveDir.exists()){
                                    saveDir.mkdir();
                                }
                                // Naming by the current time in milliseconds, as in <millis>.mp4,
                                // gives each result its own file instead of overwriting the
                                // previous one.
                                String videoFileName = System.currentTimeMillis()+".mp4";
                                resultImageFilePath = tmpSavePath + "/" + videoFileName;
                                ImageBase64.generateFile(video,resultImageFilePath);

                                // The player is shown and started on the local file, and only then
                                // is the save button made visible, so saving is offered once a
                                // video exists.
                                playerStandard.setVisibility(View.VISIBLE);

                                playerStandard.setUp(resultImageFilePath
                                        , 0, "");
                                playerStandard.startVideo();

                                btn_save.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(DynamicPhotoActivity.this,dataJson.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(DynamicPhotoActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(DynamicPhotoActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(DynamicPhotoActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only closes the progress dialog; no message is shown for a failed request.
     */
    @Override
    public void onFailure(int requestCode, int error, Object result) {
        DialogMaker.dismissProgressDialog();

    }

    /**
     * An empty or missing vipState counts as "0"; only exactly "0" means not VIP, so any other
     * value, such as "1" or "abc", returns true.
     */
    public boolean isVip() {
        String aa = sps.getPreferenceValue("vipState", "");
        aa = TextUtils.isEmpty(aa) ? "0" : aa;
        if ("0".equals(aa)) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                this.finish();
                break;
            // Opens the login screen when either tokenid or userPhone is empty. Otherwise, when
            // ads are on, a non-VIP user is sent to the pay screen, and in every other case the
            // permission request starts.
            case R.id.rl_tip_select_image:
                String tokenid = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if(TextUtils.isEmpty(tokenid)||TextUtils.isEmpty(userPhone)){
                    startActivity(new Intent(this, LoginMainActivity.class));
                }else{
                    if (ZZApplication.isShowAd) {
                        if(isVip()){
                            doRequestPermission();
                        }else{
                            startActivity(new Intent(this,VipPayActivity.class));
                        }
                    }else{
                        doRequestPermission();
                    }
                }

                break;
            // Both branches run the same background save of resultImageFilePath and show the done
            // dialog afterwards. The only difference is that, with ads on, a non-VIP user is sent
            // to the pay screen instead.
            case R.id.btn_save:
                if(ZZApplication.isShowAd){
                    if(isVip()){
                        new CallbackAsyncTask() {
                            @Override
                            public void run() {
                                SaveUtils.saveVideoToAlbum(DynamicPhotoActivity.this,resultImageFilePath);
                            }

                            @Override
                            public void OnPostExecute() {
                                showTipsDialog();
                            }
                        }.execute();
                    }else{
                        startActivity(new Intent(this,VipPayActivity.class));
                    }
                }else{
                    new CallbackAsyncTask() {
                        @Override
                        public void run() {
                            SaveUtils.saveVideoToAlbum(DynamicPhotoActivity.this,resultImageFilePath);
                        }

                        @Override
                        public void OnPostExecute() {
                            showTipsDialog();
                        }
                    }.execute();
                }
                break;
            // Only the four views registered in onCreate use this listener, so any other id
            // throws.
            default:
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 1 is the one passed to the Matisse forResult call. A null intent, as when the
            // picker is closed without a choice, skips all handling; otherwise the first chosen
            // URI is resolved to a file path.
            case 1:
                // 判断是否成功
                if (data != null) {
                    imagePath=   UriUtils.getPath(this, Matisse.obtainResult(data).get(0));// 获取uri
                    try {
                        // Rejects files over 5242880 bytes, which is 5 × 1024 × 1024 (5 MiB). An
                        // exception while measuring is only printed, and the flow goes on to the
                        // format check.
                        if(5242880L < getFileSize(new File(imagePath))){
                            Toast.makeText(this,"图片超过了文件大小要求",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // The check is a case-insensitive suffix test on the path. For example,
                        // "a.JPG" passes and "x.png.tmp" does not.
                        if(!imagePath.toLowerCase().endsWith(".jpg")&&!imagePath.toLowerCase().endsWith(".png")
                        &&!imagePath.toLowerCase().endsWith(".jpeg")&&!imagePath.toLowerCase().endsWith(".bmp")){
                            Toast.makeText(this,"图片格式不支持",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Only an existing file is encoded and sent; a missing one clears imagePath
                    // and shows an error instead of starting request 81.
                    File file = new File(imagePath);
                    if(file.exists()){
                        imageBase64 = ImageBase64.getImageStr(imagePath);
                        DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_load),false);
                        request(81);
                    }else{
                        imagePath = "";
                        Toast.makeText(DynamicPhotoActivity.this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
                // Code 1001 matches the EasyPermission request code, so the helper receives
                // results tied to its own permission request.
                case 1001:
                    EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                    break;
        }
        // super is called for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicPhotoActivity.this);
        builder.setTitle("提示");
        builder.setMessage("下载完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        builder.show();
    }


    /**
     * Returns the available() count of a freshly opened stream, or 0 with a log line when the file
     * does not exist; try-with-resources closes the stream.
     */
    private long getFileSize(File f) throws Exception{
        long size = 0;
        if (f.exists()){
            try (FileInputStream fis = new FileInputStream(f)) {
                size = fis.available();
            }
        }else{
            Log.e("xxx", "获取文件大小不存在!" );
        }
        return size;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The release call is static; the null check only skips it when the view lookup found
        // nothing.
        if (playerStandard != null) {
            JCVideoPlayerStandard.releaseAllVideos();
        }
    }

    /**
     * From API 23 (M), storage read and write are requested at runtime with code 1001, and the
     * picker opens only from onPermissionsAccess. A denial reaches onPermissionsDismiss, which
     * just calls super, so nothing opens. Older versions go straight to the picker.
     */
    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册图片制作动态照片时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // 权限通过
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

    /**
     * Both branches open a single-image Matisse picker with request code 1, which onActivityResult
     * handles. When the channel name contains "oppo", a consent dialog comes first, the picker
     * opens only from its confirm button, and camera capture is off. Otherwise the picker opens at
     * once with capture on.
     */
    public void doPassPermission() {
        if (ZZApplication.qudao.contains("oppo")) {
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(DynamicPhotoActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("使用此功能前，请确保照片已获得本人授权同意");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Matisse.from(DynamicPhotoActivity.this)
                            .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                            .capture(false)
                            .countable(true)
                            .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider")) // 拍照存储策略
                            .maxSelectable(1) // 图片选择的最多数量
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 图片显示表格的大小
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图像选择和预览活动所需的方向
                            .thumbnailScale(0.85f) // 缩放比例
                            .imageEngine(new GlideEngine()) // 使用的图片加载引擎
                            .setOnSelectedListener((uriList, pathList) -> {
                                Log.e("onSelected", "onSelected: pathList=" + pathList);
                            }) // 设置选择监听
                            .showSingleMediaType(true) // 是否单类型选择
                            .originalEnable(false) // 是否原图
                            .maxOriginalSize(10) // 最大原始大小，仅当originalEnable为true时才有效
                            .autoHideToolbarOnSingleTap(true) // 单击时是否自动隐藏工具栏
                            .setOnCheckedListener(isChecked -> {
                                Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                            })
                            .forResult(1);
                }
            });
            // Closing the dialog does nothing, so the picker is not opened.
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.show();

        } else {
            Matisse.from(DynamicPhotoActivity.this)
                    .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                    .capture(true)
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, getPackageName() + ".provider")) // 拍照存储策略
                    .maxSelectable(1) // 图片选择的最多数量
                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 图片显示表格的大小
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图像选择和预览活动所需的方向
                    .thumbnailScale(0.85f) // 缩放比例
                    .imageEngine(new GlideEngine()) // 使用的图片加载引擎
                    .setOnSelectedListener((uriList, pathList) -> {
                        Log.e("onSelected", "onSelected: pathList=" + pathList);
                    }) // 设置选择监听
                    .showSingleMediaType(true) // 是否单类型选择
                    .originalEnable(false) // 是否原图
                    .maxOriginalSize(10) // 最大原始大小，仅当originalEnable为true时才有效
                    .autoHideToolbarOnSingleTap(true) // 单击时是否自动隐藏工具栏
                    .setOnCheckedListener(isChecked -> {
                        Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                    })
                    .forResult(1);
        }
    }

    /**
     * Forwards the grant results to EasyPermissionHelper, which passes them on to the callbacks
     * set in doRequestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
