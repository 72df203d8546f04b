/*
 * Manages the logged-in user through the SQLite "user" table, and the default city through the
 * "data" shared preferences. A row whose token is not empty marks the logged-in user. login
 * updates or inserts the row by user name and then reloads the current user. logout blanks the
 * token and deletes the local car data through MyCarManager. getInstance builds the single
 * instance once, but it replaces the stored context on every call, and the city methods use that
 * context.
 */
package com.ralvario.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvario.db.CXDDatabaseHelper;
import com.ralvario.modle.User;

import java.util.HashMap;

/**
 * 用户管理，负责登录，退出
 * 
 */
public class MyUserManager {

	/**
	 * Null means nobody is logged in; isLogin checks only this field.
	 */
	public User currentUser;// 当前用户
	private CXDDatabaseHelper dbhelper;
	private final String ACTION_NAME = "Refresh_car";
	private static final String UserTable = "user";
	private static MyUserManager instance = null;
	private static Context mContext;

	public MyUserManager(Context context) {
		currentUser = null;
		dbhelper = new CXDDatabaseHelper(context);

	}

	/**
	 * The first call creates the instance and loads the current user from the database. Later
	 * calls only refresh mContext, which logout and the city methods use.
	 */
	public synchronized static MyUserManager getInstance(Context contect) {
		if (instance == null) {
			instance = new MyUserManager(contect);
			instance.setCurrentUser();
		}
		mContext = contect;
		return instance;
	}

	/**
	 * Overwrites every column of the row whose user_name matches, including city, which
	 * itemToContentValues always sets to empty.
	 */
	public void update(User user) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		ContentValues cv = itemToContentValues(user);
		db.update(UserTable, cv, "user_name" + "=?",
				new String[] { user.getUserName() });
	}

	public long insert(User user) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		return db.insert(UserTable, null, itemToContentValues(user));
	}

	public String getToken() {
		if (currentUser != null) {
			return currentUser.getToken();
		}

		return null;
	}

	public void setCurrentUser() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Takes the first row with a non-empty token; rows whose token is NULL do not match
		// either. Columns are read by index 0, 1 and 2, so the table's first three columns must be
		// user_name, password and token.
		Cursor cursor = db.query(UserTable, null, "token<>''", null, null,
				null, null);
		if (cursor.moveToNext()) {
			User user = new User();
			user.setUserName(cursor.getString(0));
			user.setPassWord(cursor.getString(1));
			user.setToken(cursor.getString(2));
			currentUser = user;
		} else {
			currentUser = null;
		}
		cursor.close();
	}

	/**
	 * 获取默认城市
	 * 
	 * @return
	 */
	public String getDefaultCity() {
		SharedPreferences pref = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);

		// Both reads fall back to the code 330100 when no city code has been saved.
		Log.v("default_city", pref.getString("cityCode", "330100"));
		return pref.getString("cityCode", "330100");
	}

	public String getDefaultCityName() {
		SharedPreferences pref = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);

		// This line logs the city code, while the method returns the saved city name, falling back
		// to 杭州.
		Log.v("default_city", pref.getString("cityCode", "330100"));
		return pref.getString("city", "杭州");
	}

	/**
	 * Expects the keys "city" and "cityCode"; a key missing from the map passes null to putString.
	 */
	public void setDefaultCity(HashMap<String, String> city) {

		Log.v("log_SPset", mContext.getSharedPreferences("data", Context.MODE_PRIVATE).toString());
		SharedPreferences preferences = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("city", city.get("city"));
		editor.putString("cityCode", city.get("cityCode"));
		editor.commit();
	}

	public User getCurrentUser() {
		// The database is queried only when no user is cached, so while logged out every call runs
		// one query.
		if (currentUser == null) {
			setCurrentUser();
		}
		return currentUser;
	}

	protected ContentValues itemToContentValues(User user) {
		ContentValues cv = new ContentValues();

		cv.put("user_name", user.getUserName());
		cv.put("password", user.getPassWord());
		cv.put("token", user.getToken());
		cv.put("city", "");
		return cv;
	}

	/**
	 * If a row with this user name exists it is updated, otherwise a row is inserted. The current
	 * user is then reloaded as the first row with a non-empty token, which may be a different row
	 * if several rows have tokens.
	 */
	public void login(User user) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor cursor = db.query(UserTable, null,
				"user_name" + "=?", new String[] { user.getUserName() }, null, null, null);
		if (cursor.moveToNext()) {
			cursor.close();
			update(user);
		} else {
			cursor.close();
			insert(user);
		}
		setCurrentUser();
	}

	public void logout() {
		// Needs a logged-in user, since currentUser is dereferenced. Blanking the token stops
		// setCurrentUser from selecting this row again.
		currentUser.setToken("");
		update(currentUser);
		currentUser = null;
		MyCarManager.getInstance(mContext).deleteLocalCar();
	}

	/**
	 * 判断用户是否登录
	 */
	public Boolean isLogin() {
		return currentUser == null ? false : true;
	}
}
