// Stand-in for Baidu push's PushManager: setTags records the device's tags in memory (no push
// server); getTags() reads them back.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {
    private static final List<String> tags = new ArrayList<String>();

    /** Adds each non-null tag not yet set, in order. Fire-and-forget. */
    public static void setTags(Context context, List<String> newTags) {
        if (newTags == null) {
            return;
        }
        synchronized (tags) {
            for (String tag : newTags) {
                if (tag != null && !tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
    }

    /** A snapshot of the tags set so far. */
    public static List<String> getTags() {
        synchronized (tags) {
            return Collections.unmodifiableList(new ArrayList<String>(tags));
        }
    }
}
