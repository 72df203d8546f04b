/*
 * Takes a car's VIN and sends it, with the brand, series, style and displacement ids of the car
 * being added, to the car_vin endpoint. It then opens the next screen chosen by the reply's
 * JumpCode. The CarItem arrives in the intent under "NewCar", is filled in from the reply and
 * handed on under the same key. A skip button instead stores the car as it is through MyCarManager
 * and returns to an earlier screen. A text watcher forces upper case, and touches no view consumes
 * hide the soft keyboard.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.MyActivityManager;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VinActivity extends NetWorkBaseActivity{
	private EditText vinEditText;
	private Button skipButton;
	/**
	 * The car being built; it is read from the intent, changed by the reply handling and put into
	 * each next screen's bundle, so later screens see the ids set here.
	 */
	private CarItem newCar;
	private TextView float_hint;
	private LinearLayout input_bottom;

	/**
	 * Action of the broadcast sent after an insert callback; receivers only react if they register
	 * this exact string.
	 */
	private final String ACTION_NAME = "Refresh_car";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vin);
		newCar = getIntent().getParcelableExtra("NewCar");
		
		vinEditText = (EditText)findViewById(R.id.vin_input);
		skipButton = (Button)findViewById(R.id.float_button);
		skipButton.setOnClickListener(skipListener);
		
		vinEditText.setImeOptions (EditorInfo.IME_ACTION_SEARCH);
		vinEditText.setOnEditorActionListener(mListener);
		// Registered before the prefill below, so a VIN passed in through "vinText" is upper-cased
		// like typed text.
		vinEditText.addTextChangedListener(mWatcher);//过滤小写
		// With a prefilled VIN, displacement and style ids are blanked, so vinRequest sends them
		// as empty strings.
		if (getIntent().getStringExtra("vinText") != null) {
			vinEditText.setText(getIntent().getStringExtra("vinText"));
			newCar.setCarDisplaceId("");
			newCar.setCarStyleId("");
		}
		
		float_hint = (TextView)findViewById(R.id.float_hint);
		float_hint.setText("行驶证不在手上?");
		
		orangeGoButton.setVisibility(View.VISIBLE);
		orangeGoButton.setText(getResources().getString(R.string.nextStep));
		orangeGoButton.setOnClickListener(searchListener);

		input_bottom = (LinearLayout) findViewById(R.id.input_bottom);
		// Either a "bottom" or a "Tire" extra hides the bottom bar; INVISIBLE keeps its space in
		// the layout.
		if (getIntent().getExtras().getString("bottom") != null) {
			input_bottom.setVisibility(View.INVISIBLE);
		}
		if (getIntent().getExtras().getString("Tire") != null) {
			input_bottom.setVisibility(View.INVISIBLE);
		}

		titleText.setText("输入车架号");
		enableBackButton();
	}

	/**
	 * Skips VIN entry: the car goes into the in-memory list at once and is also inserted for the
	 * current user, whose callback sends the refresh broadcast.
	 */
	public View.OnClickListener skipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FittingInfoActivity.isRequest = false;
			MyCarManager.getInstance(VinActivity.this).getCarList().add(newCar);
			MyCarManager.getInstance(VinActivity.this).insert(MyUserManager.getInstance(VinActivity.this).getCurrentUser(), newCar, carListener);
			// Takes the activity class MyActivityManager returns for index -3; CLEAR_TOP then
			// brings that screen forward and closes the ones above it when it is still in the back
			// stack.
			Class activity = MyActivityManager.getActivityManager(
					getApplicationContext()).getActivityAtIndex(-3);
			Intent intent = new Intent(VinActivity.this, activity);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Only the insert callback does anything, and it broadcasts whether or not isSucceed is true.
	 */
	public MyCarManager.MyCarListener carListener = new MyCarManager.MyCarListener() {

		@Override
		public void updateMyCarData(ArrayList<CarItem> carList,
				boolean isSucceed) {

		}

		@Override
		public void insertMyCarData(ArrayList<CarItem> carList,
				boolean isSucceed) {
			Intent mIntent = new Intent(ACTION_NAME);
			sendBroadcast(mIntent);
		}

		@Override
		public void getMyCarData(ArrayList<CarItem> carList, boolean isSucceed) {
			
		}

		@Override
		public void deleteMyCarData(ArrayList<CarItem> carList,
				boolean isSucceed) {
		}
	};

	/**
	 * Button path: empty input shows vin_input, 1 to 16 characters show vin_wrong, and 17 or more
	 * start the request, so an 18-character entry is sent too.
	 */
	public View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FittingInfoActivity.isRequest = false;
			if (vinEditText.getText().toString().length() < 17) {
				if (vinEditText.getText().toString().length() == 0) {
					Toast.makeText(VinActivity.this, R.string.vin_input,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(VinActivity.this, R.string.vin_wrong,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				vinRequest();
			}
		}
	};

	/**
	 * Keyboard action path; unlike the button it shows vin_wrong for empty input as well.
	 */
	public TextView.OnEditorActionListener mListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int id, KeyEvent event) {
			if (vinEditText.getText().toString().length() < 17) {
				Log.v("OnEditorActionListener", "length() < 17");
				Toast.makeText(VinActivity.this, R.string.vin_wrong,
						Toast.LENGTH_SHORT).show();
			} else {
				vinRequest();
			}
			// Returning true consumes every editor action, whatever its id.
			return true;
		}
	};

	/**
	 * Does nothing when the network check fails, so no progress dialog or message appears then.
	 * The VIN is upper-cased again when sent, independent of the watcher.
	 */
	public void vinRequest() {
		if (((MyApplication) this.getApplication()).CheckNetworkState()) {
			showProgressDialog();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("BrandId", newCar
					.getCarBrandId()));
			params.add(new BasicNameValuePair("SerialId", newCar
					.getCarSeriersId()));
			params.add(new BasicNameValuePair("StyleId", newCar.getCarStyleId()));
			params.add(new BasicNameValuePair("DisplacementId", newCar
					.getCarDisplaceId()));
			params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
			params.add(new BasicNameValuePair("City", "330100"));
			params.add(new BasicNameValuePair("Vin", vinEditText.getText()
					.toString().toUpperCase()));
			Log.i("vinparams", "params=" + params.toString());
			new HttpConnection().post("car_vin", params,
					new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							// Dismissed before parsing, so the dialog closes even when the reply
							// has no valid JSON.
							dismissProgressDialog();
							Log.v("result", result);
							Log.v("Ralvario", "123456");
							JSONObject resultobj;
							try {
								resultobj = new JSONObject(result);
								String http_result = resultobj
										.getString("Result");
								JSONObject content_result = resultobj
										.getJSONObject("Content");

								// Result 0 goes on to JumpCode handling; 1, 3, 4, 5 and 8 each
								// show a toast; any other code is ignored.
								switch (Integer.parseInt(http_result)) {
								case 0:
									// 按 JumpCode 跳转：1 车辆，2 排量，3 车款，
									// 4 车型完整，前往行驶证页面，5 品牌信息有误
									newCar.setCarVin(vinEditText.getText()
											.toString().toUpperCase());
									// The accepted VIN goes back to a caller that asked for it (EditMyCarActivity).
									setResult(RESULT_OK, new Intent().putExtra("vin", newCar.getCarVin()));
									String jumpType = resultobj
											.getString("JumpCode");
									switch (Integer.parseInt(jumpType)) {
									// Each higher JumpCode fills more of newCar from element 0 of
									// the reply arrays. Code 1 sets nothing and passes the raw
									// reply.
									case 1:
										Bundle vehicleBundle = new Bundle();
										vehicleBundle.putParcelable("NewCar", newCar);
										vehicleBundle.putString("Vehicle", result);
										openActivity(VehicleActivity.class, vehicleBundle);
										break;
									// Code 2 takes VehicleId from the first Vehicle entry and
									// passes the raw reply plus the upper-cased VIN.
									case 2:
										JSONObject jsonvihecle = (JSONObject) content_result
												.getJSONArray("Vehicle")
												.get(0);
										newCar.setCarRegisterCode(jsonvihecle.getString("VehicleId"));
										Bundle displacementBundle = new Bundle();
										displacementBundle.putParcelable("NewCar", newCar);
										displacementBundle.putString("Displacement", result);
										displacementBundle.putString("vinEditText", vinEditText
												.getText().toString().toUpperCase());
										openActivity(DisplacementActivity.class,displacementBundle);
										break;
									// Code 3 adds the first Car_Displacement entry's id and name
									// before the style screen.
									case 3:
										JSONObject jsonveh = (JSONObject) content_result
												.getJSONArray("Vehicle")
												.get(0);
										newCar.setCarRegisterCode(jsonveh
												.getString("VehicleId"));

										JSONArray jsonarray = content_result
												.getJSONArray("Car_Displacement");
										JSONObject jsonobj = (JSONObject) jsonarray
												.get(0);
										newCar.setCarDisplaceId(jsonobj
												.getString("DisplacementId"));
										newCar.setCarDisplaceName(jsonobj
												.getString("DisplacementName"));

										Bundle styleBundle = new Bundle();
										styleBundle.putParcelable("NewCar", newCar);
										styleBundle.putString("Style", result);
										openActivity(Style_Activity.class, styleBundle);
										break;
									// Code 4 also takes the first Car_Style entry, so the car is
									// complete and the license screen gets only the car, not the
									// raw reply.
									case 4:
										JSONObject jsonveh2 = (JSONObject) content_result
												.getJSONArray("Vehicle")
												.get(0);
										newCar.setCarRegisterCode(jsonveh2
												.getString("VehicleId"));

										JSONArray jsonarray3 = content_result
												.getJSONArray("Car_Displacement");
										JSONObject jsonobj3 = (JSONObject) jsonarray3
												.get(0);
										newCar.setCarDisplaceId(jsonobj3
												.getString("DisplacementId"));
										newCar.setCarDisplaceName(jsonobj3
												.getString("DisplacementName"));

										JSONArray jsonarray2 = content_result
												.getJSONArray("Car_Style");
										JSONObject jsonobj2 = (JSONObject) jsonarray2
												.get(0);
										newCar.setCarStyleId(jsonobj2
												.getString("StyleId"));
										newCar.setCarStyleName(jsonobj2
												.getString("StyleName"));

										Bundle licenseBundle = new Bundle();
										licenseBundle.putParcelable("NewCar", newCar);
										openActivity(CarLincenseActivity.class,licenseBundle);
										break;
									case 5:
										// 车系品牌有误
										Toast.makeText(VinActivity.this,
												R.string.vin_brand_wrong,
												Toast.LENGTH_SHORT).show();
									default:
										break;
									}

									break;
								case 1:
									Toast.makeText(VinActivity.this,
											R.string.network_result_one,
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(VinActivity.this,
											R.string.vin_wrong,
											Toast.LENGTH_SHORT).show();
									break;
								case 4:
									Toast.makeText(VinActivity.this,
											R.string.notResult,
											Toast.LENGTH_SHORT).show();
									break;
								case 5:
									// 品牌有误
									Toast.makeText(VinActivity.this,
											R.string.vin_brand_wrong,
											Toast.LENGTH_SHORT).show();
									break;
								case 8:
									Toast.makeText(VinActivity.this,
											R.string.notSame,
											Toast.LENGTH_SHORT).show();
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
	 * Keeps the text upper case in three steps driven by changeCase. Typing "a" gives: state 0
	 * saves "A", moves to 1 and clears. The clear re-enters with state 1, which moves to 2 and
	 * appends "A". That append re-enters with state 2, which resets to 0.
	 */
	public TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (changeCase == 0) {
				upperText = s.toString().toUpperCase();
				if (s.toString().equals("")) {
					changeCase = 0;
				} else {
					changeCase = 1;
				}
				// clear() and the append below fire this watcher again before returning, which the
				// changeCase steps rely on.
				s.clear();
			} else if (changeCase == 1) {
				changeCase = 2;
				s.append(upperText);
			} else {
				changeCase = 0;
			}

		}
	};

	/**
	 * Step of the upper-casing cycle (0, 1 or 2) shared by the nested afterTextChanged calls.
	 */
	private int changeCase;
	/**
	 * Upper-cased copy of the text, held between the clear and the append.
	 */
	private String upperText;

	/**
	 * Called only for touches no view consumed; the return value is whether the keyboard was
	 * hidden.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

}
