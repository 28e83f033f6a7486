/*
 * Lists schools from SchoolDto rows with a logo, title, subtitle, address and, once a reference
 * location is set, the straight-line distance to each school. setmLatLng supplies that location.
 * On every bind, getView turns the school's latitude and longitude strings into a LatLng and
 * measures the distance from the reference location.
 */
package com.cf.driverstudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cf.driverstudent.R;
import com.cf.driverstudent.model.dto.SchoolDto;
import com.cf.driverstudent.model.net.ImageLoaderFactory;
import com.cf.driverstudent.util.StrParseUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SchoolAdapter extends BaseListAdapter {
    /**
     * Reference point for distances. It stays null until setmLatLng is called, and while it is
     * null the distance text is left unchanged.
     */
    protected LatLng mLatLng;

    public SchoolAdapter(List mList, Context mContext) {
        super(mList, mContext);
        options = builder.showImageForEmptyUri(R.drawable.default_image_square)
                .showImageOnFail(R.drawable.default_image_square)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    public void setmLatLng(LatLng mLatLng) {
        this.mLatLng = mLatLng;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.act_school_list_lv_item, null);
        }

        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_school_name = ViewHolder.get(convertView, R.id.tv_school_name);
        TextView tv_en_name = ViewHolder.get(convertView, R.id.tv_en_name);
        TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
        TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);

        SchoolDto dto = (SchoolDto) getItem(position);

        ImageLoaderFactory.getImageLoader()
                .displayImage(dto.getPicpath(),
                        iv_logo,
                        options);

        tv_school_name.setText(dto.getTitle());
        tv_en_name.setText(dto.getSubtitle());
        tv_address.setText(dto.getAddress());
        if (mLatLng != null) {
            double lat = StrParseUtil.parseDouble(dto.getLatitude());
            double lng = StrParseUtil.parseDouble(dto.getLongitude());
            LatLng latLng = new LatLng(lat, lng);
            // DistanceUtil.getDistance from the Baidu map SDK returns the distance between the two
            // points in metres.
            double distance = DistanceUtil.getDistance(mLatLng, latLng);

            // The distance is shown with one decimal place and an "m" suffix, so 1234.56 becomes
            // "1234.6m". String.format uses the default locale, which can change the decimal
            // separator.
            tv_distance.setText(String.format("%.1f", distance) + "m");
        }

        return convertView;
    }
}
