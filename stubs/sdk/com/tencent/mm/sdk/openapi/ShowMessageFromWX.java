// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.ShowMessageFromWX.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {

    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return 4;
        }
    }
}
