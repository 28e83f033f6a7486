package com.cf.driverstudent.pay.wx;

import android.util.Xml;

import com.cf.driverstudent.util.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * WeChat app pay: the unified-order request for an order, its answer, and the app-side pay
 * request for the prepay id it gives. Signs are the uppercase MD5 of the non-empty parameters
 * sorted by name as "k=v&...", followed by "&key=" and the merchant's API key.
 */
public class WxPayUtils {
    /**
     * Placeholders: the real app id, merchant id and API key are not here. APP_ID must equal the
     * id ProjectApplication passes to WXAPIFactory.createWXAPI.
     */
    private static final String APP_ID = "WECHAT_APP_ID";
    private static final String MCH_ID = "WECHAT_MCH_ID";
    private static final String API_KEY = "WECHAT_API_KEY";
    /** Placeholder too: the app names no address for WeChat's payment notice. */
    private static final String NOTIFY_URL = "WECHAT_NOTIFY_URL";

    private static final String BODY = "学车订单";
    /** The device cannot know its public address, so it sends the loopback one. */
    private static final String CLIENT_IP = "127.0.0.1";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 32 random hex characters. */
    public static String genNonceStr() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    /**
     * The signed unified-order XML for the order orderSn of totalFee yuan (sent in fen). A fee
     * that is not a number goes as it is, for WeChat to refuse.
     */
    public static String genProductArgs(String orderSn, String totalFee, String nonceStr) {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("appid", APP_ID);
        params.put("body", BODY);
        params.put("mch_id", MCH_ID);
        params.put("nonce_str", nonceStr);
        params.put("notify_url", NOTIFY_URL);
        params.put("out_trade_no", orderSn);
        params.put("spbill_create_ip", CLIENT_IP);
        params.put("total_fee", toFen(totalFee));
        params.put("trade_type", "APP");
        params.put("sign", sign(params));

        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            xml.append('<').append(e.getKey()).append('>')
                    .append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }

    /**
     * The text of each child element of the root, by element name. Parsing stops at the first
     * error, keeping what was read; null or empty XML gives an empty map.
     */
    public static Map<String, String> decodeXml(String xml) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (xml == null || xml.length() == 0) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    map.put(parser.getName(), parser.nextText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            LogUtil.d("decodeXml: " + e);
        }
        return map;
    }

    /** The app-side pay request for prepayId, signed. */
    public static PayReq genPayReq(String prepayId) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        Map<String, String> params = new TreeMap<String, String>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        return req;
    }

    /** params must be sorted by name (a TreeMap). */
    private static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && e.getValue().length() > 0) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(API_KEY);
        return md5(sb.toString()).toUpperCase(Locale.ENGLISH);
    }

    private static String toFen(String totalFee) {
        if (totalFee == null) {
            return "";
        }
        try {
            return new BigDecimal(totalFee.trim()).movePointRight(2)
                    .setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return totalFee.trim();
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
