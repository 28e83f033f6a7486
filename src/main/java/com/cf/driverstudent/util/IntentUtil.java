package com.cf.driverstudent.util;

import android.content.Context;
import android.content.Intent;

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
}
