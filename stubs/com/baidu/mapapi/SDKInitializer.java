// Stand-in for the Baidu Map SDK's SDKInitializer: initialize(Context) only records that it ran;
// the map stand-ins need no other set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    /** Whether initialize has run in this process. */
    public static boolean isInitialized() {
        return initialized;
    }
}
