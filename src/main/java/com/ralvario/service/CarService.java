/*
 * Keeps the shared car list in MyCarManager.myCarList in step with either the local car table or
 * the server, depending on whether a user is passed in. With no user, update, insert, delete and
 * down work on CarInDB and reload the whole list from it. With a user, they post one form to the
 * synallmydata endpoint, and on a Result of 0 they rebuild the list from Content.Car. Results
 * reach the caller through MyCarListener, often only after the HTTP callback fires. A thread
 * started in onCreate posts message 0x987 after thirty minutes, and sHandler then stops the
 * service.
 */
package com.ralvario.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.CarInDB;
import com.ralvario.db.RecordManager;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.User;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarService extends Service {
	/**
	 * Bound clients get this binder and call update, insert, delete and down directly on the
	 * running service instance in the same process.
	 */
	private MyCarBinder insideBinder = new MyCarBinder();
	private AutoFinishThread autoFinishThread;

	public class MyCarBinder extends Binder {
		public CarService getCarService() {
			return CarService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return insideBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per service instance, so each instance starts its own thirty-minute
		// timer.
		autoFinishThread = new AutoFinishThread();
		autoFinishThread.start();
		Log.v("0627", "CarManageService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY_COMPATIBILITY lets the system recreate the service after it is killed, but
		// does not promise a new onStartCommand call.
		return START_STICKY_COMPATIBILITY;
	}

	class AutoFinishThread extends Thread {

		@Override
		public void run() {
			Log.v("0627", "run method in thread");
			try {
				// 30 * 60 * 1000 = 1,800,000 ms. An interrupt is swallowed, so it only makes the
				// stop message go out early.
				sleep(30 * 60 * 1000);// 30分钟之后停止服务
			} catch (InterruptedException e) {
			}
			// sHandler was built on the thread that constructed the service, so stopSelf runs
			// there and not on this timer thread.
			sHandler.sendEmptyMessage(0x987);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Toast.makeText(getApplicationContext(), "CarService onDestroy", 300)
				.show();
	}

	/**
	 * With no user, the edited car is written to CarInDB under its id and the listener is told
	 * synchronously. With a user, the local table is not touched: the car goes to the server, and
	 * the list changes only from the server's reply.
	 */
	public void update(final User mUserModel, CarItem mCarItem,
			final MyCarManager.MyCarListener mListener, MyCarManager myCarManager,
			final Context mContext) {
		// This is the static shared list itself, not a copy. Every clear or add below is seen by
		// all other holders of MyCarManager.myCarList, and it is the same object handed to the
		// listener.
		final ArrayList<CarItem> myCarList = MyCarManager.myCarList;
		if (mUserModel == null) {
			// 存入到数据库中
			CarInDB mCarModel = new CarInDB();
			mCarModel.update(mCarItem.getCarId(), mCarItem);
			myCarList.clear();
			// The clear above makes this a replace, not an append, so the list mirrors the table
			// exactly.
			myCarList.addAll(mCarModel.queryAll());
			// This runs after the list is rebuilt so that the current car is chosen from the new
			// contents.
			MyCarManager.updateCurrentCar(myCarList);
			mListener.updateMyCarData(myCarList, true);
		} else {
			// 网络连接之后的处理
			if (((MyApplication) mContext.getApplicationContext())
					.CheckNetworkState()) {
				// 已连接网络
				JSONArray carArray = new JSONArray();
				// Even a single car is wrapped in a JSON array and sent as its string form in the
				// Car field.
				carArray.put(mCarItem.toJSONObject());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Operation", "update"));
				params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
				params.add(new BasicNameValuePair("Car", carArray.toString()));
				params.add(new BasicNameValuePair("timewhenhappen", String
						.valueOf(System.currentTimeMillis())));
				// The token from MyUserManager is what ties the request to the logged-in account
				// on the server.
				params.add(new BasicNameValuePair("Token", MyUserManager
						.getInstance(mContext).getToken()));
				// 参数写好
				HttpConnection myHttpConnection = new HttpConnection();
				// The post completes later through the callback, so this method returns before the
				// listener hears anything on this branch.
				myHttpConnection.post("synallmydata", params,
						new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String response) {
								// HttpConnection reports a transport failure as the literal string
								// "fail", which the else branch handles.
								if (!"fail".equals(response)) {
									try {
										JSONObject json = new JSONObject(
												response);
										String http_result = json
												.getString("Result");
										// Result arrives as a string and is parsed to an int.
										// Codes 0 to 3 are handled, and any other value reaches
										// default, which calls no listener.
										switch (Integer.parseInt(http_result)) {
										case 0:
											// 成功
											JSONArray contentCarArray = json
													.getJSONObject("Content")
													.getJSONArray("Car");
											int length = contentCarArray
													.length();
											// Clearing first makes the list equal Content.Car
											// exactly. An empty Car array leaves the shared list
											// empty and still reports success.
											myCarList.clear();
											for (int i = 0; i < length; i++) {
												// setJSONObject fills the new CarItem and returns
												// it, so each array element becomes one list entry
												// in server order.
												myCarList.add(new CarItem()
														.setJSONObject(contentCarArray
																.getJSONObject(i)));
											}
											// 更新数据的当前车辆
											MyCarManager
													.updateCurrentCar(myCarList);
											mListener.updateMyCarData(
													myCarList, true);
											break;
										// Codes 1, 2 and 3 each report a null list with false and
										// differ only in which message string is toasted.
										case 1:
											// 错误
											mListener.updateMyCarData(null,
													false);
											Toast.makeText(mContext,
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
											break;
										case 2:
											mListener.updateMyCarData(null,
													false);
											Toast.makeText(mContext,
													R.string.network_result_two,
													Toast.LENGTH_SHORT).show();
											break;
										case 3:
											mListener.updateMyCarData(null,
													false);
											Toast.makeText(
													mContext,
													R.string.network_result_three,
													Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										// A missing Result, Content or Car key, or a body that is
										// not JSON, lands here. The listener then gets null and
										// false, even if myCarList was already partly refilled.
										mListener.updateMyCarData(null, false);
										Toast.makeText(mContext,
												R.string.json_failure, Toast.LENGTH_SHORT)
												.show();
										e.printStackTrace();
									}
								} else {
									mListener.updateMyCarData(null, false);
									Toast.makeText(mContext,
											R.string.network_failure, Toast.LENGTH_SHORT)
											.show();
								}

							}
						});
			} else {
				// Offline nothing is sent: report the failure (the list is unchanged) so the caller
				// does not wait.
				mListener.updateMyCarData(myCarList, false);
				Toast.makeText(mContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Always adds the car to CarInDB first and reports the reloaded list at once, whether or not a
	 * user is given. Only then, for a user with network, is the car also posted with Operation
	 * insert. With a user but no network, nothing further happens after the local report.
	 */
	public void insert(final User mUserModel, CarItem mCarItem,
			final MyCarManager.MyCarListener mListener, MyCarManager myCarManager,
			final Context mContext) {

		final ArrayList<CarItem> myCarList = MyCarManager.myCarList;
		// 存入到数据库中
		CarInDB mCarModel = new CarInDB();
		mCarModel.add(mCarItem);
		myCarList.clear();
		myCarList.addAll(mCarModel.queryAll());
		// This call comes before any network work, so the caller sees the local result even when
		// the later post fails. In that case the listener is called a second time with null and
		// false.
		mListener.insertMyCarData(myCarList, true);
		// 第二步走网络更新
		if (mUserModel != null) {
			// 网络连接之后的处理
			if (((MyApplication) mContext.getApplicationContext())
					.CheckNetworkState()) {
				// 已连接网络
				JSONArray carArray = new JSONArray();
				carArray.put(mCarItem.toJSONObject());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Operation", "insert"));
				params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
				params.add(new BasicNameValuePair("Car", carArray.toString()));
				params.add(new BasicNameValuePair("timewhenhappen", String
						.valueOf(System.currentTimeMillis())));
				params.add(new BasicNameValuePair("Token", MyUserManager
						.getInstance(mContext).getToken()));
				// 参数写好
				HttpConnection myHttpConnection = new HttpConnection();
				myHttpConnection.post("synallmydata", params,
						new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String response) {
								if (!"fail".equals(response)) {
									try {
										JSONObject json = new JSONObject(
												response);
										String http_result = json
												.getString("Result");
										switch (Integer.parseInt(http_result)) {
										case 0:
											// 成功
											JSONArray contentCarArray = json
													.getJSONObject("Content")
													.getJSONArray("Car");
											int length = contentCarArray
													.length();
											// On success the list is replaced in place with the
											// server's copy. The caller already holds this same
											// list object from the local report, so it sees the
											// new contents without a second call.
											myCarList.clear();
											for (int i = 0; i < length; i++) {
												myCarList.add(new CarItem()
														.setJSONObject(contentCarArray
																.getJSONObject(i)));
											}

											break;
										case 1:
											// 错误
											mListener.insertMyCarData(null,
													false);
											Toast.makeText(mContext,
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
											break;
										case 2:
											mListener.insertMyCarData(null,
													false);
											Toast.makeText(mContext,
													R.string.network_result_two,
													Toast.LENGTH_SHORT).show();
											break;
										case 3:
											mListener.insertMyCarData(null,
													false);
											Toast.makeText(
													mContext,
													R.string.network_result_three,
													Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										mListener.insertMyCarData(null, false);
										Toast.makeText(mContext,
												R.string.json_failure, Toast.LENGTH_SHORT)
												.show();
										e.printStackTrace();
									}
								} else {
									mListener.insertMyCarData(null, false);
									Toast.makeText(mContext,
											R.string.network_failure, Toast.LENGTH_SHORT)
											.show();
								}

							}
						});

			}
		}
	}

	/**
	 * With no user, the car is removed from CarInDB and the listener gets the reloaded table. With
	 * a user, only the server is asked, and the list follows its reply.
	 */
	public void delete(final User mUserModel, CarItem mCarItem,
			final MyCarManager.MyCarListener mListener, MyCarManager myCarManager,
			final Context mContext) {
		final ArrayList<CarItem> myCarList = MyCarManager.myCarList;
		if (mUserModel == null) {
			// 未登录用户删除汽车数据库
			CarInDB mCarModel = new CarInDB();
			// The table is reloaded after removal so the list drops exactly the rows the table no
			// longer holds.
			mCarModel.remove(mCarItem);
			myCarList.clear();
			myCarList.addAll(mCarModel.queryAll());
			mListener.deleteMyCarData(myCarList, true);

		} else {
			if (((MyApplication) mContext.getApplicationContext())
					.CheckNetworkState()) {
				// 已连接网络
				JSONArray carArray = new JSONArray();
				// The whole car object is sent, not just its id.
				carArray.put(mCarItem.toJSONObject());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Operation", "delete"));
				params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
				params.add(new BasicNameValuePair("Car", carArray.toString()));
				params.add(new BasicNameValuePair("timewhenhappen", String
						.valueOf(System.currentTimeMillis())));
				params.add(new BasicNameValuePair("Token", MyUserManager
						.getInstance(mContext).getToken()));
				// 参数写好
				HttpConnection myHttpConnection = new HttpConnection();
				myHttpConnection.post("synallmydata", params,
						new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String response) {
								if (!"fail".equals(response)) {
									try {
										JSONObject json = new JSONObject(
												response);
										String http_result = json
												.getString("Result");
										switch (Integer.parseInt(http_result)) {
										case 0:
											// 成功
											JSONArray contentCarArray = json
													.getJSONObject("Content")
													.getJSONArray("Car");
											int length = contentCarArray
													.length();
											myCarList.clear();
											for (int i = 0; i < length; i++) {
												myCarList.add(new CarItem()
														.setJSONObject(contentCarArray
																.getJSONObject(i)));
											}

											// On success the listener receives the shared list
											// just rebuilt from the server's Car array.
											mListener.deleteMyCarData(
													myCarList, true);
											break;
										case 1:
											// 错误
											mListener.deleteMyCarData(null,
													false);
											Toast.makeText(mContext,
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
											break;
										case 2:
											mListener.deleteMyCarData(null,
													false);
											Toast.makeText(mContext,
													R.string.network_result_two,
													Toast.LENGTH_SHORT).show();
											break;
										case 3:
											mListener.deleteMyCarData(null,
													false);
											Toast.makeText(
													mContext,
													R.string.network_result_three,
													Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										mListener.deleteMyCarData(null, false);
										Toast.makeText(mContext,
												R.string.json_failure, Toast.LENGTH_SHORT)
												.show();
										e.printStackTrace();
									}
								} else {
									mListener.deleteMyCarData(null, false);
									Toast.makeText(mContext,
											R.string.network_failure, Toast.LENGTH_SHORT)
											.show();
								}

							}
						});
			} else {
				// Offline nothing is sent: report the failure (the list is unchanged) so the caller
				// does not wait.
				mListener.deleteMyCarData(myCarList, false);
				Toast.makeText(mContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the car list without changing anything. With no user, it reads CarInDB and then has
	 * RecordManager load its records from the database. With a user, it fetches cars plus the
	 * Favorite and Maintance arrays from the server in one request. mListener may be null, and
	 * every call to it is guarded.
	 */
	public void down(final User mUserModel, final MyCarManager.MyCarListener mListener,
			MyCarManager myCarManager, final Context mContext) {
		final ArrayList<CarItem> myCarList = MyCarManager.myCarList;
		if (mUserModel == null) {
			// 未登录用户车辆信息的获取
			CarInDB mCarModel = new CarInDB();
			ArrayList<CarItem> carInDBlist = mCarModel.queryAll();
			// When queryAll gives null, the shared list is left as it was and is reported with
			// false.
			if (carInDBlist != null) {
				// 对于非登录用户只需要将当前的数据整理一下就好！
				myCarList.clear();
				myCarList.addAll(carInDBlist);
				if (mListener != null)
					mListener.getMyCarData(myCarList, true);

			} else {
				if (mListener != null)
					mListener.getMyCarData(myCarList, false);
			}
			// 从数据库读取保存过的记录
			RecordManager.getInstance(mContext).downRecordFromeDB(mUserModel);
		} else {
			if (((MyApplication) mContext.getApplicationContext())
					.CheckNetworkState()) {
				// 已连接网络
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The down request carries no Car field. The server's reply supplies everything.
				params.add(new BasicNameValuePair("Operation", "down"));
				params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
				params.add(new BasicNameValuePair("timewhenhappen", String
						.valueOf(System.currentTimeMillis())));
				params.add(new BasicNameValuePair("Token", MyUserManager
						.getInstance(mContext).getToken()));
				// 参数写好
				HttpConnection myHttpConnection = new HttpConnection();
				myHttpConnection.post("synallmydata", params,
						new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String response) {
								if (!"fail".equals(response)) {
									try {
										JSONObject json = new JSONObject(
												response);
										String http_result = json
												.getString("Result");
										switch (Integer.parseInt(http_result)) {
										case 0:
											// 成功
											JSONArray contentCarArray = json
													.getJSONObject("Content")
													.getJSONArray("Car");
											int length = contentCarArray
													.length();
											myCarList.clear();
											for (int i = 0; i < length; i++) {
												myCarList.add(new CarItem()
														.setJSONObject(contentCarArray
																.getJSONObject(i)));
											}
											// 同时从返回的Json数据当中更新两个表格！
											RecordManager
													.getInstance(mContext)
													.setRecrodList(
															json.getJSONObject(
																	"Content")
																	.getJSONArray(
																			"Favorite"),
															json.getJSONObject(
																	"Content")
																	.getJSONArray(
																			"Maintance"));

											if (mListener != null)
												mListener.getMyCarData(
														myCarList, true);
											break;
										case 1:
											// 错误
											if (mListener != null)
												mListener
														.getMyCarData(null, false);
											Toast.makeText(mContext,
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
											break;
										case 2:
											if (mListener != null)
												mListener
														.getMyCarData(null, false);
											Toast.makeText(mContext,
													R.string.network_result_two,
													Toast.LENGTH_SHORT).show();
											break;
										case 3:
											if (mListener != null)
												mListener
														.getMyCarData(null, false);
											Toast.makeText(
													mContext,
													R.string.network_result_three,
													Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										if (mListener != null)
											mListener.getMyCarData(null, false);
										Toast.makeText(mContext,
												R.string.json_failure, Toast.LENGTH_SHORT)
												.show();
										e.printStackTrace();
									}
								} else {
									if (mListener != null)
										mListener.getMyCarData(null, false);
									Toast.makeText(mContext,
											R.string.network_failure, Toast.LENGTH_SHORT)
											.show();
								}

							}
						});
			} else {
				// Offline nothing is sent: report the failure (the list is unchanged) so the caller
				// does not wait.
				if (mListener != null)
					mListener.getMyCarData(myCarList, false);
				Toast.makeText(mContext, R.string.network_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * service. Only 0x987 from AutoFinishThread is acted on.
	 */
	Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x987:
				Log.v("0627", "0x987 received");
				// stopSelf ends the started state. While clients remain bound, the service stays
				// alive until they unbind.
				stopSelf();
				break;

			default:
				break;
			}
		}
	};
}
