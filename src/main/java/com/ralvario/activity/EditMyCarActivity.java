/*
 * Shows the car held as current by the MyCarManager singleton and lets the user edit its wheel
 * sizes, VIN, register code and engine number. Tapping the wheel, VIN or engine field opens a
 * picker activity with its own request code, and onActivityResult writes the returned values back
 * into the fields. For a car that is not a sample car, the save button copies every field into
 * that same current car object and passes it to MyCarManager.update; mycarListener finishes the
 * screen when the callback's flag is true. A sample car instead gets a full-size overlay skin and
 * no save button.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageDownloader;
import com.ralvario.views.ClickableCornerLayout;

import java.util.ArrayList;

public class EditMyCarActivity extends NetWorkBaseActivity implements
		View.OnClickListener {
	
	private EditText frontWheel;
	private EditText realWheel;
	private EditText vinText;
	private EditText brandText;
	private EditText enginText;
	private ClickableCornerLayout exclusiveButton;
	private final String ACTION_GOOD = "Refresh_good";
	Bitmap bm;
	FrameLayout myLayout;

	/**
	 * titleText, orangeGoButton, enableBackButton and openActivity are not declared here, so they
	 * come from NetWorkBaseActivity. super.onCreate runs first so that any setup of those members
	 * in the base class happens before they are used below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my_car);
		myLayout = (FrameLayout) findViewById(R.id.edit_car_layout);
		exclusiveButton = (ClickableCornerLayout)findViewById(R.id.exclussive_btn);
		frontWheel = (EditText) findViewById(R.id.front_wheel);
		realWheel = (EditText) findViewById(R.id.Real_wheel);
		vinText = (EditText) findViewById(R.id.vin_input);
		brandText = (EditText) findViewById(R.id.brand_input);
		enginText = (EditText) findViewById(R.id.engin_input);
		frontWheel.setOnClickListener(this);
		realWheel.setOnClickListener(this);
		vinText.setOnClickListener(this);
		// brandText gets no click listener. Besides typing, it changes only through the
		// registerCode value returned for request code 1 from the engine-number screen.
		enginText.setOnClickListener(this);
		exclusiveButton.setOnClickListener(clickListener);
	
		
		titleText.setText(R.string.edit_mycar);
		enableBackButton();

		/**用于更新汽车信息显示**/
		ImageView imageView = (ImageView)findViewById(R.id.brand_image);
		ImageDownloader mImageDownloader = new ImageDownloader();
		mImageDownloader.setMode(ImageDownloader.Mode.CORRECT);
		// Every value shown below comes from a fresh
		// MyCarManager.getInstance(this).getCurrentCar() call. The screen therefore assumes a
		// current car is already set when it opens.
		mImageDownloader.downloadToSrc(
				MyCarManager.getInstance(this).getCurrentCar()
						.getCarSeriersImageUrl(), imageView);
		
		((TextView) findViewById(R.id.car_license_edit))
		.setText(MyCarManager.getInstance(this).getCurrentCar().getCarLicense());
		((TextView) findViewById(R.id.car_brand_name))
				.setText(MyCarManager.getInstance(this).getCurrentCar()
						.getCarSeriersName());
		frontWheel.setText(MyCarManager.getInstance(this).getCurrentCar()
				.getCarFrontWheelSize());
		realWheel.setText(MyCarManager.getInstance(this).getCurrentCar()
				.getCarRearWheelSize());
		vinText.setText(MyCarManager.getInstance(this).getCurrentCar()
				.getCarVin());
		brandText.setText(MyCarManager.getInstance(this).getCurrentCar()
				.getCarRegisterCode());
		enginText.setText(MyCarManager.getInstance(this).getCurrentCar()
				.getCarEngineNumber());
		
		
		/**汽车无充分参数，是否隐藏皮肤**/
		
		if (MyCarManager.getInstance(this).getCurrentCar().isSampleCar()) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.default_car_skin, null);
			// setOnClickListener makes the view clickable even when the listener is null. The
			// overlay therefore absorbs taps instead of letting them reach the fields beneath it.
			mView.setOnClickListener(null);
			// MATCH_PARENT on both axes, so the skin covers the whole frame.
			myLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else
		{
			/** 保存修改，进行汽车更新**/
			orangeGoButton.setVisibility(View.VISIBLE);
			orangeGoButton.setText(R.string.save);
			orangeGoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This static flag on FittingInfoActivity is cleared on every save tap, before
					// the update is sent and whatever the update's outcome.
					FittingInfoActivity.isRequest = false;
					// The five setters change the manager's current car in place. Once the save
					// button is tapped, the edits stay on that object even if the update that
					// follows fails.
					MyCarManager
							.getInstance(EditMyCarActivity.this)
							.getCurrentCar()
							.setCarFrontWheelSize(
									frontWheel.getText().toString() == null ? ""
											: frontWheel.getText().toString());
					MyCarManager
							.getInstance(EditMyCarActivity.this)
							.getCurrentCar()
							.setCarRearWheelSize(
									realWheel.getText().toString() == null ? ""
											: realWheel.getText().toString());
					MyCarManager
							.getInstance(EditMyCarActivity.this)
							.getCurrentCar()
							.setCarVin(
									vinText.getText().toString() == null ? ""
											: vinText.getText().toString());
					MyCarManager
							.getInstance(EditMyCarActivity.this)
							.getCurrentCar()
							.setCarRegisterCode(
									brandText.getText().toString() == null ? ""
											: brandText.getText().toString());
					MyCarManager
							.getInstance(EditMyCarActivity.this)
							.getCurrentCar()
							.setCarEngineNumber(
									enginText.getText().toString() == null ? ""
											: enginText.getText().toString());

					// This screen closes only when mycarListener.updateMyCarData reports success.
					// Until then it stays open after saving.
					MyCarManager.getInstance(EditMyCarActivity.this).update(
							MyUserManager.getInstance(EditMyCarActivity.this)
									.getCurrentUser(),
							MyCarManager.getInstance(EditMyCarActivity.this)
									.getCurrentCar(), mycarListener);
				}
			});
		}
		
	
	}

	/**
	 * Linked to the exclusive button in onCreate. It opens AccessoriesActivity without passing any
	 * car data.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openActivity(AccessoriesActivity.class);
		}
	};

	public MyCarManager.MyCarListener mycarListener = new MyCarManager.MyCarListener() {

		@Override
		public void updateMyCarData(ArrayList<CarItem> carList,
				boolean isDeleted) {
			// The screen finishes only once the save succeeded. A failure is shown by
			// CarService's toast and keeps the edits here.
			if (isDeleted) {
				finish();
			}
		}

		@Override
		public void insertMyCarData(ArrayList<CarItem> carList,
				boolean isInserted) {

		}

		@Override
		public void getMyCarData(ArrayList<CarItem> carItems,
				boolean isSucceed) {

		}

		@Override
		public void deleteMyCarData(ArrayList<CarItem> carList,
				boolean isDeleted) {

		}

	};

	/**
	 * Each branch sends the current car as "NewCar" plus the field texts, so the picker can
	 * prefill its inputs. The request code chosen here (2 for wheels, 0 for VIN, 1 for engine)
	 * decides how onActivityResult reads the reply.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle mBundle;
		switch (v.getId()) {
		// Both wheel fields open the same picker with both sizes. The reply for request code 2
		// must carry both sizes to be applied.
		case R.id.front_wheel:
			intent.setClass(EditMyCarActivity.this, TyleChoseActivity.class);
			mBundle = new Bundle();
			mBundle.putParcelable("NewCar",
					MyCarManager.getInstance(this).getCurrentCar());
			mBundle.putString("front_wheel", frontWheel.getText().toString());
			mBundle.putString("realWheel", realWheel.getText().toString());
			intent.putExtras(mBundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.Real_wheel:
			intent.setClass(EditMyCarActivity.this, TyleChoseActivity.class);
			mBundle = new Bundle();
			mBundle.putParcelable("NewCar",
					MyCarManager.getInstance(this).getCurrentCar());
			mBundle.putString("realWheel", realWheel.getText().toString());
			mBundle.putString("front_wheel", frontWheel.getText().toString());
			intent.putExtras(mBundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.vin_input:
			intent.setClass(EditMyCarActivity.this, VinActivity.class);
			mBundle = new Bundle();
			mBundle.putParcelable("NewCar",
					MyCarManager.getInstance(this).getCurrentCar());
			mBundle.putString("bottom", "bottom");
			mBundle.putString("vinText", vinText.getText().toString());
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.engin_input:
			intent.setClass(EditMyCarActivity.this, EnginNumActivity.class);
			mBundle = new Bundle();
			mBundle.putParcelable("NewCar",
					MyCarManager.getInstance(this).getCurrentCar());
			// The "bottom" extra only needs to be non-null. EnginNumActivity then hides its
			// input_bottom layout, which it does for any value.
			mBundle.putString("bottom", "bottom");
			mBundle.putString("registerCode", brandText.getText().toString());
			mBundle.putString("engineNumber", enginText.getText().toString());
			mBundle.putString("stylename",
			MyCarManager.getInstance(this).getCurrentCar()
			.getCarStyleName());
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the request code selects the case; resultCode is not checked. A null reply intent, such
	 * as from a picker closed without a result, leaves every field as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(intent != null){
		switch (requestCode) {
		case 0:
			String vin = intent.getExtras().getString("vin");
			if (vin != null) {
				vinText.setText(vin);
			}
			break;
		// The two values are applied independently. For example, a reply with only "enginNum"
		// updates the engine field and keeps the register code.
		case 1:
			String engin_num = intent.getExtras().getString("enginNum");
			String registerCode = intent.getExtras().getString("registerCode");
			if(engin_num != null){
				enginText.setText(engin_num);	
			}
			if(registerCode != null){
				brandText.setText(registerCode);
			}
			break;
		case 2:
			String front_Wheel = intent.getExtras().getString("frontWheel");
			String real_Wheel = intent.getExtras().getString("realWheel");
			// Both sizes must be present. If the reply carries "frontWheel" but no "realWheel",
			// neither field changes.
			if((front_Wheel != null)&&(real_Wheel != null)){
				frontWheel.setText(front_Wheel);
				realWheel.setText(real_Wheel);
			}
		}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
}
