// Stand-in for the Baidu Location SDK's LocationClient. The "device" is this machine's settings:
// each start() reads the system properties location.city (default 上海市), location.lat
// (default 31.2304) and location.lng (default 121.4737) and posts one fix on the main looper to
// the listeners registered at delivery time. stop() drops fixes not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_CITY = "上海市";
    private static final double DEFAULT_LAT = 31.2304;
    private static final double DEFAULT_LNG = 121.4737;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Counts start-after-stop; a fix is only delivered within the run it was requested in. */
    private int run;

    public LocationClient(Context context) {
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts (or, when already started, asks again) and posts one fix. */
    public synchronized void start() {
        if (!started) {
            started = true;
            run++;
        }
        final int requestedIn = run;
        final BDLocation fix = readFix(option.needsAddress());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> copy;
                synchronized (LocationClient.this) {
                    if (!started || run != requestedIn) {
                        return;
                    }
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                // A listener may unregister or stop the client from inside its callback.
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    /** Safe when never started. */
    public synchronized void stop() {
        started = false;
    }

    private static BDLocation readFix(boolean withAddress) {
        String city = System.getProperty("location.city", DEFAULT_CITY);
        double lat = readDouble("location.lat", DEFAULT_LAT);
        double lng = readDouble("location.lng", DEFAULT_LNG);
        return new BDLocation(withAddress ? city : null, lat, lng);
    }

    private static double readDouble(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
