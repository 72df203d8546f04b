/*
 * Lists the engine displacements for a car being registered and sends the chosen one to the
 * "car_vin" endpoint. The Intent supplies a CarItem under "NewCar" and a raw JSON string under
 * "Displacement". fromeStringToArray parses that string into rows. A row click writes the
 * displacement into the shared newCar and calls styleRequest, which posts all the car's fields. A
 * reply with Result 0 then opens Style_Activity or CarLincenseActivity, depending on JumpCode.
 * Other Result codes show a toast.
 */
package com.ralvario.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.MyCityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplacementActivity extends NetWorkBaseActivity {
	private CarItem newCar;
	private String resultData;
	private ListView mListView;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, String>> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_displacement);
		titleText.setText(R.string.diaplacement);
		newCar = getIntent().getParcelableExtra("NewCar");
		resultData=getIntent().getStringExtra("Displacement");
		// Fails at once when the JSON extra is missing, before any view is built.
		if (resultData == null) {
			throw new IllegalArgumentException(
					"Result_Data must be set in Intent");
		}
		mList = new ArrayList<HashMap<String, String>>();
		mListView = (ListView) findViewById(R.id.displacement_list);
		mListView.setOnItemClickListener(mListener);
		// Only DisplacementName is bound to the row. DisplacementId stays in each map for the
		// click handler to read.
		adapter = new SimpleAdapter(this,
				mList,
				R.layout.displacement_row,
				new String[] {"DisplacementName" },
				new int[] { R.id.dispalcement_name });
		mListView.setAdapter(adapter);
		// Runs after setAdapter, so its notifyDataSetChanged refreshes the list that is already
		// attached.
		fromeStringToArray();
	
		enableBackButton();
	}
	public AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list has no header, so the click position indexes mList directly.
			newCar.setCarDisplaceId(mList.get(position).get("DisplacementId"));
			newCar.setCarDisplaceName(mList.get(position).get("DisplacementName"));
			styleRequest();

		}
	};

	/**
	 * Expects the shape {"Content":{"Car_Displacement":[{"DisplacementId","DisplacementName"}]}}.
	 * A missing key stops parsing at that point: rows added before it stay in mList, but the
	 * adapter is not notified, and no error is shown.
	 */
	public void fromeStringToArray() {
		try {
			JSONObject allObject = new JSONObject(resultData);
			JSONObject contentOBJ = allObject.getJSONObject("Content");
			JSONArray displacementArray = contentOBJ
					.getJSONArray("Car_Displacement");
			int length = displacementArray.length();
			for (int i = 0; i < length; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("DisplacementId", displacementArray.getJSONObject(i)
						.getString("DisplacementId"));
				item.put("DisplacementName", displacementArray.getJSONObject(i)
						.getString("DisplacementName"));
				mList.add(item);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void styleRequest() {
		// When offline, no request is sent and no message is shown.
		if (((MyApplication) DisplacementActivity.this.getApplication())
				.CheckNetworkState()) {
			showProgressDialog();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BrandId", newCar
					.getCarBrandId()));
			params.add(new BasicNameValuePair("SerialId", newCar
					.getCarSeriersId()));
			params.add(new BasicNameValuePair("StyleId", newCar.getCarStyleId()));
			params.add(new BasicNameValuePair("DisplacementId", newCar.getCarDisplaceId()));
			params.add(new BasicNameValuePair("VehicleId", newCar.getCarRegisterCode()));
			
			// UserAgent and JumpCode are fixed values. The city code comes from MyCityManager's
			// current service city.
			params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
			params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
			params.add(new BasicNameValuePair("Vin", newCar.getCarVin()));
			params.add(new BasicNameValuePair("JumpCode", "3"));

			HttpConnection http = new HttpConnection();
			http.post("car_vin", params, new HttpConnection.CallbackListener() {

				@Override
				public void callBack(String result) {
					dismissProgressDialog();
					Log.v("result", "111---" + result);
					Log.v("Ralvario", "123456");
					try {
						JSONObject object = new JSONObject(result);
						String http_result = object.getString("Result");
						switch (Integer.parseInt(http_result)) {
						case 0:
							// Only a reply with Result 0 needs Content; error codes show their
							// toast without it.
							JSONObject content = object.getJSONObject("Content");
							// JumpCode is read from the top level of the reply, not from Content.
							String jumpCode = object.getString("JumpCode");
							// JumpCode 3 forwards the whole raw response as the "Style" string.
							// JumpCode 4 takes the one style of Car_Style and goes to the license
							// screen. Any other JumpCode does nothing.
							switch (Integer.parseInt(jumpCode)) {
							case 3: // 此时还需在此向下一级传一个Json信息 但需要转成String类型才能继续传递
								Bundle bundle = new Bundle();
								bundle.putParcelable("NewCar", newCar);
								Log.i("registerCode", "00000--------"+result);
								bundle.putString("Style", result);
								// The "Tire" flag is passed on only if this screen received one,
								// and it is always re-set to the literal "Tire".
								if(DisplacementActivity.this.getIntent().getExtras().getString("Tire")!=null){
									bundle.putString("Tire", "Tire");
								}
								openActivity(Style_Activity.class,bundle);
								break;
							case 4:
								// Only index 0 is read. An empty Car_Style array makes get(0)
								// throw a JSONException, which the catch below only logs.
								JSONArray styles = content.getJSONArray("Car_Style");
								JSONObject firstStyle = (JSONObject) styles.get(0);
								newCar.setCarStyleId(firstStyle
										.getString("StyleId"));
								newCar.setCarStyleName(firstStyle
										.getString("StyleName"));
								Bundle licenseBundle = new Bundle();
								licenseBundle.putParcelable("NewCar", newCar);
								if(DisplacementActivity.this.getIntent().getExtras().getString("Tire")!=null){
									licenseBundle.putString("Tire", "Tire");
								}
								openActivity(CarLincenseActivity.class,licenseBundle);
								break;
							}

							break;
						// Each error code maps to its own toast string. Result codes other than 0,
						// 1, 3, 4, 5 and 8 show nothing.
						case 1:
							Toast.makeText(DisplacementActivity.this,
									R.string.network_result_one, Toast.LENGTH_SHORT)
									.show();
							break;
						case 3:
							Toast.makeText(DisplacementActivity.this,
									R.string.parameter_wrong, Toast.LENGTH_SHORT)
									.show();
							break;
						case 4:
							Toast.makeText(DisplacementActivity.this,
									R.string.notResult, Toast.LENGTH_SHORT)
									.show();
							break;
						case 5:
							Toast.makeText(DisplacementActivity.this,
									R.string.vin_brand_wrong, Toast.LENGTH_SHORT)
									.show();
							break;
						case 8:
							Toast.makeText(DisplacementActivity.this,
									R.string.notSame, Toast.LENGTH_SHORT)
									.show();
							break;
						}

					} catch (JSONException e) {
						// Parse errors are only logged. The progress dialog was already dismissed
						// at the top of the callback.
						e.printStackTrace();

					}

				}

			});
		}
	}
}
