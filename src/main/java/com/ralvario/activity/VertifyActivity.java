/*
 * Asks for a phone verification code and posts it, with the user name and password from the
 * intent, to "phone_verification". On Result 0 it logs the user in with the returned Token and
 * goes back to an earlier activity taken from the activity manager. FromKind changes only the
 * title and button text; every request sends Ver_Type "Forget_Get".
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.User;
import com.ralvario.utils.MyActivityManager;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VertifyActivity extends NetWorkBaseActivity {
	private Button sureButton;
	private String username;
	private String password;
	private EditText vertifyText;
	private Constands.RegisterMark fromKind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vertify);
		sureButton=(Button)findViewById(R.id.vertify_button);
		vertifyText=(EditText)findViewById(R.id.engin_num);
		username=getIntent().getStringExtra("userName");
		password=getIntent().getStringExtra("password");
		// A missing extra leaves fromKind null, which is not FindPassWord, so the register labels
		// are shown.
		fromKind=(Constands.RegisterMark)getIntent().getSerializableExtra("FromKind");
		// Only the register branch relabels the button; in reset mode it keeps the layout's text.
		if (fromKind==Constands.RegisterMark.FindPassWord) {
			this.titleText.setText(R.string.reset_password);
		} else {
		this.titleText.setText(R.string.register);
		this.sureButton.setText(R.string.sure);
		}
		
		sureButton.setOnClickListener(sureListener);
		enableBackButton();
	}
	public View.OnClickListener sureListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String vString=vertifyText.getText().toString();
			// Only an empty string is rejected; spaces alone are still sent.
			if(!vString.equals("")){
				doNetWork(vString);
			}else{
				showShortToast(R.string.input_vertify);
			}
			
		}
		
	};
	public void doNetWork(String vertifyString){
		// Without a network connection the tap does nothing, with no toast.
		if(((MyApplication)getApplication()).CheckNetworkState()){
			showProgressDialog();
			List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("UserName", username));
			paramsList.add(new BasicNameValuePair("PassWord", password));
			paramsList.add(new BasicNameValuePair("Ver_Type", "Forget_Get"));
			paramsList.add(new BasicNameValuePair("Ver_Code", vertifyString));
			HttpConnection http=new HttpConnection();
			
			http.post("phone_verification", paramsList, new HttpConnection.CallbackListener() {
				
				@Override
				public void callBack(String result) {
					dismissProgressDialog();
						// The string "fail" marks a failed request and gets the same toast as
						// Result 1.
						if (!"fail".equals(result)) {
							try {
								JSONObject resultObject = new JSONObject(result);
								String http_result = resultObject
										.getString("Result");
								switch (Integer.parseInt(http_result)) {
								case 0:
									showShortToast(R.string.yanzhen_done);
									// A reply without "Token" throws here, after the success
									// toast, and ends in the json_failure toast without logging
									// in.
									User user = new User(username, password,
											resultObject.getString("Token"));
									MyUserManager.getInstance(getApplicationContext())
											.login(user);
									MyActivityManager mManager = MyActivityManager
											.getActivityManager(getApplicationContext());
									// Picks the activity class at index -3 from the manager.
									int popTo = -3;
									Class<?> topClass = mManager
											.getActivityAtIndex(popTo);
									Intent intent = new Intent(
											VertifyActivity.this, topClass);
									// With CLEAR_TOP, if that activity is already in the task, the
									// activities above it, this one included, are finished.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									break;
								case 1:
									showShortToast(R.string.network_failure);
									break;
								case 3:
									showShortToast(R.string.network_result_three);
									break;
								case 4:
									showShortToast(R.string.yanzhengma_wrong);
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showShortToast(R.string.json_failure);
							}
						} else {
							showShortToast(R.string.network_failure);
						}
				}
			});
			
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int mark = msg.what;

		}
	};

}
