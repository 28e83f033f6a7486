/*
 * Lists the users who praised an entry, one CircleDto.PraiselistEntity per row, with each user's
 * avatar, nickname and a heart icon. Avatars load through the shared image loader, which uses the
 * default head image when a URI is empty or a load fails.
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
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.widget.CoachImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class PraiseAdapter extends BaseListAdapter {
    public PraiseAdapter(List mList, Context mContext) {
        super(mList, mContext);
        options = builder.showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_praise_lv_item, null);
        }

        CoachImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        ImageView iv_heart = ViewHolder.get(convertView, R.id.iv_heart);

        CircleDto.PraiselistEntity entity = (CircleDto.PraiselistEntity) getItem(position);

        ImageLoaderFactory.getImageLoader()
                .displayImage(entity.getPicpath(),
                        iv_user,
                        options);
        // A group_id of "2" marks the user as a coach, the same value OrderAdapter checks for its
        // coach layout; CoachImageView receives the flag through setCoach.
        iv_user.setCoach(TextUtils.equals("2", entity.getGroup_id()));
        tv_name.setText(entity.getNickname());
        // The heart is made visible on every bind, so each row shows it whatever state its
        // recycled view had.
        iv_heart.setVisibility(View.VISIBLE);

        return convertView;
    }
}
