/*
 * Lets the user pick front and rear tire sizes for the current car and hands them back to the
 * calling screen. onCreate binds the views and calls doRequest, which posts the car's brand,
 * series, style, displacement and service city. On a Result of 0 it fills frontList and realList
 * from the Qltgg and Hltgg arrays and builds one adapter per list. Each adapter's choseSize starts
 * from an intent extra or the entry marked Default, and button taps change choseSize and the
 * current car in MyCarManager. The save button reads both adapters' choseSize and finishes with
 * result code 2.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TyleChoseActivity extends NetWorkBaseActivity {

	/**
	 * Created only after a successful response and null until then, which the save handler checks
	 * first.
	 */
	private GridAdapter frontAdapter;
	private GridView frontGrid;
	private GridAdapter2 realAdapter;
	private GridView realGrid;
	private TextView frontWheel;
	private TextView realWheel;
	/**
	 * Each entry maps TireSize and Default to strings from the server; the shown code only appends
	 * to these lists and never clears them.
	 */
	private ArrayList<HashMap<String, String>> frontList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> realList = new ArrayList<HashMap<String, String>>();

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tyle_chose);
		setActivityTitle(R.string.tyle_title);
		frontWheel = (TextView) findViewById(R.id.front_wheel);
		frontGrid = (GridView) findViewById(R.id.front_grid);
		realWheel = (TextView) findViewById(R.id.real_wheel);
		realGrid = (GridView) findViewById(R.id.real_grid);
		enableBackButton();
		doRequest();
		orangeGoButton.setVisibility(View.VISIBLE);
		orangeGoButton.setText(R.string.save);
		// Saving needs a chosen size on both sides before the screen closes.
		orangeGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adapters exist only after the tire size request has succeeded
				if (frontAdapter == null || realAdapter == null) {
					Toast.makeText(TyleChoseActivity.this, R.string.chose_wheel_size, Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("TyleChoseActivity", "frontAdapter=" + frontAdapter.choseSize + "    realAdapter=" + realAdapter.choseSize);
				// A size that is null, or is the literal text "true", counts as no choice and
				// keeps the screen open with a prompt.
				if (frontAdapter.choseSize == null || realAdapter.choseSize == null || frontAdapter.choseSize.equals("true") || realAdapter.choseSize.equals("true")) {
					Toast.makeText(TyleChoseActivity.this, R.string.chose_wheel_size, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(TyleChoseActivity.this, EditMyCarActivity.class);
					intent.putExtra("frontWheel", frontAdapter.choseSize);
					intent.putExtra("realWheel", realAdapter.choseSize);
					// The caller receives result code 2 with the extras frontWheel and realWheel,
					// and finish returns control to it.
					setResult(2, intent);
					finish();
				}
			}
		});

	}

	/**
	 * 获取轮胎规格数据并添加至GridView
	 * */
	public void doRequest() {
		// Without network nothing is requested, so both adapters stay null and the save button
		// keeps showing the prompt.
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			showProgressDialog();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
			params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
			params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
			params.add(new BasicNameValuePair("DisplacementId", MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
			params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
			params.add(new BasicNameValuePair("Type", "402"));
			params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
			HttpConnection connection = new HttpConnection();
			connection.post("exclusive_tire_size", params, new HttpConnection.CallbackListener() {

				@Override
				public void callBack(String result) {
					// The dialog is dismissed before the result is checked, so it closes on
					// failure as well as on success.
					dismissProgressDialog();
					Log.d("JSON", result);
					if (result != "fail") {
						try {
							JSONObject object = new JSONObject(result);
							String http_result = object.getString("Result");
							// Only Result 0 carries data; codes 1, 3 and 4 show a network failure
							// toast, and any other code shows nothing.
							switch (Integer.parseInt(http_result)) {
							case 0:
								JSONObject content = object.getJSONObject("Content");
								JSONArray front = content.getJSONArray("Qltgg");
								JSONArray real = content.getJSONArray("Hltgg");
								int count = front.length();
								for (int i = 0; i < count; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("TireSize", front.getJSONObject(i).getString("TireSize"));
									map.put("Default", front.getJSONObject(i).getString("Default"));
									frontList.add(map);
								}
								int length = real.length();
								for (int j = 0; j < length; j++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("TireSize", real.getJSONObject(j).getString("TireSize"));
									map.put("Default", real.getJSONObject(j).getString("Default"));
									realList.add(map);
								}
								// An empty front list leaves frontAdapter null, so the save button
								// will not proceed.
								if (frontList.size() != 0) {
									frontWheel.setVisibility(View.VISIBLE);
									frontAdapter = new GridAdapter(TyleChoseActivity.this, frontList);
									// The grid height is set to fit every row at two sizes per
									// row, rounding up: 5 sizes give 5/2+1 = 3 rows times
									// tyre_row_height, while 4 sizes give 2 rows.
									int height = 0;
									if (frontList.size() % 2 == 0) {
										height = (frontList.size() / 2) * getResources().getDimensionPixelSize(R.dimen.tyre_row_height);
									} else {
										height = (frontList.size() / 2 + 1) * getResources().getDimensionPixelSize(R.dimen.tyre_row_height);
									}
									LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) frontGrid.getLayoutParams();
									lParams.height = height;
									frontGrid.setLayoutParams(lParams);
									frontGrid.setAdapter(frontAdapter);
								}
								// The rear grid is set up even when realList is empty, in which
								// case its height becomes 0.
								realWheel.setVisibility(View.VISIBLE);
								realAdapter = new GridAdapter2(TyleChoseActivity.this, realList);
								int realHeight = 0;
								if (realList.size() % 2 == 0) {
									realHeight = (realList.size() / 2) * getResources().getDimensionPixelSize(R.dimen.tyre_row_height);
								} else {
									realHeight = (realList.size() / 2 + 1) * getResources().getDimensionPixelSize(R.dimen.tyre_row_height);
								}
								LinearLayout.LayoutParams realParams = (LinearLayout.LayoutParams) realGrid.getLayoutParams();
								realParams.height = realHeight;
								realGrid.setLayoutParams(realParams);
								realGrid.setAdapter(realAdapter);
								break;

							case 1:
								Toast.makeText(TyleChoseActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
								break;
							case 3:
								Toast.makeText(TyleChoseActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
								break;
							case 4:
								Toast.makeText(TyleChoseActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(TyleChoseActivity.this, R.string.network_failure, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	};

	/**
	 * Front-side grid adapter that shows one button per tire size and highlights the one equal to
	 * choseSize.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> mList;
		private Context mContext;
		/**
		 * The currently selected front size, which the save handler reads directly from outside
		 * the adapter.
		 */
		private String choseSize = null;

		public GridAdapter(Context c, ArrayList<HashMap<String, String>> list) {
			this.mList = list;
			this.mContext = c;
			inflater = LayoutInflater.from(c);
			// A front_wheel extra on the starting intent takes priority. Otherwise the last entry
			// whose Default is "true" wins, because the loop does not stop at the first match.
			if (getIntent().getStringExtra("front_wheel") != null) {
				choseSize = getIntent().getStringExtra("front_wheel");
			} else {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).get("Default").equals("true")) {
						choseSize = mList.get(i).get("TireSize");
					}
				}
			}
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button button;
			// Row views are reused, and the Button is kept as the view's tag so it is not looked
			// up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tyle_item, null);
				button = (Button) convertView.findViewById(R.id.wheel_bt);
				convertView.setTag(button);
			} else {
				button = (Button) convertView.getTag();
			}
			// The background is set on every call because a recycled view may still show the
			// highlight of the row it held before.
			if (mList.get(position).get("TireSize").equals(choseSize)) {
				button.setBackgroundResource(R.drawable.btn_radio_1_hit);
			} else {
				button.setBackgroundResource(R.drawable.btn_radio_1);
			}
			button.setText(mList.get(position).get("TireSize"));
			button.setOnClickListener(clickListener);
			return convertView;
		}

		public View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Button) v).setBackgroundResource(R.drawable.btn_radio_1_hit);
				// Stores the tapped size and writes it to the current car at once, before save is
				// pressed. notifyDataSetChanged then redraws the grid so the previously
				// highlighted button returns to normal.
				choseSize = ((Button) v).getText().toString();
				Log.i("choseSize", "choseSize=" + choseSize);
				MyCarManager.getInstance(TyleChoseActivity.this).getCurrentCar().setCarFrontWheelSize(choseSize);
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Rear-side counterpart of GridAdapter; it differs only in reading the realWheel extra and in
	 * writing the rear wheel size to the car.
	 */
	public class GridAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, String>> mList;
		private Context mContext;
		private String choseSize = null;

		public GridAdapter2(Context c, ArrayList<HashMap<String, String>> list) {
			this.mList = list;
			this.mContext = c;
			inflater = LayoutInflater.from(c);
			// A realWheel extra takes priority; otherwise the last entry with Default "true" is
			// used.
			if (getIntent().getStringExtra("realWheel") != null) {
				choseSize = getIntent().getStringExtra("realWheel");
			} else {
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).get("Default").equals("true")) {
						choseSize = mList.get(i).get("TireSize");
					}
				}
			}
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button button;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tyle_item, null);
				button = (Button) convertView.findViewById(R.id.wheel_bt);
				convertView.setTag(button);
			} else {
				button = (Button) convertView.getTag();
			}
			if (mList.get(position).get("TireSize").equals(choseSize)) {
				button.setBackgroundResource(R.drawable.btn_radio_1_hit);
			} else {
				button.setBackgroundResource(R.drawable.btn_radio_1);
			}
			button.setText(mList.get(position).get("TireSize"));
			button.setOnClickListener(clickListener);
			return convertView;
		}

		public View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Button) v).setBackgroundResource(R.drawable.btn_radio_1_hit);
				// Writes the tapped size to the current car's rear wheel size, then redraws so
				// only this button stays highlighted.
				choseSize = ((Button) v).getText().toString();
				Log.i("choseSize", "choseSize=" + choseSize);
				MyCarManager.getInstance(TyleChoseActivity.this).getCurrentCar().setCarRearWheelSize(choseSize);
				notifyDataSetChanged();
			}
		};
	}

}
