// Stand-in for the WeChat SDK's IWXAPI: the app keeps a handle but calls none of its members in
// the joined code yet, so the interface is empty for now.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
