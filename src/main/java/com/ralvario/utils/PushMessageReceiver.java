/*
 * Registered as a broadcast receiver, but onReceive has an empty body, so every received intent is
 * ignored.
 */
package com.ralvario.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
