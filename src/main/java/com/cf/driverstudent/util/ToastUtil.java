package com.cf.driverstudent.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts through one Toast, so a repeated message replaces the one shown. Callable from
 * any thread; an empty message shows nothing.
 */
public class ToastUtil {
    private static Context context;
    private static Toast toast;

    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
        toast = null;
    }

    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
