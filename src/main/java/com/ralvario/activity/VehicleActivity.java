/*
 * Shows the vehicles listed in a JSON reply handed over in the "Vehicle" intent extra, and lets
 * the user pick one. A tap copies the chosen VehicleId into the CarItem passed as "NewCar" and
 * posts that car's identifiers to "car_vin". The reply's Result and JumpCode decide which screen
 * opens next, or which toast is shown. mList is shared: fromeStringToArray fills it, the adapter
 * draws it, and the click listener indexes into it by row position.
 */
package com.ralvario.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.MyCityManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleActivity extends NetWorkBaseActivity {

	private ListView mListView;
	private CarStyleAdapter adapter;
	private String resultData;
	private CarItem newCar;
	/**
	 * Row order on screen equals order in this list, so a list position from the ListView can
	 * index it directly.
	 */
	private ArrayList<VehicleItem> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle);
		// Kept as a mutable record: the click handler and the reply handler write ids and names
		// into it before forwarding it to the next screen.
		newCar=getIntent().getParcelableExtra("NewCar");
		resultData=getIntent().getStringExtra("Vehicle");
		mList=new ArrayList<VehicleActivity.VehicleItem>();
		// Fills mList before the adapter is created, so the first layout pass already has every
		// row and no change notification is needed.
		fromeStringToArray(resultData);
		mListView=(ListView)findViewById(R.id.style_list);
		titleText.setText(R.string.car_style_name);
		adapter=new CarStyleAdapter(this,mList, mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mListener);
		enableBackButton();
	}
	/**
	 * Expects {"Content":{"Vehicle":[{...},...]}} and appends one VehicleItem per array element,
	 * in array order. On a JSONException the stack trace is printed and parsing stops, but items
	 * already added stay. For example, if element 2 of 4 is not an object, only element 0 and
	 * element 1 end up in mList.
	 */
	public void fromeStringToArray(String string){
		Log.v("string", string);
		try {
			   JSONObject resultObject=new JSONObject(string);
			   JSONObject content=resultObject.getJSONObject("Content");
			   JSONArray vehicleArray=content.getJSONArray("Vehicle");
			   int length=vehicleArray.length();
			   for(int i=0;i<length;i++){
				   JSONObject obj=vehicleArray.getJSONObject(i);
				   VehicleItem item=new VehicleItem(obj);
				   mList.add(item);
				   
			   }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * position comes straight from the ListView and is used as an index into mList, matching the
	 * adapter's row order.
	 */
	public AdapterView.OnItemClickListener mListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Overwrites the register code before the request, so the "VehicleId" parameter below
			// carries the row the user tapped.
			newCar.setCarRegisterCode(mList.get(position).getVehicleId());
			displacementRequest();
			
		}
		
	};
	/**
	 * When the network check fails, nothing happens: no dialog and no message.
	 */
	public void displacementRequest(){
		if (((MyApplication) getApplication()).CheckNetworkState()){
			showProgressDialog();
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("BrandId", newCar.getCarBrandId()));
			paramsList.add(new BasicNameValuePair("SerialId", newCar.getCarSeriersId()));
			paramsList.add(new BasicNameValuePair("StyleId", newCar.getCarStyleId()));
			paramsList.add(new BasicNameValuePair("DisplacementId", newCar.getCarDisplaceId()));
			paramsList.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
			paramsList.add(new BasicNameValuePair("City", MyCityManager.getInstance(VehicleActivity.this).getCurrentServCity().getCityCode()));
			paramsList.add(new BasicNameValuePair("Vin", newCar.getCarVin()));
			paramsList.add(new BasicNameValuePair("VehicleId", newCar.getCarRegisterCode()));
			HttpConnection http = new HttpConnection();
			// The progress dialog shown above stays up until this callback runs.
			http.post("car_vin", paramsList, new HttpConnection.CallbackListener() {
				
				@Override
				public void callBack(String result) {
					// Dismissed before parsing, so the dialog also closes when the reply is not
					// valid JSON.
					dismissProgressDialog();
					Log.v("result", result);
					Log.v("Ralvario","123456");
					try {
						JSONObject resultObject = new JSONObject(result);
						String http_result = resultObject.getString("Result");
						switch (Integer.parseInt(http_result)) {
						// JumpCode is read only here; error Results have no JumpCode branch.
						case 0:
							// Only a reply with Result 0 needs Content; error codes show their
							// toast without it.
							JSONObject content=resultObject.getJSONObject("Content");
							String jumpCode=resultObject.getString("JumpCode");
							// 2 forwards the whole reply as "Displacement". 3 fills vehicle and
							// displacement data from the reply and forwards it as "Style". 4 also
							// fills the style and forwards only the car. 5 and 8 show the same
							// toast, and any other code does nothing.
							switch (Integer.parseInt(jumpCode)) {
							case 2:
								Bundle bundle=new Bundle();
								bundle.putParcelable("NewCar", newCar);
								bundle.putString("Displacement", result);
								Bundle oBundle = VehicleActivity.this.getIntent().getExtras();
								// Only the presence of "Tire" is carried on; the value forwarded
								// is always the literal "Tire".
								if (oBundle.getString("Tire") != null) {
									bundle.putString("Tire", "Tire");
								}
								openActivity(DisplacementActivity.class, bundle);
								break;
							case 3:
								// Only the first element of each array is used; an empty array
								// makes get(0) throw JSONException, so no screen opens.
								JSONObject vehicleObject=(JSONObject) content.getJSONArray("Vehicle").get(0);
								newCar.setCarRegisterCode(vehicleObject.getString("VehicleId"));
								JSONObject displacementObject=(JSONObject)content.getJSONArray("Car_Displacement").get(0);
								newCar.setCarDisplaceId(displacementObject.getString("DisplacementId"));
								newCar.setCarDisplaceName(displacementObject.getString("DisplacementName"));
								Bundle oBundle2=new Bundle();
								oBundle2.putParcelable("NewCar", newCar);
								oBundle2.putString("Style", result);
								Bundle oBundle3 = VehicleActivity.this.getIntent().getExtras();
								if (oBundle3.getString("Tire") != null) {
									oBundle2.putString("Tire", "Tire");
								}
								openActivity(Style_Activity.class, oBundle2);
								break;
							case 4:
								JSONObject vehicleObject2=(JSONObject)content.getJSONArray("Vehicle").get(0);
								newCar.setCarRegisterCode(vehicleObject2.getString("VehicleName"));
								JSONObject displacementObject2=(JSONObject)content.getJSONArray("Car_Displacement").get(0);
								newCar.setCarDisplaceId(displacementObject2.getString("DisplacementId"));
								newCar.setCarDisplaceName(displacementObject2.getString("DisplacementName"));
								// With displacement and style both filled from the reply, the next
								// screen receives the completed car without the raw reply.
								JSONObject styleObject=(JSONObject)content.getJSONArray("Car_Style").get(0);
								newCar.setCarStyleId(styleObject.getString("StyleId"));
								newCar.setCarStyleName(styleObject.getString("StyleName"));
								Bundle bundle2=new Bundle();
								bundle2.putParcelable("NewCar", newCar);
								Bundle oBundle4 = VehicleActivity.this.getIntent().getExtras();
								if (oBundle4.getString("Tire") != null) {
									bundle2.putString("Tire", "Tire");
								}
								
								openActivity(CarLincenseActivity.class, bundle2);
								
								break;
							case 5:
							case 8:
								Toast.makeText(VehicleActivity.this, R.string.vin_brand_wrong, Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
							break;
						// Each error Result maps to its own toast; codes not listed here are
						// ignored silently.
						case 1:
							Toast.makeText(VehicleActivity.this, R.string.network_result_one, Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(VehicleActivity.this, R.string.parameter_wrong, Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(VehicleActivity.this, R.string.notResult, Toast.LENGTH_SHORT).show();
							break;
						case 5:
							Toast.makeText(VehicleActivity.this, R.string.vin_and_seriers_erro, Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(VehicleActivity.this, R.string.notSame, Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}

	
	/**
	 * Turns each VehicleItem into a row showing the serial name and vehicle name. The row
	 * background depends on the row's position, so the list looks like one grouped table.
	 */
	public class CarStyleAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private AsyncImageLoader asyncImageLoader;
		private ArrayList<VehicleItem> myList;

		private ListView listView;

		public CarStyleAdapter(Context contect, ArrayList<VehicleItem> list,
				ListView listView) {
			super();
			myList = list;
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader();
			inflater = LayoutInflater.from(contect);
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return myList == null ? 0 : myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderRow holder = null;
			// A new row view is inflated only when there is none to recycle. Its TextViews are
			// cached in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.style_item_row, null);
				holder = new ViewHolderRow();
				holder.serialNameTV = (TextView) convertView
						.findViewById(R.id.serial_name);
				holder.vehicleNameTV = (TextView) convertView
						.findViewById(R.id.vehicle_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderRow) convertView.getTag();
			}
			// A lone row gets the full table background. Otherwise, with 3 rows, position 0 gets
			// the top shape, 1 the middle shape, and 2 (getCount()-1) the bottom shape.
			if(getCount()==1){
				convertView.setBackgroundResource(R.drawable.inquery_table_bk);
			}else{
			if (position == 0)
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_top);
			else if (position == getCount() - 1)
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_bottom);
			else
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape);
			}

			// Reads the activity's mList, which is the same list this adapter received in
			// onCreate.
			VehicleItem currentItem = mList.get(position);
			holder.serialNameTV.setText(currentItem.getSerialName());
			holder.vehicleNameTV.setText(currentItem.getVehicleName());
			return convertView;
		}

	}
	/**
	 * Static holder for a row's two TextViews, stored in the row view's tag.
	 */
	static class ViewHolderRow {
		private TextView serialNameTV;
		private TextView vehicleNameTV;
	}
	
	
	/**
	 * One vehicle entry. The constructor reads its keys in order and stops at the first missing
	 * one. If "VehicleName" is absent, for example, serialName is set while vehicleName and
	 * vehicleId stay null.
	 */
	public class VehicleItem{
		
		private String serialName;
		private String vehicleName;
		private String vehicleId;
		
		public VehicleItem(JSONObject obj) {
			
			try {
				serialName=obj.getString("SerialName");
				vehicleName=obj.getString("VehicleName");
				vehicleId=obj.getString("VehicleId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		public String getSerialName(){
			return serialName;
		}
		public String getVehicleId(){
			return vehicleId;
		}
		public String getVehicleName(){
			return vehicleName;
		}
		
	}

}
