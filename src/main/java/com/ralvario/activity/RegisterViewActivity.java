/*
 * Validates a phone number and a twice-entered password, then posts them to the "registers"
 * endpoint for either a new account or a password reset. The mode comes from the "FromKind" extra
 * read in onCreate; it sets the title and hint and, on submit, the Ver_Type parameter. A result of
 * 0 opens VertifyActivity with the mode, phone number and password, while other codes and failures
 * appear as toasts. Touches that reach the activity hide the soft keyboard.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册和找回密码界面
 */

public class RegisterViewActivity extends NetWorkBaseActivity {
	private EditText regUsernameEdit, regPasswordEdit1,
			regPasswordEdit2;
	private Button goLoginButton, regYesButton;
	private TextView password_hint;
	private String phonenum;
	private String password;
	/**
	 * Null when the intent has no "FromKind" extra; the screen then behaves as registration, since
	 * only FindPassWord is checked.
	 */
	private Constands.RegisterMark fromKind;
	public View.OnClickListener gotoLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public View.OnClickListener regtisterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = regUsernameEdit.getText().toString();
			// The phone must be exactly 11 digits, starting with 13, 15 or 18; for example, 11
			// digits starting with 17 fail.
			String regEx = "^[1](3|5|8)[0-9]{9}$";
			String password1 = regPasswordEdit1.getText().toString();
			// The password must be 6 to 32 ASCII letters or digits; the anchors make find() test
			// the whole input.
			String regPx1 = "^[0-9A-Za-z]{6,32}$";
			String password2 = regPasswordEdit2.getText().toString();

			boolean isPhoneNum = Pattern.compile(regEx).matcher(phone).find();
			boolean isEqual = password1.equals(password2);
			boolean pw1OK = Pattern.compile(regPx1).matcher(password1).find();

			// Checks run in the order phone, equality, password format, and only the first failure
			// is reported. Two identical 5-character passwords therefore get the format message,
			// not the equality one.
			if (!isPhoneNum) {
				Toast.makeText(RegisterViewActivity.this,
						R.string.username_wrong, Toast.LENGTH_SHORT).show();
				regUsernameEdit.setSelected(true);
			} else if (!isEqual) {
				Toast.makeText(RegisterViewActivity.this,
						R.string.password_same, Toast.LENGTH_SHORT).show();
				regPasswordEdit1.setSelected(true);
			} else if (!pw1OK) {
				Toast.makeText(RegisterViewActivity.this,
						R.string.password_wrong, Toast.LENGTH_SHORT).show();
				regPasswordEdit1.setSelected(true);
			} else {
				// Kept in fields because the asynchronous callback passes them on to
				// VertifyActivity.
				phonenum = phone;
				password = password1;
				// When CheckNetworkState() is false, the click has no visible effect: no toast, no
				// dialog, no request.
				if (((MyApplication) getApplication()).CheckNetworkState()) {
					showProgressDialog();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					NameValuePair nameParam = new BasicNameValuePair(
							"UserName", phone);
					params.add(nameParam);
					NameValuePair pwParams = new BasicNameValuePair(
							"PassWord", password1);
					params.add(pwParams);
					// FindPassWord mode sends Ver_Type "Forget_Send"; any other mode, including
					// null, sends "Send".
					if (fromKind == Constands.RegisterMark.FindPassWord) {
						params.add(new BasicNameValuePair("Ver_Type",
								"Forget_Send"));
					} else {
						params.add(new BasicNameValuePair("Ver_Type", "Send"));
					}
					HttpConnection conn = new HttpConnection();
					conn.post("registers", params, new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							dismissProgressDialog();
							Log.v("result", result);
							if (result != "fail") {
								try {
									JSONObject object = new JSONObject(result);
									String http_result = object
											.getString("Result");
									// Code 0 moves on to verification; codes 1 to 5 each map to a
									// toast; any other code is ignored.
									switch (Integer.parseInt(http_result)) {
									case 0:
										Intent intent = new Intent();
										intent.setClass(
												RegisterViewActivity.this,
												VertifyActivity.class);
										Bundle mBundle = new Bundle();
										// The mode is passed on unchanged under "FromKind",
										// alongside the phone number and password saved before the
										// request.
										mBundle.putSerializable("FromKind",
												fromKind);
										intent.putExtras(mBundle);
										intent.putExtra("userName", phonenum);
										intent.putExtra("password", password);
										startActivity(intent);
										break;
									case 1:
										Toast.makeText(getApplicationContext(),
												R.string.network_failure,
												Toast.LENGTH_SHORT).show();
										break;
									case 2:
										Toast.makeText(getApplicationContext(),
												R.string.user_name_used,
												Toast.LENGTH_SHORT).show();
										break;
									case 3:
										Toast.makeText(getApplicationContext(),
												R.string.network_result_three,
												Toast.LENGTH_SHORT).show();
										break;
									case 4:
										Toast.makeText(getApplicationContext(),
												R.string.network_result_four,
												Toast.LENGTH_SHORT).show();
										break;
									case 5:
										Toast.makeText(getApplicationContext(),
												R.string.account_not_exist,
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.json_failure,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.network_failure,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		goLoginButton = (Button) findViewById(R.id.reg_gologin_button);
		regYesButton = (Button) findViewById(R.id.reg_reg_button);
		regUsernameEdit = (EditText) findViewById(R.id.reg_name_edit);
		regPasswordEdit1 = (EditText) findViewById(R.id.reg_pass1_edit);
		regPasswordEdit2 = (EditText) findViewById(R.id.reg_pass2_edit);
		password_hint = (TextView) findViewById(R.id.password_hint);
		fromKind = (Constands.RegisterMark) getIntent().getSerializableExtra("FromKind");
		if (fromKind == Constands.RegisterMark.FindPassWord) {
			password_hint.setText(R.string.new_password);
			titleText.setText(R.string.reset_password);
		} else {
			titleText.setText(R.string.register);
		}
		goLoginButton.setOnClickListener(gotoLoginListener);
		regYesButton.setOnClickListener(regtisterListener);
		enableBackButton();

	}

	/**
	 * When a view has focus, this returns the result of hiding the keyboard instead of calling
	 * super, so super.onTouchEvent runs only when nothing is focused.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus == null) {
			return super.onTouchEvent(event);
		}

		return imm.hideSoftInputFromWindow(focus
				.getWindowToken(), 0);
	}

}
