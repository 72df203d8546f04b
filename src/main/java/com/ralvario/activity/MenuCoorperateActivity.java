/*
 * Shows the business cooperation screen and turns its email and phone text views into links:
 * tapping the email opens a send intent addressed to the shown address, and tapping the number
 * opens the dialer with that number.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;

public class MenuCoorperateActivity extends NetWorkBaseActivity {
	private TextView textEmail, textCall;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cooperate);
		enableBackButton();
		titleText.setText("商务合作");
		textEmail = (TextView) findViewById(R.id.coop_email);
		textCall = (TextView) findViewById(R.id.coop_call);
		textEmail.setClickable(true);
		// Underlined blue text makes the two fields look like links, and the listeners below give
		// them their actions.
		textEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		textEmail.setTextColor(Color.BLUE);
		textEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text"); //设置邮件格式
				//设置接收人
				String[] address = {textEmail.getText().toString()};
				// EXTRA_EMAIL takes a String array, so the one address read from the view's own
				// text is passed as a single-element array.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, address);
				startActivity(emailIntent);				
			}
		});
		
		textCall.setClickable(true);
		textCall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		textCall.setTextColor(Color.BLUE);
		textCall.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String phoneNum = textCall.getText().toString();
				// The "tel:" scheme with ACTION_DIAL opens the dialer with the number filled in,
				// and the user still has to place the call.
				Uri uri = Uri.parse("tel:"+phoneNum);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_DIAL);
				it.setData(uri);
				startActivity(it);
			}
		});
	}

}
