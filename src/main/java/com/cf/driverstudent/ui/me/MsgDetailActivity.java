package com.cf.driverstudent.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.ui.template.BaseActivity;

/**
 * Shows one notification: the page at the address in extra_content.
 */
public class MsgDetailActivity extends BaseActivity {
    private WebView webView;
    private String href;

    public MsgDetailActivity() {
        super(R.layout.act_msg_detail);
    }

    @Override
    protected void getData() {
        href = getIntent().getStringExtra(ProjectApplication.EXTRA_CONTENT);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleTv.setText("消息详情");
        webView = (WebView) findViewById(R.id.webView);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(href)) {
            webView.loadUrl(href);
        }
    }
}
