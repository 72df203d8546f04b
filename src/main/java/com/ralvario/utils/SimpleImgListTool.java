/*
 * Loads a drawable resource on a background thread and hands it to an ImageView through a Handler,
 * so setImageDrawable runs on the thread that created the Handler. Each call creates its own
 * Handler and its own Thread.
 */
package com.ralvario.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 一个简单的单线程加载工具类
 * 
 * 
 */
public class SimpleImgListTool {
	// 图片缓存map
	private HashMap<String, SoftReference<Drawable>> drawableMap = null;

	public SimpleImgListTool() {
		drawableMap = new HashMap<String, SoftReference<Drawable>>();
	}

	public void loadDrawToView(final ImageView imageView, final int resID,
			final Resources res) {

		// The Handler binds to the calling thread's Looper, so loadDrawToView must be called from
		// a thread that has one, such as the UI thread.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// This what code must match the one sent from the worker thread below.
				case 74565:

					imageView.setImageDrawable((Drawable) msg.obj);
					break;

				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = res.getDrawable(resID);
				mHandler.sendMessage(mHandler.obtainMessage(74565, drawable));
			}
		}.start();
	}
}
