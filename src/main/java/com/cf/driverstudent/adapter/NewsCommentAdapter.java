/*
 * Shows one NewsCommentDto per row with the commenter's avatar, name and text. It reuses the
 * circle detail comment layout and leaves that layout's time field untouched.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.NewsCommentDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;

import java.util.List;

public class NewsCommentAdapter extends BaseListAdapter {


    public NewsCommentAdapter(List mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_circle_detail_comment_lv_item, null);
        }
        ImageView iv_user_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_user_logo);
        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.tv_content);
        View divider = ViewHolder.get(convertView, R.id.divider);
        NewsCommentDto dto = (NewsCommentDto) getItem(position);
        tv_name.setText(dto.getNickname());
        tv_content.setText(dto.getContent());
        // Hides the divider, and its space, under the last row only.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // No options are passed, so the loader's own defaults apply instead of the default head
        // image used by the other lists.
        ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), iv_user_logo);
        // The content view is handed on together with the row position.
        passClickEvent(tv_content, position);
        return convertView;
    }
}
