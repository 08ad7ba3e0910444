/*
 * Collects complaint or report text and submits it as request 87. A submit tap is ignored when
 * PreventDoubleClickUtil rejects it, and an empty field only shows a prompt. Otherwise a progress
 * dialog opens and doInBackground sends contxt. onSuccess closes the screen on code 200 and
 * otherwise shows the server message.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.activity.BaseActivity;
import com.ls2022.oldphotos.util.PreventDoubleClickUtil;
import com.ls2022.oldphotos.util.StatusBarCompat;
import com.ls2022.oldphotos.util.network.http.HttpException;
import com.ls2022.oldphotos.widgets.DialogMaker;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_title;
    private EditText ed_feed;
    private TextView tv_submit;
    /**
     * Set from the text field on each submit tap before request(87) and read by doInBackground, so
     * it holds the text of the latest submission.
     */
    String contxt = "";
    private TextView tv_base_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ZZApplication.getInstance().addActivity(this);
        //设置沉浸式状态栏
        StatusBarCompat.setStatusBarColor(FeedbackActivity.this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = findViewById(R.id.rl_left_back);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        ed_feed = findViewById(R.id.ed_feed);
        tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                this.finish();
                break;
            case R.id.tv_submit:
                // A tap rejected by the double-click guard leaves the form unchanged and sends
                // nothing.
                if(!PreventDoubleClickUtil.noDoubleClick()){
                    break;
                }
                contxt = ed_feed.getText().toString();
                if(TextUtils.isEmpty(contxt)){
                    Toast.makeText(FeedbackActivity.this,"请填写内容",Toast.LENGTH_SHORT).show();
                }else{
                    DialogMaker.showProgressDialog(FeedbackActivity.this, this.getString(R.string.text_loading),false);
                    request(87);
                }

                break;
        }

    }

    /**
     * Only request 87 sends anything, and other codes return null; HttpException is declared here,
     * not caught.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 87://提交意见
                return action.submitOpinionFeedback(contxt);
        }
        return null;
    }

    /**
     * Dismisses the progress dialog first; a null result then stops without any message.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissProgressDialog();
        if (result == null) {
            return;
        }
        String response = "";
        switch (requestCode) {

            case 87:
                response = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Toast.makeText(FeedbackActivity.this,"提交成功,感谢您的投诉或举报",Toast.LENGTH_SHORT).show();
                        FeedbackActivity.this.finish();
                    }else{
                        Toast.makeText(FeedbackActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FeedbackActivity.this,"操作失败，请稍后再试",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only closes the progress dialog; the screen stays open with the text still in the field, so
     * the user can submit again.
     */
    @Override
    public void onFailure(int requestCode, int error, Object result) {
        DialogMaker.dismissProgressDialog();

    }
}
