/*
 * Shows school photos in a grid, one SchoolPhotoDto per cell, loading Config.DNS plus the DTO's
 * picpath into the cell image. The options built in the constructor draw each image with rounded
 * corners.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.dto.SchoolPhotoDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.DensityUtil;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SchoolPhotoAdapter extends BaseListAdapter {
    public SchoolPhotoAdapter(List mList, Context mContext) {
        super(mList, mContext);
        // A corner radius of 10dp, converted to pixels by DensityUtil.dip2px, is added to the
        // shared builder before the options are built.
        options = builder.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(10)))
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_school_photo_gv_item, null);
        }

        ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
        SchoolPhotoDto dto = (SchoolPhotoDto) getItem(position);

        ImageLoaderFactory.getImageLoader()
                .displayImage(Config.DNS + dto.picpath,
                        iv_pic,
                        options);

        return convertView;
    }
}
