/*
 * Lets the user pick a car style for the car passed in the intent as NewCar, using a JSON string
 * passed as Style. onCreate shows the brand and series in a list header, binds an empty list to a
 * SimpleAdapter, then fills it in fromeStringToArray. Choosing a row copies that style's fields
 * into newCar and opens CarLincenseActivity. The skip button opens the same screen with newCar
 * unchanged.
 */
package com.ralvario.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Style_Activity extends NetWorkBaseActivity {

	private CarItem newCar;
	private String resultData;
	private ListView mListView;
	/**
	 * Each map holds StyleId, StyleName, CarBrandModel, Qltgg and Hltgg for one style. Only
	 * StyleName is displayed, through displacement_row.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private SimpleAdapter adapter;
	private TextView brandName, serialName;
	private ImageView serialImage;
	private Button skipButton;
	private TextView float_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style_);
		// onCreate dereferences newCar a few lines below, so the starting intent must include the
		// NewCar extra.
		newCar = getIntent().getParcelableExtra("NewCar");
		resultData = getIntent().getStringExtra("Style");
		titleText.setText(R.string.car_style);
		mList = new ArrayList<HashMap<String, String>>();
		mListView = (ListView) findViewById(R.id.style_list);
		View headerView = View.inflate(this, R.layout.car_style_header, null);
		brandName = (TextView) headerView.findViewById(R.id.car_brand);
		serialName = (TextView) headerView.findViewById(R.id.car_serialName);
		serialImage = (ImageView) headerView.findViewById(R.id.style_image);
		skipButton = (Button) findViewById(R.id.float_button);
		float_hint = (TextView) findViewById(R.id.float_hint);
		float_hint.setText("记不清楚配置?");
		skipButton.setOnClickListener(skipListener);

		brandName.setText(newCar.getCarBrandName());
		Log.v("brandName", newCar.getCarBrandName());
		Log.v("serialName", newCar.getCarSeriersName());
		Log.v("serialImage", newCar.getCarSeriersImageUrl());
		serialName.setText(newCar.getCarSeriersName());

		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(headerView);

		adapter = new SimpleAdapter(this, mList, R.layout.displacement_row,
				new String[] { "StyleName" }, new int[] { R.id.dispalcement_name });

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mListener);
		// Runs after setAdapter because it appends to the same mList the adapter reads, then calls
		// notifyDataSetChanged.
		fromeStringToArray();
		super.enableBackButton();
	}

	public View.OnClickListener skipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("NewCar", newCar);
			// Skipping passes newCar without any style fields set here.
			Style_Activity.this.openActivity(CarLincenseActivity.class, bundle);
		}
	};
	public AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header. position - 1 is the index into mList.
			if (position != 0) {
				// These setters modify the same newCar object that is parceled into the bundle
				// below, so the next screen receives the chosen style.
				newCar.setCarStyleId(mList.get(position - 1).get("StyleId"));
				newCar.setCarStyleName(mList.get(position - 1).get("StyleName"));
				newCar.setCarRegisterCode(mList.get(position - 1).get("CarBrandModel"));
				newCar.setCarFrontWheelSize(mList.get(position - 1).get("Qltgg"));
				newCar.setCarRearWheelSize(mList.get(position - 1).get("Hltgg"));
				Bundle bundle = new Bundle();
				bundle.putParcelable("NewCar", newCar);
				bundle.putString("CarBrandModel", mList.get(position - 1).get("CarBrandModel"));
				Style_Activity.this.openActivity(CarLincenseActivity.class, bundle);
			}
		}
	};

	public void fromeStringToArray() {
		try {
			// Expects {"Content": {"Car_Style": [...]}} where every element has all five keys. A
			// missing key makes getString throw. Rows read before that stay in mList, but
			// notifyDataSetChanged is skipped.
			JSONObject json = new JSONObject(resultData);
			JSONArray stylelistJSONArray = json.getJSONObject("Content").getJSONArray("Car_Style");
			int styleCount = stylelistJSONArray.length();
			for (int i = 0; i < styleCount; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("StyleId", stylelistJSONArray.getJSONObject(i).getString("StyleId"));
				item.put("StyleName", stylelistJSONArray.getJSONObject(i).getString("StyleName"));
				item.put("CarBrandModel", stylelistJSONArray.getJSONObject(i).getString("CarBrandModel"));
				item.put("Qltgg", stylelistJSONArray.getJSONObject(i).getString("Qltgg"));
				item.put("Hltgg", stylelistJSONArray.getJSONObject(i).getString("Hltgg"));
				mList.add(item);
			}
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
