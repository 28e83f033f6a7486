/*
 * Shows one OrderDto per row: the student's rounded avatar, nickname, subject, payment state,
 * price and creation time. Images load through the shared image loader, using options built once
 * in the constructor.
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
import com.cf.driverstudent.model.dto.OrderDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.StrParseUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CoachAppointmentAdapter extends BaseListAdapter {


    public CoachAppointmentAdapter(List mList, Context mContext) {
        super(mList, mContext);
        // Avatars are drawn with rounded corners of dip2px(25f). They fall back to the default
        // head image when the URI is empty or the load fails.
        options = builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(25f)))
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.frg_appointment_coach_lv_item, null);
        }

        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_class = (TextView) ViewHolder.get(convertView, R.id.tv_class);
        TextView tv_state = (TextView) ViewHolder.get(convertView, R.id.tv_state);
        TextView tv_count = (TextView) ViewHolder.get(convertView, R.id.tv_count);
        TextView tv_date = (TextView) ViewHolder.get(convertView, R.id.tv_date);
        ImageView iv_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);

        OrderDto dto = (OrderDto) getItem(position);
        tv_name.setText(dto.getNickname());
        ImageLoaderFactory.getImageLoader().displayImage(dto.getUserpicpath(),iv_logo, options);
        // Only a pay status of "1" counts as paid; null or any other value shows the unpaid label.
        // In that case the label view is also marked selected, so its styling can differ.
        boolean isPaid= TextUtils.equals("1",dto.getPayStatus());
        tv_state.setSelected(!isPaid);
        tv_state.setText(isPaid?"已付款":"未付款");
        // The subject goes through StrParseUtil.getNUM before being appended to the subject label.
        tv_class.setText("科目"+ StrParseUtil.getNUM(dto.getSubject()));
        tv_count.setText(dto.getPrice());
        // createtime is shown exactly as received, without the relative formatting the circle
        // lists use.
        tv_date.setText(dto.getCreatetime());
        return convertView;
    }
}
