/*
 * Wraps one Baidu LocationClient in a lazily created singleton. init(Context) must run before the
 * first getInstance(), because the constructor reads the stored context. requestLocation applies
 * the options, registers each listener and starts the client. stop() unregisters every collected
 * listener and halts updates. Options left unset fall back to high-accuracy defaults.
 */
package com.cf.driverstudent.model.net.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class BDLocationManager {
    private LocationClient mLocationClient;
    private List<BDLocationListener> mBdLocationListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mLocationClientOption;

    private BDLocationManager(){
        mLocationClient = new LocationClient(mContext);
    }

    private static Context mContext;
    public static void init(Context context){
        mContext=context;
    }
    private static BDLocationManager instance=null;
    /**
     * The instance is built on the first call only, so later init calls do not change the client's
     * context.
     */
    public static BDLocationManager getInstance(){
        if (instance==null){
            instance = new BDLocationManager();
        }
        return instance;
    }

    public void setLocationClientOption(LocationClientOption locationClientOption) {
        mLocationClientOption = locationClientOption;
    }

    //开始定位
    public void requestLocation(BDLocationListener listener){
        // setLocOption runs on every request, so an option passed to setLocationClientOption takes
        // effect on the next requestLocation call.
        if (mLocationClientOption == null){
            mLocationClientOption = defaultOptions();
        }

        mLocationClient.setLocOption(mLocationClientOption);
        mLocationClient.registerLocationListener(listener);
        // Every listener since the last stop is kept, so stop() unregisters them all.
        mBdLocationListeners.add(listener);
        mLocationClient.start();
    }

    public void stop(){
        for (BDLocationListener listener : mBdLocationListeners){
            mLocationClient.unRegisterLocationListener(listener);
        }
        mBdLocationListeners.clear();
        mLocationClient.stop();
    }

    private LocationClientOption defaultOptions(){
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // A 1000 ms scan span asks for repeated fixes about once a second until stop() is called.
        locationClientOption.setScanSpan(1000);
        locationClientOption.setCoorType("bd09ll");
        return locationClientOption;
    }

}
