/*
 * Keeps process-wide state for the app: a static handle to the Application set in onCreate,
 * database setup at launch, a static key-to-object map, and plain string slots that screens set
 * and read through getters and setters. It also offers helpers that test for a mounted SD card and
 * an available network, and that start and stop location through LocationHelper. A further helper
 * turns a price in hundredths into a two-decimal string.
 */
package com.ralvario.android.cxd;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.ralvario.db.CXDDatabaseHelper;
import com.ralvario.location.LocationHelper;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

	private static MyApplication instance;
	private LocationHelper mLocationHelper;
	private String isHeader;
	private String isDisplay;
	private String isFinish;
	private String imagenum1;
	private String imagenum2;
	private String imagenum3;
	private String imagenum4;
	private String openOrDesion;
	private String shopId;
	private String serviceId;
	private String shopName;
	private String codeId;
	private String star;
	private String content;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Being static, the map is shared by all callers; a second put under the same key replaces the
	 * first, and an unknown key reads as null.
	 */
	private static final Map<String, Object> mGlobals = new HashMap<String, Object>();

	private DoNetworkCheck doNetworkCheck;
	public interface DoNetworkCheck {
		public void deal();
	};
	public void setDoNetworkCheck(DoNetworkCheck doNetworkCheck) {
		this.doNetworkCheck = doNetworkCheck;
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs getInstance returns null, so no caller can rely on it before the
		// application is created.
		instance = this;
		
		CXDDatabaseHelper.initDatabaseWithContext(this);
	}

	PendingIntent restartIntent;
	// 检查SD是否存在
	public boolean SdCardIsEnable() {
		// True only for the mounted read-write state; a read-only mount counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 网络判断
	public boolean CheckNetworkState() {
		Log.v("net", "1");
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the manager returns null and the result stays false; otherwise
		// the active network's availability decides.
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		Log.v("net", "3");
		return flag;
	}


	public void startBaiduLocation() {
		// 创建LocationHelper
		mLocationHelper = LocationHelper.fromContext(getApplicationContext());
		mLocationHelper.startBaiduLocation();
	}

	public void stopBaiduLocation() {
		// 创建LocationHelper
		mLocationHelper = LocationHelper.fromContext(getApplicationContext());
		mLocationHelper.stopBaiduLocation();
	}

	// 单例已保存应用全局变量
	public Object getAppGlobalObject(String key) {
		return mGlobals.get(key);
	}

	public void setAppGlobalBoject(String key, Object obj) {
		mGlobals.put(key, obj);
	}

	public String getIsHeader() {
		return this.isHeader;
	}

	public void setIsHeader(String isHeader) {
		this.isHeader = isHeader;
	}

	public String getImagenum1() {
		return this.imagenum1;
	}

	public void setImagenum1(String imagenum1) {
		this.imagenum1 = imagenum1;
	}

	public String getImagenum2() {
		return this.imagenum2;
	}

	public void setImagenum2(String imagenum2) {
		this.imagenum2 = imagenum2;
	}

	public String getImagenum3() {
		return this.imagenum3;
	}

	public void setImagenum3(String imagenum3) {
		this.imagenum3 = imagenum3;
	}

	public String getImagenum4() {
		return this.imagenum4;
	}

	public void setImagenum4(String imagenum4) {
		this.imagenum4 = imagenum4;
	}

	public String getOpenOrDesion() {
		return openOrDesion;
	}

	public void setOpenOrDesion(String openOrDesion) {
		this.openOrDesion = openOrDesion;
	}

	public String getShopId() {
		return this.shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getIsFinish() {
		return this.isFinish;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return this.serviceId;
	}

	public String getShopName() {
		return this.shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getCodeId() {
		return this.codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;

	}

	public String getIsDisplay() {
		return this.isDisplay;
	}

	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;

	}

	String formattedPrice;

	public String killPrice(String price) {
		// A price containing a dot is returned unchanged. Otherwise it is parsed as hundredths and
		// integer-divided by 100, dropping the remainder, then formatted with two decimals:
		// "12345" gives 123 and then "123.00".
		if (!price.contains(".")) {
			int whole = Integer.parseInt(price) / 100;
			DecimalFormat dformat = new DecimalFormat("#.00");
			formattedPrice = dformat.format(whole);
			// The "#.00" pattern prints no digit before the point for zero, so an input such as
			// "50" formats as ".00" and is replaced here.
			if (formattedPrice.equals(".00")) {
				formattedPrice = "0.00";
			}
			price = formattedPrice;
		}
		return price;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStar() {
		return this.star;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}
}
