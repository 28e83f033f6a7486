// Stand-in for the Alipay SDK's PayTask. There is no Alipay here and a billing stand-in takes no
// money: pay contacts nothing and always answers, in the SDK's result format, that the order was
// not paid: resultStatus 6001 (the user did not pay). Like the real one it returns only when the
// payment is over, so callers run it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    /** showLoading asks for a loading screen while the SDK works; nothing loads here. */
    public String pay(String orderInfo, boolean showLoading) {
        Log.i(TAG, "no Alipay on this machine, order not paid: " + orderInfo);
        return "resultStatus={6001};memo={用户取消，此机器上没有支付宝，订单未支付};result={}";
    }
}
