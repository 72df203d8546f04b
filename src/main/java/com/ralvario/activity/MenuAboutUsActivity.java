/*
 * Shows the about screen with a back button and the installed version name, read from the package
 * manager and prefixed with "V:".
 */
package com.ralvario.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;

public class MenuAboutUsActivity extends NetWorkBaseActivity {

	
	private TextView textCall;
	private TextView textEmail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		enableBackButton();
		titleText.setText("关于车小弟");
		TextView version_name = (TextView)findViewById(R.id.version_name);
		// If the lookup throws, the stack trace is printed and the label keeps its layout text.
		try {
			version_name.setText("V:"+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}	
}
