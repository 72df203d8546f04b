/*
 * Base activity that gives subclasses a custom title bar of five buttons and a network check that
 * sends the user to system settings when the connection is down. onCreate installs the title
 * layout, binds the buttons, registers the activity with MyApplication as its DoNetworkCheck
 * callback, and shows showDia if the network is unavailable. Pressing OK in that dialog sets
 * inResume, so the next onResume checks once more and shows the dialog again if the device is
 * still offline. Back has two paths: onBackPressed finishes after a 100 ms delay, while the back
 * key in onKeyDown finishes at once and clears shared application state.
 */
package com.ralvario.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralvario.activity.FittingInfoActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkBaseActivity extends BaseActivity implements MyApplication.DoNetworkCheck {
	/**
	 * 顶部按键
	 */
	public Button titleText;
	public Button leftButton;
	public Button homeButton;
	public Button orangeGoButton;
	public Button grayGoButton;
	/**
	 * 进入页面的时候如果网络不可用时让用户手动设置，从新回到页面的时候如果还是不可用再次提示
	 */
	private boolean inResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set after it; swapping these calls makes Android throw.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_net_work_base);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// These lookups find the title bar buttons, which exist only after setFeatureInt has
		// inflated R.layout.title.
		titleText = (Button) findViewById(R.id.title);
		leftButton = (Button) findViewById(R.id.left_button_1);
		homeButton = (Button) findViewById(R.id.left_button_2);
		orangeGoButton = (Button) findViewById(R.id.right_button);
		grayGoButton = (Button) findViewById(R.id.right_button2);
		((MyApplication) getApplication()).setDoNetworkCheck(this);
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleButtonPressed();
				
			}
		});
		if (!((MyApplication) getApplication()).CheckNetworkState()) {
			showDia();
		}
		// The first onResume after creation therefore does not repeat the check that onCreate just
		// made.
		inResume = false;
	}

	/** called on title title button pressed */
	public void titleButtonPressed() {
		
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		dismissProgressDialog();
		Log.v("0726","baseActivity onPause");
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	
		Log.v("0726","baseActivity onStop                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  ");
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// inResume is set only by the OK button of showDia and is cleared below on every resume,
		// so each trip to the settings screen triggers at most one recheck.
		if (inResume) {
			if (!((MyApplication) getApplication()).CheckNetworkState())
				showDia();
		}
		inResume = false;
	}

	/**
	 * deal() is the DoNetworkCheck callback that onCreate registers with MyApplication; OK opens a
	 * settings screen and Cancel only closes the dialog.
	 */
	@Override
	public void deal() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.netstate);
		builder.setMessage(R.string.setnetwork);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Above API level 10 (GINGERBREAD_MR1) the button opens the general
						// settings screen; on older releases it opens the wireless settings
						// screen.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}

					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setActivityTitle(int resId) {
		titleText.setText(resId);
	}

	public void setActivityTitle(String title) {
		titleText.setText(title);
	}

	protected void enableBackButton() {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the shared FittingInfoActivity.isRequest flag before going back; the home
				// button goes back the same way but leaves the flag alone.
				FittingInfoActivity.isRequest = true;
				NetWorkBaseActivity.this.onBackPressed();
			}
		});

	}

	protected void showDia() {
		// The dialog has no cancel button; OK opens Wi-Fi settings and arms the recheck in
		// onResume.
		new AlertDialog.Builder(this).setTitle("注意").setMessage("当前网络不可用，请设置网络后重新启动程序")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inResume = true;
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

					}
				}).show();
	}

	protected void enableHomeButton() {
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetWorkBaseActivity.this.onBackPressed();
			}
		});

	}

	/*
	 * ------------------------------------------------------LOG
	 */
	public void log(Object log) {
		// Overloads without a tag pass null, which string concatenation turns into the tag
		// "log_LS_null".
		log(null, log);
	}

	public void log(int log) {
		log(null, log);
	}

	public void log(long log) {
		log(null, log);
	}

	public void log(String log) {
		log(null, log);
	}

	public void log(String tag, Object log) {

	}

	public void log(String tag, int log) {
		Log.v("log_LS_" + tag, String.valueOf(log));
	}

	public void log(String tag, long log) {
		Log.v("log_LS_" + tag, String.valueOf(log));
	}

	public void log(String tag, String log) {
		Log.v("log_LS_" + tag, log);
	}

	@Override
	public void onBackPressed() {
		Log.e("****************************", "");
		// super.onBackPressed is not called; instead finish runs on a Timer's background thread
		// 100 ms later, with a new Timer created on every press.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				NetWorkBaseActivity.this.finish();
			}
		};
		timer.schedule(task, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes first, then FittingInfoActivity.isRequest is set and the
			// application's star and content are reset to empty strings; the key event still goes
			// on to super.onKeyDown.
			finish();
			FittingInfoActivity.isRequest = true;
			MyApplication.getInstance().setStar("");
			MyApplication.getInstance().setContent("");
		}
		return super.onKeyDown(keyCode, event);
	}
}
