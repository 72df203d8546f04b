/*
 * Shows a feedback form with a suggestion field and a contact field, and posts both to the
 * server's "feedback" endpoint when the button is pressed. onCreateView inflates the form and
 * wires the button, which calls networkRequest only when the suggestion is non-empty and otherwise
 * shows a hint dialog. networkRequest reads the fields at send time and shows a progress dialog
 * until the HttpConnection callback fires. The callback then parses the JSON reply and shows a
 * success toast when its "Result" is 0.
 */
package com.ralvario.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvario.activity.MainActivity;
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

public class FeedBackFragment extends BaseFragment{
	private Button btn;
	private EditText feedback, phoneNum;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivity)getActivity()).setHomeTitle(inflater.getContext().getResources().getString(R.string.left_8));
		View view = inflater.inflate(R.layout.feed_back, null);
		feedback = (EditText)view.findViewById(R.id.feedback_fb);
		phoneNum = (EditText)view.findViewById(R.id.feedback_num);
		
		btn = (Button) view.findViewById(R.id.feedback_btn);
		
		final String feedbackContent, feedbackPhone;
		feedbackContent = feedback.getText().toString();
		feedbackPhone = phoneNum.getText().toString();
		// The listener reads the suggestion text at click time, so whatever the user typed after
		// the view was built is what gets checked and sent.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the suggestion is required; the contact field may be left empty. On an
				// empty suggestion the dialog's single button does nothing beyond closing it.
				if (!feedback.getText().toString().equals("")) {
					networkRequest();
				}else {
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dialog_hint)
					.setMessage(R.string.feed_back_check).setNegativeButton(R.string.user_login, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
				}
			}
		});
		
		return view;
	}
	
	public void networkRequest(){
		   
	    // Form fields posted to the server, in this order: suggestion, contact, a fixed user-agent
	    // string and the login token.
	    List<NameValuePair> params = new ArrayList<NameValuePair>();

	    params.add(new BasicNameValuePair("Suggestion", feedback.getText().toString()));
	    
	    params.add(new BasicNameValuePair("Contact", phoneNum.getText().toString()));
	    
	    params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));

	    // When no user is logged in the token is sent as an empty string, so feedback is still
	    // posted without an account.
	    params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(context).getCurrentUser() == null ? "" : MyUserManager.getInstance(context).getCurrentUser().getToken()));
	    
		// The progress dialog is started before the post and stopped first in the callback, so it
		// closes whatever the reply is.
		final CustomDialog aCustomDialog = new CustomDialog(getActivity());
		aCustomDialog.onStart();
	    HttpConnection connection = new HttpConnection();
	    connection.post("feedback", params, new HttpConnection.CallbackListener() {
			
	    	@Override
			public void callBack(String result) {
				
				aCustomDialog.onStop();
				if (result == "fail") {
					
				}else {
					Log.v("feedback" , result);
					
					try {
						// The reply must be a JSON object with a "Result" value and a "Content"
						// array. If either key is missing, the JSONException is caught and printed
						// and no toast appears.
						JSONObject object = new JSONObject(result);
						String json_result = object.getString("Result");
						object.getJSONArray("Content");
						
						// "Result" is parsed as an integer; only 0 shows the success toast, and
						// any other code is ignored without a message.
						switch (Integer.valueOf(json_result)) {
						case 0:
							Toast.makeText(getActivity(), R.string.feed_back_success, Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
						
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
}
