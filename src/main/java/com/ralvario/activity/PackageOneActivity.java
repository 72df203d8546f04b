/*
 * Shows the maintenance shops that offer one package, which the caller passes as a PackageItem
 * extra. onCreate sets up the list and error views and starts a thread that polls for a location.
 * Once a location is found, mHandler stores its coordinates and calls networkRequest. That method
 * posts the car, city, location and package id to "maintenanceshop" and appends the returned rows
 * to mList, which the adapter shares. Taps on a row go through itemSelectListener, which either
 * opens the shop screen or saves the package at that shop as a favorite. recordListener confirms a
 * successful save.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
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
import com.ralvario.db.RecordManager;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.MaintainPackageItem;
import com.ralvario.modle.PackageItem;
import com.ralvario.modle.RecordItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageOneActivity extends NetWorkBaseActivity{
	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * and the view changes in networkRequest run there, not on the polling thread. Message 1 is
	 * sent only by newThread after it has seen a non-null location, and the location is read again
	 * here.
	 */
	private Handler mHandler = new Handler() {//定义Handler用来处理定位信息
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				BDLocation location = LocationHelper.fromContext(PackageOneActivity.this).getLocationFromBaiduLoc();
				latitude = String.valueOf(location.getLatitude());
				logitude = String.valueOf(location.getLongitude());
				networkRequest();
				break;
			}
		};
	};
	/**
	 * The caller must put a Parcelable PackageItem under this key; without it, onCreate throws
	 * IllegalArgumentException.
	 */
	public static final String EXTRA_PACKAGE_ITEM = "package_item";
	private PackageItem pkItem; 
	/**
	 * Both fields stay null until mHandler fills them from the location fix. They are sent as
	 * strings with every request, including retries.
	 */
	public String  latitude = null;
	public String  logitude = null;
	private ListView oneListView;
	private LinearLayout package_layout;
	/**
	 * The three error views are built once so that networkRequest can detach them and the callback
	 * can attach one again. Each one takes myListener, so tapping it retries.
	 */
	ErrorView errowViewCase1;	
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	/**
	 * The adapter holds this same list instance, so rows appear by appending here and calling
	 * notifyDataSetChanged. The list is never cleared, so each successful response adds to what is
	 * already shown.
	 */
	private ArrayList< MaintainPackageItem> mList;
	private PackageListAdapter mAdapter;  
	/**
	 * This action is broadcast after a favorite record has been saved.
	 */
	private final String ACTION_NAME = "Refresh_record";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_one);
		pkItem = getIntent().getParcelableExtra(EXTRA_PACKAGE_ITEM);
        if (pkItem == null) {
            throw new IllegalArgumentException("EXTRA_PACKAGE_ITEM must be set in intent");
        }
        setActivityTitle(pkItem.packageName);
		enableBackButton();
		oneListView = (ListView) findViewById(R.id.package_detail_listview);
		package_layout = (LinearLayout) findViewById(R.id.package_one_layout);
		
		// The adapter and its click listener are wired up before any data arrives, so the list
		// starts empty.
		mList = new ArrayList<MaintainPackageItem>();
		mAdapter = new PackageListAdapter(this, mList);
		oneListView.setAdapter(mAdapter);
		mAdapter.setItemSelectListener(itemSelectListener);
		errowViewCase1 = new ErrorView(this,null,myListener,"2",getResources().getString(R.string.hint_network),1);
		errowViewCase3 = new ErrorView(this,null,myListener,"2",getResources().getString(R.string.network_result_three),1);
		errowViewCase4 = new ErrorView(this,null,myListener,"1",getResources().getString(R.string.network_result_four),1);
		// onCreate makes no request itself; the first networkRequest happens only after the
		// polling thread posts to mHandler.
		new Thread(new newThread()).start();
	}
	
	public void networkRequest(){
		// All three error views are detached first, so a view left by an earlier failure is not
		// shown next to the new outcome, and addView below gets views with no parent.
		package_layout.removeView(errowViewCase1);
		package_layout.removeView(errowViewCase3);
		package_layout.removeView(errowViewCase4);
		// The request is only sent when CheckNetworkState returns true; otherwise the network
		// error view offers a retry.
		if (!((MyApplication)getApplication()).CheckNetworkState()){
			package_layout.addView(errowViewCase1);
		}else{
			// Car and service city are read from their managers at the moment of each call, and
			// the package id goes in as CaseId.
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
			params.add(new BasicNameValuePair("BrandId",MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
			params.add(new BasicNameValuePair("SerialId",MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
			params.add(new BasicNameValuePair("StyleId",MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
			params.add(new BasicNameValuePair("DisplacementId",MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
			params.add(new BasicNameValuePair("City",MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
			params.add(new BasicNameValuePair("Latitude",latitude));
			params.add(new BasicNameValuePair("Longitude",logitude));
			params.add(new BasicNameValuePair("CaseId",pkItem.packageId));	
			Log.i("package", "pkItem="+pkItem.packageId);
			// The progress dialog is dismissed as the first step of the callback, whatever the
			// outcome.
			showProgressDialog();
			new HttpConnection().post("maintenanceshop", params, new HttpConnection.CallbackListener() {	
				@Override
				public void callBack( String result) {
					dismissProgressDialog();
						Log.v("JSON", result);

						if (result!="fail"){
							try{
								JSONObject jsonObj = null;
								log(result);
								Log.i("package", "result="+result);
								jsonObj = new JSONObject(result);
								// If Result holds a value other than 0, 1, 3 or 4, no case in the
								// switch matches, and the screen stays as it is.
								String json_result = jsonObj.getString("Result");
								// Code 0 appends the items of Content to mList. Codes 1, 3 and 4
								// need no Content and show a full error view only while the list
								// is still empty; otherwise a toast is shown and the rows already
								// loaded stay visible.
								switch(Integer.valueOf(json_result)){
								case 0:
									JSONArray content = jsonObj.getJSONArray("Content");
									int count = content.length();
									// Each element of Content becomes one MaintainPackageItem,
									// added after the existing rows. An empty array adds nothing
									// and shows no error view.
									for (int i=0; i<count; i++)
									{
										JSONObject obj = (JSONObject) content.get(i);
										MaintainPackageItem item = new MaintainPackageItem(obj);
										mList.add(item);
									}
									mAdapter.notifyDataSetChanged();
									break;
								case 1:
									if (mList.size() == 0){
										package_layout.addView(errowViewCase1);
									}else{
										Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
									}
									break;	
								case 3:
									if (mList.size() == 0){
										package_layout.addView(errowViewCase3);
									}else{
										Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
									}
									break;
									
								case 4:
									if (mList.size() == 0){
										package_layout.addView(errowViewCase4);										
									}else{
										// Code 4 uses the network_nothingmore message instead of
										// network_failure.
										Toast.makeText(getApplicationContext(), R.string.network_nothingmore, Toast.LENGTH_SHORT).show();
									}
									break;
								} 
							}catch(JSONException e){
								// A body that is not valid JSON, or one that lacks Result, or code
								// 0 without Content, is handled the same way as code 1.
								e.printStackTrace();
								if (mList.size() == 0){
									package_layout.addView(errowViewCase1);
									
								}else{
									Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							// A "fail" result from HttpConnection takes the same path as code 1.
							if (mList.size() == 0){
								package_layout.addView(errowViewCase1);
							}else{
								Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
							}
						}
						
					}
			});
	}
	
	
	}		
	
	// polls until a location is available, then hands over to mHandler
	public class newThread implements Runnable{
		/**
		 * This flag is true until a location has been passed on, and only the polling thread reads
		 * or writes it.
		 */
		private boolean obtain;
		
		public newThread(){
			obtain = true;
			
		}
		
		public void run(){
			// Polling stops once a non-null location has been handed to mHandler, or once the
			// screen is destroyed. Exceptions are dropped and the loop tries again.
			while (obtain && !isDestroyed()) {
				try{
					BDLocation location = LocationHelper.fromContext(PackageOneActivity.this).getLocationFromBaiduLoc();
					if (location != null){
						obtain = false;
						// A message with what set to 1 is the only thing that makes mHandler start
						// the request.
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				}catch(Exception ex){
				}
			}
		}
	}

	/**
	 * The tapped error view is detached and the whole request runs again with the stored
	 * coordinates; no new location fix is taken.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v,int requestCode) {
			package_layout.removeView(v);
			
			networkRequest();
		}
	};
	
	/**
	 * The adapter rows call this with the item from their tag and the view that was clicked; the
	 * view's id decides the action.
	 */
	public interface OnItemSelectListener{

		public void onItemSelected( MaintainPackageItem  item,View view);
	}
	
	public OnItemSelectListener itemSelectListener = new OnItemSelectListener() {
		
		@Override
		public void onItemSelected( MaintainPackageItem item,View v) {
			// Only the shop-name layout and the favorite button are handled here. Taps on goods
			// views 2 to 4 also arrive here but match no case.
			switch(v.getId()){
			case R.id.maintain_package_shop_name:
				Bundle b = new Bundle();
				// The shop screen receives the store id under the key "StoredId".
				b.putString("StoredId", item.getShopItem().getStoreId());
				Intent it = new Intent();
				it.setClass(PackageOneActivity.this, ShopMainActivity.class);
				it.putExtras(b);
				startActivity(it);				
				break;
			case R.id.btn_favorite:
				//add maintain_package to my favorite
				if(MyCarManager.getInstance(PackageOneActivity.this).getCurrentCar().isSampleCar()){
					Toast t = Toast.makeText(PackageOneActivity.this,"没有添加爱车,还不能收藏哦亲",300);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					return;
				}
				RecordItem record = new RecordItem();
				log("R.id.btn_favorite");
				// The tag was set in getView, so this is the same item as the argument.
				MaintainPackageItem info = (MaintainPackageItem) v.getTag();
				record.setCarId(MyCarManager.getInstance(PackageOneActivity.this).getCurrentCar().getCarId());
				// The record id joins three ids with commas: package "P1", maintenance "M2" and
				// store "S3" give "P1,M2,S3". The name adds the store in brackets, for example
				// "Oil(Shop A)".
				record.setRecordId(pkItem.packageId + ","+ info.getShopItem().getMaintenanceId()+","+info.getShopItem().getStoreId());
				record.setRecordName(pkItem.packageName+"(" +info.getShopItem().getStoreName()+")");
				record.setRecordPrice(((MyApplication)getApplication()).killPrice(info.getShopItem().getServicePrice()));	
				// A package record has no own price or work-hour price, so both are stored as
				// empty strings.
				record.setRecordOwnPrice("");
				record.setRecordWorkHourPrice("");
				record.setRecordType("package");
				// The outcome of the insert is reported through recordListener.insertMyRecordData.
				RecordManager.getInstance(PackageOneActivity.this).insertMaintanceList(MyUserManager.getInstance(PackageOneActivity.this).getCurrentUser(), record, recordListener);
				break;
			}
			
		}
	};
	
	/**
	 * Holds a row's child views in that row's tag, so a recycled row does not need to look them up
	 * again.
	 */
	class ViewHolder{
		//distance 商铺距离自己有的距离
		public TextView distances;
		public RelativeLayout layout;
		//包含的商品
		public RelativeLayout maintain_package_shop_good1,maintain_package_shop_good2,maintain_package_shop_good3,maintain_package_shop_good4;
		//商铺的名称
		public TextView storeName,servicePrice,bocName1,bocName2,bocName3,bocName4;
		//是否收藏按钮
		public Button btnFavorite;
	}
	
	
	/**
	 * Shows the list it is given without copying it. Clicks on tagged child views are forwarded to
	 * the listener set through setItemSelectListener.
	 */
	public class PackageListAdapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<MaintainPackageItem> packageList;
		private Context context;
		private OnItemSelectListener listener;
		
		public PackageListAdapter(Context context, ArrayList<MaintainPackageItem> mList) {
			super();
			this.context = context;
			this.packageList = mList;
		}

		@Override
		public int getCount() {
			return packageList == null ? 0 : packageList.size();
		}

		@Override
		public Object getItem(int position) {
			return packageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.item_store_of_package, null);
				viewHolder = new ViewHolder();
				viewHolder.distances = (TextView) convertView.findViewById(R.id.store_distance);
				viewHolder.storeName = (TextView) convertView.findViewById(R.id.store_name);
				viewHolder.servicePrice = (TextView) convertView.findViewById(R.id.package_price);
				viewHolder.btnFavorite = (Button) convertView.findViewById(R.id.btn_favorite); 
				viewHolder.bocName1 = (TextView) convertView.findViewById(R.id.product_name1);
				viewHolder.bocName2 = (TextView) convertView.findViewById(R.id.product_name2);
				viewHolder.bocName3 = (TextView) convertView.findViewById(R.id.product_name3);
				viewHolder.bocName4 = (TextView) convertView.findViewById(R.id.product_name4);
				viewHolder.maintain_package_shop_good1 = (RelativeLayout) convertView.findViewById(R.id.maintain_package_shop_good1);
				viewHolder.maintain_package_shop_good2 = (RelativeLayout) convertView.findViewById(R.id.maintain_package_shop_good2);
				viewHolder.maintain_package_shop_good3 = (RelativeLayout) convertView.findViewById(R.id.maintain_package_shop_good3);
				viewHolder.maintain_package_shop_good4 = (RelativeLayout) convertView.findViewById(R.id.maintain_package_shop_good4);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.maintain_package_shop_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			} 
			MaintainPackageItem item = packageList.get(position);
			// The distance string is divided by 10 in integer math and then by 100f, so "12345"
			// becomes 1234 and then 12.34 km. The last digit is cut off, not rounded.
			int distance = Integer.parseInt(item.getShopItem().getDistances());
	        distance = distance/10;
	        float km = distance/100.0f;
			viewHolder.distances.setText(new StringBuilder(String.valueOf(String.valueOf(km))).append("km").toString());
			viewHolder.storeName.setText(item.getShopItem().getStoreName());
			viewHolder.servicePrice.setText(((MyApplication)getApplication()).killPrice(item.getShopItem().getServicePrice()));
			// With four goods, slots 1 to 4 show list indices 3, 0, 2 and 1. With any other count,
			// only slots 1 and 2 are filled, from indices 1 and 0, so at least two goods are
			// required, and slots 3 and 4 are hidden.
			if (item.getGoodList().size() == 4){
				viewHolder.maintain_package_shop_good3.setVisibility(View.VISIBLE);
				viewHolder.maintain_package_shop_good4.setVisibility(View.VISIBLE);
				viewHolder.bocName1.setText(item.getGoodList().get(3).getBocName());
				viewHolder.bocName2.setText(item.getGoodList().get(0).getBocName());
				viewHolder.bocName3.setText(item.getGoodList().get(2).getBocName());
				viewHolder.bocName4.setText(item.getGoodList().get(1).getBocName());
				
			}else{
				viewHolder.bocName1.setText(item.getGoodList().get(1).getBocName());
				viewHolder.bocName2.setText(item.getGoodList().get(0).getBocName());
				viewHolder.maintain_package_shop_good3.setVisibility(View.GONE);
				viewHolder.maintain_package_shop_good4.setVisibility(View.GONE);
			}
			// Tags and listeners are set again on every bind, because a recycled row may still
			// carry the previous item. Good 1 gets no listener.
			viewHolder.maintain_package_shop_good2.setTag(item);
			viewHolder.maintain_package_shop_good2.setOnClickListener(this);
			viewHolder.maintain_package_shop_good3.setTag(item);
			viewHolder.maintain_package_shop_good3.setOnClickListener(this);
			viewHolder.maintain_package_shop_good4.setTag(item);
			viewHolder.maintain_package_shop_good4.setOnClickListener(this);
			viewHolder.btnFavorite .setTag(item); 
			viewHolder.btnFavorite.setOnClickListener(this);
			viewHolder.layout.setTag(item);
			viewHolder.layout.setOnClickListener(this);			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// If no listener has been set, clicks are ignored.
			if (listener != null){
				listener.onItemSelected((MaintainPackageItem) v.getTag(), v); 
			}
			
		}
		
		public void setItemSelectListener(OnItemSelectListener l){
			listener = l;
		}
	}
	
	 /**
	  * In this screen, only the insert callback does anything.
	  */
	 public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {
			
			@Override
			public void updateMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
				
			}
			
			@Override
			public void insertMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
				// On failure RecordManager already shows why; nothing was saved.
				if (!sucess) {
					return;
				}
				// After a successful save, a toast confirms it and ACTION_NAME is broadcast so
				// that any registered receiver can refresh its records.
				Toast.makeText(getApplicationContext(), R.string.save_record_sucessed, Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent(ACTION_NAME);  
		        sendBroadcast(mIntent);  
			}
			
			@Override
			public void getMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
				
			}
			
			@Override
			public void deleteMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
				
			}
		};
}
