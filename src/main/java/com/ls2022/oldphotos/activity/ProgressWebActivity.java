/*
 * Shows a web page in a WebView under a title bar, with a progress bar. Callers use start(context,
 * title, url), which packs both values into the Intent. onCreate reads them back to set the title
 * and load the URL. The progress bar follows the page's load progress and disappears when loading
 * is complete.
 */
package com.ls2022.oldphotos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ls2022.oldphotos.R;
import com.ls2022.oldphotos.ZZApplication;
import com.ls2022.oldphotos.util.StatusBarCompat;

/**
 * 带加载进度条的网页页面（如会员服务协议）
 */
public class ProgressWebActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_left_back;
    private ImageView iv_left;
    private TextView tv_base_title;
    private ProgressBar progress_bar;
    private WebView web_view;

    /**
     * Static entry point, so callers need not know the extra keys; onCreate reads "title" and
     * "url" back under exactly these names.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ProgressWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_web);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        rl_left_back = findViewById(R.id.rl_left_back);
        iv_left = findViewById(R.id.iv_left);
        rl_left_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(getIntent().getStringExtra("title"));
        progress_bar = findViewById(R.id.progress_bar);
        web_view = findViewById(R.id.web_view);
        // 页面内跳转仍在本WebView中打开
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100, so the value is set directly;
                // every update below 100 also makes the bar visible again, for example when a link
                // inside the page starts loading.
                progress_bar.setProgress(newProgress);
                // 加载完成后隐藏进度条
                progress_bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
        }
    }
}
