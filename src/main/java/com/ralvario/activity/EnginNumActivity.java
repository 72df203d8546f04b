/*
 * Collects an engine number and register code for the car passed in as the "NewCar" extra. When
 * the screen below it in MyActivityManager is EditMyCarActivity, it only hands the two values back
 * as a result. Otherwise it writes them into newCar, and produceTheCar either inserts or updates
 * the car through MyCarManager. That choice depends on which activity follows FittingInfoActivity
 * or MainActivity in the tracked stack. On success carListener broadcasts two refresh actions and
 * clears the task back to the activity recorded by dataChange().
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.ralvario.utils.MyActivityManager;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;

public class EnginNumActivity extends NetWorkBaseActivity{
private EditText enginNum;
private CarItem newCar;
private Button skipButton;
private TextView float_hint;
private EditText registerCode;
private LinearLayout input_bottom;
private final String ACTION_NAME = "Refresh_car";
private final String ACTION_GOOD = "Refresh_good";
/**
 * afterFittingInfo and afterMain hold the classes directly above FittingInfoActivity and
 * MainActivity in MyActivityManager. activitysIndex is the stack index to return to after a
 * successful save.
 */
private Class afterFittingInfo,afterMain;
private int activitysIndex;
private int dataChange = 0;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_engin_num);
	titleText.setText(R.string.engin_title);
	
	registerCode = (EditText)findViewById(R.id.brand_input);
	enginNum = (EditText)findViewById(R.id.engin_input);
	newCar = getIntent().getParcelableExtra("NewCar");
	skipButton = (Button)findViewById(R.id.float_button);
	float_hint = (TextView)findViewById(R.id.float_hint);
	float_hint.setText("记不清车型?");
	skipButton.setOnClickListener(skipListener);
	
	
	// getIntent().getExtras() is read without a null check, so callers must start this screen with
	// extras. A caller's "registerCode" takes precedence over the car's stored register code.
	if(getIntent().getExtras().getString("registerCode") != null){
		registerCode.setText(getIntent().getExtras().getString("registerCode"));
	}
	else{
		registerCode.setText(newCar.getCarRegisterCode());
	}
	enableBackButton();
	input_bottom = (LinearLayout)findViewById(R.id.input_bottom);
	if(getIntent().getExtras().getString("bottom") != null){
		input_bottom.setVisibility(View.INVISIBLE);
	}
	if(getIntent().getExtras().getString("engineNumber") != null){
		enginNum.setText(getIntent().getExtras().getString("engineNumber"));
	}
	
	
	orangeGoButton.setText(R.string.finish);
	orangeGoButton.setVisibility(View.VISIBLE);
	orangeGoButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The class returned for index -1 is compared with EditMyCarActivity to decide whether
			// this screen is only an input step for the edit screen.
			Class activityTemp = MyActivityManager.getActivityManager(getApplicationContext()).getActivityAtIndex(-1);
			// An empty engine number blocks both paths. The register code may be left empty.
			if (enginNum.getText().length() == 0) {
				Toast.makeText(EnginNumActivity.this, R.string.engin_input, Toast.LENGTH_SHORT).show();
		} else if(activityTemp.equals(EditMyCarActivity.class)){
			// 只返回输入结果给编辑页
			Intent intent = new Intent();
			intent.putExtra("enginNum", enginNum.getText().toString());
			intent.putExtra("registerCode", registerCode.getText().toString());
			// EditMyCarActivity dispatches on its request code 1 and ignores this result code. The
			// extra keys "enginNum" and "registerCode" are what it reads.
			setResult(1, intent);
	        finish();
		}
		
		else {
			// The engine number and the register code are copied into newCar.
			newCar.setCarEngineNumber(enginNum.getText().toString() == null ? "" : enginNum.getText().toString());
			newCar.setCarRegisterCode(registerCode.getText().toString());
			produceTheCar();
		}
		}
	});
}

/**
 * Skipping saves newCar exactly as it arrived, without reading either text field.
 */
public View.OnClickListener skipListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		produceTheCar();
	}
};
/**
 * Sets both dataChange and activitysIndex, so it must run before the insert or update callbacks
 * use activitysIndex. For example, if the entry above FittingInfoActivity is not CarBrandActivity
 * but the one above MainActivity is, the result is 2 and a successful save returns to
 * MainActivity. Result 1 and the fallback 3 both return to FittingInfoActivity.
 */
