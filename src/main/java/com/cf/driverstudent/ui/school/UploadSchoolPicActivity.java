/*
 * Lets the user add pictures for a school and publish them. getData reads the school id from "id"
 * and the image type from "type". Tapping the grid's add cell opens image selection until
 * MAX_IMAGES is reached. The base class uploads each chosen image, and upLoadSuccess adds the
 * stored path to the grid. The "发布" button posts the user id, school, image type and every
 * collected path, then closes the screen when the server reports success.
 */
package com.cf.driverstudent.ui.school;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.adapter.PublishPhotoGridAdapter;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseMultiImageUploadActivity;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UploadSchoolPicActivity extends BaseMultiImageUploadActivity
		implements OnCustomListener, View.OnClickListener {

	@ViewInject(id = R.id.gv_pic)
	GridView gv_pic;
	private String dsid;
	private String imgType;


	public UploadSchoolPicActivity() {
		super(R.layout.act_upload_school_pic);
	}


	@Override
	public void initView(Bundle bundle) {
		super.initView(bundle);
		titleTv.setText("上传图片");
		adapter = new PublishPhotoGridAdapter(new ArrayList<String>(), this);
		adapter.setListener(this);
		gv_pic.setAdapter(adapter);
		rightTv.setText("发布");
		rightTv.setOnClickListener(this);
		rightTv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCustomerListener(View v, int position) {
		switch (v.getId()) {
		case R.id.iv_pic:
			// When the grid already holds MAX_IMAGES paths, tapping does nothing.
			if (adapter.getData().size() < MAX_IMAGES) {
				selectImages();
			}
			break;
		}
	}

	private void upload() {
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		params.put("dsid", dsid);
		params.put("imgType", imgType);
		// With no pictures, the request is still posted, just without any picpath fields.
		if (!adapter.getData().isEmpty()) {
			ArrayList<String> data = (ArrayList<String>) adapter.getData();
			for (int i = 0; i < data.size(); i++) {
				// Paths go out as indexed fields; two pictures give picpath[0] and picpath[1].
				params.put(String.format("picpath[%d]", i), data.get(i));
			}
		}
		LogUtil.d(params.toString());
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UPLOAD_SCHOOL_IMAGES,
				params, new ProjectAjaxCallBack("", this, true) {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jsonObject = NetUtil.getJsonObject(o
								.toString());
						// When the status is not successful, there is no toast and the screen
						// stays open so the user can try again.
						if (NetUtil.getStatus(jsonObject)) {
							ToastUtil.showToast("上传成功");
							UploadSchoolPicActivity.this.finish();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			upload();
			break;
		}
	}

	@Override
	protected void upLoadSuccess(String path) {
		// The upload hands "picpath&showpath"; the picpath is stored with "/uploads" in front. For
		// example, "/a.jpg" becomes "/uploads/a.jpg".
		String url = "/uploads" + path.split("&")[0];
		// The value added here is what upload() later sends as picpath[i]. A path without "&" is
		// used whole.
		adapter.getData().add(url);
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void getData() {
		dsid = (String) getIntent().getSerializableExtra("id");
		imgType = (String) getIntent().getSerializableExtra("type");
	}

}
