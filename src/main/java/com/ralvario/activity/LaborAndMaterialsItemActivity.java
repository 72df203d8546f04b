/*
 * Shows four groups of parts (maintenance parts, oils and chemicals, tires, batteries) for either
 * labor-and-materials or maintenance-with-parts, as chosen by the "Mark" intent extra. onCreate
 * starts two loads: a background read of the bundled labor.json and a post to "maintenance_list".
 * Each load hands a JSON object to mHandler with what 2. The handler clears the lists, parses the
 * four arrays into mList, builds one adapter per group and rebuilds the scroll view. Server error
 * codes show prebuilt error views in mLayout, and tapping one removes it and repeats the request.
 * Tapping a part row opens LaborAndMaterialsListActivity unless its stock is "0".
 */
package com.ralvario.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.Fitting;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.ErrorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaborAndMaterialsItemActivity extends NetWorkBaseActivity {
	private LinearLayout mLayout; 
	private ScrollView mScrollView;
	/**
	 * Decides both the title and the "Mark" request parameter; any other value leaves the default
	 * title and sends no Mark.
	 */
	private Constands.Mark currentMark;
	/**
	 * Incremented on every request, even when the network check fails; with "1" appended it
	 * becomes the Index sent, so the first call sends "11" and the second "21".
	 */
	private int currentIndex = 0;
	/**
	 * Set to false when the server answers 4.
	 */
	private  boolean hasMoreData=true;//判断更页是否展示，默认为TURE显示下一页
	private JSONObject dataJson=null;
	private String TAG="com.android.ling";  
	/**
	 * Starts empty and collects the asset's lines; only the asset thread writes it, together with
	 * temp, inputStream and reader.
	 */
	private String jsonText = new String();
	private String temp;
	private InputStream inputStream = null;
	private BufferedReader reader = null;


	/**
	 * Built once and reused: case1 for result 1, a JSON error or a "fail" reply, case3 for result
	 * 3, case4 for result 4.
	 */
	ErrorView errowViewCase1,errowViewCase3,errowViewCase4;
	/**
	 * 存放配件数据
	 */
	private ArrayList<ArrayList<Fitting>> mList = new ArrayList<ArrayList<Fitting>>();

	/**
	 * 存放配件适配器
	 */
	private ArrayList<AccessoriesActivity.FittingAdapter> adapterList = new ArrayList<AccessoriesActivity.FittingAdapter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laborandmaterials_item);
		// Default title, replaced below when the mark matches one of the two known values.
		titleText.setText("带件维修");
		homeButton.setVisibility(View.VISIBLE);

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		errowViewCase1 = new ErrorView(this, null, myListener, "2", getResources().getString(R.string.hint_network),1);
		errowViewCase3 = new ErrorView(this, null, myListener, "2", getResources().getString(R.string.network_result_three),1);
		errowViewCase4 = new ErrorView(this, null, myListener, "1", getResources().getString(R.string.network_result_four),1);

		mLayout = (LinearLayout) findViewById(R.id.laborand_layout);

		currentMark = (Constands.Mark) getIntent().getSerializableExtra("Mark");
		if (currentMark == Constands.Mark.LaborAndMaterial) titleText.setText("包工包料");
		else if (currentMark == Constands.Mark.MaintenanceWithPart) titleText.setText("带件维修");

		mScrollView = (ScrollView) findViewById(R.id.access_scrollview);

		// Both loads run at once; whichever reaches mHandler last decides what is shown, since
		// each one replaces the lists.
		getJsonData();
		netWorkRequest();

	}

	@Override
	public void onBackPressed() {
		Log.i("TAG", "accessor-------");
		finish();
		super.onBackPressed();
	}

	@Override
	public void titleButtonPressed() {
		// The title button scrolls the parts list back to the top.
		mScrollView.scrollTo(0, 0);
	}

	public ErrorView.OnErrorClickListener myListener=new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// Removes the error view that was tapped, then retries.
			mLayout.removeView(v);
			netWorkRequest();
		}
	};

	/**
	 * 网络请求，获取带件维修和包工包料列表
	 * 
	 */
	public void netWorkRequest(){
		// A view that still has a parent cannot be added again, so every error view is taken out
		// before a new reply can add one.
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);

		currentIndex++;

		// When the network check fails, the method returns without a request or an error view.
		if(!((MyApplication)getApplication()).CheckNetworkState()){
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();


		Log.i("currentMark", "currentMark="+currentMark);
		if(currentMark == Constands.Mark.LaborAndMaterial)
			params.add(new BasicNameValuePair("Mark", "LaborAndMaterials"));
		else if(currentMark == Constands.Mark.MaintenanceWithPart)
			params.add(new BasicNameValuePair("Mark", "MaintenanceWithParts"));

		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		// Brand, series, style and displacement all come from the current car, and the city code
		// from the current service city.
		params.add(new BasicNameValuePair("BrandId",MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId",MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId",MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId",MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("City",MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));

		String currentIndexStr = String.valueOf(currentIndex);
		currentIndexStr+="1";
		params.add(new BasicNameValuePair("Index",currentIndexStr));
		Log.i("params", "params="+params);

		new HttpConnection().post("maintenance_list", params, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				if(result!="fail"){
					try {
						Log.v("labor","result="+ result);
						final JSONObject object = new JSONObject(result);
						String http_result = object.getString("Result");
						// Codes other than 0, 1, 3 and 4 leave the screen as it is.
						switch (Integer.parseInt(http_result)) {
						case 0:

							// The reply goes to mHandler, which fills the lists and views on the
							// main thread, so it never meets the asset load half way.
							Thread newThread = new Thread(new Runnable() {

								@Override
								public void run() {

									Message msg = new Message();
									msg.what = 2;
									msg.obj = object;
									mHandler.sendMessage(msg);
								}			
							});
							newThread.start();
							break;
						case 1:
							mLayout.addView(errowViewCase1);
							break;
						case 3:
							mLayout.addView(errowViewCase3);
							break;
						case 4:
							hasMoreData=false;
							mLayout.addView(errowViewCase4);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mLayout.addView(errowViewCase1);
					}
				}else{
					mLayout.addView(errowViewCase1);
				}
			}
		});

	}

	/**
	 * Reads the asset line by line into jsonText. Line breaks are dropped, which JSON tolerates. The
	 * result is parsed with the same path as a server reply.
	 */
	public void getJsonData(){
		// Runs off the main thread so the asset read does not block the UI; the parsed result
		// reaches the UI only through mHandler.
		Thread newThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					inputStream=getAssets().open("labor.json");

				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG , "=========="+String.valueOf(inputStream));
				}

				try {
					reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8")); 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d(TAG , "=========="+String.valueOf(reader));
				}

				//读取数据流中的行
				try {
					// reader stays null only if the reader could not be built; the loop ends when
					// readLine returns null at end of the asset.
					while ( reader != null ){
						temp = reader.readLine();
						if ( temp == null ){
							break;
						}
						jsonText +=temp; 
						if (jsonText!=null){
							Log.d(TAG , "str is ==========" + jsonText);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				//解析labor.json文件内容
				try {
					Log.d("JSONObject(str)",jsonText);
					// A JSONException here leaves dataJson null.
					dataJson = new JSONObject(jsonText);
					if(dataJson != null){
						Log.d(TAG,"datajson1 is==========" + String.valueOf(dataJson));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The parsed asset goes to mHandler, which fills the lists on the main thread.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = dataJson;
				mHandler.sendMessage(msg);
			}			
		});
		newThread.start();

	}

	/**
	 * 清空所有要用到的数据
	 */
	public void clearAllMyData(){
		adapterList.clear();
		mList.clear();
	}

	/**
	 * 解析json格式数据
	 * 
	 * @param content
	 */
	public void produceJsonObject(JSONObject content) {
		// Expects a "Content" object with four arrays; each entry gives name, code, "num" as
		// stores, "DateBbseFormat" as dbFrome, and showing set true only when "Parameter" is
		// "show".
		try {
			JSONObject object = content.getJSONObject("Content");

			JSONArray partArray = object.getJSONArray("保养配件");
			JSONArray oilArray = object.getJSONArray("油品/化学品");
			JSONArray tireArray = object.getJSONArray("轮胎");
			JSONArray batteryArray = object.getJSONArray("电瓶");

			int count = partArray.length();
			ArrayList<Fitting> parts = new ArrayList<Fitting>();
			for (int i = 0; i < count; i++) {
				JSONObject _object = partArray.getJSONObject(i);
				Fitting fitting = new Fitting();
				fitting.name = _object.getString("name");
				fitting.code = _object.getString("code");
				fitting.stores = _object.getString("num");
				fitting.dbFrome = _object.getString("DateBbseFormat");
				fitting.showing = (_object.getString("Parameter").equals("show")) ? true
						: false;
				parts.add(fitting);
			}
			mList.add(parts);

			ArrayList<Fitting> oils = new ArrayList<Fitting>();
			count = oilArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject _object = oilArray.getJSONObject(i);
				Fitting fitting = new Fitting();
				fitting.name = _object.getString("name");
				fitting.code = _object.getString("code");
				fitting.stores = _object.getString("num");
				fitting.dbFrome = _object.getString("DateBbseFormat");
				fitting.showing = (_object.getString("Parameter").equals("show")) ? true
						: false;
				oils.add(fitting);
			}
			mList.add(oils);

			ArrayList<Fitting> tires = new ArrayList<Fitting>();
			count = tireArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject _object = tireArray.getJSONObject(i);
				Fitting fitting = new Fitting();
				fitting.name = _object.getString("name");
				fitting.code = _object.getString("code");
				fitting.stores = _object.getString("num");
				fitting.dbFrome = _object.getString("DateBbseFormat");
				fitting.showing = (_object.getString("Parameter").equals("show")) ? true
						: false;
				tires.add(fitting);
			}
			mList.add(tires);

			ArrayList<Fitting> batteries = new ArrayList<Fitting>();
			count = batteryArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject _object = batteryArray.getJSONObject(i);
				Fitting fitting = new Fitting();
				fitting.name = _object.getString("name");
				fitting.code = _object.getString("code");
				fitting.stores = _object.getString("num");
				fitting.dbFrome = _object.getString("DateBbseFormat");
				fitting.showing = (_object.getString("Parameter").equals("show")) ? true
						: false;
				batteries.add(fitting);
			}
			// A missing key throws out of the method part way: groups already added stay, later
			// ones are skipped, and initAdapter still runs so adapters match mList. If a tire
			// entry lacks "code", mList holds only parts and oils.
			mList.add(batteries);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		initAdapter();
	}

	/**
	 * 初始化适配器
	 */
	public void initAdapter() {
		// One FittingAdapter per group, in the same order, so adapterList.get(i) always serves
		// mList.get(i).
		adapterList.clear();
		int count = mList.size();
		for (int i = 0; i < count; i++) {
			AccessoriesActivity.FittingAdapter adapter = new AccessoriesActivity.FittingAdapter(this, mList.get(i));
			adapterList.add(adapter);
		}
	}

	/**
	 * 展示界面
	 */

	public void initUIView() {

		int padding = (int) getResources().getDimension(R.dimen.menu_padding);

		int rowHeight = getResources().getDimensionPixelSize(
				R.dimen.access_cell);
		int headHeight = getResources().getDimensionPixelSize(
				R.dimen.access_head);
		int gap = getResources().getDimensionPixelSize(R.dimen.gap);
		LayoutInflater inflater = LayoutInflater.from(this);

		final LinearLayout mlayout = new LinearLayout(this);
		mlayout.setBackgroundColor(Color.TRANSPARENT);
		mlayout.setOrientation(LinearLayout.VERTICAL);
		mlayout.setPadding(padding, padding, padding, padding);

		int count = mList.size();
		Log.v("count", String.valueOf(count));
		for (int i = 0; i < count; i++) {
			// Each group gets its own ListView, tagged with its group index so the click listener
			// can find its list.
			ListView mListView = (ListView) inflater.inflate(R.layout.simple_listview, null);
			mListView.setCacheColorHint(0);
			mListView.setOnItemClickListener(mListener);
			mListView.setTag(i);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The height is set by hand so each list shows every row inside the scroll view; for 3
			// rows with a row height of 80, a head of 60 and a gap of 20 it is 320 pixels.
			params.height = mList.get(i).size() * rowHeight + headHeight + gap;
			mListView.setLayoutParams(params);
			mListView.setAdapter(adapterList.get(i));
			mlayout.addView(mListView);
		}
		// A ScrollView holds one direct child, which is why the handler removes all its views
		// before this runs.
		mScrollView.addView(mlayout);
	}

	/**
	 * 查看详情
	 */
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// 第0行为表头
			if(position!=0){
				// The tag gives the group, and position minus 1 skips the header row, so position
				// 1 is the group's first part.
				Fitting item = mList.get(Integer.parseInt(parent.getTag().toString())).get(position-1);
				Log.v("fitting", String.valueOf(item.showing));
				Log.v("item.dbFrome", "item.dbFrome---"+item.dbFrome);
				// 库存为"0"的配件不进入详情
				if(!item.stores.equals("0")){
					Intent intent = new Intent(LaborAndMaterialsItemActivity.this, LaborAndMaterialsListActivity.class);
					// The receiver gets the tapped part, its whole group, its index within that
					// group, its stock and the mark.
					intent.putExtra("extra_fitting", item);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("Data", mList.get(Integer.parseInt(parent.getTag().toString())));
					mBundle.putSerializable("Index", position-1);
					mBundle.putString("item.stores", item.stores);
					mBundle.putSerializable("Mark", currentMark);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}

		}
	};

	/**
	 * Callback for passing a chosen Fitting to a listener.
	 */
	public interface OnFittingItemSelectListener {
		public void onFittingItemSelected(Fitting fitting);
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs on the main thread; only what 2 is
	 * handled.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Old lists and adapters are cleared before parsing, so the rebuilt view holds
				// only this data. Both loads fill them here, on the main thread, one at a time.
				clearAllMyData();
				//调用解析json的方法
				produceJsonObject((JSONObject) msg.obj);
				mScrollView.removeAllViews();
				initUIView();
				break;

			default:
				break;
			}
		};
	};
}
