// Stand-in for the Baidu LocSDK class com.baidu.location.BDLocation (a position fix with its city).
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final String mCityCode;

    /**
     * Package-private here; the SDK class has a public no-argument constructor.
     */
    BDLocation(double latitude, double longitude, String city, String cityCode) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
        mCityCode = cityCode;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }
}
