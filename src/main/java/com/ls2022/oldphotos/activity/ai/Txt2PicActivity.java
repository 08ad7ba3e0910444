/*
 * Lets a logged-in user type a prompt, pick any number of art styles and one output size, send
 * them as a text-to-image request, show the returned picture and save it to the phone's album.
 * Taps on the style and size grids update imageStyleStrs and imageSizeStr. The make button copies
 * the prompt into inputTxt and issues request code 89, which doInBackground turns into
 * action.tencentAiTextToImage and onSuccess parses. A successful response stores the image URL in
 * imageUrl, records it in history and reveals the save button, whose click passes a storage
 * permission check before downloadPic fetches imageUrl and hands the file to SaveUtils. Shared
 * preferences gate both steps through the login token and phone, vipState and a one-time free-use
 * flag.
 */
package com.ls2022.oldphotos.activity.ai;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.ls2022.oldphotos.util.entity.StyleEntity;
import com.ls2022.oldphotos.util.local.DBHistoryHelper;
import com.ls2022.oldphotos.util.log.Logger;
import com.ls2022.oldphotos.util.network.download.DownLoadCallback;
import com.ls2022.oldphotos.util.network.download.DownloadManager;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;
import com.ls2022.oldphotos.widgets.MyGridView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Txt2PicActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private SharedPreferencesSettings sps;
    String imagePath = "";
    /**
     * Empty until a generation succeeds; passPermissons downloads whatever value this holds at the
     * moment it runs.
     */
    String imageUrl = "";//文生图生成的图片地址
    private EditText et_txt;
    private Button btn_make;
    /**
     * True while the advanced settings panel ll_high is collapsed; each ll_high_set click flips it
     * together with the triangle icon and the panel's visibility.
     */
    boolean isRight = true;
    private LinearLayout ll_high, ll_high_set;
    private ImageView iv_triangle;
    private MyGridView single_choice_view_style,//风格选择
            single_choice_view_size;//尺寸选择


    private MyGridViewAdapter mSizeAdapter;
    private MyGridViewMultiSelectedAdapter mStyleAdapter;
    /**
     * Codes of every checked style, rebuilt after each tap and passed unchanged as the style
     * argument of the text-to-image call.
     */
    private List<String> imageStyleStrs = new ArrayList<>();//风格参数列表
    /**
     * Parallel to selectItemCodes: index i of both arrays is the same style, so both must keep the
     * same order and length (26 entries each), or initGridViewMultiSelectStyle pairs the wrong
     * name and code or runs past the end of the shorter array.
     */
    private String[] selectItemNames = {"不限定风格", "水墨画", "概念艺术", "油画1", "油画2（梵高）", "水彩画", "像素画", "厚涂风格", "插图", "剪纸风格", "印象派1（莫奈）", "印象派2", "2.5D",
            "古典肖像画", "黑白素描画", "赛博朋克", "科幻风格", "暗黑风格", "3D", "蒸汽波", "日系动漫", "怪兽风格", "唯美古风", "复古动漫",
            "专业写实类", "通用写实风格"};// 数据源
    private String[] selectItemCodes = {"000", "101", "102", "103", "118", "104", "105", "106", "107", "108", "109", "119", "110", "111",
            "112", "113", "114", "115", "116", "117", "201", "202", "203", "204", "301", "401"};// 数据code
    private List<StyleEntity> styleEntityList = new ArrayList<>();

    /**
     * Stays empty until a size cell is tapped, so a request sent before any size is chosen carries
     * an empty size string.
     */
    private String imageSizeStr = "";//尺寸参数
    /**
     * Parallel to selectItemSizeCodes; the size click handler reads the code at the tapped
     * position, so both arrays need matching order and length.
     */
    private String[] selectItemSizeNames = {"768:768（1:1）", "768:1024（3:4）", "1024:768（4:3）", "1024:1024（1:1）", "720:1280（9:16）", "1280:720（16:9）",
            "768:1280（3:5）", "1280:768（5:3）", "1080:1920（9:16）", "1920:1080（16:9）",};// 数据源
    private String[] selectItemSizeCodes = {"768:768", "768:1024", "1024:768", "1024:1024", "720:1280", "1280:720", "768:1280", "1280:768",
            "1080:1920", "1920:1080",};// 数据code

    private ImageView iv_result;
    /**
     * Prompt captured when btn_make is tapped; doInBackground reads this field, not the EditText,
     * so later edits don't affect a request already made.
     */
    private String inputTxt = "";
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_txt2pic);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.de_title_bg));
        // Holds the login token, phone number, VIP state and the free-use flag that onClick, isVip
        // and onSuccess read and write.
        sps = new SharedPreferencesSettings(this);
        //设置多选GridView
        single_choice_view_style = findViewById(R.id.single_choice_view_style);
        //设置单选GridView
        single_choice_view_size = findViewById(R.id.single_choice_view_size);
        rl_left_back = findViewById(R.id.rl_left_back);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("文生图");
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        iv_result = findViewById(R.id.iv_result);
        // Both grid setups only use their own grid view, adapter and selection fields, so they can
        // run before the remaining views are looked up.
        initGridViewMultiSelectStyle();
        initGridViewSingleSelectSize();


        et_txt = findViewById(R.id.et_txt);
        btn_make = findViewById(R.id.btn_make);
        btn_make.setOnClickListener(this);
        ll_high = findViewById(R.id.ll_high);
        ll_high_set = findViewById(R.id.ll_high_set);
        ll_high_set.setOnClickListener(this);
        iv_triangle = findViewById(R.id.iv_triangle);


    }

    /**
     * Builds one unchecked StyleEntity per style name, shows the list in the multi-select grid and
     * toggles the tapped entry on each click. Clearing styleEntityList first keeps a repeated call
     * from doubling the entries.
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
        mStyleAdapter = new MyGridViewMultiSelectedAdapter(this);
        single_choice_view_style.setAdapter(mStyleAdapter);
        mStyleAdapter.setData(styleEntityList);

        single_choice_view_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Tapping flips the entry, so a second tap on the same cell removes that style
                // again.
                if (styleEntityList.get(position).isCheck()) {
                    styleEntityList.get(position).setCheck(false);

                } else {
                    styleEntityList.get(position).setCheck(true);
                }
                //刷新适配器
                mStyleAdapter.notifyDataSetChanged();
                // Recomputed from the whole list rather than adding or removing one code, so the
                // order follows the grid and not the tap order. Tapping 油画1 (index 3) and then 水墨画
                // (index 1) yields ["101", "103"].
                imageStyleStrs.clear();
                for (StyleEntity entity : styleEntityList) {
                    if (entity.isCheck()) {
                        imageStyleStrs.add(entity.getStrCode());
                    }
                }
            }
        });
    }

    /**
     * Single-select size grid: the adapter is told which position to highlight, and the matching
     * code becomes the request's size. Tapping position 4 sets imageSizeStr to "720:1280".
     */
    private void initGridViewSingleSelectSize() {

        mSizeAdapter = new MyGridViewAdapter(this);
        mSizeAdapter.setData(selectItemSizeNames,3);
        single_choice_view_size.setAdapter(mSizeAdapter);
        single_choice_view_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                mSizeAdapter.setSeclection(position);
                mSizeAdapter.notifyDataSetChanged();
                imageSizeStr = selectItemSizeCodes[position];
            }
        });
    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object result = null;
        switch (requestCode) {
            case 89: //文生图
                result = action.tencentAiTextToImage(inputTxt, imageStyleStrs, imageSizeStr);
                break;

        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Closed first, whatever the outcome, because onClick opened this dialog just before
        // request(89).
        DialogMaker.dismissProgressDialog();
        if (null != result) {
            try {
                switch (requestCode) {
                    case 89: //文生图
                        // The response must be a JSON string whose data field is itself JSON text
                        // holding ResultImage. A cast or parse error at the outer level reaches
                        // the outer catch and shows the generic failure toast.
                        String responseStr = (String) result;
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            try {
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject2 = new JSONObject(data);
                                imageUrl = jsonObject2.getString("ResultImage");
                                // The free-use flag is cleared only here, after a successful
                                // generation, so a failed or non-200 attempt doesn't use up a
                                // non-VIP user's one free try.
                                sps.setPreferenceValue("isFirstTimeText2Pic", false);
                                DBHistoryHelper dbHistoryHelper = new DBHistoryHelper(Txt2PicActivity.this);
                                String loginName = sps.getPreferenceValue("userPhone", "");
                                // The history record is keyed by the stored phone number with the
                                // fixed type "11" and holds the returned image URL.
                                dbHistoryHelper.insert(loginName,"11",imageUrl);
                                Glide.with(Txt2PicActivity.this).load(imageUrl).into(iv_result);
                                // Made visible once imageUrl holds the new result, so a later save
                                // click downloads this image.
                                btn_save.setVisibility(View.VISIBLE);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("提示");
                                builder.setMessage("图片生成完成，结果已在页面底部展示");
                                builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                builder.show();

                            } catch (Exception e) {
                                Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Non-200 codes show the server's message text as it arrives.
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failed request only closes the progress dialog; the user sees no message.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * A missing or empty vipState counts as "0" and returns false; every other stored value, not
     * only "1", counts as VIP.
     */
    public boolean isVip() {
        String vipState = sps.getPreferenceValue("vipState", "");
        vipState = TextUtils.isEmpty(vipState) ? "0" : vipState;
        if ("0".equals(vipState)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // Read on every click so that a login or logout made on another screen takes effect
        // without recreating this activity.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String phoneNumber = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.btn_save:
                // With the ad flag on, saving is limited to VIP users and others are sent to the
                // payment screen. With the flag off, every user goes straight to the permission
                // step.
                if (ZZApplication.isShowAd) {
                    if (isVip()) {
                        // From API 23 storage access is a runtime permission, so it is requested
                        // through EasyPermission with request code 1001. Only the granted callback
                        // continues to passPermissons; after a dismissal the save stops once the
                        // library's own handling is done.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            EasyPermission.build().setContext(this)
                                    .mRequestCode(1001)
                                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .setAutoOpenAppDetails(true)
                                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.下载保存图片到相册（共享存储空间），需要使用到存储权限；\n2.拒绝而关闭权限将会影响您功能的正常使用"))
                                    .mResult(new EasyPermissionResult() {
                                        @Override
                                        public void onPermissionsAccess(int requestCode) {
                                            super.onPermissionsAccess(requestCode);
                                            passPermissons();
                                        }

                                        @Override
                                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                                            super.onPermissionsDismiss(requestCode, permissions);
                                        }
                                    }).requestPermission();
                        } else {
                            passPermissons();
                        }

                    } else {
                        Intent intentVip = new Intent(Txt2PicActivity.this, VipPayActivity.class);
                        startActivity(intentVip);
                    }

                } else {
                    // Same permission flow as the VIP branch above, without the VIP check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        EasyPermission.build().setContext(this)
                                .mRequestCode(1001)
                                .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setAutoOpenAppDetails(true)
                                .mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.下载保存图片到相册（共享存储空间），需要使用到存储权限；\n2.拒绝而关闭权限将会影响您功能的正常使用"))
                                .mResult(new EasyPermissionResult() {
                                    @Override
                                    public void onPermissionsAccess(int requestCode) {
                                        super.onPermissionsAccess(requestCode);
                                        passPermissons();
                                    }

                                    @Override
                                    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                                        super.onPermissionsDismiss(requestCode, permissions);
                                    }
                                }).requestPermission();
                    } else {
                        passPermissons();
                    }

                }


                break;
            case R.id.iv_left:
            case R.id.rl_left_back:
                this.finish();
                break;
            case R.id.btn_make:
                //生成图像
                inputTxt = et_txt.getText().toString().trim();
                if (TextUtils.isEmpty(inputTxt)) {
                    inputTxt = "";
                }
                // A stored token and a stored phone number are both required; missing either sends
                // the user to login and nothing is generated.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phoneNumber)) {
                    Intent intent = new Intent(Txt2PicActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                } else {
                    // With the ad flag on, a VIP always generates, while a non-VIP generates only
                    // while isFirstTimeText2Pic is still true (its default) and is otherwise sent
                    // to payment. With the flag off, every logged-in user generates.
                    if (ZZApplication.isShowAd) {
                        if (isVip()) {
                            DialogMaker.showProgressDialog(Txt2PicActivity.this, getResources().getString(R.string.text_load), false);
                            // Code 89 ties this request to the matching cases in doInBackground
                            // and onSuccess.
                            request(89);
                        } else {
                            boolean isFirstTime = sps.getPreferenceValue("isFirstTimeText2Pic", true);
                            if (isFirstTime) {
                                DialogMaker.showProgressDialog(Txt2PicActivity.this, getResources().getString(R.string.text_load), false);
                                request(89);
                            } else {
                                Intent intentVip = new Intent(Txt2PicActivity.this, VipPayActivity.class);
                                startActivity(intentVip);
                            }
                        }
                    } else {
                        DialogMaker.showProgressDialog(Txt2PicActivity.this, getResources().getString(R.string.text_load), false);
                        request(89);
                    }

                }

                break;

            case R.id.ll_high_set:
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
            default:
                // Only the five views given this listener in onCreate reach the switch; any other
                // view id throws.
                throw new IllegalStateException("Unexpected value: " + v.getId());
        }
    }

    /**
     * Runs once storage access is settled, and downloads whatever imageUrl holds at call time.
     */
    public void passPermissons() {
        downloadPic(imageUrl);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result on to EasyPermissionHelper so the EasyPermissionResult callbacks
        // registered in onClick can fire.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to EasyPermissionHelper after the default
        // handling.
        EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下载图片
     */
    public void downloadPic(String url) {
        // The callback is attached to the manager from getInstance before addHandler starts the
        // transfer for this url.
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String url, final int loaded, final int total) {
                super.onLoading(url, loaded, total);
                // Progress is only logged as loaded/total; nothing is shown to the user while the
                // download runs.
                Logger.e("xxx", "bytesWritten/totalSize=" + loaded + "/" + total);

            }

            @Override
            public void onSuccess(String url, String filePath) {
                super.onSuccess(url, filePath);
                Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
                // The downloaded file is copied into the album in CallbackAsyncTask.run. The
                // completion dialog waits for OnPostExecute, so it appears only after that copy.
                new CallbackAsyncTask() {
                    @Override
                    public void run() {
                        SaveUtils.saveImgFileToAlbum(Txt2PicActivity.this, filePath);
                    }

                    @Override
                    public void OnPostExecute() {
                        //弹窗提示
                        showTipsDialog();


                    }
                }.execute();

            }

            @Override
            public void onFailure(String url, String message) {
                super.onFailure(url, message);
                // Download errors show the manager's message through the application context.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

        downloadManager.addHandler(url);
    }

    /**
     * Confirms the album save; the button has an empty listener because clicking an AlertDialog
     * button dismisses the dialog on its own.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("图片下载完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }
}
