/*
 * Shows a grouped list of car series parsed from a JSON string carried by the launching intent,
 * and passes the user's choice on to VinActivity. onCreate reads that text and the in-progress
 * NewCar item, then initData parses the text on a worker thread into two lists. mList holds every
 * row in display order, a header item per group followed by that group's series, while headerList
 * holds only the headers. When parsing ends the worker posts message 0, and the handler builds and
 * sets the adapter on the main thread. A row click copies that row into NewCar and starts
 * VinActivity.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.SeriesAdapter;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.AsyncImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends NetWorkBaseActivity{

	private ListView mListView;
	private RelativeLayout framelayout;
	private SeriesAdapter mAdapter;
	/**
	 * Every list row in display order, headers included; onItemClick indexes it directly by the
	 * clicked position.
	 */
	private ArrayList<CarItem> mList;
	private AsyncImageLoader asyncImageLoader;
	private CarItem newCar;
	private String seriers;
	/**
	 * Only the group header items, which are also present in mList, so the adapter can tell the
	 * two kinds of rows apart.
	 */
	private ArrayList<CarItem> headerList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series);
		seriers = (String) this.getIntent().getSerializableExtra(
				"Seriers");
		titleText.setText("车辆系列");
		mListView = (ListView) findViewById(R.id.series_list_view);
		framelayout = (RelativeLayout) findViewById(R.id.seriers_layout);
		mListView.setOnItemClickListener(mListener);
		asyncImageLoader = new AsyncImageLoader();
		mList = new ArrayList<CarItem>();
		headerList = new ArrayList<CarItem>();
		// The partly filled car that this screen completes with the chosen series before handing
		// it on.
		newCar = ((CarItem) getIntent().getParcelableExtra("NewCar"));
		enableBackButton();
		initData();
	}
	public void initData()
	{
		showProgressDialog();
		Thread readThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
				   JSONArray dataJson = new JSONArray(seriers);
				   if(dataJson != null){
					   Log.d("dataJson", "datajson is=========="+dataJson);
				   }
				   int length = dataJson.length();
				   JSONObject object;
				   for(int i = 0; i < length; i++){
					   object = dataJson.getJSONObject(i);
					   System.out.print(object);
					   CarItem carItem = new CarItem();
					   // Each array element is an object whose first key names the group, e.g.
					   // [{"X":[{..},{..}]}] gives mList = [header X, series 1, series 2] and
					   // headerList = [header X]; a header item has only its name set here.
					   carItem.setCarBrandName((String) object.names().get(0));
					   Log.e("name", (String) object.names().get(0));
					   mList.add(carItem);
					   headerList.add(carItem);
					   JSONArray carArray = object.getJSONArray((String) object.names().get(0));
					   int count = carArray.length();
					   Log.v("count", String.valueOf(count));
					   for(int j = 0; j < count; j++){
						   // Series rows are built by CarItem from the JSON element with the
						   // "seriers" tag, and go only into mList.
						   CarItem mCarItem = new CarItem(carArray.getJSONObject(j), "seriers");
						   mList.add(mCarItem);
					   }
				   }
				} catch (JSONException e1) {
		            e1.printStackTrace();
		        }  
					
					// 发送消息
					Message msg = new Message();
					// Sent even after a JSONException, so the dialog closes and the adapter shows
					// whatever rows were parsed before the failure.
					msg.what = 0;
					handler.sendMessage(msg);
			}
		}); // end readThread
		readThread.start();
	}
	/**
	 * Created as a field while the activity is constructed, so its messages are handled on the
	 * main thread, where the adapter can be set.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				dismissProgressDialog();
				
				mAdapter = new SeriesAdapter(SeriesActivity.this, mList,headerList,
					asyncImageLoader,mListView);
				mListView.setAdapter(mAdapter);
			}
		}
	};
	public AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The row's brand id, name and image URL become the series fields of NewCar; a header
			// row passes only what its item holds.
			newCar.setCarSeriersId(mList.get(position).getCarBrandId());
			newCar.setCarSeriersName(mList.get(position).getCarBrandName());
			newCar.setCarSeriersImageUrl(mList.get(position).getCarBrandImageUrl());
			Intent intent = new Intent();
			intent.setClass(SeriesActivity.this, VinActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("NewCar", newCar);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	};
}
