// Stand-in for the WeChat SDK's BaseReq: the base type of the requests IWXAPI.sendReq takes. The
// app reads none of its members.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
