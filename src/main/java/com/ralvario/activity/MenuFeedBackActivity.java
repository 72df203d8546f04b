/*
 * Collects a suggestion and an optional contact and posts them to the server's feedback API. The
 * button sends only when the suggestion box is non-empty and otherwise shows a hint dialog.
 * networkRequest builds the form fields and shows a progress dialog around the post. In the
 * callback it parses the JSON reply and shows a success toast when Result is 0.
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFeedBackActivity extends NetWorkBaseActivity{
	private EditText feedback, phoneNum;
	private Button btn;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		enableBackButton();
		titleText.setText("意见反馈");
		feedback = (EditText)findViewById(R.id.feedback_fb);
		phoneNum = (EditText)findViewById(R.id.feedback_num);
		btn= (Button)findViewById(R.id.feedback_btn); 
		feedback.getText().toString();
		phoneNum.getText().toString();
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the suggestion is required; the contact field may be left empty and is sent
				// as is.
				if(!feedback.getText().toString().equals("")){
					networkRequest();
				} else{
					Dialog hintDialog = new AlertDialog.Builder(MenuFeedBackActivity.this)
					 .setTitle(R.string.dialog_hint).setMessage(R.string.feed_back_check).setNegativeButton(R.string.user_login,  new android.content.DialogInterface.OnClickListener() {
					 	@Override
					 	public void onClick(DialogInterface dialog, int which) {
					 	}
					 }).create(); 
					hintDialog.show();	
				}
			}
		});
	}
	/**
	 * Posts the two text fields together with a fixed user agent and the current user's token, so
	 * feedback can be sent without logging in.
	 */
	public void networkRequest(){

		String api = "feedback";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair valuePairSuggestion = new BasicNameValuePair(
				"Suggestion", feedback.getText().toString());
		params.add(valuePairSuggestion);
		BasicNameValuePair valuePairContact = new BasicNameValuePair(
				"Contact", phoneNum.getText().toString());
		params.add(valuePairContact);
		
		BasicNameValuePair valuePairAgent = new BasicNameValuePair(
				"UserAgent", "Android/0.7");
		params.add(valuePairAgent);
		BasicNameValuePair valuePairToken = new BasicNameValuePair(
				"Token", MyUserManager.getInstance(this).getCurrentUser()==null?"":MyUserManager.getInstance(this).getCurrentUser().getToken());
		params.add(valuePairToken);
		

		final CustomDialog aCustomDialog = new CustomDialog(this);
		// The progress dialog opened here is closed at the top of the callback, whatever the
		// result.
		aCustomDialog.onStart();

		HttpConnection connection = new HttpConnection();
		connection.post(api, params, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				aCustomDialog.onStop();
				if (result != "fail") {
					Log.v("feedback", result);
					try {
						JSONObject object = new JSONObject(result);
						String json_result = object.getString("Result");
						object.getJSONArray("Content");
						// Result arrives as a string and is converted to an integer; 0 means
						// accepted, and any other code is ignored without a message.
						switch (Integer.valueOf(json_result)) {
						case 0:// feed back success
							Toast.makeText(MenuFeedBackActivity.this, R.string.feed_back_success, Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}						
					} catch (JSONException e) {
						// A malformed reply is only logged, and the user sees no message.
						e.printStackTrace();
					}
				}
			}

		});

	}
}
