/*
 * Runs a photo-colorizing screen: pick one image, check it, upload it, send its URL for
 * colorizing, then show the result and save it to the gallery. Tapping the select area checks
 * login and, when ZZApplication.isShowAd is set, VIP state, then asks for storage permission and
 * opens the Matisse picker. The picker result comes back through onActivityResult, which checks
 * the file and posts a message to mHandle; that starts the upload. A successful upload stores
 * imageUrl and calls request(72), whose background work and result land in doInBackground and
 * onSuccess. The save button downloads resultImageUrl with DownloadManager and writes the decoded
 * bitmap into MediaStore.
 */
package com.ls2022.oldphotos.activity.imagerecover;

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

public class ImageColorRecoverActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferencesSettings sps;
	//标题
	private TextView tv_base_title;
	
	private RelativeLayout rl_tip_select_image;
	private Button btn_save;
	private ImageView iv_result;

	private ImageView iv_left;
	private RelativeLayout rl_left_back;

	/**
	 * Three steps share these fields in order: imagePath is the picked local file, imageUrl is the
	 * address the upload returned, and resultImageUrl is the colorized image; each stays empty
	 * until its step succeeds.
	 */
	String imagePath = "";
	String imageUrl = "";
	String resultImageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_color_recover);
		ZZApplication.getInstance().addActivity(this);
		//设置状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

		sps = new SharedPreferencesSettings(this);
		rl_left_back = findViewById(R.id.rl_left_back);
		tv_base_title = findViewById(R.id.tv_base_title);
		tv_base_title.setText("黑白照片上色");
		iv_left = findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		rl_left_back.setOnClickListener(this);

		rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
		rl_tip_select_image.setOnClickListener(this);
		btn_save = findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		iv_result = findViewById(R.id.iv_result);

	}

	/**
	 * Only request code 72 does work here: it sends the uploaded imageUrl to
	 * action.aliColorizeImage, and the return value reaches onSuccess with the same code; any
	 * other code yields null.
	 */
	@Override
	public Object doInBackground(int requestCode, String id)
			throws HttpException {
		switch (requestCode) {
			case 72:
				return action.aliColorizeImage(imageUrl);
		}

		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		// The loading dialog opened in mHandle is closed before parsing, so every result path,
		// including a null result, leaves the screen usable.
		DialogMaker.dismissProgressDialog();
		if (result == null)
			return;

		switch (requestCode) {
			case 72: {
				try {
					String string = (String) result;

					JSONObject object = new JSONObject(string);
					int code = object.getInt("code");

					if (code == 200) {
						try {
							// The payload is nested twice: "data" holds a JSON string, whose own
							// "data" holds another JSON string carrying "imageURL"; each level is
							// parsed again, and any missing key drops to the inner catch and its
							// failure toast.
							String dataStr = object.getString("data");
							String contentStr = new JSONObject(dataStr).getString("data");

							resultImageUrl = new JSONObject(contentStr).getString("imageURL");
							DBHistoryHelper dbHistoryHelper = new DBHistoryHelper(this);
							// A history row is written with the stored userPhone and type "3"
							// before the image loads, so the record exists even if Glide later
							// fails to show it.
							dbHistoryHelper.insert(sps.getPreferenceValue("userPhone", ""), "3", resultImageUrl);
							Glide.with(this).load(resultImageUrl).into(iv_result);

							Logger.e("xxx", "resultImageUrl==>"+resultImageUrl);
							// The save button stays hidden until a result URL exists, because
							// downloadAndSave downloads from resultImageUrl.
							btn_save.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}


					} else {
						Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Only the dialog is closed on failure; no message is shown and the fields keep their old
		// values.
		DialogMaker.dismissProgressDialog();
	}

	/**
	 * An empty or missing vipState counts as "0"; any other stored value, such as "1", makes this
	 * return true.
	 */
	public boolean isVip() {
		String state = sps.getPreferenceValue("vipState", "");
		if(TextUtils.isEmpty(state)){
			state = "0";
		}
		return!state.equals("0");
	}
	
	private ProgressDialog mProgressDialog;
	/**
	 * The progress dialog is built here but not shown; it first appears in onLoading, so a
	 * download that fails before any progress never shows it.
	 */
	public void downloadAndSave() {
		try {
			mProgressDialog = new ProgressDialog(ImageColorRecoverActivity.this);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setMessage("下载中, 请稍后..." );
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
		}catch (Exception e){
			e.printStackTrace();
		}

		DownloadManager instance = DownloadManager.getInstance(ImageColorRecoverActivity.this);
		instance.setDownLoadCallback(new DownLoadCallback(){
			@Override
			public void onLoading(String url, int bytesWritten, int totalSize) {
				super.onLoading(url, bytesWritten, totalSize);
				Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
				try {
					// Max is set again on each callback from totalSize, so with bytesWritten 512
					// and totalSize 2048 the bar stands at one quarter.
					mProgressDialog.setMax(totalSize);
					mProgressDialog.show();
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setProgress(bytesWritten);
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onSuccess(String url,String filePath){
				super.onSuccess(url,filePath);
				Logger.e("xxx", "onSuccess=" + url +"/"+ filePath);
				try {
					mProgressDialog.dismiss();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int mScreenWidth = dm.widthPixels;
					int mScreenHeight= dm.heightPixels;
					// The downloaded file is decoded with the screen width and height passed to
					// FileToBitmap.getBitmapFromFile before it goes into the gallery.
					Bitmap bitmap = FileToBitmap.getBitmapFromFile(new File(filePath), mScreenWidth, mScreenHeight);
					String fileName = System.currentTimeMillis() + ".jpg";
					// The gallery title is the current time in milliseconds plus ".jpg", so two
					// saves of the same result make two separate entries.
					MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, fileName, "");
					showTipsDialog();
				}catch (Exception e){
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String url,String msg){
				super.onFailure(url,msg);
				Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
				Logger.e("xxx", "onFailure=" + url +"/"+ msg);
				try {
					mProgressDialog.dismiss();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		// The callback has to be set before addHandler starts the download, or progress and
		// completion would not reach this screen.
		instance.addHandler(resultImageUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tip_select_image:
			String tokenid = sps.getPreferenceValue("tokenid", "");
			String phone = sps.getPreferenceValue("userPhone", "");
			// Both tokenid and userPhone must be present; if either is empty the user goes to
			// login and no picker opens.
			if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(phone)) {
				Intent intent1 = new Intent(ImageColorRecoverActivity.this, LoginMainActivity.class);
				startActivity(intent1);
			} else {
				// VIP is checked only when ZZApplication.isShowAd is true; otherwise every
				// logged-in user goes straight to the permission step.
				if(ZZApplication.isShowAd){
					if (isVip()) {
						doRequestPermission();
					} else {
						Intent intent = new Intent(ImageColorRecoverActivity.this, com.ls2022.oldphotos.activity.VipPayActivity.class);
						startActivity(intent);
					}
				}else{
					doRequestPermission();
				}
			}
			break;
		case R.id.iv_left:
		case R.id.rl_left_back:
			finish();
			break;
		case R.id.btn_save:
			// Saving uses the same VIP rule as picking: when isShowAd is false, any user may
			// download.
			if(ZZApplication.isShowAd) {
				if (isVip()) {
					downloadAndSave();
				} else {
					Intent intent = new Intent(ImageColorRecoverActivity.this, VipPayActivity.class);
					startActivity(intent);
				}
			}else{
				downloadAndSave();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * This value must match case 1 in onActivityResult, because doPassPermission passes it to
	 * Matisse.forResult.
	 */
	int REQUEST_CODE_CHOOSE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 选择图片
			// A null data means the picker was closed without a choice, so nothing changes; only
			// the first of the picked URIs is used.
			if (null != data) {
				Uri selectedImage = Matisse.obtainResult(data).get(0);

				imagePath = UriUtils.getRealFilePath(ImageColorRecoverActivity.this, selectedImage);
				
				try {
					// 只解码尺寸，不加载像素
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the bounds are decoded, so a large image can be measured without
					// loading its pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					int height = options.outHeight;
					int width = options.outWidth;
					Log.e("xxx", "通过bitmap获取到的图片大小width:" + width + "height" + height);
					// Images over 3000 pixels on either side are refused; if the bounds decode
					// throws, the catch lets the checks go on.
					if (height > 3000 || width > 3000) {
						Toast.makeText(ImageColorRecoverActivity.this, "图片像素（宽度:" + width + "高度:" + height + "）超过像素(3000,3000)要求", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					// getFileSize returns 0 for a missing file, so that case passes this check and
					// is caught by the exists test below.
					long fileSize = getFileSize(new File(imagePath));
					Log.e("xxx", "getFileSize.size==:"+fileSize);
					// The limit is 10 × 1024 × 1024 = 10485760 bytes; a file one byte larger is
					// refused.
					if (1024 * 1024 * 10<fileSize) {
						Toast.makeText(ImageColorRecoverActivity.this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				

				try {
					// The extension test ignores case, so "IMG.JPG" passes, while ".webp" or a
					// path with no extension is refused.
					if (!imagePath.toLowerCase().endsWith(".jpg") && 
							!imagePath.toLowerCase().endsWith(".png") &&
							!imagePath.toLowerCase().endsWith(".jpeg") &&  
							!imagePath.toLowerCase().endsWith(".bmp")) {
						Toast.makeText(ImageColorRecoverActivity.this, "图片格式不支持", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 

				// Only an existing file starts the upload; otherwise imagePath is cleared so a
				// later step never uses a bad path.
				if (new File(imagePath).exists()) {
					mHandle.sendEmptyMessage(1);
				} else {
					imagePath = "";
					Toast.makeText(ImageColorRecoverActivity.this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
				}

			}
			break;
			// Code 1001 is the permission request code from doRequestPermission; forwarding it
			// lets EasyPermissionHelper handle the return from the app settings screen.
			case 1001:
				EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Message 1 opens a non-cancellable loading dialog and then starts the upload; the dialog
	 * stays open until an upload or colorize callback closes it.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					DialogMaker.showProgressDialog(ImageColorRecoverActivity.this, getString(R.string.text_loading), false);
					startUploadImageFile();
					break;
			}
		}
	};

	public void startUploadImageFile(){
		RequestParams requestParams = new RequestParams();
		// The picked file is sent as the multipart field "file", and a 30000 ms timeout is given
		// to HttpUtils.
		requestParams.addBodyParameter("file", new File(imagePath));
		HttpUtils httpUtils = new HttpUtils(30000);
		String api = "https://upload.example:8099/file/uploadFileShangHai?";
		httpUtils.send(HttpRequest.HttpMethod.POST, api, requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String string = responseInfo.result + "";
					try {
						JSONObject object = new JSONObject(string);
						int code = object.getInt("code");
						if (code == 200) {
							// Only the first element of the "data" array is read; a missing or
							// empty array throws, and the outer catches close the dialog and show
							// the upload-failure toast.
							JSONArray array = object.optJSONArray("data");
							JSONObject dataObj = array.getJSONObject(0);
							imageUrl = dataObj.getString("fileUrl");
							// The colorize step runs only after imageUrl is set here, since
							// doInBackground reads that field.
							request(72);
						} else {
							DialogMaker.dismissProgressDialog();
							Toast.makeText(ImageColorRecoverActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogMaker.dismissProgressDialog();
						Toast.makeText(ImageColorRecoverActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					e.printStackTrace();
					DialogMaker.dismissProgressDialog();
					Toast.makeText(ImageColorRecoverActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
				DialogMaker.dismissProgressDialog();
				Toast.makeText(ImageColorRecoverActivity.this, s, Toast.LENGTH_SHORT).show();
				Log.e("xxx", "ReviseInfoActivity.startUploadImageFile.onFailure s" + s);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

		});
	}

	/**
	 * Compresses the bitmap as JPEG at quality 100 and returns it as Base64 text; Base64.DEFAULT
	 * breaks the output into lines.
	 */
	public String bitmap2StrByBase64(Bitmap bit){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示最高质量
		byte[] bytes=bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	public Bitmap file2Bitmap(String imagePath) {
		return BitmapFactory.decodeFile(imagePath);
	}
	
	/**
	 * The positive button opens VipPayActivity; the negative button's listener is empty and relies
	 * on the dialog closing itself.
	 */
	private void showNormalDialog2(String str) {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setTitle("提示");
		normalDialog.setMessage(str);
		normalDialog.setCancelable(false);
		normalDialog.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ImageColorRecoverActivity.this, com.ls2022.oldphotos.activity.VipPayActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		normalDialog.show();
	}

	/**
	 * Shown only after the MediaStore insert returns without throwing.
	 */
	private void showTipsDialog() {
		android.app.AlertDialog.Builder builder = new  android.app.AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("图片下载完成，已保存到手机相册");
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	@SuppressWarnings("resource")
	private long getFileSize(File f) throws Exception {
		long size = 0;
		if (f.exists()) {
			try (FileInputStream fis = new FileInputStream(f)) {
				size = fis.available();
			}
		} else {
			Log.e("xxx", "获取文件大小不存在!");
		}
		return size;
	}

	//申请存储权限
	public void doRequestPermission() {
		// Before Android M, storage permissions are granted at install, so the picker opens at
		// once; from M on, it opens only through onPermissionsAccess.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			EasyPermission.build()
					.setContext(ImageColorRecoverActivity.this).mRequestCode(1001).mPerms(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.setAutoOpenAppDetails(true)
					.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择相册照片用于照片上色时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
					.mResult(new EasyPermissionResult() {
						@Override
						public void onPermissionsAccess(int requestCode) {
							super.onPermissionsAccess(requestCode);
							doPassPermission();
						}

						@Override
						public void onPermissionsDismiss(int requestCode, List<String> permission) {
							super.onPermissionsDismiss(requestCode, permission);
						}
					}).requestPermission();
		}else {
			doPassPermission();
		}
	}

	public void doPassPermission(){
		// Opens an image-only picker limited to one item, with camera capture through the app's
		// ".provider" FileProvider; the choice comes back to onActivityResult under
		// REQUEST_CODE_CHOOSE.
		Matisse.from(ImageColorRecoverActivity.this)
				.choose(MimeType.ofImage(), false)
				.capture(true)
				.countable(true)
				.captureStrategy(new CaptureStrategy(true, getPackageName()+".provider"))
				.maxSelectable(1)
				.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
				.restrictOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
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
				.forResult(REQUEST_CODE_CHOOSE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forwarding the result to EasyPermissionHelper is what lets the mResult callbacks in
		// doRequestPermission fire.
		EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}


}
