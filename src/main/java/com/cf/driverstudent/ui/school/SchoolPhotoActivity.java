/*
 * Shows every photo of one school in a paged grid. The school id comes from the "id" extra and is
 * sent as dsid. initViews builds the grid, requests the first page and resumes the shared image
 * loader. Tapping a photo opens ScanPhotoActivity with the picpath of every loaded photo and the
 * tapped photo's index.
 */
package com.cf.driverstudent.ui.school;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.SchoolPhotoAdapter;
import com.cf.driverstudent.model.dto.SchoolPhotoDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.me.photo.ScanPhotoActivity;
import com.cf.driverstudent.ui.template.BaseGridActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SchoolPhotoActivity extends BaseGridActivity implements
		AdapterView.OnItemClickListener {
	private String id;

	public SchoolPhotoActivity() {
		super(R.layout.act_school_photo);
	}

	@Override
	public void initViews() {
		titleTv.setText("全部图片");
		adapter = new SchoolPhotoAdapter(new ArrayList<SchoolPhotoDto>(), this);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		request(true);
		// The shared image loader is resumed so the grid's thumbnails load.
		ImageLoaderFactory.getImageLoader().resume();
	}

	@Override
	public void getDatas() {
		id = (String) getIntent().getSerializableExtra("id");
	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("dsid", id);
		params.put("page", String.valueOf(pageIndex));
		postList(params, FinalHttpFactory.GET_IMAGES, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		setData(o, new TypeToken<ArrayList<SchoolPhotoDto>>() {
		}.getType());

	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the pages loaded so far can be viewed, because the list is built from the adapter's
		// current data.
		ArrayList<SchoolPhotoDto> dtos = (ArrayList<SchoolPhotoDto>) adapter
				.getData();
		ArrayList<String> listData = new ArrayList<String>();
		for (SchoolPhotoDto dto : dtos) {
			listData.add(dto.picpath);
		}
		Intent intent = new Intent(SchoolPhotoActivity.this,
				ScanPhotoActivity.class);
		intent.putExtra("data", listData);
		// The grid position includes header cells, so they are subtracted. With one header,
		// tapping position 3 opens photo index 2.
		intent.putExtra("index", position - gv.getHeaderViewCount());
		IntentUtil.startIntent(this, intent);
	}

}
