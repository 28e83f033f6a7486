/*
 * Backs a photo grid that shows the picked image URLs and, while there are fewer than nine, one
 * trailing add cell. The base list holds the URLs, and getCount adds the extra cell. getView
 * decides for each position whether to show a picture or the add button, and only the add cell
 * forwards clicks.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cf.driverstudent.R;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishPhotoGridAdapter extends BaseListAdapter {

    /**
     * Handed out by getUploadPath; getView reads the base list, not this one.
     */
    private ArrayList uploadPath = new ArrayList<>();

    public PublishPhotoGridAdapter(List mList, Context mContext) {
        super(mList, mContext);
    }

    public ArrayList getUploadPath() {
        return uploadPath;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // one extra cell for the "add picture" button while below the limit
        if (count < 9) {
            count++;
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no click or image
        // state carries over from an earlier cell.
        View view = LayoutInflater.from(mContext).inflate(R.layout.act_publish_announcement_gv_item, null);

        ImageView iv_pic = ViewHolder.get(view, R.id.iv_pic);

        iv_pic.setImageBitmap(null);

        // With fewer than nine URLs the last position is the add cell. For 3 URLs getCount is 4,
        // positions 0 to 2 show pictures and position 3 shows the add button. With nine URLs every
        // position is a picture.
        if (super.getCount() < 9) {
            if (position < getCount() - 1) {
                String url = (String) getItem(position);
                disableClick(iv_pic);
                LogUtil.d(String.valueOf(position));
                ImageLoaderFactory.getImageLoader()
                        .displayImage(url,
                                iv_pic);
            } else {
                passClickEvent(iv_pic, position);
                iv_pic.setImageResource(R.drawable.act_publish_circle_add_pic);
            }
        } else {
            disableClick(iv_pic);
            String url = (String) getItem(position);
            ImageLoaderFactory.getImageLoader()
                    .displayImage(url,
                            iv_pic);
        }

        return view;
    }
}
