// Stand-in for the Baidu LocSDK class com.baidu.location.LocationClientOption (the request settings).
package com.baidu.location;

/**
 * Stores settings that no stub reads; the SDK applies them to requests.
 */
public class LocationClientOption {
    private String mAddrType;
    private String mCoorType;
    private int mScanSpan;
    private boolean mOpenGps;

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }
}
