package com.ralvario.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvario.android.cxd.MyApplication;
import com.ralvario.modle.CityItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fixed list of service cities, the current service city (stored through MyUserManager's
 * default-city preferences), the last located service city and whether a change of location
 * should be offered as a city switch. City names carry no "市" suffix.
 */
public class MyCityManager {
    private static final String PREFS = "city_manager";
    private static MyCityManager instance;

    private Context mContext;
    private final ArrayList<CityItem> cityList = new ArrayList<CityItem>();

    private MyCityManager() {
        cityList.add(new CityItem("杭州", "330100"));
        cityList.add(new CityItem("上海", "310100"));
    }

    public static synchronized MyCityManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyCityManager();
        }
        if (context != null) {
            instance.mContext = context.getApplicationContext();
        }
        return instance;
    }

    private Context context() {
        return mContext != null ? mContext : MyApplication.getInstance();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ArrayList<CityItem> getCityList() {
        return cityList;
    }

    /** The list entry with the stored code; defaults to 杭州/330100. */
    public CityItem getCurrentServCity() {
        MyUserManager userManager = MyUserManager.getInstance(context());
        String code = userManager.getDefaultCity();
        for (CityItem city : cityList) {
            if (city.getCityCode().equals(code)) {
                return city;
            }
        }
        return new CityItem(userManager.getDefaultCityName(), code);
    }

    public void setCurrentServCity(CityItem city) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("city", city.getCityName());
        map.put("cityCode", city.getCityCode());
        MyUserManager.getInstance(context()).setDefaultCity(map);
    }

    /** The last located service city; the current service city until a fix was stored. */
    public CityItem getLastUseCity() {
        SharedPreferences prefs = prefs();
        String name = prefs.getString("lastCity", null);
        if (name == null) {
            return getCurrentServCity();
        }
        return new CityItem(name, prefs.getString("lastCityCode", ""));
    }

    public void setLastUseCity(CityItem city) {
        prefs().edit().putString("lastCity", city.getCityName())
                .putString("lastCityCode", city.getCityCode()).commit();
    }

    /** 1 when a switch should be offered: not declined and the located city is another one. */
    public int isShouldTold() {
        boolean tell = prefs().getInt("told", 1) == 1;
        return tell && !getLastUseCity().getCityName().equals(getCurrentServCity().getCityName())
                ? 1 : 0;
    }

    public void setToldNoNeed() {
        prefs().edit().putInt("told", 0).commit();
    }

    public void setToldNextTime() {
        prefs().edit().putInt("told", 1).commit();
    }
}
