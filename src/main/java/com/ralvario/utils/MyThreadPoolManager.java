/*
 * Keeps one Thread per image URL so that the same URL is not loaded by two threads at once.
 * startThread records each new thread in a shared map and starts it at minimum priority. A later
 * call for a URL already in the map starts its new thread only if the stored one has terminated;
 * otherwise the new thread is never started.
 */
package com.ralvario.utils;

import android.util.Log;

import java.util.HashMap;

public class MyThreadPoolManager {
	private static MyThreadPoolManager threadPoolManager;
	private HashMap<String, Thread> threadMap = new HashMap<String, Thread>();

	private MyThreadPoolManager() {

	}

	public static MyThreadPoolManager getInstance() {
		if (threadPoolManager == null) {
			threadPoolManager = new MyThreadPoolManager();
		}
		return threadPoolManager;
	}

	public void startThread(String imageUrl, Thread thread) {
		Log.v("0721thread", "thread的状态: " + thread.getState() + "当前有几个线程:??"
				+ threadMap.size());
		thread.setPriority(Thread.MIN_PRIORITY);
		if (threadMap.containsKey(imageUrl)) {
			Log.d("0721thread", "thread contains key");
			if (threadMap.get(imageUrl).getState()
					.equals(Thread.State.TERMINATED)) {
				Log.d("0721thread", "线程状态BLOCK OR TERMINATED");
				threadMap.remove(imageUrl);
				threadMap.put(imageUrl, thread);
				thread.start();
			} else {
				Log.d("0721thread", "thread RUNNABLE OR　WAITING");
			}

		} else {
			threadMap.put(imageUrl, thread);
			thread.start();
		}
	}
}
