/*
 * Shows one ArticleDto per row: cover image, title, hit count and comment count, with a play icon
 * on video articles. Only video rows forward clicks on the cover image; the other rows have that
 * click turned off.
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
import com.cf.driverstudent.model.dto.ArticleDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class NewsAdapter extends BaseListAdapter {


    /**
     * Returned as the view type of every row. It starts at 0 and nothing in this class changes it,
     * so all rows share one recycle pool among the three declared types.
     */
    private int flag = 0;

    public NewsAdapter(List mList, Context mContext) {
        super(mList, mContext);
        options = builder
                .showImageForEmptyUri(R.drawable.default_image_rect)
                .showImageOnFail(R.drawable.default_image_rect)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getItemViewType(int position) {
        return flag;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleDto dto = (ArticleDto) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_news_list_skill_lv_item, null);
        }

        ImageView iv_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);
        ImageView iv_play = (ImageView) ViewHolder.get(convertView, R.id.iv_play);
        TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_favourite = (TextView) ViewHolder.get(convertView, R.id.tv_favourite);
        TextView tv_reply = (TextView) ViewHolder.get(convertView, R.id.tv_reply);
        // Concatenating with "" turns the totals into text, so setText shows them as strings and
        // does not treat them as resource ids.
        tv_favourite.setText(dto.getHits() + "");
        tv_reply.setText(dto.getCommentTotal() + "");
        ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), iv_logo, options);
        tv_title.setText(dto.getTitle());
        boolean isVideo = TextUtils.equals(dto.getIsVideo(), "1");
        iv_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // A recycled cover may still forward clicks from an earlier video row, so non-video rows
        // call disableClick explicitly. Only an isVideo of "1" counts as video.
        if (isVideo)
            passClickEvent(iv_logo, position);
        else
            disableClick(iv_logo);
        return convertView;
    }

}
