/*
 * Loads maintenance packages for the current car and service city and shows one row per package.
 * networkRequest clears any error view, builds the car and city parameters and posts them to
 * "maintenance" with this activity as listener. callBack closes the progress dialog and either
 * builds rows from the reply or adds one of three reusable error views; tapping one of those views
 * runs networkRequest again. Each row's button carries its PackageItem, and onClick opens
 * PackageOneActivity with it. onResume and onPause report the session to the Umeng analytics
 * agent.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvario.activity.base.BaseActivity;
import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.PackageItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.ErrorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends BaseActivity implements HttpConnection.CallbackListener, View.OnClickListener {
	/**
	 * Plain tags set on each row button to mark a small or a big package.
	 */
	public static final int TAG_PACKAGE_SMALL = 1;
	public static final int TAG_PACKAGE_BIG = 2;
	
	/**
	 * Holds the price text of the most recently filled row, since setupPackageItem overwrites it
	 * for each package.
	 */
	String minPriceText;
	private LinearLayout root;
	/**
	 * The three error views are built once and reused, matching Result codes 1, 3 and 4; view 1
	 * also serves when there is no network. networkRequest removes all of them before each
	 * attempt, so a retry starts with none showing.
	 */
	ErrorView errowViewCase1;
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	CustomDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_package);
		
		root = (LinearLayout) findViewById(R.id.root);
		
		errowViewCase1 = new ErrorView(PackageActivity.this, null, myListener, "2", getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(PackageActivity.this, null, myListener, "2", getResources().getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(PackageActivity.this, null, myListener, "1", getResources().getString(R.string.network_result_four), 1);
		
		networkRequest();

	}

	/**
	 * Tapping an error view removes it and sends the request again.
	 */
	public ErrorView.OnErrorClickListener myListener=new ErrorView.OnErrorClickListener() {
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			root.removeView(v);
			networkRequest();
		}
	};

	
	public void networkRequest() {
		root.removeView(errowViewCase1);
		root.removeView(errowViewCase3);
		root.removeView(errowViewCase4);
		
		// The parameters come from MyCarManager's current car and MyCityManager's current service
		// city, so both must be set before this screen opens.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
        params.add(new BasicNameValuePair("BrandId",MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
        Log.v("brandId",MyCarManager.getInstance(this).getCurrentCar().getCarBrandId());
        params.add(new BasicNameValuePair("SerialId",MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
        Log.v("log_serial",MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId());
        params.add(new BasicNameValuePair("StyleId",MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
        params.add(new BasicNameValuePair("DisplacementId",MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
        params.add(new BasicNameValuePair("City",MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
       
        // Without a network connection, no request is sent and the network error view offers a retry.
        if(((MyApplication) getApplication()).CheckNetworkState()){
        	mProgressDialog=new CustomDialog(this);
        	mProgressDialog.onStart();
        	// This activity is the listener, so the reply arrives in callBack, which closes the
        	// progress dialog opened here.
        	new HttpConnection().post("maintenance", params, this);
        }else{
        	root.addView(errowViewCase1);
        }
	}
	
	
	@Override
	public void callBack(String result) {
		if(mProgressDialog!=null){mProgressDialog.onStop();}
		Log.v("JSON", result);
		// A "fail" reply adds no rows and no error view.
		if(!"fail".equals(result)){
		
			try {
				JSONObject object = new JSONObject(result);
				String json_result = object.getString("Result");
				
				// Result 0 builds rows from Content; only it needs a Content array. Results 1, 3
				// and 4 add the matching error view. Result 2 and any other code show nothing.
				switch (Integer.valueOf(json_result)) {
				case 0:
					Log.v("json_result", "0");
					JSONArray content = object.getJSONArray("Content");
					int count=content.length();
					// The list is sized to Content's length, and each element becomes one
					// PackageItem.
					List<PackageItem> list = new ArrayList<PackageItem>(count);
					for(int i=0 ; i < count ; i++){
						JSONObject objMap = content.getJSONObject(i);
						PackageItem item = new PackageItem(objMap);
						list.add(item);
					}
					setupPackageItems(list);
					break;
				case 1:
					root.addView(errowViewCase1);		
					break;
				case 2:	
					break;
				case 3:
					root.addView(errowViewCase3);		
					break;
				case 4:			
					root.addView(errowViewCase4);
					break;
				
				}
			} catch (JSONException e) {
				// A malformed reply is only printed as a stack trace. The screen is left unchanged
				// apart from the closed progress dialog.
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * Appends one full-width row per package below whatever root already holds, each with a
	 * 16-pixel top margin.
	 */
	void setupPackageItems(List<PackageItem> items){
		LayoutInflater inflater = LayoutInflater.from(this);
		root = (LinearLayout) findViewById(R.id.root);
		for (PackageItem item : items) {
			// packageId "2" marks a big package, which keeps the extra_0 and extra_1 sections; any
			// other id hides them.
			boolean isBigPackage = item.packageId.equals("2");
			View v = inflater.inflate(R.layout.package_detail_row, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			View btnViewPackage = v.findViewById(R.id.btn_view_package);
			
			lp.topMargin =  16;
			if(!isBigPackage){
				v.findViewById(R.id.extra_0).setVisibility(View.GONE);
				v.findViewById(R.id.extra_1).setVisibility(View.GONE);
				btnViewPackage.setTag(TAG_PACKAGE_SMALL);
			}else{
				btnViewPackage.setTag(TAG_PACKAGE_BIG);
			}			
			btnViewPackage.setOnClickListener(this);
			
			// A package with packageNum "0" gets a disabled button dimmed to alpha 120 of 255;
			// mutate() keeps the dimming off the other buttons sharing that background.
			// This must come after setOnClickListener, because setting a listener makes the view
			// clickable again.
			if (item.packageNum.equals("0")) {
				btnViewPackage.setClickable(false);
				btnViewPackage.getBackground().mutate().setAlpha(120);
			}
			
			// The keyed tag R.string.app_name carries the PackageItem that onClick reads back;
			// setTag(int, Object) requires a resource id as key. This tag is separate from the
			// small or big tag set above.
			btnViewPackage.setTag(R.string.app_name, item);
			setupPackageItem(item, v);
			
			root.addView(v, lp);			
		}		
	}
	
	/**
	 * Fills one row with the name, the detail, the price after MyApplication.killPrice and the
	 * store count formatted with fmt_count_store.
	 */
	void setupPackageItem(PackageItem item, View view){
		
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView subTitle = (TextView) view.findViewById(R.id.sub_title);
		
		title.setText(item.packageName);
		subTitle.setText(item.packageDetail);
		
		TextView minPrice = (TextView) view.findViewById(R.id.min_price);
		minPriceText = ((MyApplication) getApplication()).killPrice(item.packageMinPrice); 
		minPrice.setText(minPriceText);
		
		
		TextView countOfStore = (TextView) view.findViewById(R.id.count_of_store);
	
		countOfStore.setText(getString(R.string.fmt_count_store, item.packageNum));
				
	}

	@Override
	public void onClick(View v) {
		// The item travels to PackageOneActivity as the "package_item" extra. The packageNum check
		// repeats the guard from setupPackageItems, so a package with packageNum "0" does not open
		// the detail screen even if a click reaches here.
		PackageItem tag = (PackageItem) v.getTag(R.string.app_name);		
		Intent intent = new Intent(PackageActivity.this,PackageOneActivity.class);
		intent.putExtra("package_item", tag);
		if(!tag.packageNum.equals("0")){
			startActivity(intent);
		}
		Log.i("TAG","tag.packageNum="+tag.packageNum);
		
	}
	
	@Override 
	public void onResume() { 
	       super.onResume();     
	       // Umeng pairs onResume with onPause to measure the time spent on this screen.
	       MobclickAgent.onResume(this);
	} 
	@Override 
	public void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this);
	} 

}
