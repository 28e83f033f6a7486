/*
 * Helpers for the server's JSON replies. getJsonObject parses the text, getStatus checks the
 * success flag and otherwise shows error_msg in a toast, and getData maps the data field to a
 * class with Gson.
 */
package com.cf.driverstudent.model.net;

import android.text.TextUtils;

import com.cf.driverstudent.util.LogUtil;
import com.cf.driverstudent.util.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
    public static JSONObject getJsonObject(String str) {
        // Returns null for malformed text after printing the stack trace. getStatus and
        // getErrorMsg accept that null.
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static boolean getStatus(JSONObject json) {
        if (json != null && json.optBoolean("success", false)) {
            return true;
        }
        String errorMsg = getErrorMsg(json);
        // Android's optString returns the text "null" for a JSON null, so that value is not shown.
        if (!TextUtils.isEmpty(errorMsg) && !TextUtils.equals("null", errorMsg)) {
            ToastUtil.showToast(errorMsg);
        }
        LogUtil.d("errorMsg=" + errorMsg);
        return false;
    }

    public static String getErrorMsg(JSONObject json) {
        if (json == null) {
            return "";
        }
        return json.optString("error_msg");
    }

    public static <T> T getData(JSONObject json, Class<T> c) {
        Gson gson = new Gson();
        return gson.fromJson(json.optString("data"), c);
    }
}
