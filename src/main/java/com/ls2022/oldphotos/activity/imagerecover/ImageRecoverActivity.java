/*
 * Lets a signed-in user pick one photo, checks it locally, uploads it, sends the returned file URL
 * for colour enhancement, shows the result and saves it to the gallery on request. Control passes
 * from a click to the permission request, then the Matisse picker, then onActivityResult, then
 * mHandle, then startUploadImageFile, then request(72) and doInBackground, and ends in onSuccess.
 * The fields imagePath, imageUrl and resultImageUrl carry each stage's output to the next, so each
 * stage depends on the one before it having run. When ZZApplication.isShowAd is true, both
 * choosing and saving an image are limited to VIP users.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.activity.LoginMainActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.FileToBitmap;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.UriUtils;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;
import com.ls2022.oldphotos.util.log.Logger;
import com.ls2022.oldphotos.util.network.download.DownLoadCallback;
import com.ls2022.oldphotos.util.network.download.DownloadManager;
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
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch serves the back controls, the image picker
 * tile and the save button.
 */
public class ImageRecoverActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;

    /**
     * Local path of the picked photo, set in onActivityResult and read by startUploadImageFile;
     * reset to "" when the file is missing.
     */
    String imagePath = "";
    /**
     * Server URL of the uploaded photo, set by the upload callback and passed as the source image
     * in doInBackground case 72.
     */
    String imageUrl = "";

    private RelativeLayout rl_tip_select_image;
    private ImageView iv_result;
    private Button btn_save;//保存

    /**
     * URL of the enhanced image, parsed in onSuccess; downloadAndSave fetches from it, so saving
     * only makes sense after a successful enhancement.
     */
    String resultImageUrl = "";
    private SharedPreferencesSettings sps;
    /**
     * Built anew on each downloadAndSave call and shared with that call's download callbacks.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_recover);
        // Registers the activity with the application object, which keeps a list of open
        // activities.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(ImageRecoverActivity.this,getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("照片增强");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);

        // The save button is only made visible in onSuccess once a result image exists.
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        iv_result = findViewById(R.id.iv_result);
    }

    @Override
    public Object doInBackground(int requestId, String cancelId) throws HttpException {
        switch (requestId){
            case 72://阿里云增强图片色彩
                // Sends the uploaded image URL with the arguments "png" and "LogC" as they stand;
                // the returned String is parsed in onSuccess.
                return action.aliEnhanceImageColor(imageUrl,"png","LogC");
        }
        return null;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        // The progress dialog opened in mHandle stays up through both the upload and the
        // enhancement, and is closed here on every result.
        DialogMaker.dismissProgressDialog();
        // A null result closes the dialog but shows no message.
        if(null == result){

        }else{
            if(requestId == 72){//阿里云增强图片色彩
                try {
                    String resultstr = (String) result;
                    JSONObject jsonObject = new JSONObject(resultstr);
                    // getInt throws if "code" is missing, and the outer catch then shows the
                    // generic failure toast.
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        // The payload is nested. Outer "data" is a JSON string whose own "data"
                        // field is a further JSON string holding "imageURL", so the result is
                        // parsed three times.
                        String data = jsonObject.getString("data");
                        try {
                            JSONObject jsonObject1 = new JSONObject(data);
                            String data1 = jsonObject1.getString("data");

                            JSONObject jsonObject2 = new JSONObject(data1);
                            resultImageUrl = jsonObject2.getString("imageURL");

                            //插入历史记录
                            DBHistoryHelper dbHistoryHelper = new DBHistoryHelper(ImageRecoverActivity.this);
                            // Saves the result URL as history under the stored phone number with
                            // the type "4" as given; the phone is non-empty because onClick
                            // requires it before picking.
                            dbHistoryHelper.insert(sps.getPreferenceValue("userPhone","")
                                    ,"4",resultImageUrl);
                            //显示返回的结果图片
                            Glide.with(ImageRecoverActivity.this).load(resultImageUrl).into(iv_result);
                            // Only now does a result exist, so the save button becomes usable.
                            btn_save.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            Toast.makeText(ImageRecoverActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // For any code other than 200, the server's "message" text is shown as is.
                        String message = jsonObject.getString("message");
                        Toast.makeText(ImageRecoverActivity.this,message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(ImageRecoverActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestId, int state, Object result) {
        // A failed request only closes the progress dialog; no message is shown.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Reads the stored "vipState". Missing or empty becomes "0", so the result is false, and any
     * other value counts as VIP. For example "" gives false, "1" gives true and "2" gives true.
     */
    public boolean isVip(){
        String vipState = sps.getPreferenceValue("vipState","");
        if(TextUtils.isEmpty(vipState)){
            vipState = "0";//默认为0。非VIP
        }
        return !"0".equals(vipState);
    }

    // 下载并保存图片到本地相册
    public void downloadAndSave() {
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("下载中, 请稍后...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be cancelled, so the user waits until onSuccess or onFailure
            // dismisses it.
            mProgressDialog.setCancelable(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        DownloadManager downloadManager = DownloadManager.getInstance(ImageRecoverActivity.this);
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onSuccess(String url, String fileSaveLocalPath) {
                super.onSuccess(url, fileSaveLocalPath);
                // Logs both the source URL and the local path the file was saved to.
                Logger.e("xxx", "onSuccess=" + url + "/" + fileSaveLocalPath);
                try {
                    mProgressDialog.dismiss();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;

                    // Decodes the downloaded file with the screen's pixel width and height as
                    // bounds before inserting it.
                    Bitmap bitmapFromFile = FileToBitmap.getBitmapFromFile(new File(fileSaveLocalPath), screenWidth, screenHeight);
                    String fileName = System.currentTimeMillis() + ".jpg";
                    // The gallery title is the current time in milliseconds plus ".jpg", so each
                    // save gets a new name.
                    MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmapFromFile, fileName, "");
                    // The confirmation dialog appears only if decoding and inserting did not
                    // throw; an exception there is only logged.
                    showTipsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String status) {
                super.onFailure(url, status);
                // Shows the download manager's status text directly as the failure message.
                Toast.makeText(getApplicationContext(),status,Toast.LENGTH_SHORT).show();
                Logger.e("xxx", "onFailure=" + url + "/" + status);
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(String url, int bytesWritten, int totalSize) {
                super.onLoading(url, bytesWritten, totalSize);
                Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                try {
                    // The dialog is first shown on the first progress callback. The maximum is
                    // reset each time to totalSize, so progress is bytesWritten out of totalSize.
                    mProgressDialog.setMax(totalSize);
                    mProgressDialog.show();
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgress(bytesWritten);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hands the result URL to the manager, which reports back through the callback set above.
        downloadManager.addHandler(resultImageUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_save:
                // With isShowAd false every user may save; with it true, non-VIP users are sent to
                // VipPayActivity.
                if(ZZApplication.isShowAd){
                    if(isVip()){
                        downloadAndSave();
                    }else{
                        Intent i = new Intent(this, VipPayActivity.class);
                        startActivity(i);

                    }
                }else{
                    downloadAndSave();
                }
                break;
            case R.id.rl_tip_select_image://选择图片
                // Picking requires both a stored token id and a stored phone number; if either is
                // empty the login screen opens and nothing else happens.
                String tokenid = sps.getPreferenceValue("tokenid","");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if(TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    Intent intent = new Intent(ImageRecoverActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }
                if(ZZApplication.isShowAd){
                    if(isVip()){
                        doRequestPermission();
                    }else{
                        Intent i = new Intent(this, VipPayActivity.class);
                        startActivity(i);
                    }
                }else{
                    doRequestPermission();
                }
                break;
        }
    }

    /**
     * A Handler created with the activity on the main thread. Message 1 defers the upload until
     * onActivityResult has returned, then opens the loading dialog that onSuccess or onFailure
     * later closes.
     */
    private Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    DialogMaker.showProgressDialog(ImageRecoverActivity.this, getString(R.string.text_loading), false);
                    startUploadImageFile();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:

                // A null intent, for example when the picker is closed without a choice, leaves
                // all state as it was.
                if(data == null)break;
                // The picker allows only one selection, so the first URI is the picked photo.
                Uri pictureuri = Matisse.obtainResult(data).get(0);
                imagePath = UriUtils.getRealFilePath(this, pictureuri);

                try {
                    //设置bitmap的配置项，表示只查看图片的大小、类型信息，而不去查看图片的像素信息
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight
                    // and loads no pixels.
                    BitmapFactory.decodeFile(imagePath, options);
                    int outHeight = options.outHeight;
                    int outWidth = options.outWidth;
                    Log.e("xxx", "通过bitmap获取到的图片大小width:" + outWidth + "height" + outHeight);
                    //图片像素宽高3840边的宽或高，另一边的像素则需小于2160。
                    if(outHeight >= outWidth) {
                        if (outHeight >= 3840) {
                            Toast.makeText(this,"最长边需小于3840像素",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (outWidth >= 2160) {
                            Toast.makeText(this,"最短边需小于2160像素",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        if (outWidth >= 3840) {
                            Toast.makeText(this,"最长边需小于3840像素",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(outHeight >= 2160){
                            Toast.makeText(this,"最短边需小于2160像素",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Both sides must be over 64, so a 64x500 image is refused. If any exception
                    // occurs in this block it is only printed and the next check still runs.
                    if(outHeight <= 64 || outWidth <= 64){
                        String format = "图片像素（宽度:" + outWidth + "高度:" + outHeight + "）低于像素(64,64)要求";
                        Toast.makeText(this,format,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    long size = getFileSize(new File(imagePath));
                    Log.e("xxx", "getFileSize.size==:" + size);
                    // 3*1024*1024 is 3145728 bytes; a file of exactly that size passes and a file
                    // one byte larger is refused.
                    long chicun = 3 * 1024 * 1024;
                    if (chicun < size) {
                        Toast.makeText(this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                try {
                    // Compares the lower-cased path, so "IMG.JPG" passes as ".jpg", while a
                    // ".webp" path is refused.
                    if(!imagePath.toLowerCase().endsWith(".jpg") && !imagePath.toLowerCase().endsWith(".png")
                            && !imagePath.toLowerCase().endsWith(".jpeg") && !imagePath.toLowerCase().endsWith(".bmp")){
                        Toast.makeText(ImageRecoverActivity.this,"图片格式不支持",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                File file = new File(imagePath);
                if (!file.exists()) {
                    Toast.makeText(ImageRecoverActivity.this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                    imagePath = "";
                } else {
                    // 上传并处理图片
                    mHandle.sendEmptyMessage(1);
                }
                break;
            case REQUEST_CODE_PERMISSION:
                EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
        // Called on every path through the switch, including the early breaks.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts imagePath as the multipart field "file" with a 30 second timeout. On success it stores
     * data[0].fileUrl in imageUrl and starts request(72), leaving the loading dialog open for that
     * step.
     */
    public void startUploadImageFile(){

        RequestParams params = new RequestParams();
        params.addBodyParameter("file",new File(imagePath));
        HttpUtils http = new HttpUtils(30*1000);
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.example:8099/file/uploadFileShangHai?",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("xxx", "responseInfo.result-->" + responseInfo.result);
                        try {
                            String responseInfo_result = responseInfo.result + "";
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo_result);
                                int code = jsonObject.getInt("code");
                                if(code == 200){
                                    // optJSONArray returns null when "data" is missing, and
                                    // getJSONObject(0) then throws; the outer catch closes the
                                    // dialog and shows the upload-failed toast.
                                    JSONArray data = jsonObject.optJSONArray("data");
                                    JSONObject jsonObject1 = data.getJSONObject(0);
                                    imageUrl = jsonObject1.getString("fileUrl");
                                    request(72);//阿里云增强图片色彩
                                }else{
                                    // For a non-200 code, the dialog is closed here because no
                                    // enhancement request follows.
                                    DialogMaker.dismissProgressDialog();
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(ImageRecoverActivity.this,message,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                DialogMaker.dismissProgressDialog();
                                Toast.makeText(ImageRecoverActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(ImageRecoverActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        // Closes the dialog and shows the library's failure text.
                        DialogMaker.dismissProgressDialog();
                        Toast.makeText(ImageRecoverActivity.this, s, Toast.LENGTH_SHORT).show();
                        Log.e("xxx","ReviseInfoActivity.startUploadImageFile.onFailure s"+s);
                    }
                });
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes; Base64.DEFAULT
     * inserts line breaks into the output.
     */
    public String bitmap2StrByBase64(Bitmap bit){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes=bos.toByteArray();
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    /**
     * Decodes the whole file at full size in one call.
     */
    public Bitmap file2Bitmap(String filePath){
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Non-cancellable prompt whose positive button opens VipPayActivity; the negative button has
     * an empty listener and relies on the dialog closing by default.
     */
    private void showNormalDialog2(String msg){
        final androidx.appcompat.app.AlertDialog.Builder normalDialog =
                new androidx.appcompat.app.AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(ImageRecoverActivity.this, VipPayActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Confirms that the gallery insert has finished; the single button only closes the dialog.
     */
    private void showTipsDialog(){
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ImageRecoverActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("图片下载完成，已保存到手机相册");
        dialog.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        dialog.show();
    }


    /**
     * 取得文件大小
     */
    private long getFileSize(File file) throws Exception {
        // Stays 0 when the file does not exist.
        long size = 0;
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // Takes the size as the stream's available() count.
                size = fis.available();
            }
        } else {
            // A missing path gets an empty file created and reports size 0, which passes the 3 MB
            // check.
            file.createNewFile();
            Log.e("xxx", "获取文件大小不存在!");
        }
        return size;
    }

    /**
     * Request code shared by the permission builder and the onActivityResult branch that forwards
     * settings-screen results.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;//请求静态变量
    public void doRequestPermission(){
        // Storage permission is requested at runtime only on Android 6.0 and later; on older
        // versions the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(REQUEST_CODE_PERMISSION)//请求码
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)//权限
                    .setAutoOpenAppDetails(true)//被拒绝，自动打开设置
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明",
                            "1.选择相册照片用于色彩增强时,需要使用存储权限;\n" +
                                    "2.拒绝或关闭权限,将会影响功能的正常使用"))  //提示说明
                    .mResult(new EasyPermissionResult() {//申请权限的结果回调
                        @Override
                        public void onPermissionsAccess(int requestCode) {//同意后回调
                            super.onPermissionsAccess(requestCode);
                            //点击选择图片
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, @NonNull List<String> permission) {//拒绝后回调
                            // On refusal the picker is not opened, and nothing else happens beyond
                            // the superclass callback.
                            super.onPermissionsDismiss(requestCode, permission);
                        }
                    }).requestPermission();
        }else{
            doPassPermission();
        }
    }

    public void doPassPermission(){
        // Opens a single-choice image picker that can also take a photo, using a FileProvider
        // authority of the package name plus ".provider". The result comes back to
        // onActivityResult with request code 1.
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
                .setOnSelectedListener((uriList, pathList) -> {
                    // The selection and check listeners only log; the picked image is read from
                    // the result intent instead.
                    Log.e("onSelected", "onSelected: pathList=" + pathList);
                })
                .showSingleMediaType(true)
                .originalEnable(false)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnCheckedListener(isChecked -> { Log.e("isChecked", "onCheck: isChecked=" + isChecked);})
                .forResult(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system permission result to EasyPermissionHelper, which then calls the
        // EasyPermissionResult callbacks set in doRequestPermission.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }
}
