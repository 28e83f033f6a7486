/*
 * Lists a post's detail: an optional header row of liker avatars, followed by one row per
 * CircleCommentDto. The header exists only while the liker list set by setEntities is non-empty.
 * getCount, getItemViewType and getView all test this same condition, so they agree on whether row
 * 0 is the header and on the offset of one between row and comment index. The two view types
 * ensure a recycled row is only reused for a row with the same layout.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.CircleCommentDto;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.TimeUtil;
import com.cf.driverstudent.widget.CoachImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CircleDetailAdapter extends BaseListAdapter {

    /**
     * Likers shown in the header row; null or empty means the list has no header.
     */
    private List<CircleDto.PraiselistEntity> entities;
    private String replyCount;

    public void setEntities(List<CircleDto.PraiselistEntity> entities) {
        this.entities = entities;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public CircleDetailAdapter(List mList, Context mContext) {
        super(mList, mContext);
        options = builder
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getCount() {
        boolean favourite = null != entities && !(entities.isEmpty());
        // With three comments and two likers the count is 4: row 0 is the header and rows 1 to 3
        // show comments 0 to 2.
        return favourite ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        boolean favourite = null != entities && !(entities.isEmpty());
        // Type 0 is the header and type 1 a comment; both must stay below getViewTypeCount().
        return favourite && position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.act_circle_detail_fayourite_lv_item, null);
            }
            TextView tv_favourite = (TextView) ViewHolder.get(convertView, R.id.tv_favourite);
            LinearLayout ll_content = (LinearLayout) ViewHolder.get(convertView, R.id.ll_content);
            // A recycled header row still holds the earlier avatars, so they are removed before
            // the new ones are added.
            ll_content.removeAllViews();
            // The count shows every liker, even though at most five avatars are drawn after it.
            tv_favourite.setText(entities.size() + "");
            final int MAX_SIZE=5;
            int size=Math.min(entities.size(),MAX_SIZE);
            for (int i = 0; i < size; i++) {
                CircleDto.PraiselistEntity entity = entities.get(i);
                // Each liker avatar gets the coach mark when that liker's group id is "2".
                boolean isCoach= TextUtils.equals("2",entity.getGroup_id());
                CoachImageView iv_user = new CoachImageView(mContext);
                iv_user.setCoach(isCoach);
                float rate = DensityUtil.dip2px(25f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) rate, (int) rate);
                params.rightMargin = DensityUtil.dip2px(2f);
                iv_user.setLayoutParams(params);
                iv_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoaderFactory.getImageLoader().displayImage(entity.getPicpath(), iv_user, options);
                ll_content.addView(iv_user);
            }
           // The header is always row 0, so 0 is the position handed on here.
           passClickEvent(ll_content,position);

        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.act_circle_detail_comment_lv_item, null);
            }
            TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
            TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);
            View divider = ViewHolder.get(convertView, R.id.divider);
            ImageView iv_user_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_user_logo);
            // skip the header row holding the favourite avatars
            position=(null==entities||entities.isEmpty())?position:position-1;
            // With likers present, row 2 reads comment 1.
            CircleCommentDto dto = (CircleCommentDto) getItem(position);
            tv_name.setText(dto.getNickname());
            ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(),iv_user_logo,options);
            tv_time.setText(TimeUtil.getCutDown(dto.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
            String content = dto.getContent();
            if (!TextUtils.isEmpty(dto.getRnickname()))
                content = "回复 " + dto.getRnickname() + ":" + content;
            tv_content.setText(content);
            // Here position is the comment index, so comparing it with the comment count from
            // super.getCount() hides the divider under the last comment only. INVISIBLE keeps the
            // divider's space.
            divider.setVisibility(position==super.getCount()-1?View.INVISIBLE:View.VISIBLE);
            // The comment index, not the row number, is handed on with the content view.
            passClickEvent(tv_content,position);
        }
        return convertView;
    }
}
