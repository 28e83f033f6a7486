/*
 * Shows one article's web page in a WebView and routes custom "whojia" links from that page to
 * native screens. The ArticleDto comes from the "data" extra. Its href is loaded, it is shared
 * from the title bar, and its id is passed on when the page asks for comments. onDestroy detaches
 * and destroys the WebView before the base teardown runs.
 */
package com.cf.driverstudent.ui.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.LogUtil;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class NewsDetailActivity extends BaseActivity {

    @ViewInject(id = R.id.wv_news)
    WebView wv_news;

    private ArticleDto dto;

    public NewsDetailActivity() {
        super(R.layout.act_news_detail);
    }

    @Override
    protected void getData() {
        dto = (ArticleDto) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WebSettings webSetting = wv_news.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        // Built-in zoom and a wide viewport let wide pages be scaled within the view; multiple
        // windows are turned off.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        titleTv.setText("新闻详情");
        rightIv.setImageResource(R.drawable.common_share_logo);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(dto, null);
            }
        });
        wv_news.loadUrl(dto.getHref());
        wv_news.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String scheme = uri.getScheme().trim();
                    LogUtil.d(scheme);
                    if (TextUtils.equals(scheme, "whojia")) {
                        String content = url.replace("whojia://", "");
                        HashMap<String, String> map = new HashMap<String, String>();
                        String[] params = content.split("&");
                        for (String temp : params) {
                            String[] s = temp.split("=");
                            // Parts without exactly one "=" are skipped, e.g. "a" or "a=b=c".
                            if (s.length == 2) {
                                map.put(s[0], s[1]);
                            }
                        }
                        String type = map.get("type");
                        if (TextUtils.equals(type, "comment")) {
                            Intent intent = new Intent(NewsDetailActivity.this, NewsCommentActivity.class);
                            // The comment screen reads this extra as its article id.
                            intent.putExtra("id", dto.getId());
                            IntentUtil.startIntent(NewsDetailActivity.this, intent);
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Zoom controls are turned off and the view hidden before teardown, so the controls are
        // not left attached to a destroyed window; then the view leaves the layout and is
        // destroyed, releasing its page.
        wv_news.getSettings().setBuiltInZoomControls(false);
        wv_news.setVisibility(View.GONE);
        ((ViewGroup) wv_news.getParent()).removeView(wv_news);
        wv_news.destroy();
        super.onDestroy();
    }
}
