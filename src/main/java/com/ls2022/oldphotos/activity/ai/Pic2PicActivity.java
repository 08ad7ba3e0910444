/*
 * Runs an image-to-image screen: the user picks one local photo, which is uploaded right away to
 * get a remote URL, and then sets optional prompt text, any number of style codes, one size ratio
 * and a strength value from a seek bar. Pressing make checks login, then the VIP or first-use
 * rules, and calls request(88); code 88 is handled by doInBackground, which passes these fields to
 * action, and by onSuccess, which reads the JSON reply. On success the result image URL is shown,
 * added to history, and the first-use flag is cleared. Saving downloads that URL and copies the
 * file into the album. All steps share state through fields, so the upload has to finish before
 * make, or imageUrl is still empty.
 */
package com.ls2022.oldphotos.activity.ai;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.ls2022.oldphotos.adapter.MyGridViewAdapter;
import com.ls2022.oldphotos.adapter.MyGridViewMultiSelectedAdapter;
import com.ls2022.oldphotos.util.CallbackAsyncTask;
import com.ls2022.oldphotos.util.SaveUtils;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.UriUtils;
import com.ls2022.oldphotos.util.entity.StyleEntity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;
import com.ls2022.oldphotos.util.log.Logger;
import com.ls2022.oldphotos.util.network.download.DownLoadCallback;
import com.ls2022.oldphotos.util.network.download.DownloadManager;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;
import com.ls2022.oldphotos.widgets.MyGridView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back views, the make, save and picker tip views, and the
 * advanced-settings header. It also takes the BaseActivity request callbacks for code 88.
 */
