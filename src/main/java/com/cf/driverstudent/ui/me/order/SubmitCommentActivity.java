/*
 * Collects a rating, text and up to nine uploaded images for one order and posts them as its
 * comment. Each finished upload adds a display path and a server path to the adapter, and comment
 * sends the server paths as indexed imgs fields. On a true status it returns RESULT_OK and closes,
 * which makes the launching screen reload.
 */
package com.cf.driverstudent.ui.me.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.OnCustomListener;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseMultiImageUploadActivity;
import com.cf.driverstudent.util.ToastUtil;
import com.cf.driverstudent.util.ViewFixUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SubmitCommentActivity extends
		BaseMultiImageUploadActivity implements OnCustomListener {

	@ViewInject(id = R.id.et_comment)
	EditText et_comment;

	@ViewInject(id = R.id.gv_pic)
	GridView gv_pic;

	@ViewInject(id = R.id.rb_score)
	RatingBar rb_score;

	/**
	 * Order id taken from the "id" extra and sent as oid.
	 */
	protected String id;

	public SubmitCommentActivity() {
		super(R.layout.act_submit_order_comment);
	}

	@Override
	protected void getData() {
		id = (String) getIntent().getSerializableExtra("id");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// super.initView runs before adapter is used below.
		super.initView(savedInstanceState);
		titleTv.setText("点评教练");
		adapter.setListener(this);
		gv_pic.setAdapter(adapter);
		ViewFixUtil.fixGridViewHeight(gv_pic, adapter, 4,
				gv_pic.getVerticalSpacing());
		
	}

	@Override
	protected void upLoadSuccess(String str) {
		String[] datas = str.split("&");
		if (datas != null && datas.length == 2) {
			String path = datas[0];
			String showpath = datas[1];
			adapter.getData().add(showpath);
			adapter.getUploadPath().add(path);
			adapter.notifyDataSetChanged();
			// Grid height is recomputed after each added image, with the same arguments as in
			// initView.
			ViewFixUtil.fixGridViewHeight(gv_pic, adapter, 4,
					gv_pic.getVerticalSpacing());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			comment();
			break;

		default:
			break;
		}
	}

	private void comment() {
		AjaxParams params = new AjaxParams();
		params.put("content", et_comment.getText().toString());
		params.put("uid", ProjectApplication.getUserData().getId());
		params.put("oid", id);
		// The float rating is sent as text; for example, 4.5 stars becomes "4.5".
		params.put("score", String.valueOf(rb_score.getRating()));
		if(!adapter.getUploadPath().isEmpty()){
			ArrayList<String> imgPath = adapter.getUploadPath();
			for(int i=0;i<imgPath.size();i++){
				// Keys run imgs[0], imgs[1] and so on, in upload order.
				params.put(String.format("imgs[%d]", i), imgPath.get(i));
			}
		}
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.COMMENT_ORDER, params, new ProjectAjaxCallBack("", this,true){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				JSONObject js = NetUtil.getJsonObject(t.toString());
				boolean status =  NetUtil.getStatus(js);
				// A false status keeps the form open with its input intact.
				if(status){
					ToastUtil.showToast("发布成功");
					setResult(RESULT_OK);
					finish();
				}
			}
			
		});
	}

	@Override
	public void onCustomerListener(View v, int position) {
		switch (v.getId()) {
		case R.id.iv_pic:
			// Image picking stops once nine images are in the grid, and further taps do nothing.
			if (adapter.getData().size() < 9) {
				selectImages();
			}
			break;

		default:
			break;
		}

	}

}
