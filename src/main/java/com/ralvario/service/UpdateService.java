/*
 * Downloads a package file named in the start intent's HashMap extra, using its url and name keys,
 * into a download folder on external storage. It shows progress in a notification and then opens
 * the package installer on the file. onStartCommand reads the map, posts the notification and
 * starts DownloadApkThread. That thread writes the file and sends message codes to mHandler, which
 * updates the progress bar (273), installs and clears notifications (546), or shows a dialog
 * (819). count and mSavePath are written by the thread and read by the handler.
 */
package com.ralvario.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.ralvario.android.cxd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateService extends Service {
	private ProgressBar bar;
	private Button btnC;
	/**
	 * Holds the highest whole percent reported so far. It only rises, so the bar never moves
	 * backwards.
	 */
	private int count = 0;
	private boolean notUpdating = false;
	private String mSavePath;
	NotificationManager mManager;
	Notification notification;

	private RemoteViews rv;
	HashMap<String, String> mHashMap;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		notification = new Notification(R.drawable.ic_launcher, "正在下载更新包",
				System.currentTimeMillis());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A restart by the system brings no intent, and a start may come without the map: then
		// there is nothing to download.
		Bundle bundle = intent == null ? null : intent.getExtras();
		// When a start carries no bundle, mHashMap keeps whatever an earlier start stored, and
		// that map is downloaded again.
		if (bundle != null) {
			mHashMap = (HashMap<String, String>) bundle.getSerializable("HashMap");
		}
		if (mHashMap == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		Log.v("0627", "hashmap"+mHashMap.get("url"));

		// The request code is the app_name resource id. FLAG_UPDATE_CURRENT replaces the extras of
		// an existing matching pending intent instead of creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Posting to a channel requires it to exist. Creating a channel whose id already exists
		// does not add a second channel.
		mManager.createNotificationChannel(new android.app.NotificationChannel("update", "update",
				NotificationManager.IMPORTANCE_LOW));
		notification = new Notification.Builder(this, "update").setSmallIcon(R.drawable.ic_launcher)
				.setTicker("正在下载更新包").setContentTitle("Hello,there!")
				.setContentText("Hello,there,I'm sam.").setContentIntent(contentIntent).build();

		rv = new RemoteViews(getPackageName(), R.layout.update_progress_bar);
		// The custom RemoteViews replaces the builder's text layout. Every later notify uses id 0,
		// so it updates this same notification.
		notification.contentView = rv;
		mManager.notify(0, notification);

		new DownloadApkThread().start();
		return START_STICKY_COMPATIBILITY;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				// The bar's maximum is 100 and count is already a percent, for example count 50
				// fills half the bar.
				rv.setProgressBar(R.id.update_progressBar, 100, count, false);
				notification.contentView = rv;
				mManager.notify(0, notification);

				break;
			case 546:
				installApk();
				// cancelAll removes the progress notification once the installer intent has been
				// started.
				mManager.cancelAll();
				break;
			case 819:
				showToast();
				break;
			default:
				break;
			}
		}
	};

	// show toast 提示
	public void showToast() {
		// Tells the user the storage card is unavailable. The single button just dismisses the
		// dialog.
		new AlertDialog.Builder(UpdateService.this)
				.setTitle(R.string.soft_update_title)
				.setMessage(R.string.sdcard_no)
				.setNegativeButton("知道了！", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create().show();
	}

	/**
	 * 下载apk文件
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(mHashMap.get("url"));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					// The file takes the name from the map's name entry inside mSavePath, and an
					// existing file of that name is overwritten.
					File apkFile = new File(mSavePath, mHashMap.get("name"));
					FileOutputStream fos = new FileOutputStream(apkFile);
					int downloaded = 0;
					int progress = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						downloaded += numread;
						// 计算进度条的当前位置
						progress = (int) ((((float) downloaded) / length)*100);
						// 更新进度条
						if (count < progress) {
							count = progress;
							mHandler.sendEmptyMessage(273);
						}
						Log.v("0627", "countTEMP===" + String.valueOf(progress));
						Log.v("0627", "count===" + String.valueOf(count));

						// 下载完成
						if (numread <= 0) {
							mHandler.sendEmptyMessage(546);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!notUpdating);// notUpdating 为 true 时停止下载
					fos.close();
					is.close();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		// Rebuilds the same path the download thread wrote to. If the file is not there, nothing
		// is launched.
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package MIME type routes the intent to the system package installer.
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		// 从Service启动Activity需要新任务
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
	}
}
