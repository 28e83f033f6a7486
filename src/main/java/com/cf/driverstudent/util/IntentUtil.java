package com.cf.driverstudent.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {
    public static void startIntent(Context context, Class<?> target) {
        context.startActivity(new Intent(context, target));
    }
}