public class Pic2PicActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private ImageView iv_left;
    /**
     * Local path of the chosen photo, set in onActivityResult. It is reset to empty when the file
     * is missing, and startUploadImageFile reads it.
     */
    String imagePath = "";
    private RelativeLayout rl_tip_select_image, rl_tip_show_image;
    private ImageView iv_selected_image, iv_result;
    private Button btn_save;

    /**
     * Preference store for login data (tokenid, userPhone), vipState and the isFirstTimePic2Pic
     * free-use flag.
     */
    private SharedPreferencesSettings sps;

    /**
     * Wires all views before any click can happen. The two grid views must be found before
     * initGridViewMultiSelectStyle and initGridViewSingleSelectSize run, because both set adapters
     * on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_pic2pic);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(Pic2PicActivity.this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(Pic2PicActivity.this);

        single_choice_view_style = findViewById(R.id.single_choice_view_style);
        single_choice_view_size = findViewById(R.id.single_choice_view_size);

        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("图生图");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);

        rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
        rl_tip_select_image.setOnClickListener(this);
        rl_tip_show_image = findViewById(R.id.rl_tip_show_image);
        // The preview area stays hidden until onActivityResult accepts a chosen file.
        rl_tip_show_image.setVisibility(View.GONE);
        iv_selected_image = findViewById(R.id.iv_selected_image);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        iv_result = findViewById(R.id.iv_result);

        initGridViewMultiSelectStyle();
        initGridViewSingleSelectSize();

        et_txt = findViewById(R.id.et_txt);
        btn_make = findViewById(R.id.btn_make);
        btn_make.setOnClickListener(this);

        SeekBar seekBar = findViewById(R.id.seekBar);
        final TextView progressText = findViewById(R.id.progressText);
        // Keeps the percentage label and the strength string in step with the slider, so
        // doInBackground always sends its latest value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String str = progress + "%";
                progressText.setText(str);
                // Maps progress to a fraction. For example, progress 75 shows "75%" and sets
                // strength to "0.75".
                strength = String.valueOf(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Works out the percentage from progress and max. For example, progress 50 with
                // max 200 gives 25, which shows "25%" and sets strength to "0.25".
                int pro = (int) (((float) seekBar.getProgress() / (float) seekBar.getMax()) * 100);
                String str = pro + "%";
                progressText.setText(str);
                strength = String.valueOf(pro / 100f);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // ll_high is the collapsible advanced panel; clicking ll_high_set toggles it in onClick,
        // and iv_triangle shows its state.
        ll_high = findViewById(R.id.ll_high);
        ll_high_set = findViewById(R.id.ll_high_set);
        ll_high_set.setOnClickListener(this);
        iv_triangle = findViewById(R.id.iv_triangle);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    //---------------------------风格选择---------------------

    private Button btn_make;
    private EditText et_txt;
    private ImageView iv_triangle;
    private LinearLayout ll_high, ll_high_set;
    private MyGridViewMultiSelectedAdapter mStyleAdapter;
    private MyGridView single_choice_view_style, single_choice_view_size;

    /**
     * Remote URL of the uploaded source image. It is set only by a successful upload and is sent
     * unchanged in request 88.
     */
    String imageUrl = "";
    /**
     * URL of the generated image from the last successful request 88. The save button downloads
     * it.
     */
    String resultImageUrl = "";
    /**
     * Codes of the styles that are currently checked, rebuilt on every tap. It is empty when
     * nothing is checked.
     */
    private List<String> imageStyleStrs = new ArrayList<>();
    /**
     * The names and codes go together by index, so both arrays must keep the same length and
     * order.
     */
    private String[] selectItemNames = {"水彩画", "2.5D", "日系动漫", "美系动漫", "唯美古风"};
    private String[] selectItemCodes = {"106", "110", "201", "202", "203"};
    private List<StyleEntity> styleEntityList = new ArrayList<>();

    /**
     * Builds one unchecked StyleEntity per name and code pair, then gives the list to the
     * multi-select adapter. Clearing first keeps a second call from adding duplicates.
     */
    private void initGridViewMultiSelectStyle() {
        styleEntityList.clear();
        for (int i = 0; i < selectItemNames.length; i++) {
            StyleEntity styleEntity = new StyleEntity();
            styleEntity.setCheck(false);
            styleEntity.setStrCode(selectItemCodes[i]);
            styleEntity.setStrName(selectItemNames[i]);
            styleEntityList.add(styleEntity);
        }
        mStyleAdapter = new MyGridViewMultiSelectedAdapter(Pic2PicActivity.this);
        single_choice_view_style.setAdapter(mStyleAdapter);
        mStyleAdapter.setData(styleEntityList);

        single_choice_view_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the checked state of the tapped style, so several styles can be selected
                // at once.
                if (styleEntityList.get(position).isCheck()) {
                    styleEntityList.get(position).setCheck(false);
                } else {
                    styleEntityList.get(position).setCheck(true);
                }
                mStyleAdapter.notifyDataSetChanged();

                // Rebuilds the code list from scratch in list order, rather than adding or
                // removing the tapped code. This way it can never drift from the checked flags.
                imageStyleStrs.clear();
                for (StyleEntity styleEntity1 : styleEntityList) {
                    if (styleEntity1.isCheck()) {
                        imageStyleStrs.add(styleEntity1.getStrCode());
                    }
                }
            }
        });
    }
    //---------------------------比例选择---------------------

    private MyGridViewAdapter mSizeAdapter;
    /**
     * Selected size code such as "768:1024". It stays empty until the user taps a size.
     */
    private String imageSizeStr = "";
    private String[] selectItemSizeNames = {"1:1方图", "3:4竖图", "4:3横图"};
    /**
     * Goes with selectItemSizeNames by index. For example, tapping position 1 ("3:4竖图") sets
     * imageSizeStr to "768:1024".
     */
    private String[] selectItemSizeCodes = {"768:768", "768:1024", "1024:768"};

    /**
     * Sets up a single-select grid. The adapter gets the display names, and the clicked position
     * picks the code from the parallel array.
     */
    private void initGridViewSingleSelectSize() {
        mSizeAdapter = new MyGridViewAdapter(Pic2PicActivity.this);
        mSizeAdapter.setData(selectItemSizeNames, selectItemSizeNames.length);
        single_choice_view_size.setAdapter(mSizeAdapter);
        single_choice_view_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is told which position is selected so it can highlight only that
                // cell.
                mSizeAdapter.setSeclection(position);
                mSizeAdapter.notifyDataSetChanged();
                imageSizeStr = selectItemSizeCodes[position];
            }
        });
    }

    private String inputTxt = "";
    /**
     * Default strength used until the seek bar reports a change.
     */
    private String strength = "0.75";

    /**
     * Runs the work for a request code and returns its raw result. Only code 88 does anything; it
     * passes the current field values to action.tencentAiImageToImage. Any other code returns
     * null.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 88:
                return action.tencentAiImageToImage(imageUrl, strength, inputTxt, imageStyleStrs, imageSizeStr);
        }
        return null;
    }

    /**
     * Handles the result of request 88. The progress dialog is closed first, so it goes away even
     * when the result is null or parsing fails.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (null == result) {
            return;
        }
        switch (requestCode) {
            case 88:
                try {
                    String res = (String) result;
                    JSONObject jsonObject = new JSONObject(res);
                    // The reply is JSON with an integer code. 200 means success and carries a data
                    // string; any other code carries a message, which is shown as a toast.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        try {
                            // The data field is itself a JSON string, so it is parsed a second
                            // time to read ResultImage. A parse error here shows the generic
                            // failure toast.
                            JSONObject jdata = new JSONObject(data);
                            resultImageUrl = jdata.getString("ResultImage");

                            // Clears the free-use flag only after a successful result. Non-VIP
                            // users keep their single free try until a generation actually
                            // succeeds.
                            sps.setPreferenceValue("isFirstTimePic2Pic", false);
                            // Stores the result URL in local history under the saved phone number,
                            // with type "10".
                            new DBHistoryHelper(Pic2PicActivity.this).insert(sps.getPreferenceValue("userPhone", ""), "10", resultImageUrl);

                            Glide.with(Pic2PicActivity.this).load(resultImageUrl).into(iv_result);
                            // The save button appears only once a result URL exists.
                            btn_save.setVisibility(View.VISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(Pic2PicActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("图片生成完成，结果已在页面底部展示");
                            builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        } catch (Exception e) {
                            Toast.makeText(Pic2PicActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(Pic2PicActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Pic2PicActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * A failed request only closes the progress dialog and shows nothing to the user.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }

    /**
     * True while the advanced panel is collapsed, shown by the right-pointing triangle.
     */
    boolean isRight = true;

    /**
     * Treats a missing or empty vipState as "0". Any value other than "0" counts as VIP, so "1" or
     * "2" both return true.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }
        return !"0".equals(vipState);
    }

    /**
     * Reads login data again on every click, so a login done in LoginMainActivity counts as soon
     * as this screen is used again.
     */
    @Override
    public void onClick(View v) {
        String tokenId = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_make://提交
                // Prompt text is trimmed and may be empty, and an empty prompt is still sent.
                inputTxt = et_txt.getText().toString().trim();
                if (TextUtils.isEmpty(inputTxt)) {
                    inputTxt = "";
                }
                // Both token and phone must be present. Otherwise the user goes to login and no
                // request is made.
                if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(Pic2PicActivity.this, LoginMainActivity.class));
                } else {
                    if (!ZZApplication.isShowAd) { //影藏广告，审核模式
                        DialogMaker.showProgressDialog(Pic2PicActivity.this, getResources().getString(R.string.text_load), false);
                        request(88);
                    } else {
                        // With ads on, VIP users can always generate. Others get a single run
                        // while isFirstTimePic2Pic is still true, and are sent to the pay screen
                        // after that.
                        if (isVip()) {
                            DialogMaker.showProgressDialog(Pic2PicActivity.this, getResources().getString(R.string.text_load), false);
                            request(88);
                        } else {
                            boolean isFirstTimePic2Pic = sps.getPreferenceValue("isFirstTimePic2Pic", true);
                            if (isFirstTimePic2Pic) {
                                DialogMaker.showProgressDialog(Pic2PicActivity.this, getResources().getString(R.string.text_load), false);
                                request(88);
                            } else {
                                startActivity(new Intent(Pic2PicActivity.this, VipPayActivity.class));
                            }
                        }
                    }
                }
                break;
            // Saving follows the same VIP rule as making, but without the free-use exception.
            case R.id.btn_save://保存
                if (!ZZApplication.isShowAd) { //影藏广告，审核模式
                    downloadPic(resultImageUrl);
                } else {
                    if (isVip()) {
                        downloadPic(resultImageUrl);
                    } else {
                        startActivity(new Intent(Pic2PicActivity.this, VipPayActivity.class));
                    }
                }
                break;
            case R.id.ll_high_set:
                // Toggles the advanced panel and its arrow icon together, so the two always match
                // isRight.
                if (isRight) {
                    isRight = false;
                    iv_triangle.setImageResource(R.drawable.ic_triangle_down);
                    ll_high.setVisibility(View.VISIBLE);
                } else {
                    isRight = true;
                    iv_triangle.setImageResource(R.drawable.ic_triangle_right);
                    ll_high.setVisibility(View.GONE);
                }
                break;
            // Choosing a photo also requires login. On Android M and later, storage permissions
            // are requested through EasyPermission with code 1001 first; on older versions the
            // picker opens directly.
            case R.id.rl_tip_select_image:
                if (TextUtils.isEmpty(tokenId) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(Pic2PicActivity.this, LoginMainActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //调用 EasyPermission的api去申请权限
                        EasyPermission.build()
                                .setContext(Pic2PicActivity.this)
                                .mRequestCode(1001)
                                .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setAutoOpenAppDetails(true)
                                .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.上传本地图片，需要从相册（共享存储空间）选取，从而使用到了存储权限；\n2.拒绝而关闭权限将会影响您功能的正常使用"))
                                .mResult(new EasyPermissionResult() {
                                    @Override
                                    public void onPermissionsAccess(int requestCode) {
                                        super.onPermissionsAccess(requestCode);
                                        // The picker opens only after access is granted. If the
                                        // user refuses, nothing more happens here.
                                        passPermissons();
                                    }

                                    @Override
                                    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                                        super.onPermissionsDismiss(requestCode, permissions);
                                    }
                                })
                                .requestPermission();
                    } else {
                        passPermissons();
                    }
                }
                break;
            default:
                // Any other clicked view id throws, so a new clickable view must get its own case.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Opens the Matisse picker for one image, with camera capture through the app's file provider
     * and result code 1. When qudao contains the listed channel value, a consent dialog is shown
     * first and the picker opens only on confirm.
     */
    public void passPermissons() {
        if (ZZApplication.qudao.contains("oppo")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Pic2PicActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("使用此功能前，请确保图片已获得本人授权同意");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This picker setup is the same as the one in the else branch, so a change to
                    // one must be made to the other.
                    Matisse.from(Pic2PicActivity.this)
                            .choose(MimeType.ofImage(), false)
                            .capture(true)
                            .countable(true)
                            .captureStrategy(new CaptureStrategy(true, "com.ls2022.oldphotos.provider"))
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
            });
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Choosing close only dismisses the dialog, and no picker opens.
            builder.show();
        } else {
            Matisse.from(Pic2PicActivity.this)
                    .choose(MimeType.ofImage(), false)
                    .capture(true)
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, "com.ls2022.oldphotos.provider"))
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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to EasyPermissionHelper so the callbacks set in onClick get
        // called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //调用EasyPermission同步api转发回调结果授权请求回调，填入对应的请求码，和权限数组
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Handles picker results (code 1) and returns from the permission settings page (code 1001).
     * The super call runs at the end for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 1:
                // A null intent means the picker was cancelled, so nothing changes.
                if (data != null) {
                    // Takes only the first URI, because maxSelectable(1) allows just one.
                    Uri uri = Matisse.obtainResult(data).get(0);
                    imagePath = UriUtils.getPath(this, uri);
                    try {
                        // The limit is 1024 × 1024 × 5 = 5,242,880 bytes. If reading the size
                        // throws, the check is skipped and the file goes on to the format test.
                        if ((1024L * 1024L * 5) < getFileSize(new File(imagePath))) {
                            Toast.makeText(this, "图片超过了5M要求", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Accepts only .jpg, .png, .jpeg or .bmp endings, checked in lower case,
                        // so "A.JPG" passes. Other endings show a toast and stop before upload.
                        if (imagePath.toLowerCase().endsWith(".jpg") ||
                                imagePath.toLowerCase().endsWith(".png") ||
                                imagePath.toLowerCase().endsWith(".jpeg") ||
                                imagePath.toLowerCase().endsWith(".bmp")) {

                        } else {
                            Toast.makeText(this, "格式不支持", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    File imageFile = new File(imagePath);
                    // The preview is shown and the upload starts only if the path points to an
                    // existing file. Otherwise imagePath is cleared so a stale path is not reused.
                    if (imageFile.exists()) {
                        rl_tip_show_image.setVisibility(View.VISIBLE);
                        iv_selected_image.setImageURI(Uri.parse(imagePath));
                        DialogMaker.showProgressDialog(this, getString(R.string.text_loading), true);
                        // Uploading right after selection is what fills imageUrl for a later make.
                        startUploadImageFile();
                    } else {
                        imagePath = "";
                        Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1001:
                if (data != null) {
                    // Passes the return from the settings page to EasyPermission so it can check
                    // the permissions again.
                    EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts imagePath as a multipart "file" field with a five-minute timeout (5 × 60 × 1000 ms).
     * The reply's data[0].fileUrl becomes imageUrl.
     */
    public void startUploadImageFile() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(imagePath));
        HttpUtils http = new HttpUtils(5 * 60 * 1000);
        http.send(HttpRequest.HttpMethod.POST, "https://upload.example:8099/file/uploadFile?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Closes the loading dialog opened in onActivityResult before parsing. That dialog
                // was created cancelable, unlike the one for generation.
                DialogMaker.dismissProgressDialog();
                Log.e("xxx", "responseInfo.result-->" + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // optJSONArray returns null when data is missing, so the next line throws and
                    // the upload-failed toast is shown. imageUrl keeps its previous value.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    JSONObject json = jsonArray.getJSONObject(0);
                    imageUrl = json.getString("fileUrl");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Pic2PicActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                // On a network failure the library message is shown as a toast and imageUrl stays
                // unchanged.
                DialogMaker.dismissProgressDialog();
                Toast.makeText(Pic2PicActivity.this, msg, Toast.LENGTH_SHORT).show();
                Log.e("xxx", "ReviseInfoActivity.startUploadImageFile.onFailure s" + msg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Sets a new callback on the shared DownloadManager instance and then queues the URL. The
     * callback must be set before addHandler so this download reports back here.
     */
    public void downloadPic(String downUrl) {
        DownloadManager mDownloadManager = DownloadManager.getInstance(Pic2PicActivity.this);
        mDownloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String url, int bytesWritten, int totalSize) {
                super.onLoading(url, bytesWritten, totalSize);
                Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
            }

            @Override
            public void onSuccess(String url, String data) {
                super.onSuccess(url, data);
                Logger.e("xxx", "onSuccess=" + url + "/" + data);

                // Copying to the album runs in CallbackAsyncTask.run, off the thread that shows
                // the dialog. The confirmation appears only after the copy finishes.
                new CallbackAsyncTask() {
                    @Override
                    public void run() {
                        // data is passed to SaveUtils as the downloaded file from the success
                        // callback.
                        SaveUtils.saveImgFileToAlbum(Pic2PicActivity.this, data);
                    }

                    @Override
                    public void OnPostExecute() {
                        showTipsDialog();
                    }
                }.execute();

            }

            @Override
            public void onFailure(String url, String msg) {
                super.onFailure(url, msg);
                // Uses the application context for the toast, so it can still show after this
                // screen is closed.
                Toast.makeText(Pic2PicActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        mDownloadManager.addHandler(downUrl);
    }

    /**
     * Confirms that the image was saved to the album.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Pic2PicActivity.this);
        builder.setTitle("提示");
        builder.setMessage("图片下载完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Returns 0 for a missing file, which passes the 5 MB check. The size is taken from
     * FileInputStream.available(), and try-with-resources closes the stream.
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

}
