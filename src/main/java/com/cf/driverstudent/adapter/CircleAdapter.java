/*
 * Binds each CircleDto post to a list row: poster avatar, like and comment counts, name, text,
 * relative time, attached images and up to five liker avatars. getView first clears what a
 * previous item left in a recycled row, then fills the row from getItem. To clear it, it cancels
 * pending image loads in the content area and removes old liker avatars. ImgLayoutManager lays out
 * the attached images and setUserLogo builds the liker avatars. All images load through the shared
 * image loader with the options built in the constructor.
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
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.ui.ImgLayoutManager;
import com.cf.driverstudent.util.DensityUtil;
import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.TimeUtil;
import com.cf.driverstudent.widget.CoachImageView;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseListAdapter {


    public CircleAdapter(List mList, Context mContext) {
        super(mList, mContext);
        // The default head image replaces any avatar whose URI is empty or whose load fails, and
        // IN_SAMPLE_INT decodes images scaled down by a whole-number sample factor to save memory.
        options = builder
                .showImageForEmptyUri(R.drawable.default_head_image)
                .showImageOnFail(R.drawable.default_head_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_circle_lv_item, null);
        }

        CoachImageView iv_user = (CoachImageView) ViewHolder.get(convertView, R.id.iv_user);
        TextView tv_favourite = (TextView) ViewHolder.get(convertView, R.id.tv_favourite);
        TextView tv_reply = (TextView) ViewHolder.get(convertView, R.id.tv_reply);
        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);
        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
        LinearLayout ll_content = (LinearLayout) ViewHolder.get(convertView, R.id.ll_content);
        LinearLayout ll_user_lgo = (LinearLayout) ViewHolder.get(convertView, R.id.ll_user_lgo);
        // A recycled row still holds the previous item's images and liker avatars, so both are
        // cleared before this item's are added.
        clearDisplayTask(ll_content);
        ll_user_lgo.removeAllViews();
        CircleDto dto = (CircleDto) getItem(position);
        ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), iv_user, options);
        tv_favourite.setText(dto.getPraise());
        tv_reply.setText(dto.getComment());
        tv_name.setText(dto.getNickname());
        tv_content.setText(dto.getContent());
        // The pattern passed here describes how createtime is written, so TimeUtil can read it
        // before showing the relative time.
        tv_time.setText(TimeUtil.getCutDown(dto.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
        ImgLayoutManager.getManager().layoutImg(ll_content, dto.getCpicpath(), mContext);
        setUserLogo(ll_user_lgo, dto.getPraiselist());
        LogUtil.d(String.valueOf(position));
        // A group id of "2" marks the poster as a coach, and any other or null id gives false.
        boolean isCoach= TextUtils.equals("2",dto.getGroup_id());
        iv_user.setCoach(isCoach);
        return convertView;
    }

    /**
     * 添加点赞用户头像
     */
    private void setUserLogo(LinearLayout parent, List<CircleDto.PraiselistEntity> list) {
        // A null list adds nothing, and the row stays empty because getView already removed the
        // old avatars.
        if (null == parent || list == null)
            return;
        final int MAX_SIZE=5;
        // Caps the avatars at five: eight likers give five views, two likers give two, and an
        // empty list gives none.
        int size=Math.min(list.size(),MAX_SIZE);

        for (int i = 0; i < size; i++) {
            final CircleDto.PraiselistEntity entity = list.get(i);
            ImageView iv_user = new ImageView(mContext);
            float rate = DensityUtil.dip2px(25f);
            // only the first avatar is shown full width, the rest overlap at half width
            int width = (int) (i == 0 ? rate : rate / 2f);
            // If dip2px(25f) returns 50, the first avatar is 50 by 50 and the later ones 25 by 50,
            // each followed by a right margin of dip2px(2f).
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) rate);
            params.rightMargin = DensityUtil.dip2px(2f);
            iv_user.setLayoutParams(params);
            iv_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderFactory.getImageLoader().displayImage(entity.getPicpath(), iv_user, options);
            parent.addView(iv_user);
        }

    }

    /**
     * Reads the content layout's tag as a list of strings, each also the tag of one child
     * ImageView. It cancels each pending load so a slow download for the old item cannot land in
     * the reused row, then removes all children. With no tag, nothing is cancelled or removed.
     */
    private void clearDisplayTask(LinearLayout ll_content) {
        if (null != ll_content) {
            List<String> list=(ArrayList<String>)ll_content.getTag();
            if(null!=list){
                for(int i=0;i<list.size();i++){
                    ImageView iv=(ImageView)ll_content.findViewWithTag(list.get(i));
                    if(null!=iv){
                        ImageLoaderFactory.getImageLoader().cancelDisplayTask(iv);
                    }
                }
                ll_content.removeAllViews();
            }
        }
    }
}
