// Stand-in for the Baidu LocSDK class com.baidu.location.LocationClient: start() delivers one fix,
// read from the system properties baidu.lat, baidu.lng, baidu.city and baidu.citycode (default Hangzhou).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /**
     * Posts one position to the registered listeners on the main looper. Calling it again while
     * started does nothing, as with the real client.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("baidu.lat", "30.2741")),
                        Double.parseDouble(System.getProperty("baidu.lng", "120.1551")),
                        System.getProperty("baidu.city", "杭州"),
                        System.getProperty("baidu.citycode", "330100"));
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return mStarted;
    }
}
