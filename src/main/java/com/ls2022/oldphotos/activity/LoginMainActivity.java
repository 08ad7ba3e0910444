/*
 * Logs the user in with only a phone number. Tapping login reads the field, shows a progress
 * dialog and issues request 90, and doInBackground passes the phone to action.login. onSuccess
 * parses the JSON reply. On code 200 it stores tokenid and userPhone in shared preferences and
 * closes the page; the feature screens check both keys to decide whether the user is logged in.
 * Any other code shows the server's message.
 */
package com.ls2022.oldphotos.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.util.SharedPreferencesSettings;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;

import org.json.JSONObject;

/**
 * 手机号登录：成功后保存 tokenid 和 userPhone 并关闭页面
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private EditText et_phone;
    private Button btn_login;
    private SharedPreferencesSettings sps;
    /**
     * Holds the number captured at click time, so doInBackground, which runs later, sends exactly
     * what was typed when the button was pressed.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        ZZApplication.getInstance().addActivity(this);
        //设置沉浸式状态栏
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);

        rl_left_back = findViewById(R.id.rl_left_back);
        iv_left = findViewById(R.id.iv_left);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("登录");
        et_phone = findViewById(R.id.et_phone);
        btn_login = findViewById(R.id.btn_login);
        rl_left_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.btn_login:
                phone = et_phone.getText().toString();
                // Only emptiness is checked; any non-empty text, including spaces alone, is sent
                // as the phone number.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // onSuccess and onFailure both dismiss this dialog, so it is closed whichever
                    // way the request ends.
                    DialogMaker.showProgressDialog(this, getString(R.string.text_loading), false);
                    request(90);
                }
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 90://登录
                return action.login(phone);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case 90:
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    if (jsonObject.getInt("code") == 200) {
                        // The data field is read as a string and parsed again, because org.json's
                        // getString coerces a nested object to its JSON text.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        sps.setPreferenceValue("tokenid", data.getString("tokenid"));
                        sps.setPreferenceValue("userPhone", data.getString("userPhone"));
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object msg) {
        // Only the dialog is closed and no error is shown, so the user can simply tap login again.
        DialogMaker.dismissProgressDialog();
    }
}
