/*
 * Shows the details of one store service with goods. On creation it reads the store, service and
 * good ids and a mark from the launching intent and binds its views. It then posts those ids,
 * together with the current car's brand, series and style ids, to the "laborand_materials"
 * endpoint. On result 0 the callback fills the name, price, phone and description fields. Results
 * 1, 3 and 4, and parse or network failures, add one of three prebuilt error views to the main
 * layout. Tapping an error view removes it and repeats the request, the phone button opens the
 * dialer, and the store panel opens the shop screen.
 */
package com.ralvario.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.utils.MyCarManager;
import com.ralvario.views.ClickableCornerLayout;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LaborGoodsActivity extends NetWorkBaseActivity {
	private TextView storeName;
	private String storeId; 
	private String serviceId;  
	private String goodId;   
	/**
	 * Holds the Content object of the last result-0 reply and is replaced on each successful
	 * request.
	 */
	JSONObject content;
	private LinearLayout mLayout;
	/**
	 * The error views are built once in onCreate and re-added on each failure; the case-1 view
	 * also serves for network and parse failures.
	 */
	ErrorView errowViewCase1;
	
	ErrorView errowViewCase3;
	
	ErrorView errowViewCase4;
	private Constands.Mark currentMark;

	private TextView serviceName;
	private TextView laborPrice;
	/**
	 * All three error views share this listener: the tapped view is taken off the layout first,
	 * then networkRequest() runs again and may add an error view back.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {
			@Override
		public void onErrorClick(ErrorView v,int requestCode) {			
			mLayout.removeView(v);
			networkRequest();
		}
	};                           
	
	private TextView totalPrice;
	private ClickableCornerLayout myLayout;
	private Button phone;
	private TextView proIntro,serParam,serIntro;
	private TextView textView1;
	/**
	 * Set to 1 for LaborAndMaterial and 0 for MaintenanceWithPart; as an int field it also stays 0
	 * for any other or absent mark, so such screens send "MaintenanceWithParts".
	 */
	int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.labor_with_goods);
        Intent it = getIntent();        
        // The launching intent must carry extras; StoreId, ServiceId and GoodId are read without
        // checks and are later sent as request parameters.
        Bundle b = it.getExtras();
        storeId = b.getString("StoreId");
        serviceId = b.getString("ServiceId");
        goodId = b.getString("GoodId");
        mLayout = (LinearLayout)findViewById(R.id.laborGoods_layout);
        currentMark =(Constands.Mark)it.getSerializableExtra("Mark");
        if(currentMark == Constands.Mark.LaborAndMaterial){
        	flag = 1;
        }else if(currentMark == Constands.Mark.MaintenanceWithPart){
        	flag = 0;
        }
        enableBackButton();
        ArrayList<Map<String,String>> parts = new ArrayList<Map<String,String>>();
		parts =(ArrayList<Map<String,String>>) getIntent().getSerializableExtra("Data");
		currentMark = (Constands.Mark)getIntent().getSerializableExtra("Mark");
        titleText.setText("服务信息");
        // getViews() has to run after setContentView() and before the listeners below are attached
        // to phone and myLayout, which it looks up.
        getViews(); 
        errowViewCase1 = new ErrorView(this, null, myListener, "2", 
        		getResources().getString(R.string.hint_network), 1);
        errowViewCase3 = new ErrorView(this, null, myListener,"2",
        		getResources().getString(R.string.network_result_three), 1);
        errowViewCase4 = new ErrorView(this, null, myListener, "1", 
        		getResources().getString(R.string.network_result_four), 1);
        phone.setOnClickListener(callListener); 
        myLayout.setOnClickListener(gotoShopListener);
        networkRequest();      
	}
	public void networkRequest() {
		// An error view may still be attached from an earlier failure; removing all three first
		// keeps a later addView() from failing because that view already has a parent.
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the brand, series and style ids of the car currently held by MyCarManager, so
		// prices depend on the chosen car.
		params.add(new BasicNameValuePair("BrandId",MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
    	params.add(new BasicNameValuePair("SerialId",MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
    	params.add(new BasicNameValuePair("StyleId",MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
        params.add(new BasicNameValuePair("StoreId", storeId));
        log(storeId);
        log(serviceId);
        params.add(new BasicNameValuePair("ServiceId", serviceId));
        params.add(new BasicNameValuePair("GoodId",goodId));
        if(flag == 1){
			params.add(new BasicNameValuePair("Mark", "LaborAndMaterials"));
		}else if(flag == 0){
			params.add(new BasicNameValuePair("Mark", "MaintenanceWithParts"));
		}        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
        
		// When the network check fails, no request is sent and nothing is added to the layout.
		if(((MyApplication) getApplication()).CheckNetworkState())
		{
			showProgressDialog();
		    new HttpConnection().post("laborand_materials", params,
					new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							dismissProgressDialog();
							Log.v("result",result);
							if(result!="fail"){
								try {
									JSONObject object = new JSONObject(result);
									String http_result = object.getString("Result");  
									// Result 0 fills the screen, 1, 3 and 4 each add their own
									// error view, and any other code leaves the screen unchanged.
									switch(Integer.parseInt(http_result))
									{
									     case 0:
									    	 
									    	 // getString() throws JSONException for any missing
									    	 // key. One absent field therefore stops the remaining
									    	 // updates and lands in the catch below with the
									    	 // case-1 error view.
									    	 content = object.getJSONObject("Content");  
									    	 log(content.toString());
									    	 log(content.getString("ServiceName"));
									    	 serviceName.setText(content.getString("ServiceName"));   									    	
									    	 // Only the exact strings "", "0" and "0.0" count as
									    	 // no price and show the negotiable text; a value such
									    	 // as "0.00" still goes through killPrice().
									    	 if(!content.getString("GoodPrice").equals("") && !(content.getString("GoodPrice").equals("0")) 
									    			 && !(content.getString("GoodPrice").equals("0.0"))){
									    		 laborPrice.setText(((MyApplication)getApplication()).killPrice(content.getString("GoodPrice")));
									    	 }
									    	 else
									    		 laborPrice.setText(getResources().getString(R.string.negotiable));
									    	 phone.setText(content.getString("StorePhone"));
									    	 if(!content.getString("ServicePrice").equals("") && !(content.getString("ServicePrice").equals("0")) 
									    			 && !(content.getString("ServicePrice").equals("0.0"))){
									    		 totalPrice.setText(((MyApplication)getApplication()).killPrice(content.getString("ServicePrice")));
									    		 // The label shows only next to a real service price,
									    		 // and while hidden it still keeps its space.
									    		 textView1.setVisibility(View.VISIBLE);
									    	 }
									    	 else
									    	 {
									    		 totalPrice.setText(getResources().getString(R.string.negotiable));
									    		 textView1.setVisibility(View.INVISIBLE);
									    	 }
									    	 storeName.setText(content.getString("StoreName"));
									    	 // Each of the three descriptive fields is overwritten
									    	 // only when the reply has text for it, so an empty
									    	 // value leaves whatever the layout already shows.
									    	 if(content.getString("GoodDescription").length()>0){
									    		 proIntro.setText(content.getString("GoodDescription"));
									    	 }
									    	 if(content.getString("ServiceParameter").length()>0){
									    		 serParam.setText(content.getString("ServiceParameter"));
									    	 }
									    	 if(content.getString("ServceDescription").length()>0){
									    		 serIntro.setText(content.getString("ServceDescription"));
									    	 }
									    	 break;
									     case 1:
									    	 mLayout.addView(errowViewCase1);
									    	 break;
									     case 3:
									    	 mLayout.addView(errowViewCase3);
									    	 break;
									     case 4:
									    	 mLayout.addView(errowViewCase4);
											break;
									}								
								} catch (JSONException e) {
									e.printStackTrace();
									mLayout.addView(errowViewCase1);
									Toast.makeText(getApplicationContext(), "数据解析失败",
	        		 				Toast.LENGTH_SHORT).show();
								}
							}else{
	        					mLayout.addView(errowViewCase1);
								Toast.makeText(getApplicationContext(), "网络失败",
		        		 				Toast.LENGTH_SHORT).show();
							}					
						}
					});
		 }
	}
	/**
	 * Dials the number currently shown on the phone button, which the result-0 reply set from
	 * StorePhone. ACTION_DIAL only opens the dialer with the number filled in, and a device
	 * without a dialer gets a toast instead.
	 */
	private View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Uri uri;
			try{
				String phoneNum = LaborGoodsActivity.this.phone.getText().toString();
				uri=Uri.parse("tel:"+phoneNum);
        		Intent it=new Intent();
        		it.setAction(Intent.ACTION_DIAL);
        		it.setData(uri);
        		LaborGoodsActivity.this.startActivity(it);	
			}catch(ActivityNotFoundException e){
				Toast.makeText(getApplicationContext(), "您的手机中没有安装拨号盘，请安装后再进行操作！", Toast.LENGTH_SHORT).show();
			}           		
	  }
	};

	/**
	 * Opens the shop screen for this store, passing the storeId received at creation as the
	 * "StoredId" extra after setting the application's display flag to "no".
	 */
	private View.OnClickListener gotoShopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			((MyApplication)getApplicationContext()).setIsDisplay("no");	
			Intent it = new Intent();
			Bundle b = new Bundle();
			it.setClass(LaborGoodsActivity.this, ShopMainActivity.class);
			b.putString("StoredId", storeId);			
			it.putExtras(b);
			startActivity(it);
			}
	};
	/**
	 * Looks up every view the reply fills; each id must exist in the layout set in onCreate, or
	 * its lookup returns null.
	 */
	private void getViews(){
		serviceName = (TextView)findViewById(R.id.labor_servicename);
		laborPrice = (TextView)findViewById(R.id.labor_laborprice);
		phone = (Button)findViewById(R.id.labor_phone);
		totalPrice = (TextView)findViewById(R.id.labor_totalprice);
		storeName = (TextView)findViewById(R.id.labor_storename);		
		myLayout = (ClickableCornerLayout) findViewById(R.id.labor_mylayout);		
		proIntro = (TextView)findViewById(R.id.mt_nogoods_prointro);
		serParam = (TextView)findViewById(R.id.mt_nogoods_serparam);
		serIntro = (TextView)findViewById(R.id.mt_nogoods_serintro);
		textView1 = (TextView)findViewById(R.id.textView1);		
	}
}
