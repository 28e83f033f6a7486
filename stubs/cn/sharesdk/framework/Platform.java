// Stand-in for ShareSDK's Platform, an outside social sharing service that cannot be reached
// here: share() records what it was asked to share (readable with getShared()) and reports
// success to the listener on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int ACTION_SHARE = 9;
    private static final List<HashMap<String, Object>> SHARED = new ArrayList<>();
    private PlatformActionListener listener;

    public Platform(Context context) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        synchronized (SHARED) {
            SHARED.add(params.toMap());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, params.toMap());
                }
            }
        });
    }

    /** What was shared so far, oldest first. */
    public static List<HashMap<String, Object>> getShared() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public ShareParams(HashMap<String, Object> params) {
            this.params.putAll(params);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        HashMap<String, Object> toMap() {
            return new HashMap<>(params);
        }
    }
}
