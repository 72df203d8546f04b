/*
 * Logs a user in by phone number and password. The login listener checks both against local
 * patterns, posts them with a timestamp to the "logins" endpoint, and on result 0 saves the user
 * and token and sets result code 100. It then brings the local car list in line with the server
 * before closing: with no local cars it downloads the user's cars and closes when that download
 * reports back. Otherwise it uploads the local cars to "synallmydata" and closes at once, leaving
 * the upload's toast to arrive later. The register and forgotten-password buttons both open
 * RegisterViewActivity, told apart only by the FromKind mark.
 */
package com.ralvario.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.User;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewActivity extends NetWorkBaseActivity{
	
	private Button findPassWord_btn;
	private Button loginButton;
	private EditText userNameEdit;
	private Button goRegButton;
	private EditText passwordEdit;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_activity);
		titleText.setText(R.string.login);
		
		TextView forgetText = (TextView) findViewById(R.id.forget_hint);
		loginButton = (Button) findViewById(R.id.login_login_button);
		userNameEdit = (EditText)findViewById(R.id.login_username_edit);
		passwordEdit = (EditText)findViewById(R.id.login_password_edit);
		goRegButton = (Button)findViewById(R.id.login_goreg_button);
		findPassWord_btn = (Button)findViewById(R.id.forget_btn);
		
		loginButton.setOnClickListener(loginListerner);
		goRegButton.setOnClickListener(registerListerner);
		findPassWord_btn.setOnClickListener(findpasswordListener);
		
		enableBackButton();
		// Underlines the forgotten-password hint by replacing its paint flags with the underline
		// flag.
		forgetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );  
		/// 隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		
	}
	
	public View.OnClickListener registerListerner = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			Intent it = new Intent();
			it.setClass(LoginViewActivity.this,RegisterViewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("FromKind", Constands.RegisterMark.JustRegister);
			it.putExtras(mBundle);
      		startActivity(it);
		
		}
	};
	
	/**
	 * Differs from registerListerner only in the FromKind mark it passes to the same screen.
	 */
	public View.OnClickListener findpasswordListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(LoginViewActivity.this,RegisterViewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("FromKind", Constands.RegisterMark.FindPassWord);
			it.putExtras(mBundle);
      		startActivity(it);
		
		}
	};
	
	public View.OnClickListener loginListerner = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			
			final String phone, password;
			phone = userNameEdit.getText().toString();	        		
			// Accepts exactly 11 digits that start with 1 and then 3, 5 or 8: "13812345678"
			// passes, while "12812345678" and the 10-digit "1381234567" fail.
			String regEx= "^[1](3|5|8)[0-9]{9}$";
			
			password = passwordEdit.getText().toString();		
			// Allows 6 to 32 ASCII letters or digits: "abc123" passes, "abc12" is too short and
			// "abc 123" fails on the space.
			String passwordRegEx= "^[0-9A-Za-z]{6,32}$";
			
			// Both patterns are anchored with ^ and $, so find() succeeds only when the whole
			// input matches.
			boolean phoneOk = Pattern.compile(regEx).matcher(phone).find();
			
			boolean passwordOk = Pattern.compile(passwordRegEx).matcher(password).find();
			// The checks stop at the first bad field, so at most one toast is shown per tap and
			// the password is judged only once the phone number is valid.
			if (!phoneOk) {
				Toast.makeText(LoginViewActivity.this, R.string.username_wrong, Toast.LENGTH_SHORT)
        				.show();
				
				userNameEdit.setSelected(true);
			}
			else if (!passwordOk) {
				Toast.makeText(LoginViewActivity.this, R.string.password_wrong, Toast.LENGTH_SHORT)
        				.show();
				
			}
			else {
				
				
        		 
        		// If the network check fails, a valid form leads to nothing: no toast and no
        		// request.
        		if(((MyApplication) getApplication()).CheckNetworkState())
        		{
        			showProgressDialog();
        			
        			final List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("UserName",phone));
                    params.add(new BasicNameValuePair("PassWord",password));
                    // Each request in this flow carries the current time in milliseconds.
                    params.add(new BasicNameValuePair("timewhenhappen",String.valueOf(System.currentTimeMillis())));              
        			new HttpConnection().post("logins", params, new HttpConnection.CallbackListener()
        			{
						@Override
						public void callBack(String result) {
        					dismissProgressDialog(); 
        					Log.v("登录-----------------------------------------", "callback");
							if(result!="fail")
							{
								try {
									JSONObject object = new JSONObject(result);
									String http_result = object.getString("Result");
									switch (Integer.parseInt(http_result)){
		        						case 0:  
		        							
		        							// The plain password is kept in the User together with
		        							// the returned Token. login() must run before the
		        							// upload branch below, which reads that token back
		        							// through MyUserManager.
		        							User user = new User(phone, password, object.getString("Token"));
		        							MyUserManager.getInstance(getApplicationContext()).login(user);
		        							// Result code 100 tells the caller that login
		        							// succeeded. It is set before either branch below
		        							// calls finish(), which hands the result back.
		        							setResult(100, new Intent());
		        							// An empty local car list means there is nothing to
		        							// upload, so the user's cars are fetched instead; the
		        							// screen closes only when getMyCarData reports,
		        							// whatever its result flag.
		        							if(MyCarManager.getInstance(getApplication()).getCarList().size() == 0)
		        							{
		        								showProgressDialog();		        							
			        							MyCarManager.getInstance(LoginViewActivity.this).down(user, new MyCarManager.MyCarListener(){
												@Override
												public void getMyCarData(ArrayList<CarItem> myCarDatas, boolean result) {
													dismissProgressDialog();
			        								Toast.makeText(LoginViewActivity.this, "登录成功", 300).show();

			        								LoginViewActivity.this.finish();
												}		
												@Override
												public void insertMyCarData(ArrayList<CarItem> myCarDatas,boolean result) {
												}
												@Override
												public void updateMyCarData(ArrayList<CarItem> myCarDatas,boolean result) {
												}	
												@Override
												public void deleteMyCarData(ArrayList<CarItem> myCarDatas,boolean result) {
												}			        									
			        							});
			        						}
		        							else
		        							{		 
		        								
		        								// Uploads every local car as one JSON array, with
		        								// the token just saved and the "synchronous"
		        								// operation.
		        								final List<NameValuePair> syncParams = new ArrayList<NameValuePair>();
		        				                syncParams.add(new BasicNameValuePair("Car",MyCarManager.getInstance(getApplication()).toJSONArrayfromCarList().toString()));
		        				                syncParams.add(new BasicNameValuePair("Operation","synchronous"));
		        				                syncParams.add(new BasicNameValuePair("timewhenhappen", String.valueOf(System.currentTimeMillis())));
		        				                syncParams.add(new BasicNameValuePair("Token", MyUserManager.getInstance(LoginViewActivity.this).getToken()));
		        				                Log.v("上传本地车", syncParams.get(1).getValue().toString());
		        								new HttpConnection().post("synallmydata", syncParams, new HttpConnection.CallbackListener() {						
		        									@Override
		        									public void callBack(String result) {
		        										dismissProgressDialog();
		        										Log.v("上传本地车---------","callback"+result);
		        										 try
		        										 {
		        											 if(result!="fail"){
		        												 
		        												JSONObject object = new JSONObject(result);
		        												String http_result = object.getString("Result");
		        												// Each result code here only shows a toast; an
		        												// unparsable reply is swallowed, and nothing here
		        												// changes the local car list.
		        												switch (Integer.parseInt(http_result))
		        												{
		        												 case 0:
		        	        		 			              		Toast.makeText(LoginViewActivity.this, "同步车辆信息成功", 300).show();
		        	        		 			              		 		     
		        	        		 			              		 break;
		        	        		 			            
		        	        		 			               	 case 1:
		        	        		 			              		Toast.makeText(LoginViewActivity.this, "同步车辆case1", 300).show();		        	 		 		     
		        	        		 			              		 break;

		        	        		 			            
		        	        		 			               	 case 2:
		        	        		 			              		Toast.makeText(LoginViewActivity.this, "同步车辆case2", 300).show();	        	 		
		        	        		 			              		 break;

		        	        		 				   
		        	        		 			                 case 3:
		        	        		 			            	 Toast.makeText(LoginViewActivity.this, "同步车辆case3", 300).show();        	 		
		        	        		 			              		 break;

		        	        		 			            
		        	        		 			               	 case 4:
		        	        		 			              		Toast.makeText(LoginViewActivity.this, "同步车辆case4", 300).show();        	 		
		        	        		 			              		 break;
		        												}
		        									
		        											 }
		        										 }catch (JSONException e) { 					        										
		        										 }							
		        									}
		        								});
		        								
		        								// Runs right after the upload is sent, without
		        								// waiting for its reply, so the upload callback may
		        								// still toast after the screen is gone.
		        								LoginViewActivity.this.finish();
		        								
		        							}
		        							
		        							
		        							
		        							// Runs synchronously after either branch has started.
		        							// A reply whose Content lacks Favorite or Maintance
		        							// throws into the catch below, which shows a failure
		        							// toast even though the user is already logged in and
		        							// result 100 is set.
		        							RecordManager.getInstance(LoginViewActivity.this).setFavoriteList(object.getJSONObject("Content").getJSONArray("Favorite"));
		        							RecordManager.getInstance(LoginViewActivity.this).setMaintanceList(object.getJSONObject("Content").getJSONArray("Maintance"));
		        							
											// Replaces the screen's exit transition with a
											// slide-down animation; in the upload branch finish()
											// has already been called just before this.
											overridePendingTransition(0, R.anim.slide_down_out);
		        							
		        							break;
		        							
		        						 
		        						// Codes 1, 3 and 4 only toast and keep the screen open for
		        						// another attempt; other codes do nothing.
		        						case 1:
		        							Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT)
				        		 					.show();
		        							break;
		        						case 3:
		        							Toast.makeText(getApplicationContext(), R.string.network_wrong_code, Toast.LENGTH_SHORT)
				        		 					.show();
		        							break;
		        						case 4:
		        							Toast.makeText(getApplicationContext(), R.string.network_result_four, Toast.LENGTH_SHORT)
				        		 					.show();
		        							break;
		        			
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT)
			        					.show();
								}
								
							}
							else
							 Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT)
        					.show();
        				
						}  

        			});
        			
        		 }
		        
			}
			
		}
		
	};
	/**
	 * Hides the keyboard when the screen is touched.
	 */
	 public boolean onTouchEvent(MotionEvent event)
	 {
		 // Only touches that no child view consumed reach here. With a focused view, the result of
		 // hiding the keyboard is returned as whether the touch was handled; without focus the
		 // default handling applies.
		 InputMethodManager imm = (InputMethodManager) getSystemService
		   (Service.INPUT_METHOD_SERVICE);
		 View focus = getCurrentFocus();
		 if (focus == null) {
			 return super.onTouchEvent(event);
		 }
		 return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	 }
      
}
