/*
 * Lets a signed-in user pick one photo, sends it base64-encoded with a chosen cartoon style to a
 * backend, shows the returned image, and saves it to the gallery on request. A tap on
 * rl_tip_select_image passes the login and VIP checks, then doRequestPermission and
 * doPassPermission open the Matisse picker. onActivityResult checks the picked file, fills
 * imageBase64 and calls request(82), which leads to doInBackground and then onSuccess or
 * onFailure. onSuccess writes the result to resultImageFilePath and reveals btn_save, whose
 * handler reads that path. imagePath, imageBase64, flag_cartoon and resultImageFilePath are the
 * state these steps pass along.
 */
package com.ls2022.oldphotos.activity.imagerecover;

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
import android.widget.RadioButton;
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

public class CartoonPhotoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private TextView tv_base_title;
    private RelativeLayout rl_left_back;

    private RadioButton rb_pixar;
    private RadioButton rb_3d_cartoon;
    private RadioButton rb_angel;
    private RadioButton rb_demon;
    private RadioButton rb_ukiyoe_cartoon;
    private RadioButton rb_bopu_cartoon;
    private RadioButton rb_amcartoon;

    private RelativeLayout rl_tip_select_image;

    /**
     * Absolute path of the picked photo; its extension is reused for the result file and for the
     * gallery title, and it is reset to "" when the file cannot be found.
     */
    String imagePath = "";
    String imageUrl = "";
    String resultImageUrl = "";

    /**
     * Set only in onSuccess after the result is written; btn_save reads it, and the button stays
     * hidden until this is set.
     */
    String resultImageFilePath = "";
    /**
     * Filled in onActivityResult just before request(82) and read by doInBackground, so it always
     * holds the most recently accepted photo.
     */
    String imageBase64 = "";

    private Button btn_save;

    private ImageView iv_result;

    Bitmap bitmap = null;
    private ProgressDialog mProgressDialog;

    private SharedPreferencesSettings sps;
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Style key sent with the image; it is empty until check_cartoon_style first runs and is
     * refreshed on every request 82.
     */
    private String flag_cartoon="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_photo);
        ZZApplication.getInstance().addActivity(this);
        //状态栏颜色设置
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        rl_left_back = this.findViewById(R.id.rl_left_back);
        tv_base_title = this.findViewById(R.id.tv_base_title);
        tv_base_title.setText("照片变卡通");

        iv_left = this.findViewById(R.id.iv_left);

        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        rb_pixar = this.findViewById(R.id.rb_pixar);
        rb_3d_cartoon = this.findViewById(R.id.rb_3d_cartoon);
        rb_angel = this.findViewById(R.id.rb_angel);
        rb_demon = this.findViewById(R.id.rb_demon);
        rb_ukiyoe_cartoon = this.findViewById(R.id.rb_ukiyoe_cartoon);
        rb_bopu_cartoon = this.findViewById(R.id.rb_bopu_cartoon);
        rb_amcartoon = this.findViewById(R.id.rb_amcartoon);
        // Pre-checking pixar means check_cartoon_style finds a checked button on the very first
        // request.
        rb_pixar.setChecked(true);

        rl_tip_select_image = this.findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);

        btn_save = this.findViewById(R.id.btn_save);

        btn_save.setOnClickListener(this);
        iv_result = this.findViewById(R.id.iv_result);
    }

    /**
     * 检查选择的卡通风格
     */
    public void check_cartoon_style() {
        // The first checked button in this order wins; if none is checked, flag_cartoon keeps its
        // previous value.
        if (rb_pixar.isChecked()) {
            flag_cartoon = "pixar";
        } else if (rb_3d_cartoon.isChecked()) {
            flag_cartoon = "3d_cartoon";
        } else if (rb_angel.isChecked()) {
            flag_cartoon = "angel";
        } else if (rb_demon.isChecked()) {
            flag_cartoon = "demon";
        } else if (rb_ukiyoe_cartoon.isChecked()) {
            flag_cartoon = "ukiyoe_cartoon";
        } else if (rb_bopu_cartoon.isChecked()) {
            flag_cartoon = "bopu_cartoon";
        } else if (rb_amcartoon.isChecked()) {
            flag_cartoon = "amcartoon";
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        String response = null;
        switch (requestCode) {
            // The style is read when the request runs, which is right after a photo is picked, so
            // the style checked at that moment is the one applied. Any other request code returns
            // null, which onSuccess ignores.
            case 82:
                check_cartoon_style();
                response = action.volcenginePotraitEffect(imageBase64, flag_cartoon);
                break;
        }
        return response;
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        // Closes the dialog opened in onActivityResult before any parsing, so every outcome,
        // including a null reply, dismisses it.
        DialogMaker.dismissProgressDialog();
        if (obj == null) {
            return;
        }
        String result = null;
        switch (requestCode) {
            case 82:
                try {
                    result = (String) obj;
                    // The reply is nested: the outer object has code and message, and when code is
                    // 200 its data field is itself a JSON string. That inner object's code 10000
                    // means its own data string holds an "image" field with the base64 result. For
                    // example,
                    // {"code":200,"data":"{\"code\":10000,\"data\":\"{\\\"image\\\":\\\"...\\\"}\"}"}
                    // reaches the save path.
                    JSONObject jsonObject = new JSONObject(result);
                    int result_code = jsonObject.getInt("code");
                    if (result_code == 200) {
                        String result_data=jsonObject.getString("data");
                        try {
                            JSONObject dataJson = new JSONObject(result_data);
                            int code=dataJson.getInt("code");
                            if(code==10000){
                                String dataJson_str=dataJson.getString("data");
                                String resultImageBase64 = new JSONObject(dataJson_str).getString("image");

                                //保存修复后的图片信息到历史记录
                                DBHistoryHelper helper = new DBHistoryHelper(this);
                                // The history row is written, keyed by userPhone with type "1",
                                // before the file is created, so the row remains even if writing
                                // the file later fails.
                                helper.insert(sps.getPreferenceValue("userPhone",""),"1",resultImageBase64);

                                String file_path=getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                                File file_path_file=new File(file_path);
                                if(!file_path_file.exists()){
                                    // mkdir creates only the last folder of the path, not missing
                                    // parents.
                                    file_path_file.mkdir();
                                }
                                // The extension comes from the original photo: "/x/a.b.jpg" gives
                                // "jpg", so the result is saved as "<current millis>.jpg" in the
                                // app's downloads folder.
                                String extensionName = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                                String fileName=System.currentTimeMillis() +"."+extensionName;
                                resultImageFilePath=file_path+"/"+fileName;


                                // The base64 is decoded straight into the file, and Glide then
                                // loads that file, not the string. The save button is revealed
                                // only after this succeeds.
                                ImageBase64.generateFile(resultImageBase64,resultImageFilePath);
                                Glide.with(CartoonPhotoActivity.this).load(resultImageFilePath).into(iv_result);
                                btn_save.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(this, dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception exception){
                            // This inner catch handles a malformed inner payload; the outer catch
                            // covers a bad outer JSON or a failed cast.
                            Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();

                        }

                    } else {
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
    public void onFailure(int requestCode, int stateCode, Object obj) {
        // Only the progress dialog is closed here; no message is shown to the user.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 是否为会员，未设置时按非会员处理
     */
    public boolean isVip() {
        // A missing or empty value counts as "0". Any other non-empty value, such as "1" or "2",
        // counts as VIP.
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
                String tokenid = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                // Both a token and a phone number must be stored; if either is empty, the user is
                // sent to log in instead.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(CartoonPhotoActivity.this, LoginMainActivity.class));
                } else {
                    // When isShowAd is set, picking a photo requires VIP and others are sent to
                    // the payment screen; when it is not set, everyone goes straight to the
                    // permission step.
                    if (ZZApplication.isShowAd) {
                        if (isVip()) {
                            this.doRequestPermission();
                        } else {
                            Intent intent = new Intent(CartoonPhotoActivity.this, VipPayActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        this.doRequestPermission();
                    }
                }

                break;
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();

                break;
            case R.id.btn_save:
                // Saving uses the same gate as picking: when isShowAd is set, only VIP users can
                // save.
                if (ZZApplication.isShowAd) {
                    if (isVip()) {
                        // The screen width and height in pixels are passed as the size bounds used
                        // when loading the result file.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int w = dm.widthPixels;
                        int h = dm.heightPixels;

                        Bitmap loadedSquare = FileToBitmap.getBitmapFromFile(new File(resultImageFilePath), w, h);

                        String extensionName = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                        String fileName = System.currentTimeMillis() + "." + extensionName;
                        // The bitmap is inserted into MediaStore with a timestamp title and an
                        // empty description; the tip dialog is shown whatever insertImage returns.
                        MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), loadedSquare, fileName, "");
                        showTipsDialog();
                    } else {
                        Intent intent = new Intent(CartoonPhotoActivity.this, VipPayActivity.class);
                        startActivity(intent);
                    }
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int w = dm.widthPixels;
                    int h = dm.heightPixels;

                    Bitmap loadedSquare = FileToBitmap.getBitmapFromFile(new File(resultImageFilePath), w, h);

                    String extensionName = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                    String fileName = System.currentTimeMillis() + "." + extensionName;
                    MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), loadedSquare, fileName, "");
                    showTipsDialog();
                }


                break;
            default:
                // Only the four views given this listener in onCreate can reach the switch, so any
                // other id is rejected with an exception.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1001 is the request code set in doRequestPermission; passing it on lets EasyPermission
        // handle the return from the app details screen it may open.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, intent);
        }

        // 1 matches forResult(1) in doPassPermission. resultCode is not checked, only that an
        // intent came back, and only the first URI is used because maxSelectable is 1.
        if (requestCode == 1 && intent != null) {
            Uri uri = Matisse.obtainResult(intent).get(0);
            imagePath = UriUtils.getRealFilePath(this, uri);

            try {
                // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, so a 6,000,000-byte file is
                // rejected. If reading the size throws, the check is skipped and processing
                // continues.
                long maxSize=5 * 1024 * 1024;
                if (maxSize < this.getFileSize(new File(imagePath))) {
                    Toast.makeText(this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //判断图片扩展名
            try {
                // The check ignores case, so "IMG.PNG" or "a.JPEG" passes while ".webp" or ".gif"
                // is rejected and nothing is sent.
                if (imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".png") || imagePath.toLowerCase().endsWith(".jpeg") || imagePath.toLowerCase().endsWith(".bmp")) {
                } else {
                    Toast.makeText(this, "图片格式不支持", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The resolved path may not exist on disk; clearing imagePath then keeps later
            // extension lookups from using a stale path.
            if (new File(imagePath).exists()) {
                //获取图片的base64编码
                imageBase64 = ImageBase64.getImageStr(imagePath);

                // The dialog cannot be cancelled by the user; only onSuccess or onFailure closes
                // it.
                DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_load), false);
                //使用图片的base64编码请求接口
                this.request(82);
            } else {
                imagePath = "";
                Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
            }
        }
        // The superclass is called last, after the picker and permission results have been handled
        // here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void showTipsDialog() {//创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("图片下载完成，已保存到手机相册");
        //知道了
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 获取指定文件大小，文件不存在时返回0
     */
    private long getFileSize(File file) throws Exception {
        // Size is the byte count available() reports on a freshly opened stream; a missing file
        // gives 0, which always passes the 5 MB check.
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

    /**
     * 权限
     */
    public void doRequestPermission() {
        // Below Android M, permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册图片制作卡通照片时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            // The picker opens only when both storage permissions are granted; on
                            // dismissal nothing beyond the base behaviour happens.
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }

                    })
                    .requestPermission();
        } else {
            this.doPassPermission();
        }
    }

    public void doPassPermission() {
        // Matisse shows images only, allows a single pick, and can take a photo through the
        // FileProvider authority "<package>.provider". The chosen URI comes back to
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
        // 工具类的调用，不要有任何修改
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
