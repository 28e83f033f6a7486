/*
 * Converts dp to pixels with the density init stores, 1 until then.
 */
package com.cf.driverstudent.util;

import android.content.Context;

public class DensityUtil {
    private static float density = 1;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 rounds: 10.25 dp at density 2 gives 21.
        return (int) (dp * density + 0.5f);
    }
}
