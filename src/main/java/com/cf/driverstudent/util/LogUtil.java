package com.cf.driverstudent.util;

import android.util.Log;

import com.cf.driverstudent.model.common.Config;

public class LogUtil {
    private static final String TAG = "driverstudent";

    /**
     * Debug log, written only when Config.isDebug is set. A null message is logged as "null".
     */
    public static void d(String msg) {
        if (Config.isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
