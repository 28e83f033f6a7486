/*
 * Shows one CircleInfoDto per row as a notice of activity on circle posts: who acted, when, and
 * either the comment text or a heart. The avatar gets the coach mark for group id "2". Times are
 * shown relative by TimeUtil, using the given date pattern.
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
import com.cf.driverstudent.model.dto.CircleInfoDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.TimeUtil;
import com.cf.driverstudent.widget.CoachImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class NewCircleAdapter extends BaseListAdapter {


    public NewCircleAdapter(List mList, Context mContext) {
        super(mList, mContext);
        options = builder
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_new_circle_lv_item, null);
        }

        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_info = (TextView) ViewHolder.get(convertView, R.id.tv_info);
        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
        ImageView iv_heart = (ImageView) ViewHolder.get(convertView, R.id.iv_heart);

        CoachImageView iv_user = (CoachImageView) ViewHolder.get(convertView, R.id.iv_user);
        CircleInfoDto dto = (CircleInfoDto) getItem(position);
        tv_name.setText(dto.getNickname());
        // type "1" is a comment, otherwise a like
        boolean type = TextUtils.equals("1", "" + dto.getType());
        // INVISIBLE rather than GONE keeps both the text and the heart taking up space, so comment
        // rows and like rows share the same layout.
        tv_info.setVisibility(type ? View.VISIBLE : View.INVISIBLE);
        iv_heart.setVisibility(type ? View.INVISIBLE : View.VISIBLE);
        tv_info.setText(dto.getContent());
        ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), iv_user, options);
        // A group id of "2" marks the actor as a coach; null or any other id gives a plain avatar.
        iv_user.setCoach(TextUtils.equals("2", dto.getGroup_id()));
        tv_time.setText(TimeUtil.getCutDown(dto.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

}
