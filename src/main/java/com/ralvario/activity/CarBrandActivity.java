/*
 * Shows a scrollable list of car brands and their entries, built from a JSON asset that is parsed
 * on a background thread. When parsing ends, a handler message with what 0 builds the adapter on
 * the UI thread. Each top-level JSON object gives one header item, named by its first key,
 * followed by one item for each object in that key's array. Touching a letter scrolls to the first
 * item whose brand name equals it and shows an overlay for 1.5 s. Tapping a row opens
 * SeriesActivity with that row's brand data.
 */
package com.ralvario.activity;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.CarListAdapter;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.views.LetterView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandActivity extends NetWorkBaseActivity implements LetterView.OnTouchingLetterChangedListener {

	/**
	 * Filled by top-level element index, so it has room for at most 30 brands.
	 */
	String carHeader[] = new String[30];
	private ListView mListView;
	private ArrayList<CarItem> mList;
	/**
	 * Holds only the header items; they are the same objects that mList holds, in the same order.
	 */
	private ArrayList<CarItem> headerList;
	private CarListAdapter mAdapter;
	private CarItem newCar;
	private LetterView myView;
	private TextView overlay;
	/**
	 * Despite its type name, this is a Runnable posted to the handler, so it runs on the main
	 * thread.
	 */
	private OverlayThread overlayThread = new OverlayThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_brand);
		titleText.setText(R.string.brand_chose);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		mListView = (ListView) findViewById(R.id.brand_list_view);
		mListView.setOnItemClickListener(mListener);
		enableBackButton();
		mList = new ArrayList<CarItem>();
		headerList = new ArrayList<CarItem>();
		initData();
		myView = (LetterView) findViewById(R.id.letter_view);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);
	}

	public void initData() {
		showProgressDialog();
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					is = getAssets().open("ralvario_car.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(is, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String line;
				String str = new String();
				// Lines are joined with no separator, so a file split as "[{" and "\"A\":[]}]"
				// becomes "[{\"A\":[]}]". The loop stops at end of stream or on the first read
				// error.
				while (in != null) {
					try {
						if ((line = in.readLine()) != null) {
							str += line;
							if (str != null)
								Log.d("str", "str is ==========" + str);
						} else {
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
				try {
					JSONArray dataJson = new JSONArray(str.trim());
					Log.d("dataJson-----asdasasasasaa", "datajson is==========" + dataJson);
					if (dataJson != null)
						Log.d("dataJson", "datajson is==========" + dataJson);
					JSONObject nameJson;
					int length = dataJson.length();
					for (int i = 0; i < length; i++) {
						nameJson = dataJson.getJSONObject(i);
						System.out.print(nameJson);
						CarItem item = new CarItem();
						// Only the first key is read, so each top-level object is expected to hold
						// a single brand key.
						item.setCarBrandName((String) nameJson.names().get(0));
						Log.e("name_log_)", (String) nameJson.names().get(0));
						carHeader[i] = (String) nameJson.names().get(0);
						log(carHeader[i]);
						// The header is added before its entries, so {A:[x,y]},{B:[z]} yields
						// mList A,x,y,B,z and headerList A,B.
						mList.add(item);
						headerList.add(item);
						JSONArray jsonSeries = nameJson.getJSONArray((String) nameJson.names().get(0));
						int count = jsonSeries.length();
						Log.v("count_log_", String.valueOf(count));
						for (int j = 0; j < count; j++) {
							CarItem car = new CarItem(jsonSeries.getJSONObject(j));
							mList.add(car);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even after a parse error, so the progress dialog still closes and the list
				// shows whatever was parsed.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
		readThread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissProgressDialog();
				// The adapter is created here, on the UI thread, only after the reader thread has
				// finished filling both lists.
				mAdapter = new CarListAdapter(CarBrandActivity.this, mList, headerList, getResources(), mListView);
				mListView.setAdapter(mAdapter);
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 点击品牌进入车系列表
	 */
	public AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			newCar = new CarItem();
			// position indexes mList directly, header items included.
			newCar.setCarBrandId(mList.get(position).getCarBrandId());
			newCar.setCarBrandName(mList.get(position).getCarBrandName());
			newCar.setCarBrandImageUrl(mList.get(position).getCarBrandImageUrl());
			Log.v("newCar", newCar.toString());
			Bundle mBundle = new Bundle();
			// Stored as its string form, not as the series object itself.
			mBundle.putSerializable("Seriers", mList.get(position).getSeriers().toString());
			mBundle.putParcelable("NewCar", newCar);
			openActivity(SeriesActivity.class, mBundle);
		}

	};

	@SuppressLint("NewApi")
	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setVisibility(View.VISIBLE);
		overlay.setText(s);
		// When no item matches the letter, positionOfString returns 0, so the list jumps to the
		// top.
		mListView.setSelection(positionOfString(mList, s));
		new Thread();
		// Cancelling the pending hide before reposting restarts the 1.5 s timer, so the overlay
		// stays up while letters keep changing.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1500L);
	}

	public int positionOfString(ArrayList<CarItem> list, String s) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCarBrandName().equals(s)) {
				return i;
			}
		}
		return 0;
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
}
