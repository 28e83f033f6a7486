/*
 * Shows one timeline entry per row: its creation time and its images. ImgLayoutManager lays the
 * images out in the row's ll_content from the CircleDto's cpicpath, and recycled rows reuse the
 * inflated common_pic_lv_item layout.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.CircleDto;
import com.cf.driverstudent.ui.ImgLayoutManager;

import java.util.List;

public class PicAdapter extends BaseListAdapter {
    public PicAdapter(List mList, Context mContext) {
        super(mList, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_pic_lv_item, null);
        }

        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        LinearLayout ll_content = ViewHolder.get(convertView, R.id.ll_content);

        CircleDto dto = (CircleDto) getItem(position);

        tv_time.setText(dto.getCreatetime());
        // The shared ImgLayoutManager instance gets the container, the picture paths and the
        // context on every bind, recycled rows included.
        ImgLayoutManager.getManager().layoutImg(ll_content, dto.getCpicpath(), mContext);

        return convertView;
    }
}
