/*
 * Shows roadside-help options read from the asset sos.json as two category lists inside a scroll
 * view. onCreate looks up the views and prepares three ErrorView instances, then getJsonData
 * parses the asset on a worker thread. produceJsonObject fills mList and mListAll, and initAdapter
 * builds the adapters and posts message 0 so mHandler builds the lists on the main thread. A row
 * tap chooses the next screen from the row position alone and passes the selected item, plus extra
 * data for some rows, in a Bundle.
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
import com.ralvario.adapter.SosItemAdapter;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CategoryItem;
import com.ralvario.views.ErrorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosItemActivity extends NetWorkBaseActivity {
	private ScrollView mScrollView;
	private JSONObject dataJson = null;
	private String TAG = "com.android.ling";
	private String jsonText = new String();
	private InputStream jsonFile = null;
	private BufferedReader reader = null;
	/**
	 * One inner list per JSON category. Index i matches adapterList index i and the ListView
	 * tagged i, which the click listener uses to find the clicked list.
	 */
	private ArrayList<ArrayList<CategoryItem>> mList = new ArrayList<ArrayList<CategoryItem>>();
	private ArrayList<SosItemAdapter> adapterList = new ArrayList<SosItemAdapter>();
	ErrorView errowViewCase1;// 当用户网络异常加载的画面
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	private LinearLayout mLayout;
	/**
	 * Every item from both categories in JSON order, first category first. The click handler reads
	 * its first two entries.
	 */
	ArrayList<CategoryItem> mListAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sositem);
		titleText.setText("周边SOS");
		findViewById();
		
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SosItemActivity.this.finish();
			}
		});
		getJsonData();
	}

	public void findViewById() {

		mLayout = (LinearLayout) findViewById(R.id.sia_mlayout);
		// The three ErrorViews are built with messages from string resources, but this method does
		// not add them to any layout.
		errowViewCase1 = new ErrorView(this, null,
				myListener, "2", getResources().getString(
						R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(this, null,
				myListener, "2", getResources().getString(
						R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(this, null,
				myListener, "1", getResources().getString(
						R.string.network_result_four), 1);
		
		
		mScrollView = (ScrollView) findViewById(R.id.access_scrollview);

	}

	/**
	 * Clicking an ErrorView removes it from mLayout. The requestCode argument is not consulted.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			mLayout.removeView(v);

		}

	};
	
	/**
	 * Created on the main thread with the activity, so initUIView runs there even though message 0
	 * is posted from the loader thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A ScrollView allows only one direct child, so the previous content is removed
				// before initUIView adds a new one.
				mScrollView.removeAllViews();
				initUIView();
				break;
			default:
				break;
			}
		};
	};
	
	protected void onRestart() {
		super.onRestart();

	};

	private String line;

	public void getJsonData() {
		// thread to load json file from assets directory
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jsonFile = getAssets().open("sos.json");
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "==========" + jsonFile);

				}
				try {
					// The asset must be GBK-encoded, since its bytes are decoded with that
					// charset.
					reader = new BufferedReader(new InputStreamReader(jsonFile, "gbk"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.d(TAG, "==========" + reader);
				}
				try {
					// Lines are concatenated without separators. Line breaks are only whitespace
					// to the JSON parser.
					while ((reader != null) && ((line = reader.readLine()) != null)) {
						jsonText += line;
						if (jsonText != null) {
							Log.d(TAG, "str is ==========" + jsonText);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					dataJson = new JSONObject(jsonText);
					if (dataJson != null) {
						Log.d(TAG, "datajson is==========" + dataJson);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// to produceJsonObject
				clearAllMyData();
				produceJsonObject(dataJson);
			}
		});
		newThread.start();
	}

	// clear MyData
	public void clearAllMyData() {
		adapterList.clear();
		mList.clear();
	}

	/**
	 * Expects {"Content": {key1: [...], key2: [...]}} with name and code in each entry. A
	 * JSONException stops parsing at the failing entry, yet initAdapter still runs for whatever
	 * was added.
	 */
	public void produceJsonObject(JSONObject content) {
		JSONArray contentA = null;
		JSONArray contentB = null;
		JSONObject itemObject;
		int count1;
		try {
			JSONObject object = content.getJSONObject("Content");
			if (object != null) {
				contentA = object.getJSONArray("常规救援");
				contentB = object.getJSONArray("咨询/求助");
			}
			count1 = contentA.length();
			Log.i("mList", "count1=" + count1);
			// Replaced on every parse, so mListAll reflects only the most recent load.
			mListAll = new ArrayList<CategoryItem>();
			ArrayList<CategoryItem> mList1 = new ArrayList<CategoryItem>();
			for (int i = 0; i < count1; i++) {
				itemObject = contentA.getJSONObject(i);
				CategoryItem item = new CategoryItem();
				item.name = itemObject.getString("name");
				item.code = itemObject.getString("code");
				mList1.add(item);
				mListAll.add(item);// add all category item for later use
			}
			mList.add(mList1);
			Log.i("mList", "mList=" + mList.size());
			// for second category
			ArrayList<CategoryItem> mList2 = new ArrayList<CategoryItem>();
			int count2 = contentB.length();
			Log.i("mList", "count2=" + count2);
			for (int i = 0; i < count2; i++) {
				itemObject = contentB.getJSONObject(i);
				CategoryItem item = new CategoryItem();
				item.name = itemObject.getString("name");
				item.code = itemObject.getString("code");
				mList2.add(item);
				mListAll.add(item);
			}
			mList.add(mList2);
			Log.i("mList", "mList=" + mList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initAdapter();
	}

	/**
	 * Unlike the parse step, this method posts the UI message itself, so every adapter rebuild is
	 * followed by a view rebuild. It runs on the loader thread, and Handler.sendMessage may be
	 * called from any thread.
	 */
	public void initAdapter() {
		adapterList.clear();
		int count = mList.size();
		for (int i = 0; i < count; i++) {
			SosItemAdapter adapter = new SosItemAdapter(this, mList.get(i));
			adapterList.add(adapter);
		}
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}

	public void initUIView() {
		int padding = (int) getResources().getDimension(R.dimen.menu_padding);
		int rowHeight = getResources().getDimensionPixelSize(
				R.dimen.access_cell);
		int headHeight = getResources().getDimensionPixelSize(
				R.dimen.access_head);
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
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each list is sized to its rows: item count times rowHeight plus one headHeight and
			// gap. For example, 2 items at 60 px with a 40 px head and 10 px gap gives 170 px.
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
			// Row 0 opens nothing, so position - 1 is the index into the clicked category's inner
			// list.
			if (position != 0) {
				Log.i("arg2", "arg2=" + position);					
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// The cases depend only on the row position, not on which list was clicked.
				// Position 3 in either list opens ChauffeurActivity, and position 4 (case 3)
				// returns without starting anything.
				switch (position -1) {
				case 0:
				case 1:
					// For positions 1 and 2, the bundle carries the first two entries of mListAll
					// and Select_Index 0 or 1.
					ArrayList<CategoryItem> mList1 = new ArrayList<CategoryItem>(2);
					mList1.add(mListAll.get(0));
					mList1.add(mListAll.get(1));
					mBundle.putInt("Select_Index", position-1);
					mBundle.putParcelableArrayList("extra_category_item", mList1);
					// getTag() returns the Integer that initUIView set on each ListView. Its
					// string form is parsed back to pick the clicked inner list.
					CategoryItem item = mList.get(Integer.parseInt(parent.getTag().toString())).get(position-1);
					Log.i("mList1", "mList1="+mListAll.size()+"  getCode= "+item.getCode());
					// An item with code "00" goes to AroundActivity; any other code goes to
					// UrgentActivity.
					if(item.getCode().equals("00"))
					{
						intent.setClass(SosItemActivity.this,AroundActivity.class);
					}
					else {
						intent.setClass(SosItemActivity.this, UrgentActivity.class);
					}
					break;
					
				case 2:
					intent.setClass(SosItemActivity.this, ChauffeurActivity.class);
					break;
				// Case 4 is row position 5.
				case 4:
					intent.setClass(SosItemActivity.this, AroundActivity.class);
					break;

				default:
					// Any other row has no screen to open.
					return;
				}
				
				// The selected item is the clicked row of the clicked category list.
				mBundle.putParcelable("extra_category_selected", mList.get(Integer.parseInt(parent.getTag().toString())).get(position-1));
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		}
	};
}
