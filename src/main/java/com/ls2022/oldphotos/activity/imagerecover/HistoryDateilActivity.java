/*
 * Shows one history record, chosen through the static dbHistoryEntity, as an image or a video, and
 * lets the user save it to the phone's album. onCreate picks a display path from the record's type
 * string. Types 1 and 5 to 9 write the result content to a local .jpg through showImage, type 2
 * writes a local .mp4 and plays it through showVideo, and types 3, 4, 10 and 11 load the result
 * content directly with Glide. Each display path stores in the record's remark1 the value the save
 * button later needs, so display must run before any save. On save, onClick uses the same type
 * grouping to insert the local file into MediaStore, save the video in a CallbackAsyncTask, or
 * download remark1 first and then insert it; when ZZApplication.isShowAd is set, saving is allowed
 * only for users whose stored vipState marks them as VIP.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseAppCompatActivity;
import com.ls2022.oldphotos.activity.VipPayActivity;
import com.ls2022.oldphotos.util.CallbackAsyncTask;
import com.ls2022.oldphotos.util.FileToBitmap;
import com.ls2022.oldphotos.util.ImageBase64;
import com.ls2022.oldphotos.util.MD5;
import com.ls2022.oldphotos.util.SaveUtils;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.local.DBHistoryEntity;
import com.ls2022.oldphotos.util.log.Logger;
import com.ls2022.oldphotos.util.network.download.DownLoadCallback;
import com.ls2022.oldphotos.util.network.download.DownloadManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;

public class HistoryDateilActivity extends BaseAppCompatActivity implements View.OnClickListener {

    TextView tv_base_title;
    private ImageView iv_result;
    private JCVideoPlayerStandard playerStandard;
    private RelativeLayout rl_left_back;
    private Button btn_save;
    /**
     * Must be assigned before this activity starts; a recreated activity takes it back from its
     * saved state. This class also overwrites its remark1 with the path that the save button later
     * reads.
     */
    public static DBHistoryEntity dbHistoryEntity;
    /**
     * Preference store that isVip reads for the vipState key.
     */
    private SharedPreferencesSettings sps;
    /**
     * Progress dialog for downloadAndSaveImage; it is created anew on each call and driven by the
     * download callbacks.
     */
    private ProgressDialog         mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);


        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("历史记录详情");


        playerStandard = findViewById(R.id.playerstandard);
        iv_result = findViewById(R.id.iv_result);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        rl_left_back = findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);


        // On recreation the entity is read back under the same key that onSaveInstanceState
        // writes, so the type read below comes from the saved record.
        if (savedInstanceState != null) {
            dbHistoryEntity = (DBHistoryEntity) savedInstanceState.getSerializable("dbHistoryEntity");
        }
        // The type is compared as a string; a null or unlisted type matches no branch, which
        // leaves both views at their layout defaults and remark1 unchanged.
        String type = dbHistoryEntity.getType();

        if ("1".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            showImage();


        } else if ("2".equals(type)) {
            iv_result.setVisibility(View.GONE);
            playerStandard.setVisibility(View.VISIBLE);
            showVideo();

        } else if ("3".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);


            // Width MATCH_PARENT with height WRAP_CONTENT makes the image span the width while its
            // height follows the content.
            ViewGroup.LayoutParams layoutParams = iv_result.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iv_result.setLayoutParams(layoutParams);

            // For types 3, 4, 10 and 11 the result content goes to Glide as it is, with no local
            // copy written.
            Glide.with(this).load(dbHistoryEntity.getResultContent()).into(iv_result);
            // remark1 gets the same value so that the save button can pass it to
            // downloadAndSaveImage.
            dbHistoryEntity.setRemark1(dbHistoryEntity.getResultContent());


        } else if ("4".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = iv_result.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iv_result.setLayoutParams(layoutParams);

            Glide.with(this).load(dbHistoryEntity.getResultContent()).into(iv_result);

            dbHistoryEntity.setRemark1(dbHistoryEntity.getResultContent());


        } else if ("5".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            showImage();


        } else if ("6".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            showImage();


        } else if ("7".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            showImage();


        } else if ("8".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            showImage();


        } else if ("9".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            showImage();


        } else if ("10".equals(type)) {
            // Handled the same way as types 3 and 4.
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);


            ViewGroup.LayoutParams layoutParams = iv_result.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iv_result.setLayoutParams(layoutParams);

            Glide.with(this).load(dbHistoryEntity.getResultContent()).into(iv_result);
            dbHistoryEntity.setRemark1(dbHistoryEntity.getResultContent());


        } else if ("11".equals(type)) {
            iv_result.setVisibility(View.VISIBLE);
            playerStandard.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = iv_result.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            iv_result.setLayoutParams(layoutParams);

            Glide.with(this).load(dbHistoryEntity.getResultContent()).into(iv_result);

            dbHistoryEntity.setRemark1(dbHistoryEntity.getResultContent());


        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the static record under the key that onCreate reads back, so a recreated screen
        // shows the same record.
        outState.putSerializable("dbHistoryEntity", dbHistoryEntity);
    }

    /**
     * Passes the record's result content and a target path in the app's external Downloads
     * directory to ImageBase64.generateFile, records that path in remark1 for saveImage, and shows
     * the file. The name is the MD5 of the content plus .jpg, so showing the same record again
     * targets the same file, e.g. content with digest d gives <dir>/d.jpg.
     */
    public void showImage() {


        String fileDoc = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(fileDoc);
        // mkdir creates only the last directory level; the file written below goes into this
        // directory.
        if (!file.exists()) {
            file.mkdir();
        }
        String fileName = MD5.get(dbHistoryEntity.getResultContent()) + ".jpg";
        String filePath = fileDoc + "/" + fileName;
        ImageBase64.generateFile(dbHistoryEntity.getResultContent(), filePath);

        // saveImage later reads this path, so saving types 1 and 5 to 9 depends on this method
        // having run in onCreate.
        dbHistoryEntity.setRemark1(filePath);


        ViewGroup.LayoutParams layoutParams = iv_result.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        iv_result.setLayoutParams(layoutParams);

        Glide.with(this).load(filePath).into(iv_result);
        iv_result.setVisibility(View.VISIBLE);

    }

    /**
     * Works like showImage, but writes a .mp4 named by the MD5 of the result content, keeps that
     * path in remark1 for the video save in onClick, and plays it.
     */
    public void showVideo() {


        String fileDoc = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(fileDoc);
        if (!file.exists()) {
            file.mkdir();
        }

        String filePath = fileDoc + "/" + MD5.get(dbHistoryEntity.getResultContent()) + ".mp4";
        ImageBase64.generateFile(dbHistoryEntity.getResultContent(), filePath);

        dbHistoryEntity.setRemark1(filePath);


        playerStandard.setVisibility(View.VISIBLE);

        playerStandard.setUp(filePath, 0, "");

        // Playback starts as soon as the view is set up, without waiting for a tap.
        playerStandard.startVideo();

    }


    @Override
    public void onClick(View v) {
        // Both back ids close the screen; the save button dispatches on the record's type using
        // the same grouping as onCreate.
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_left:
                finish();
                break;

            case R.id.btn_save:

                // With ads on, only VIP users may save; anyone else is sent to VipPayActivity and
                // nothing is saved.
                if (ZZApplication.isShowAd) {//显示广告
                    if (isVip()) {
                        if ("1".equals(dbHistoryEntity.getType())) {
                            saveImage();

                        } else if ("2".equals(dbHistoryEntity.getType())) {
                            // run() holds the album save of the .mp4 path that showVideo stored in
                            // remark1, and OnPostExecute shows the saved dialog.
                            new CallbackAsyncTask() {


                                @Override
                                public void run() {
                                    SaveUtils.saveVideoToAlbum(HistoryDateilActivity.this, dbHistoryEntity.getRemark1());
                                }


                                @Override
                                public void OnPostExecute() {
                                    showTipsDialog();
                                }


                            }.execute();

                        } else if ("3".equals(dbHistoryEntity.getType())) {
                            // Types 3, 4, 10 and 11 have the raw result content in remark1, so
                            // they go through downloadAndSaveImage rather than reading a local
                            // file.
                            downloadAndSaveImage();

                        } else if ("4".equals(dbHistoryEntity.getType())) {
                            downloadAndSaveImage();

                        } else if ("5".equals(dbHistoryEntity.getType())) {
                            saveImage();

                        } else if ("6".equals(dbHistoryEntity.getType())) {
                            saveImage();

                        } else if ("7".equals(dbHistoryEntity.getType())) {
                            saveImage();

                        } else if ("8".equals(dbHistoryEntity.getType())) {
                            saveImage();

                        } else if ("9".equals(dbHistoryEntity.getType())) {
                            saveImage();

                        } else if ("10".equals(dbHistoryEntity.getType())) {
                            downloadAndSaveImage();

                        } else if ("11".equals(dbHistoryEntity.getType())) {
                            downloadAndSaveImage();

                        }

                    } else {//不是vip
                        startActivity(new Intent(this, VipPayActivity.class));

                    }
                } else {//不显示广告

                    // Without ads, the same type dispatch runs for every user, with no VIP check.
                    if ("1".equals(dbHistoryEntity.getType())) {
                        saveImage();

                    } else if ("2".equals(dbHistoryEntity.getType())) {
                        new CallbackAsyncTask() {


                            @Override
                            public void run() {
                                SaveUtils.saveVideoToAlbum(HistoryDateilActivity.this, dbHistoryEntity.getRemark1());
                            }


                            @Override
                            public void OnPostExecute() {
                                showTipsDialog();
                            }


                        }.execute();

                    } else if ("3".equals(dbHistoryEntity.getType())) {
                        downloadAndSaveImage();

                    } else if ("4".equals(dbHistoryEntity.getType())) {
                        downloadAndSaveImage();

                    } else if ("5".equals(dbHistoryEntity.getType())) {
                        saveImage();

                    } else if ("6".equals(dbHistoryEntity.getType())) {
                        saveImage();

                    } else if ("7".equals(dbHistoryEntity.getType())) {
                        saveImage();

                    } else if ("8".equals(dbHistoryEntity.getType())) {
                        saveImage();

                    } else if ("9".equals(dbHistoryEntity.getType())) {
                        saveImage();

                    } else if ("10".equals(dbHistoryEntity.getType())) {
                        downloadAndSaveImage();

                    } else if ("11".equals(dbHistoryEntity.getType())) {
                        downloadAndSaveImage();

                    }

                }

                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // playerStandard is assigned by findViewById in onCreate; when it is non-null, the
        // library's static releaseAllVideos is called, which covers the player started by
        // showVideo.
        if (playerStandard != null) {
            JCVideoPlayerStandard.releaseAllVideos();
        }

    }

    /**
     * Reads vipState from preferences, and a missing or empty value counts as "0". Only "0" means
     * not VIP and any other string means VIP, e.g. "" gives false while "1" or "2" gives true.
     */
    public boolean isVip() {

        String vipState = sps.getPreferenceValue("vipState", "");
        if (TextUtils.isEmpty(vipState)) {
            vipState = "0";
        }

        if ("0".equals(vipState)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Decodes the file at remark1 with the screen's width and height as size arguments, then
     * inserts the bitmap into the MediaStore image collection. The title is the current time in
     * milliseconds plus .jpg. insertImage returns null when the insert fails, and in that case a
     * toast is shown instead of the saved dialog.
     */
    public void saveImage() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        Bitmap bitmapFromFile = FileToBitmap.getBitmapFromFile(new File(dbHistoryEntity.getRemark1()), screenWidth, screenHeight);
        String title = System.currentTimeMillis() + ".jpg";


        if (MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmapFromFile, title, "") == null) {
            Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        showTipsDialog();
    }

    /**
     * Shows a one-button notice that the item is in the album; the button's listener is empty, so
     * pressing it only closes the dialog.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("已保存到手机相册")
                .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }


    /**
     * Hands the value in remark1 to the shared DownloadManager and shows a horizontal progress
     * dialog that Back cannot cancel. When the download succeeds, the saved file is decoded and
     * added to the album with the same screen-sized decode and MediaStore insert that saveImage
     * uses.
     */
    public void downloadAndSaveImage() {
        // Setting up the dialog is wrapped so that a failure only prints the trace; the callbacks
        // below also wrap each use of mProgressDialog.
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("下载中, 请稍后...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平的进度条
            mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        } catch (Exception e) {
            e.printStackTrace();
        }


        DownloadManager downloadManager = DownloadManager.getInstance(this);

        // The callback is set before addHandler receives remark1, so it is already in place for
        // that download's progress and result.
        downloadManager.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String uri, int bytesWritten, int totalSize) {
                super.onLoading(uri, bytesWritten, totalSize);
                Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                try {
                    // The dialog first appears on the first progress report, not when the download
                    // is requested, and each later report calls show again and updates max and
                    // progress; e.g. 5000 of 20000 bytes fills a quarter of the bar.
                    mProgressDialog.setMax(totalSize);
                    mProgressDialog.show();
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgress(bytesWritten);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String uri, String saveFile) {
                super.onSuccess(uri, saveFile);
                Logger.e("xxx", "onSuccess=" + uri + "/" + saveFile);
                try {
                    mProgressDialog.dismiss();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;

                    // The downloaded file is decoded and inserted the same way as in saveImage.
                    // Any error is printed and told to the user, who then sees no "saved" dialog.
                    Bitmap bitmapFromFile = FileToBitmap.getBitmapFromFile(new File(saveFile), screenWidth, screenHeight);
                    String title = System.currentTimeMillis() + ".jpg";


                    if (MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmapFromFile, title, "") == null) {
                        // Turning a null insert result into an exception sends it to the same
                        // catch as a decode error.
                        throw new IllegalStateException("not saved to the album");
                    }

                    showTipsDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String uri, String error) {
                super.onFailure(uri, error);
                // The error text from the download manager is shown as it is, then the progress
                // dialog is closed; a failure to close only prints the trace.
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                Logger.e("xxx", "onFailure=" + uri + "/" + error);
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        downloadManager.addHandler(dbHistoryEntity.getRemark1());


    }
}
