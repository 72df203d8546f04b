// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.BaseResp.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
