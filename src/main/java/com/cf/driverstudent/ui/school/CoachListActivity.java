/*
 * Lists the coaches of the school whose id arrives as the "dsid" extra, with optional filters for
 * licence type, date and sort order. Paging, posting and list filling come from BaseListActivity
 * through request, postList, callSuccess and setData. Each radio tab opens a popup of choices.
 * Picking one stores its index in a flag, resets to page 1 and requests again, and closing the
 * popup unchecks the tab. Tapping a coach opens the appointment screen for that coach.
 */
package com.cf.driverstudent.ui.school;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cf.driverstudent.ProjectApplication;
import com.cf.driverstudent.R;
import com.cf.driverstudent.adapter.PopListAdapter;
import com.cf.driverstudent.adapter.StudentAppointmentAdapter;
import com.cf.driverstudent.model.dto.CoachDto;
import com.cf.driverstudent.model.net.FinalHttpFactory;
import com.cf.driverstudent.ui.appointment.StudentAppointmentActivity;
import com.cf.driverstudent.ui.template.BaseListActivity;
import com.cf.driverstudent.util.IntentUtil;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CoachListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener {
	private String dsid;
	/**
	 * Each flag holds the picked index into its item array, or -1 when unset, in which case
	 * request leaves its parameter out.
	 */
	private int typeFlag = -1;
	private int dateFlag = -1;
	@ViewInject(id=R.id.rg)
	RadioGroup rg;
	private int orderFlag = -1;

	public CoachListActivity() {
		super(R.layout.act_coach_list);
	}

	@Override
	public void initViews() {
		titleTv.setText("教练风采");
		adapter = new StudentAppointmentAdapter(new ArrayList<CoachDto>(), this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_type:
					if(check(group,R.id.rb_type)){
						showListSelectWindow(typeFlag,typeItems);
					}
					break;
				case R.id.rb_date:
					if(check(group,R.id.rb_date))
						showListSelectWindow(dateFlag,dateItem);
					break;
				case R.id.rb_order:
					if(check(group,R.id.rb_order))
						showListSelectWindow(orderFlag,orderItems);
					break;
				default:
					break;
				}
			}
		});
		// The next ten days starting tomorrow, because the day is added before formatting; if
		// today is the 1st, the entries run from the 2nd to the 11th.
		dateItem = new String[10];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 10; i++) {
			calendar.add(Calendar.DATE, 1);
			dateItem [i] = sdf.format(calendar.getTime());
		}
		// Issued after dateItem is filled, since a chosen date flag indexes into it.
		request(true);
	}

	private boolean check(RadioGroup group,int id){
		RadioButton rb = (RadioButton) group.findViewById(id);
		// clearCheck also fires the listener, with an id matching no case. This check makes sure a
		// popup opens only for a button that is now checked.
		return rb == null?false:rb.isChecked();
	}
	private String[] dateItem;
	private String[] typeItems = {"所有" ,"手动挡  C1" , "自动挡  C2"};
	private String[] orderItems = {"评分最高" , "教龄最长" , "培训次数最多"};
	@Override
	public void getDatas() {
		dsid = (String) getIntent().getSerializableExtra("dsid");
	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("uid", ProjectApplication.getUserData().getId());
		params.put("dsid", dsid);
		params.put("page", String.valueOf(pageIndex));
		if(typeFlag != -1){
			// The position itself is sent, so the first type item sends 0, the second 1 and the
			// third 2.
			params.put("subject", String.valueOf(typeFlag));
		}
		if(orderFlag != -1){
			params.put("sort", String.valueOf(orderFlag));
		}
		if(dateFlag != -1){
			// The date filter sends the formatted day string rather than its index.
			params.put("date",dateItem[dateFlag]);
		}
		postList(params,FinalHttpFactory.GET_COACH_LIST ,isShow);
	}

	@Override
	protected void callSuccess(JSONObject jo) {
		// Parsed as a list of CoachDto and handed to the base class's setData, which fills the
		// adapter.
		setData(jo, new TypeToken<ArrayList<CoachDto>>() {
		}.getType());
	}


	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {

	}



	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is used directly as the adapter index.
		CoachDto dto = (CoachDto) adapter.getItem(position);
		Intent intent = new Intent(this, StudentAppointmentActivity.class);
		intent.putExtra("data", dto);
		IntentUtil.startIntent(this, intent);
	}

	private void showListSelectWindow(int po,final String[] items) {
		final ListPopupWindow window = new ListPopupWindow(this);
		final PopListAdapter adapter = new PopListAdapter(
				Arrays.asList(items), this);
		// Marks the current choice in the popup when that filter is already set.
		if(po != -1){
			adapter.setSelectedPosition(po);
			adapter.notifyDataSetChanged();
		}
		window.setAdapter(adapter);
		window.setAnchorView(rg);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(getDrawable(R.drawable.half_black_shape));
		window.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares array identity; this works because each tab passes its own field, and
				// dateItem is the same array filled in initViews.
				if(items == typeItems){
				    typeFlag = position;
				} else if(items == dateItem){
				    dateFlag = position;
				} else {
				    orderFlag = position;
				}
				window.dismiss();
				// A new filter starts again from page 1 so its results replace the old list.
				pageIndex = 1;
				request(true);
			}
		});
		// Every close, by a pick or a tap outside, unchecks the tab, so the same tab can be tapped
		// again to reopen its popup. A button that is already checked reports no change when tapped.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rg.clearCheck();
			}
		});
		window.show();
	}
}
