package com.cf.driverstudent.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.cf.driverstudent.util.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Pays an order with Alipay: builds the order string, runs PayTask.pay on a worker thread (it
 * blocks until the payment is over) and reports the answer on the main thread.
 */
public class AliapayManager {
    /** Placeholders, like ProjectApplication's "WECHAT_APP_ID": the real ids are not here. */
    private static final String PARTNER = "ALIPAY_PARTNER";
    private static final String SELLER = "ALIPAY_SELLER";
    private static final String SUBJECT = "学车订单";

    private static final AliapayManager INSTANCE = new AliapayManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PayCallback {
        /** resultStatus 9000: paid. */
        void onSuccess(PayResult result);

        /** Any other status: not paid. */
        void onFailed(PayResult result);

        /** resultStatus 8000: the payment is being confirmed. */
        void onWait(PayResult result);
    }

    public static AliapayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Pays totalFee (yuan) for the order orderSn. The callback runs on the main thread, once.
     */
    public void baoPay(String orderSn, final Activity activity, final PayCallback callback,
                       String totalFee) {
        final String orderInfo = getOrderInfo(orderSn, totalFee);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = new PayTask(activity).pay(orderInfo, true);
                LogUtil.d("alipay: " + answer);
                final PayResult result = new PayResult(answer);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.getResultStatus();
                        if ("9000".equals(status)) {
                            callback.onSuccess(result);
                        } else if ("8000".equals(status)) {
                            callback.onWait(result);
                        } else {
                            callback.onFailed(result);
                        }
                    }
                });
            }
        }, "alipay-pay");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The order string of the mobile pay service. No signing key exists here, so it is built
     * without the sign and sign_type parts the real service requires. It has no notify_url
     * either: the app names no address for Alipay's payment notice.
     */
    private static String getOrderInfo(String orderSn, String totalFee) {
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + orderSn + "\""
                + "&subject=\"" + SUBJECT + "\""
                + "&body=\"" + SUBJECT + " " + orderSn + "\""
                + "&total_fee=\"" + toYuan(totalFee) + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    /** The fee with two decimals; one that is not a number goes as it is, for Alipay to refuse. */
    private static String toYuan(String totalFee) {
        if (totalFee == null) {
            return "";
        }
        try {
            return new BigDecimal(totalFee.trim()).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString();
        } catch (NumberFormatException e) {
            return totalFee.trim();
        }
    }
}
