// Stand-in for the WeChat SDK's WXAPIFactory: createWXAPI returns a plain local IWXAPI; nothing
// is registered anywhere. There is no WeChat app on this machine, so the handle hands no request
// anywhere (sendReq answers false, nothing is paid) and reports API level 0 (not installed).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }
}
