package com.ralvario.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One process-wide holder of the Baidu location client and the last fix it reported. Screens poll
 * getLocationFromBaiduLoc from background threads, so the getter only reads a volatile field.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context mContext;
    private LocationClient mClient;
    private volatile BDLocation mLocation;

    private LocationHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized LocationHelper fromContext(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** Null until the first fix; afterwards the latest one, also after stopBaiduLocation. */
    public BDLocation getLocationFromBaiduLoc() {
        return mLocation;
    }

    /** Call on the main thread. */
    public void startBaiduLocation() {
        if (mClient == null) {
            mClient = new LocationClient(mContext);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // "all" brings the city name and code with the fix.
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            option.setScanSpan(5000);
            mClient.setLocOption(option);
            mClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        mLocation = location;
                    }
                }
            });
        }
        if (!mClient.isStarted()) {
            mClient.start();
        }
    }

    public void stopBaiduLocation() {
        if (mClient != null && mClient.isStarted()) {
            mClient.stop();
        }
    }
}
