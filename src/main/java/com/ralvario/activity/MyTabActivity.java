/*
 * Base tab host that registers itself with MyActivityManager on creation and unregisters on
 * destruction. It replaces default back handling with a delayed finish.
 */
package com.ralvario.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.ralvario.utils.MyActivityManager;

import java.util.Timer;
import java.util.TimerTask;

public class MyTabActivity extends TabActivity {
	private MyActivityManager manager=MyActivityManager.getActivityManager(MyTabActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.popActivity(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called; instead finish() runs after 200 ms on a Timer
		// thread.
		TimerTask task = new TimerTask() {
			public void run() {
				MyTabActivity.this.finish();
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 200);
	}

}
