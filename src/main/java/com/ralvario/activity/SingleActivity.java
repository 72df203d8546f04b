/*
 * Shows a maintenance menu read from the bundled asset single.json as two category lists stacked
 * inside a scroll view. onCreate calls getJsonData. Its worker thread reads and parses the asset,
 * fills mList through produceJsonObject, builds one adapter per category in initAdapter, and then
 * posts message 2. mHandler handles that message by calling initUIView, which creates one ListView
 * per category. Tapping any row except the first opens QuoteRowActivity with the chosen item and
 * the flat categ and categCode arrays.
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
import com.ralvario.adapter.SingleAdapter;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CategoryItem;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleActivity extends NetWorkBaseActivity
{
	private ScrollView mScrollView;
	private SingleAdapter listAdapter;
	private JSONObject dataJson = null;
	private String TAG = "com.android.ling";
	private String jsonText = new String();
	private InputStream jsonFile = null;
	private BufferedReader reader = null;
	/**
	 * Holds one inner list per JSON category, in the order produceJsonObject adds them. Index i
	 * here pairs with adapterList index i and with the ListView tagged i in initUIView.
	 */
	private ArrayList<ArrayList<CategoryItem>> mList = new ArrayList<ArrayList<CategoryItem>>();
	private ArrayList<SingleAdapter> adapterList = new ArrayList<SingleAdapter>();
	/**
	 * Flat copy of the item names from both categories, in a fixed array of seven slots. categCode
	 * keeps the codes in the same slots, and both arrays go whole to QuoteRowActivity.
	 */
	private String[] categ;
	private String[] categCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_single);
		titleText.setText("单项维护");
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleActivity.this.finish();
			}
		});
		mScrollView = (ScrollView) findViewById(R.id.access_scrollview);
		getJsonData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread. handleMessage
	 * therefore runs there and can touch views, even though the message is sent from the loader
	 * thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) {
			case 2:
				// A ScrollView accepts only one direct child, so the old content is removed before
				// initUIView adds its new LinearLayout.
				mScrollView.removeAllViews();
				initUIView();
				break;
			default:
				break;
			}
		};
	};

	private String line;
	/**
	 * Returns immediately. Reading and parsing happen on a new thread, and the views are built
	 * only after message 2 reaches mHandler.
	 */
	public void getJsonData()
	{
		//thread to load json file from assets directory
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jsonFile = getAssets().open("single.json");
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "==========" + jsonFile);

				}
				try {
					// The asset bytes are decoded as GBK, so the file must be stored in that
					// encoding for its non-ASCII keys and names to read correctly.
					reader = new BufferedReader(new InputStreamReader(jsonFile, "gbk" ));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d(TAG, "==========" + reader);
				}
				try {
					// Lines are joined with no separator. JSON treats line breaks only as
					// whitespace, so the parse result is the same.
					while ((reader != null) && ((line = reader.readLine()) != null)){
						jsonText += line;
						if(jsonText != null)
						{
							Log.d(TAG, "str is ==========" + jsonText);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					dataJson = new JSONObject(jsonText);
					if(dataJson != null)
					{
						Log.d(TAG, "datajson is==========" + dataJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				//to produceJsonObject
				clearAllMyData();
				// The lists are cleared first because produceJsonObject only appends, so a reload
				// does not stack old categories under new ones.
				produceJsonObject(dataJson);
				Message msg = new Message();
				// The message is sent only after produceJsonObject and initAdapter have finished
				// on this thread, so initUIView sees complete lists.
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});
		newThread.start();
	}

//clear MyData
	public void clearAllMyData()
	{
		adapterList.clear();
		mList.clear();
	}

	/**
	 * Expects content shaped as {"Content": {key1: [...], key2: [...]}}, where each entry has name
	 * and code. A JSONException stops parsing at the failing entry, but initAdapter still runs, so
	 * categories added before the failure still get adapters.
	 */
	public void produceJsonObject(JSONObject content)
	{
		JSONArray contentA = null;
		JSONArray contentB = null;
		JSONObject itemObject;
		int count1;
		try {
			JSONObject object = content.getJSONObject("Content");
			if(object != null)
			{
				contentA = object.getJSONArray("清洁养护");
				contentB = object.getJSONArray("调整维护");
			}
			count1 = contentA.length();
			ArrayList<CategoryItem> mList1 = new ArrayList<CategoryItem>();
			categ = new String[7];
			categCode  = new String[7];
			for (int i = 0; i < count1; i++) {
				itemObject = contentA.getJSONObject(i);
				CategoryItem item = new CategoryItem();
				item.name = itemObject.getString("name");
				item.code = itemObject.getString("code");

				// Entry i of the first category lands in slot i, so three entries fill slots 0 to
				// 2.
				categ[i] = itemObject.getString("name");
				categCode[i] = itemObject.getString("code");
				
				mList1.add(item);
			}
			mList.add(mList1);			
			//for second category
			ArrayList<CategoryItem> mList2 = new ArrayList<CategoryItem>();
			int count2 = contentB.length();
			for (int i = 0; i < count2; i++) {
				itemObject = contentB.getJSONObject(i);
				CategoryItem item = new CategoryItem();
				item.name = itemObject.getString("name");
				item.code = itemObject.getString("code");
				
				// second category entries are stored from index 4 on
				categ[i + 4] = itemObject.getString("name");
				categCode[i + 4] = itemObject.getString("code");
				
				mList2.add(item);
			}
			mList.add(mList2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initAdapter();
	}

	/**
	 * Rebuilds adapterList so that adapterList.get(i) wraps mList.get(i). initUIView indexes both
	 * lists with the same i.
	 */
	public void initAdapter()
	{
		adapterList.clear();
		int count = mList.size();
		for (int i = 0; i < count; i++) {
			SingleAdapter adapter = new SingleAdapter(this, mList.get(i));
			adapterList.add(adapter);
		}
	}

	public void initUIView()
	{
		int padding = (int) getResources().getDimension(R.dimen.menu_padding);
		int rowHeight = getResources().getDimensionPixelSize(R.dimen.access_cell);
		int headHeight = getResources().getDimensionPixelSize( R.dimen.access_head);
		int gap = getResources().getDimensionPixelSize(R.dimen.gap);
		LayoutInflater layif = LayoutInflater.from(this);
		LinearLayout mlayout = new LinearLayout(this);
		mlayout.setBackgroundColor(Color.TRANSPARENT);
		mlayout.setOrientation(LinearLayout.VERTICAL);
		mlayout.setPadding(padding, padding, padding, padding);
		int count = mList.size();
		Log.v("count", String.valueOf(count));
		for (int i = 0; i < count; i++) {
			ListView mListView = (ListView) layif.inflate(
				R.layout.simple_listview, null);
			
			mListView.setCacheColorHint(Color.TRANSPARENT);
			mListView.setOnItemClickListener(mListener);
			mListView.setTag(i);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			// The height is fixed from the row count so each list is sized to its rows inside the
			// scroll view. For 4 items, with rowHeight 60 px, headHeight 40 px and gap 10 px, it
			// is 4*60 + 40 + 10 = 290 px.
			params.height = mList.get(i).size() * rowHeight + headHeight + gap;
			mListView.setLayoutParams(params);
			mListView.setAdapter(adapterList.get(i));
			mlayout.addView(mListView);
		}
		mScrollView.addView(mlayout);
	}

	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			
			// Position 0 opens nothing. Every other row's item is fetched from the adapter and
			// passed on.
			if (position != 0) {
				CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(SingleActivity.this, QuoteRowActivity.class);
				
				intent.putExtra("extra_category_item", item);
				
				intent.putExtra("categCode",categCode);
				intent.putExtra("categ",categ);
				
				Log.i("single item", "item="+item);
				
				
				startActivity(intent);
			}
		}
	};

}
