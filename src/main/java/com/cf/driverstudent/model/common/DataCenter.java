/*
 * Lazily creates one shared DataCenter through double-checked locking in getInstance.
 * restoreInstance always replaces the shared instance with a new empty one and does not use its
 * context argument.
 */
package com.cf.driverstudent.model.common;

import android.content.Context;

import com.cf.driverstudent.ProjectApplication;

public class DataCenter {

    private static DataCenter instance;
    
    public static DataCenter getInstance() {

        if (instance != null) {
            return instance;
        }

        synchronized (DataCenter.class) {
            if (instance == null) {
                instance = restoreInstance(ProjectApplication.getInstance().getApplicationContext());
            }
        }

        return instance;
    }
    
    public static DataCenter restoreInstance(Context context) {


        instance = new DataCenter();

        return instance;
    }
    

}
