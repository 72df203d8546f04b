/*
 * Shows the shops that offer one maintenance package, fetched once the device location is known.
 * onCreate builds the list adapter and three reusable error views, then starts a newThread that
 * polls LocationHelper. When a location appears, the thread posts message 1 to mHandler, which on
 * the main thread stores the coordinates and calls networkRequest. The request's callback either
 * appends the first returned package to mList, which the adapter shares, or attaches an error view
 * to package_layout; tapping that view removes it and repeats the request. Taps on a row's shop
 * header go through itemSelectListener to ShopMainActivity.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.MaintainPackageItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.ClickableCornerLayout;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPackageTwoActivity extends NetWorkBaseActivity {
	
	/**
	 * Backing list shared by reference with mAdapter, so appending here and then calling
	 * notifyDataSetChanged is what refreshes the ListView.
	 */
	private ArrayList<MaintainPackageItem> mList = new ArrayList<MaintainPackageItem>();
	private ListView twoListView;
	private PackageListAdapter mAdapter;
	private LinearLayout package_layout;
	/**
	 * Taken from the "RecordId" extra in onCreate and sent as the MaintenanceId parameter.
	 */
	private String maintenanceId;
	/**
	 * Null until mHandler handles message 1, which sets it and logitude just before it calls
	 * networkRequest.
	 */
	public String latitude = null;
	public String logitude = null;
	//网络请求
	ErrorView errowViewCase1;
	/**
	 * Each error view is built once in onCreate and reused. errowViewCase1 is used for no network,
	 * unreadable or failed responses and result 1; errowViewCase3 and errowViewCase4 are used for
	 * results 3 and 4.
	 */
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	

	/**
	 * Shared retry handler for all three error views: the tapped view is detached first, then
	 * networkRequest clears the other two and resends.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			package_layout.removeView(v);
			// 网络请求
			networkRequest();
		}
	};
	
	/**
	 * Adapter clicks arrive here with the row's item and the tapped view. Only the shop header
	 * opens ShopMainActivity, passing the item's store id under "StoredId"; taps on goods rows and
	 * the favorite button fall to the default branch and do nothing.
	 */
	public PackageOneActivity.OnItemSelectListener itemSelectListener = new PackageOneActivity.OnItemSelectListener() {

		@Override
		public void onItemSelected(MaintainPackageItem item, View v) {
			switch (v.getId()) {

			case R.id.maintain_package_shop_name:
				Bundle b = new Bundle();

				b.putString("StoredId", item.getShopItem().getStoreId());
				Intent it = new Intent();
				it.setClass(RecordPackageTwoActivity.this, ShopMainActivity.class);
				it.putExtras(b);
				startActivity(it);
				
				break;
			default:
				break;
			}

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_package2_view);
		setActivityTitle(getResources().getString(R.string.package_detail));
		Intent it = getIntent();
		// getExtras() is dereferenced directly, so the starting intent must carry extras that
		// include "RecordId".
		maintenanceId = it.getExtras().getString("RecordId");
		log("maintenanceId", "maintenanceId=" + maintenanceId);
		twoListView = (ListView) findViewById(R.id.package_2_listview);
		enableBackButton();
		// The adapter keeps mList itself rather than a copy, so later additions show up after
		// notifyDataSetChanged.
		mAdapter = new PackageListAdapter(this, mList);
		twoListView.setAdapter(mAdapter);
		mAdapter.setItemSelectListener(itemSelectListener);
		package_layout = (LinearLayout) findViewById(R.id.package_2_layout);
		// Created here but not attached; networkRequest adds one of these to package_layout when a
		// response calls for it.
		errowViewCase1 = new ErrorView(RecordPackageTwoActivity.this, null,
				myListener, "2", getResources()
						.getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(RecordPackageTwoActivity.this, null,
				myListener, "2", getResources()
				.getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(RecordPackageTwoActivity.this, null,
				myListener, "1", getResources()
				.getString(R.string.network_result_four), 1);
		// No request is sent from onCreate; the first one waits until this thread finds a location
		// (see newThread and mHandler).
		new Thread(new newThread()).start();
	}
	
	/**
	 * Caches a row's child views in the row's tag, so getView looks them up only when it inflates
	 * a new row.
	 */
	class ViewHolder {
		public TextView distances;
		public TextView storeName;
		public TextView servicePrice;
		public Button btnFavorite;
		public TextView bocName1;
		public TextView bocName2;
		public TextView bocName3;
		public TextView bocName4;
		public RelativeLayout maintain_package_shop_good1;
		public RelativeLayout maintain_package_shop_good2;
		public RelativeLayout maintain_package_shop_good3;
		public RelativeLayout maintain_package_shop_good4;
		public ClickableCornerLayout layout;
	}
	
	/**
	 * Sends the shop query for the current car and service city. Clearing all three error views
	 * first keeps retries from stacking them. When CheckNetworkState() is false, nothing is sent
	 * and the network error view offers a retry.
	 */
	public void networkRequest(){
		package_layout.removeView(errowViewCase1);
		package_layout.removeView(errowViewCase3);
		package_layout.removeView(errowViewCase4);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The results of getCurrentCar() and getCurrentServCity() are dereferenced without checks,
		// so a current car and service city must be set before this runs.
		params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId", MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		params.add(new BasicNameValuePair("MaintenanceId", maintenanceId));
		params.add(new BasicNameValuePair("Latitude", latitude));
		params.add(new BasicNameValuePair("Longitude",  logitude));
		
		log("maintenanceId", "params=" + params.toString());
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			// The dialog is dismissed at the top of the callback, so it closes on every response,
			// including "fail".
			showProgressDialog();
			HttpConnection conn = new HttpConnection();
			conn.post("maintenanceshop", params, new HttpConnection.CallbackListener() {
				@Override
				public void callBack(String result) {
					dismissProgressDialog();
					Log.v("maintenanceshop_android", result);
						if (result != "fail") {
							try {
								JSONObject object = new JSONObject(result);
									String http_result = object.getString("Result");
									// 0 appends data; 1, 3 and 4 attach the matching error view;
									// any other code leaves the screen unchanged.
									switch (Integer.parseInt(http_result)) {
									case 0:
										// Only the first object of Content becomes an item, so
										// each successful response adds one row. getJSONObject(0)
										// throws JSONException on an empty array, which lands in
										// the catch below.
										JSONArray content = object.getJSONArray("Content");
											MaintainPackageItem item = new MaintainPackageItem(content.getJSONObject(0));
											mList.add(item);
											Log.v("mList", String.valueOf(mList.size()));
											mAdapter.notifyDataSetChanged();
										break;
									case 1:
										package_layout.addView(errowViewCase1);
										break;
									case 3:
										package_layout.addView(errowViewCase3);
										break;
									case 4:
										
										package_layout.addView(errowViewCase4);
										break;
									default:
										break;
									}
								
							} catch (JSONException e) {
								e.printStackTrace();
								// If rows are already shown, a toast keeps them visible; with an
								// empty list, the full-screen error view is shown instead.
								if(mList.size()!=0){
									Toast.makeText(getApplicationContext(), R.string.network_failure,
											Toast.LENGTH_SHORT).show();
								}else{
									package_layout.addView(errowViewCase1);
								}
							}
						} else {
							// Same rule as the JSON failure path: a toast when rows exist, the
							// error view when the list is empty.
							if(mList.size()!=0){
								Toast.makeText(getApplicationContext(), R.string.network_failure,
										Toast.LENGTH_SHORT).show();
							}else
								package_layout.addView(errowViewCase1);
						}
					}
			});
		} else {
			package_layout.addView(errowViewCase1);
		}
		
	}
	
	/**
	 * Binds each MaintainPackageItem to a row. Clicks on the shop header, goods slots 2 to 4 and
	 * the favorite button go to the listener from setItemSelectListener, with the item read back
	 * from the clicked view's tag.
	 */
	public class PackageListAdapter extends BaseAdapter implements
			View.OnClickListener {

		private Context context;
		private ArrayList<MaintainPackageItem> packageList;
		private com.ralvario.activity.PackageOneActivity.OnItemSelectListener listener;

		public PackageListAdapter(Context context,
				ArrayList<MaintainPackageItem> mList) {
			this.context = context;
			this.packageList = mList;
		}

		@Override
		public int getCount() {
			// A null list gives an empty ListView instead of an exception.
			return packageList == null ? 0 : packageList.size();
		}

		@Override
		public Object getItem(int position) {
			return packageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.item_store_of_record, null);
				viewHolder = new ViewHolder();
				viewHolder.distances = (TextView) convertView.findViewById(R.id.store_distance);
				viewHolder.storeName = (TextView) convertView
						.findViewById(R.id.store_name);
				viewHolder.servicePrice = (TextView) convertView
						.findViewById(R.id.package_price);
				viewHolder.btnFavorite = (Button) convertView
						.findViewById(R.id.btn_favorite);
				viewHolder.bocName1 = (TextView) convertView
						.findViewById(R.id.product_name1);
				viewHolder.bocName2 = (TextView) convertView
						.findViewById(R.id.product_name2);
				viewHolder.bocName3 = (TextView) convertView
						.findViewById(R.id.product_name3);
				viewHolder.bocName4 = (TextView) convertView
						.findViewById(R.id.product_name4);
				viewHolder.maintain_package_shop_good1 = (RelativeLayout) convertView
						.findViewById(R.id.maintain_package_shop_good1);
				viewHolder.maintain_package_shop_good2 = (RelativeLayout) convertView
						.findViewById(R.id.maintain_package_shop_good2);
				viewHolder.maintain_package_shop_good3 = (RelativeLayout) convertView
						.findViewById(R.id.maintain_package_shop_good3);
				viewHolder.maintain_package_shop_good4 = (RelativeLayout) convertView
						.findViewById(R.id.maintain_package_shop_good4);
				viewHolder.layout = (ClickableCornerLayout) convertView.findViewById(R.id.maintain_package_shop_name);
									
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MaintainPackageItem item = packageList.get(position);
			// The distance string is in meters. Integer division by 10 drops the units digit
			// before dividing by 100, so the value is truncated to 10 m. Example: "1239" gives
			// 123, then 1.23f, shown as "1.23km".
			int meters = Integer.parseInt(item.getShopItem()
					.getDistances());
			int tensOfMeters=meters/10;
			float kilometers=(float)tensOfMeters/100;
			viewHolder.distances.setText(new StringBuilder(String.valueOf(kilometers)).append("km").toString());
			viewHolder.storeName.setText(item.getShopItem().getStoreName());

			viewHolder.servicePrice.setText(((MyApplication) getApplication())
					.killPrice(item.getShopItem().getServicePrice()));
			// Four goods fill all four slots in the order goods 3, 0, 2, 1. Any other count shows
			// goods 1 and 0 in the first two slots and hides slots 3 and 4, so an item needs at
			// least two goods. Visibility is set in both branches because a recycled row keeps the
			// previous row's state.
			if (item.getGoodList().size() == 4) {
				viewHolder.maintain_package_shop_good3.setVisibility(View.VISIBLE);
				viewHolder.maintain_package_shop_good4.setVisibility(View.VISIBLE);
				viewHolder.bocName1.setText(item.getGoodList().get(3).getBocName());
				viewHolder.bocName2.setText(item.getGoodList().get(0).getBocName());
				viewHolder.bocName3.setText(item.getGoodList().get(2).getBocName());
				viewHolder.bocName4.setText(item.getGoodList().get(1).getBocName());
			} else {
				viewHolder.bocName1.setText(item.getGoodList().get(1).getBocName());
				viewHolder.bocName2.setText(item.getGoodList().get(0).getBocName());
				viewHolder.maintain_package_shop_good3.setVisibility(View.GONE);
				viewHolder.maintain_package_shop_good4.setVisibility(View.GONE);
			}
			// Tags and listeners are reset on every bind so a recycled row reports its current
			// item; slot 1 gets no click listener.
			viewHolder.maintain_package_shop_good2.setTag(item);
			viewHolder.maintain_package_shop_good2.setOnClickListener(this);
			viewHolder.maintain_package_shop_good3.setTag(item);
			viewHolder.maintain_package_shop_good3.setOnClickListener(this);
			viewHolder.maintain_package_shop_good4.setTag(item);
			viewHolder.maintain_package_shop_good4.setOnClickListener(this);
			viewHolder.btnFavorite.setTag(item);
			viewHolder.btnFavorite.setOnClickListener(this);
			viewHolder.layout.setTag(item);
			viewHolder.layout.setOnClickListener(this);
			return convertView;
		}

		/* 点击收藏或电话预约监听 */
		@Override
		public void onClick(View v) {
			// Clicks are ignored until setItemSelectListener has been called.
			if (listener != null) {
				listener.onItemSelected(
						(com.ralvario.modle.MaintainPackageItem) v.getTag(), v);
			}

		}

		public void setItemSelectListener(
				com.ralvario.activity.PackageOneActivity.OnItemSelectListener l) {
			this.listener = l;
		}

	}
	
	/**
	 * 等待获取坐标
	 */
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread, so networkRequest and its view changes run
		// there rather than on newThread.
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				// The location is read again here instead of being carried in the message;
				// newThread posts only after this call has returned non-null.
				BDLocation location = LocationHelper.fromContext(
						RecordPackageTwoActivity.this).getLocationFromBaiduLoc();
				
				latitude = String.valueOf(location.getLatitude());
				logitude = String.valueOf(location.getLongitude());
				networkRequest();
	
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * Polls without sleeping until LocationHelper returns a location, posts message 1 once, then
	 * ends; it also ends once the screen is destroyed. Exceptions during polling are swallowed and
	 * the loop continues.
	 */
	public class newThread implements Runnable { // thread
		/**
		 * Cleared right after posting, so each thread sends message 1 at most once.
		 */
		private boolean obtain = true;

		@Override
		public void run() {
			// isDestroyed() ends polling if the screen closes before a location arrives.
			while (obtain && !isDestroyed()) {
				try {
					if (LocationHelper.fromContext(
							RecordPackageTwoActivity.this)
							.getLocationFromBaiduLoc() != null) {
						obtain = false;

						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	
}
