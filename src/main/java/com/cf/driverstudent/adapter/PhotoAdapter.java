package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cf.driverstudent.model.common.Config;
import com.cf.driverstudent.model.net.ImageLoaderFactory;

import java.util.List;

/**
 * The photo viewer's pages: one full-size image each. A path that is not a URL is a school
 * picture path and is loaded from Config.DNS.
 */
public class PhotoAdapter extends BaseVPAdapter {

    public PhotoAdapter(List urls, Context context) {
        super(urls, context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String url = (String) mList.get(position);
        ImageLoaderFactory.getImageLoader().displayImage(url.startsWith("http") ? url : Config.DNS + url, iv);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iv;
    }
}
