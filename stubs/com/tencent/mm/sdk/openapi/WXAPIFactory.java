// Stand-in for the WeChat SDK's WXAPIFactory: createWXAPI returns a plain local IWXAPI; nothing
// is registered anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
        };
    }
}
