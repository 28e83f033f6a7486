// Stand-in for the WeChat SDK's IWXAPI: the handle the app sends its pay request through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Hands req to the WeChat app; false when it could not be handed over. */
    boolean sendReq(BaseReq req);

    /** The API level of the installed WeChat app, 0 when none is installed. */
    int getWXAppSupportAPI();
}
