/*
 * Shows one driving-school location on a Baidu map, using the lat, lng and address extras. If both
 * coordinates are positive, the map animates to the point at zoom 15 and opens an info window with
 * the address as a white label; otherwise the map keeps its default view. The lifecycle methods
 * pass resume, pause and destroy on to the MapView.
 */
package com.cf.driverstudent.ui.school;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.cf.driverstudent.R;
import com.cf.driverstudent.ui.template.BaseActivity;
import com.cf.driverstudent.util.DensityUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 百度地图显示驾校的地点
 */

public class MapActivity extends BaseActivity {

    @ViewInject(id = R.id.map)
    MapView mapView;
    BaiduMap mBaiduMap;
    private double lat;
    private double lng;
    private String address;

    public MapActivity(){
        super(R.layout.act_map);
    }

    @Override
    protected void getData() {
        // Missing extras default to 0.0, which the check in initView treats as no location.
        lat = getIntent().getDoubleExtra("lat", 0.0);
        lng = getIntent().getDoubleExtra("lng", 0.0);
        address = getIntent().getStringExtra("address");

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mBaiduMap = mapView.getMap();
        titleTv.setText("驾校地图");
        // Skips the camera move and the label when no coordinates were sent, and also when either
        // value is zero or negative.
        if (lat>0&&lng>0) {
            LatLng latLng = new LatLng(lat, lng);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 15);
            mBaiduMap.animateMapStatus(u);
            TextView textView = new TextView(this);
            textView.setText(address);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
            int padding = DensityUtil.dip2px(5);
            textView.setPadding(padding,padding,padding,padding);
            textView.setBackgroundResource(R.drawable.act_map_address_bg);
            textView.setGravity(Gravity.CENTER);
            // An offset of 0 puts the window at the point itself, with no vertical shift.
            InfoWindow mInfoWindow = new InfoWindow(textView, latLng, 0);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Overlays are cleared before the view is destroyed. Afterwards mapView is null, so
        // nothing may use it later.
        mBaiduMap.clear();
        mapView.onDestroy();
        mapView = null;
    }
}
