package com.cf.driverstudent.util;

import android.content.Context;
import android.content.Intent;

import com.cf.driverstudent.ProjectApplication;

public class IntentUtil {
    public static void startIntent(Context context, Class<?> target) {
        context.startActivity(new Intent(context, target));
    }

    /**
     * Starts intent as it is, keeping the caller's flags.
     */
    public static void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Starts an intent that names its screen, from the application.
     */
    public static void startIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ProjectApplication.getInstance().startActivity(intent);
    }
}
