/*
 * Shows which driving school the current user is bound to, and binds one by the typed code or
 * unbinds the current one. getBindData asks the server for the binding and switches the screen
 * between a bound state and an unbound state, keeping the result in dto. The submit tap picks
 * unbind or bind from dto. Each of those calls getBindData again on success, so the screen always
 * reflects the server's answer.
 */
package com.cf.driverstudent.ui.school;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.model.net.NetUtil;
import com.cf.driverstudent.model.net.ProjectAjaxCallBack;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.Json2ObjUtil;
import com.easemob.easeui.domain.User;
import com.google.gson.JsonParseException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BindActivity extends BaseActivity {
	@ViewInject(id = R.id.et_bind)
	EditText et_bind;
	@ViewInject(id = R.id.iv_logo)
	ImageView iv_logo;
	@ViewInject(id = R.id.tv_name)
	TextView tv_name;
	@ViewInject(id = R.id.tv_address)
	TextView tv_address;
	@ViewInject(id = R.id.rl_location)
	RelativeLayout rl_location;
	@ViewInject(id = R.id.tv_submit)
	TextView tv_submit;
	/**
	 * School from the last getBindData response; null means not bound. The submit tap relies on
	 * this value to choose between unbind and bind.
	 */
	private SchoolDto dto;

	public BindActivity() {
		super(R.layout.act_bind_school);
	}

	@Override
	protected void getData() {
		// Loaded as soon as the screen starts, so the button label and card match the server
		// before any tap.
		getBindData();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		titleTv.setText("绑定驾校");
	}

	private void getBindData() {
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_BIND_DATA,
				params, new ProjectAjaxCallBack("", this, true) {

					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jo = NetUtil.getJsonObject(o.toString());
						if (NetUtil.getStatus(jo)) {
							try {
								dto = (SchoolDto) Json2ObjUtil.json2Obj(
										jo.optString("data"), SchoolDto.class);
								// Bound state: the code field is locked, the school card is shown
								// and tappable, and the button switches to its unbind label.
								if (dto != null) {
									et_bind.setEnabled(false);
									ImageLoaderFactory.getImageLoader()
											.displayImage(
													dto.getPicpath(),
													iv_logo,
													ImageLoaderFactory
															.generateRoundImage(
																	R.drawable.default_image_square,
																	0));
									tv_name.setText(dto.getTitle());
									tv_address.setText(dto.getAddress());
									rl_location.setVisibility(View.VISIBLE);
									tv_submit.setText("解绑驾校");
									User userData = ProjectApplication
											.getUserData();
									// Copies the bound school's id into the app-wide user data.
									userData.dsid = dto.getId();
									ProjectApplication.setUserData(userData);
									rl_location
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															BindActivity.this,
															SchoolDetailActivity.class);
													// The school object travels as an Intent extra, so
													// SchoolDto must be Serializable or Parcelable.
													intent.putExtra("data", dto);
													IntentUtil.startIntent(
															BindActivity.this,
															intent);
												}
											});
								} else {
									// Unbound state: the card is hidden, its click listener is
									// removed, and the code field is editable again.
									rl_location.setVisibility(View.GONE);
									et_bind.setEnabled(true);
									tv_submit.setText("绑定驾校");
									rl_location.setOnClickListener(null);
								}
							} catch (JsonParseException e) {
								// On a parse error the screen is left as it was, and dto keeps its
								// previous value because the assignment never happened.
								e.printStackTrace();
							}
						} else {
							// A failed status is treated as not bound, so the next tap tries to
							// bind.
							dto = null;
							rl_location.setVisibility(View.GONE);
							et_bind.setEnabled(true);
							tv_submit.setText("绑定驾校");
						}
					}
				});
	}

	private void bind() {
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		// The typed text is sent as the school code without checks; on a failed status nothing on
		// the screen changes.
		params.put("sn", et_bind.getText().toString());
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.BIND_SCHOOL,
				params, new ProjectAjaxCallBack("", this, true) {

					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jo = NetUtil.getJsonObject(o.toString());
						if (NetUtil.getStatus(jo)) {
							getBindData();
						}
					}
				});
	}

	private void unBind() {
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.UNBIND_SCHOOL,
				params, new ProjectAjaxCallBack("", this, true) {

					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jo = NetUtil.getJsonObject(o.toString());
						if (NetUtil.getStatus(jo)) {
							User userData = ProjectApplication.getUserData();
							// Cleared before the refetch; getBindData writes an id back only if
							// the server still returns a school.
							userData.dsid = "";
							ProjectApplication.setUserData(userData);
							getBindData();
						}
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			if (dto != null) {
				unBind();
			} else {
				bind();
			}
			break;

		default:
			break;
		}
	}
}
