package com.cf.driverstudent.ui.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.StrParseUtil;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class SchoolDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.wv)
	WebView wv;
	private SchoolDto dto;

	public SchoolDetailActivity() {
		super(R.layout.act_school_detail);
	}

	@Override
	protected void getData() {
		dto = (SchoolDto) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		titleTv.setText("驾校详情");
		rightIv.setImageResource(R.drawable.common_share_logo);
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(dto, null);
			}
		});
		WebSettings webSetting = wv.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (uri != null) {
					String scheme = uri.getScheme().trim();
					LogUtil.d(scheme);
					// 页面内 whojia:// 链接，参数形如 type=xxx&key=value
					if (TextUtils.equals(scheme, "whojia")) {
						String query = url.replace("whojia://", "");
						HashMap<String, String> map = new HashMap<String, String>();
						String[] params = query.split("&");
						for (String str : params) {
							String[] temp = str.split("=");
							if (temp.length == 2) {
								map.put(temp[0], temp[1]);
							}
						}

						String type = map.get("type");
						if (TextUtils.equals(type, "coach")) {
							Intent intent = new Intent(SchoolDetailActivity.this, CoachListActivity.class);
							// The coach list is keyed by the school's own id, not by any value in
							// the link.
							intent.putExtra("dsid", dto.getId());
							IntentUtil.startIntent(SchoolDetailActivity.this, intent);
						} else if (TextUtils.equals(type, "tel")) {
							try {
								// ACTION_DIAL opens the dialer with the number filled in; it does
								// not place the call. The catch keeps a device without a dialer
								// from crashing.
								Intent intent = new Intent("android.intent.action.DIAL",
										Uri.parse("tel:" + map.get("tel")));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (TextUtils.equals(type, "location")) {
							Intent intent = new Intent(SchoolDetailActivity.this, MapActivity.class);
							// The coordinates come from the link's lat and lng values, while the
							// address comes from the school object.
							intent.putExtra("lat", StrParseUtil.parseDouble(map.get("lat")));
							intent.putExtra("lng", StrParseUtil.parseDouble(map.get("lng")));
							intent.putExtra("address", dto.getAddress());
							IntentUtil.startIntent(SchoolDetailActivity.this, intent);
						} else if (TextUtils.equals(type, "comment")) {
							Intent intent = new Intent(SchoolDetailActivity.this, SchoolCommentActivity.class);
							intent.putExtra("id", dto.getId());
							IntentUtil.startIntent(SchoolDetailActivity.this, intent);
						} else if (TextUtils.equals(type, "photo")) {
							Intent intent = new Intent(SchoolDetailActivity.this, SchoolPhotoActivity.class);
							intent.putExtra("id", dto.getId());
							IntentUtil.startIntent(SchoolDetailActivity.this, intent);
						} else if (TextUtils.equals(type, "publishComment")) {
							Intent intent = new Intent(SchoolDetailActivity.this, PublishSchoolCommentActivity.class);
							intent.putExtra("id", dto.getId());
							IntentUtil.startIntent(SchoolDetailActivity.this, intent);
						} else if (TextUtils.equals(type, "uploadPic")) {
							// The image type comes from the link's imgType.
							Intent intent = new Intent(SchoolDetailActivity.this, UploadSchoolPicActivity.class);
							intent.putExtra("id", dto.getId());
							// This value is what UploadSchoolPicActivity later sends as imgType.
							intent.putExtra("type", map.get("imgType"));
							IntentUtil.startIntent(SchoolDetailActivity.this, intent);
						}
						// Every whojia link is consumed, even one with an unknown type, so the
						// WebView never tries to load that scheme.
						return true;
					}
				}
				// Links with other schemes keep the WebView's default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// Without a school object, the page stays blank.
		if (dto != null) {
			wv.loadUrl(dto.getHref());
		}
	}

	@Override
	protected void onDestroy() {
		// Zoom controls are turned off before destruction, because their floating controller can
		// otherwise still be attached when the window goes away.
		WebSettings webSettings = wv.getSettings();
		webSettings.setBuiltInZoomControls(false);
		wv.setVisibility(View.GONE);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

}