public int dataChange(){	
	FittingInfoActivity mFittingInfoActivity = new FittingInfoActivity();
	int fittingInfoIndex = MyActivityManager.getActivityManager(
			getApplicationContext()).getActivityIndex(mFittingInfoActivity);
	afterFittingInfo = MyActivityManager.getActivityManager(
			getApplicationContext()).getActivityAtIndex(fittingInfoIndex+1);
	MainActivity mainActivity = new MainActivity();
	int mainIndex = MyActivityManager.getActivityManager(
			getApplicationContext()).getActivityIndex(mainActivity);
	afterMain = MyActivityManager.getActivityManager(
			getApplicationContext()).getActivityAtIndex(mainIndex+1);
	Log.i("index", "fittingInfoIndex="+fittingInfoIndex+" mainIndex="+mainIndex+" afterFittingInfo="+afterFittingInfo.getClass().getName()+"  afterMain"+afterMain.getClass().getName());
	 if(afterFittingInfo.equals(CarBrandActivity.class)){
		dataChange = 1;
		activitysIndex = MyActivityManager.getActivityManager(
				getApplicationContext()).getActivityIndex(mFittingInfoActivity);
	}
	else if(afterMain.equals(CarBrandActivity.class)){
		dataChange = 2;
		activitysIndex = MyActivityManager.getActivityManager(
				getApplicationContext()).getActivityIndex(mainActivity);
	}
	else{
		dataChange = 3;
		activitysIndex = MyActivityManager.getActivityManager(
				getApplicationContext()).getActivityIndex(mFittingInfoActivity);
	}
	return dataChange;
}

/**
 * Results 1 and 2, which both mean CarBrandActivity sits just above a tracked screen, lead to
 * insert; every other result leads to update. The sync toast appears only for a logged-in user,
 * but the save runs either way.
 */
public void produceTheCar() {
	dataChange = dataChange();
	Log.i("index", "dataChange="+ dataChange);
		if(MyUserManager.getInstance(getApplicationContext()).isLogin()){
			Toast.makeText(this, "正在同步车辆信息...", 300).show();
		}
		if ((dataChange == 1) || (dataChange == 2)) {
			MyCarManager.getInstance(this).insert(
					MyUserManager.getInstance(this).getCurrentUser(), newCar,
					carListener);
		}else {
			MyCarManager.getInstance(this).update(
					MyUserManager.getInstance(this).getCurrentUser(), newCar,
					carListener);
		}
	}

public MyCarManager.MyCarListener carListener = new MyCarManager.MyCarListener() {

	@Override
	public void updateMyCarData(ArrayList<CarItem> carList, boolean isInserted) {
		// A failed save is reported by CarService's own toast; nothing was saved, so stay here.
		if (!isInserted) {
			return;
		}
		Toast.makeText(EnginNumActivity.this, "车辆更新成功!", 300).show();
		// 刷新首页车辆信息
		sendBroadcast(new Intent(ACTION_NAME));
		Log.i("index","updateMyCarData="+activitysIndex);
		// 刷新商品信息
		sendBroadcast(new Intent(ACTION_GOOD));
		
		// FLAG_ACTIVITY_CLEAR_TOP brings the recorded activity forward. If it is already in the
		// task, the activities above it, including this one, are finished.
		Class activityTemp = MyActivityManager.getActivityManager(getApplicationContext()).getActivityAtIndex(activitysIndex);
		Intent intent = new Intent(EnginNumActivity.this,activityTemp);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void insertMyCarData(ArrayList<CarItem> carList, boolean isInserted) {
		// false means the upload failed after the local save; CarService's toast says so, and
		// no second success or trip home follows.
		if (!isInserted) {
			return;
		}
		Toast.makeText(EnginNumActivity.this, "车辆添加成功!", 300).show();
		// 刷新首页车辆信息
		sendBroadcast(new Intent(ACTION_NAME));
		Log.i("index","insertMyCarData="+activitysIndex);
		// 刷新商品信息
		sendBroadcast(new Intent(ACTION_GOOD));
		
		Class activityTemp = MyActivityManager.getActivityManager(getApplicationContext()).getActivityAtIndex(activitysIndex);
		Intent intent = new Intent(EnginNumActivity.this,activityTemp);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void getMyCarData(ArrayList<CarItem> carItems,boolean isSucceed) {
		
	}

	@Override
	public void deleteMyCarData(ArrayList<CarItem> carList, boolean isDeleted) {
		
	}

};
/**
 * A touch that no view consumes hides the soft keyboard whenever some view has focus. The return
 * value reports whether the keyboard was hidden. Without focus, the default handling applies.
 */
@Override
public boolean onTouchEvent(MotionEvent event) {
InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
View focus = getCurrentFocus();
if (focus == null) {
	return super.onTouchEvent(event);
}
return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
}
}
