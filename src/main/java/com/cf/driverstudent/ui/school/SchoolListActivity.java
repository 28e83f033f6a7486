/*
 * Lists driving schools around the device, sorted by distance, popularity or scale. initViews asks
 * the Baidu location manager for a fix. When it arrives, the listener stops locating, stores the
 * coordinates and gives them to the adapter for distance display. It then reloads page 1. Changing
 * the radio group sets the sort key and also reloads page 1. Each request sends the coordinates,
 * the user's city, the sort key and the page. Tapping a row opens SchoolDetailActivity with that
 * SchoolDto.
 */
package com.cf.driverstudent.ui.school;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.SchoolAdapter;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.location.BDLocationManager;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SchoolListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener

{
	@ViewInject(id = R.id.rg)
	private RadioGroup rg;
	private String flag;

	/**
	 * mLat and mLng stay 0.0 until the first fix arrives, so any earlier request sends "0.0" for
	 * both.
	 */
	private double mLat;
	private double mLng;


	public SchoolListActivity() {
		super(R.layout.act_school_list);
	}

	@Override
	public void initViews() {
		titleTv.setText("驾校风采");
		adapter = new SchoolAdapter(new ArrayList<SchoolDto>(), this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		BDLocationManager.getInstance().requestLocation(
				new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						ToastUtil.showToast("定位成功！！");
						pageIndex = 1;

						// Locating stops after the first fix, so each request made after that uses
						// these coordinates.
						BDLocationManager.getInstance().stop();

						mLat = bdLocation.getLatitude();
						mLng = bdLocation.getLongitude();
						((SchoolAdapter) adapter).setmLatLng(new LatLng(mLat,
								mLng));
						// The list reloads from page 1 with the located position under the current
						// sort key.
						request(true);

					}
				});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_distance:
					// The distance sort is sent to the server as "district".
					flag = "district";
					break;
				case R.id.rb_hot:
					flag = "hot";
					break;
				case R.id.rb_scale:
					flag = "scale";
					break;
				}
				// Each change of sort order loads the list again from page 1.
				pageIndex = 1;
				request(true);
			}
		});
		// Checking the distance button runs the listener above whenever this changes the
		// selection, which sets the initial sort key and sends a request.
		rg.check(R.id.rb_distance);
	}

	@Override
	public void getDatas() {

	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("lng", String.valueOf(mLng));
		params.put("lat", String.valueOf(mLat));

		// The city comes from the logged-in user's data, so it has to be present before the list
		// loads.
		params.put("incity", ProjectApplication.getUserData().incity);
		params.put("sort", flag);
		params.put("page", String.valueOf(pageIndex));

		LogUtil.d(params.toString());

		postList(params, FinalHttpFactory.GET_SCHOOL, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		setData(o, new TypeToken<ArrayList<SchoolDto>>() {}.getType());

	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {

	}

	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	public void onStop() {
		// Location updates stop whenever the screen leaves view, even if no fix ever arrived.
		BDLocationManager.getInstance().stop();
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SchoolDto schoolDto = (SchoolDto) adapter.getItem(position);
		Intent intent = new Intent(this, SchoolDetailActivity.class);
		// The detail screen reads this object back from the "data" extra.
		intent.putExtra("data", schoolDto);
		IntentUtil.startIntent(this, intent);
	}

}
