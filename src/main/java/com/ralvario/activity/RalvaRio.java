/*
 * Welcome screen. On each resume, Start waits one second on a background thread, then opens
 * MainActivity and finishes if the network is up. When the network is down at resume time, a
 * dialog offers the Wi-Fi settings, and coming back resumes the screen so the check runs again.
 */
package com.ralvario.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.umeng.analytics.MobclickAgent;

public class RalvaRio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
	}

	/**
	 * 延时一秒后，网络可用时进入主界面
	 */
	public void Start() {

		// The one-second wait runs on a worker thread so that the UI thread is not blocked.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The network is checked after the delay, so a connection that appears within that
				// second still leads to MainActivity.
				if (((MyApplication) getApplication()).CheckNetworkState()) {
					Intent in = new Intent();
					in.setClass(RalvaRio.this, MainActivity.class);
					startActivity(in);
					RalvaRio.this.finish();

				}

			}
		}.start();


	}

	protected void showDia() {
		new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("当前网络不可用，请设置网络后重新启动程序")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);

							}
						}).show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts a new thread, so returning from the Wi-Fi settings retries the
		// check.
		Start();
		if (!(((MyApplication) RalvaRio.this.getApplication())
				.CheckNetworkState())) {
			// The dialog appears while Start's thread is already counting down, and it does not
			// stop that thread.
			showDia();
		}
		
		MobclickAgent.onResume(this);

	}

	

}
