/*
 * Shows one school's comments in a paged list that can be filtered by comment type. getDatas reads
 * the school id from the intent's "id" extra. initViews inflates a header holding three filter
 * buttons and a count label, then requests page 1 of all comments. Each request posts commentType,
 * page and dsid to the comment endpoint. callSuccess writes the "total" field into the header and
 * hands the rows to the base class's setData. Picking a filter empties the list and reloads it
 * from page 1.
 */
package com.cf.driverstudent.ui.school;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.SchoolCommentAdapter;
import com.cf.driverstudent.model.dto.SchoolCommentDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 驾校全部点评
 */
public class SchoolCommentActivity extends BaseListActivity implements
		View.OnClickListener {
	private String flag;
	private String dsid;
	private RadioButton tv_all;
	private RadioButton tv_good;
	private RadioButton tv_bad;
	private View header;
	private TextView tv_comment_count;

	public SchoolCommentActivity() {
		super(R.layout.act_school_comment);
	}


	@Override
	public void initViews() {
		titleTv.setText("全部评论");
		initHeader();
		adapter = new SchoolCommentAdapter(new ArrayList<SchoolCommentDto>(),
				this);
		// The header goes in before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter has been set.
		lv.addHeaderView(header);
		lv.setAdapter(adapter);
		flag = "0";
		pageIndex = 1;
		request(true);
	}

	private void initHeader() {
		header = LayoutInflater.from(this).inflate(
				R.layout.act_school_comment_header, null);
		tv_all = (RadioButton) header.findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		tv_good = (RadioButton) header.findViewById(R.id.tv_good);
		tv_good.setOnClickListener(this);
		tv_bad = (RadioButton) header.findViewById(R.id.tv_bad);
		tv_bad.setOnClickListener(this);
		tv_comment_count = (TextView) header.findViewById(R.id.tv_comment_count);
	}

	@Override
	public void getDatas() {
		// dsid is sent unchanged in every request, so a missing extra sends a null school id.
		dsid = (String) getIntent().getSerializableExtra("id");
	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("commentType", flag);
		params.put("page", String.valueOf(pageIndex));
		params.put("dsid", dsid);
		postList(params, FinalHttpFactory.GET_SCHOOL_COMMENT, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		int total=o.optInt("total");
		// optInt returns 0 when "total" is absent, so the label then reads "驾友点评(0)"; a total of
		// 12 reads "驾友点评(12)".
		tv_comment_count.setText(String.format("驾友点评(%d)", total));
		setData(o, new TypeToken<ArrayList<SchoolCommentDto>>() {}.getType());
		
	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
		
	}

	@Override
	public void onClick(View v) {
		// commentType "0" means all, "1" good and "2" bad; any other id keeps the current flag but
		// still reloads.
		switch (v.getId()) {
		case R.id.tv_all:
			flag = "0";
			break;
		case R.id.tv_good:
			flag = "1";
			break;
		case R.id.tv_bad:
			flag = "2";
			break;
		}
		// Old rows are cleared first so results from the previous filter don't mix with page 1 of
		// the new one.
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		request(true);
	}

}
