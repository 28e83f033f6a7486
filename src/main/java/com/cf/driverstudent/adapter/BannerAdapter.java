/*
 * Pager adapter for a looping banner: it reports a large page count and maps each page back to a
 * banner by modulo, loading its picture into a full-size cropped image.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cf.driverstudent.model.dto.BannerDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;

import java.util.ArrayList;

public class BannerAdapter extends BaseVPAdapter{

	public BannerAdapter(ArrayList list, Context context) {
		super(list, context);
	}

	@Override
	public int getCount() {
		// An empty list gives 0 pages and a single banner gives 1, so there is no wrapping; two or
		// more give 10000 pages, e.g. with 3 banners page 7 shows banner 7 % 3 = 1.
		return mList == null || mList.size() == 0 ? 0 : mList.size() == 1 ? 1 : 10000;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(new LinearLayout. LayoutParams(ViewGroup. LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView. ScaleType.CENTER_CROP);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The listener gets the wrapped banner index, not the raw page position.
					listener.onCustomerListener(iv,position % mList.size());
				}
			}
		});
		BannerDto dto = (BannerDto) mList.get(position % mList.size());
		ImageLoaderFactory.getImageLoader().displayImage(dto.picpath, iv);

		container. addView(iv);
		return iv;
	}
}
