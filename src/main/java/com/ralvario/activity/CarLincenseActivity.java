/*
 * Collects a licence plate for the CarItem received as "NewCar" and passes the car on to
 * EnginNumActivity. The province prefix comes from ZoneActivity, which is started for a result. A
 * "brief" string returned with result code 100 becomes the province button's text. Next step
 * checks the typed plate and stores the province plus the plate in the car; skip forwards the car
 * with no plate. A "Tire" extra hides the bottom input bar.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;

public class CarLincenseActivity extends NetWorkBaseActivity {
	private Button provinceButton;
	private EditText carLicense;
	private Button skipButton;
	private LinearLayout input_bottom;

	private CarItem newCar;
	private TextView float_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_lincense);
		newCar = getIntent().getParcelableExtra("NewCar");
		titleText.setText(R.string.car_license);
		provinceButton = (Button) findViewById(R.id.province_btn);
		provinceButton.setOnClickListener(mListener);
		carLicense = (EditText) findViewById(R.id.car_license_license);
		skipButton = (Button) findViewById(R.id.float_button);
		input_bottom = (LinearLayout) findViewById(R.id.input_bottom);
		skipButton.setOnClickListener(skipListener);
		float_hint = (TextView) findViewById(R.id.float_hint);
		float_hint.setText("记不清车型?");
		enableBackButton();
		// getExtras() is dereferenced without a check, so the starting intent must carry extras.
		if (getIntent().getExtras().getString("Tire") != null) {
			input_bottom.setVisibility(View.INVISIBLE);
		}
		orangeGoButton.setText(R.string.nextStep);
		orangeGoButton.setVisibility(View.VISIBLE);
		orangeGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strLic = carLicense.getText().toString();
				char[] charLic = strLic.toCharArray();
				// Checking the length first guarantees that charLic[0] exists before the digit
				// test. For example, "AB12" is rejected here.
				if (strLic.length() < 6) {
					Toast.makeText(CarLincenseActivity.this, R.string.license_error_hint, Toast.LENGTH_SHORT).show();
				} else {
					// A plate starting with a digit, such as "1AB234", is rejected. "AB1234"
					// passes and is stored as the province text followed by "AB1234".
					if (charLic[0] >= '0' && charLic[0] <= '9') {
						Toast.makeText(CarLincenseActivity.this, R.string.license_error_hint, Toast.LENGTH_SHORT).show();
					} else {
						// The checked plate, after the chosen province, goes into the car.
						newCar.setCarLicense(provinceButton.getText().toString() + strLic);
						Bundle mBundle = new Bundle();
						mBundle.putParcelable("NewCar", newCar);
						// Only this path forwards CarBrandModel; the skip path sends just the car.
						mBundle.putString("CarBrandModel", getIntent().getStringExtra("CarBrandModel"));
						openActivity(EnginNumActivity.class, mBundle);
					}

				}
			}
		});
	}

	/*
	 * 跳过车牌输入
	 */
	public View.OnClickListener skipListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getIntent().getExtras().getString("Tire") != null) {
				input_bottom.setVisibility(View.INVISIBLE);
			}
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("NewCar", newCar);
			openActivity(EnginNumActivity.class, mBundle);
		}
	};

	public View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CarLincenseActivity.this, ZoneActivity.class);
			// Request code 100 is not checked on return; only the result code is.
			startActivityForResult(intent, 100);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据返回的结果码来区别
		if (100 == resultCode) {
			Bundle extras = data.getExtras();
			provinceButton.setText(extras.getString("brief"));
		}
	}

	/*
	 * 点击屏幕空白区域隐藏输入法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*** 隐藏软键盘 **/
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			// With no focused view there is no keyboard to hide, so the event goes to the default
			// handling.
			return super.onTouchEvent(event);
		}
		// The event counts as handled only when the keyboard was actually hidden.
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
