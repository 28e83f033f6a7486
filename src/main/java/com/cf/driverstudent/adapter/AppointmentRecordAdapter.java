/*
 * List adapter that shows appointment records as rows with the coach nickname, time, address and
 * avatar, plus an action label chosen from the record status.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.dto.AppointmentRecordDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;

import java.util.List;

public class AppointmentRecordAdapter extends BaseListAdapter {
	public AppointmentRecordAdapter(List mList, Context mContext) {
		super(mList, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered, otherwise inflates a new one without a
		// parent.
		if (convertView == null) convertView = LayoutInflater.from(mContext).inflate(R.layout.act_appointment_record_lv_item, null);
		ImageView iv_user_logo = ViewHolder.get(convertView, R.id.iv_user_logo);
		TextView tv_action = ViewHolder.get(convertView, R.id.tv_action);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_target = ViewHolder.get(convertView, R.id.tv_target);

		AppointmentRecordDto dto = (AppointmentRecordDto) getItem(position);
		tv_target.setText("教练 " + dto.nickname);
		tv_date.setText(dto.time);
		tv_address.setText(dto.address);
		// Avatar address is Config.DNS with the record's picpath appended.
		ImageLoaderFactory.getImageLoader().displayImage(Config.DNS + dto.picpath, iv_user_logo);
		// Status "0" shows a two-line cancel action and "1" a complete action, both forwarding
		// clicks with the row position; any other status hides the label and disables its click.
		// Every branch sets both visibility and click handling, so a recycled row never keeps the
		// previous record's action.
		if (TextUtils.equals("0", dto.status)) {
			tv_action.setText("取消\n预约");
			tv_action.setVisibility(View.VISIBLE);
			passClickEvent(tv_action, position);
		}else
			if (TextUtils.equals("1", dto.status)) {
				tv_action.setText("完成\n预约");
				tv_action.setVisibility(View.VISIBLE);
				passClickEvent(tv_action, position);
			}else
				if (TextUtils.equals("2", dto.status)) {
					tv_action.setVisibility(View.GONE);
					disableClick(tv_action);
				}else {
					tv_action.setVisibility(View.GONE);
					disableClick(tv_action);
				}

		return convertView;
	}
}
