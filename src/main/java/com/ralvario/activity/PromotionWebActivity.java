/*
 * Shows one promotion's page in a WebView, titled with its name, and offers a share button. The
 * PromotionItem arrives as the "Data" extra from the list screen. The share button passes it on
 * unchanged as "Data" to WXEntryActivity, with the category "promotion". The page is loaded only
 * when MyApplication reports a network, and WebViewClientDemo shows the progress dialog at each
 * page start and dismisses it at each finish.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.evmenex.WXEntryActivity;

public class PromotionWebActivity extends NetWorkBaseActivity {
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_web);

		grayGoButton.setVisibility(View.VISIBLE);
		enableBackButton();

		mWebView = (WebView) findViewById(R.id.promotion_web);
		// 获得屏幕密度
		int mDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity mDensitys = WebSettings.ZoomDensity.MEDIUM;

		mWebView.getSettings().setJavaScriptEnabled(true);
		// An absent extra leaves item null. The call below then throws inside the try block, which
		// catches it, so no page is loaded.
		final PromotionListActivity.PromotionItem item = getIntent()
				.getParcelableExtra("Data");
		try {
			Log.v("Url", item.getPromotion_url());
			titleText.setText(item.getPromotion_name());
			if (((MyApplication) getApplication()).CheckNetworkState()) {
				showProgressDialog();
				mWebView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						dismissProgressDialog();					}
				});
				mWebView.setWebViewClient(new WebViewClientDemo());// 避免出现调用android系统浏览器的现象
				mWebView.loadUrl(item.getPromotion_url());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		grayGoButton.setBackgroundResource(R.drawable.btn_share);
		grayGoButton.setText(null);

		grayGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(PromotionWebActivity.this, WXEntryActivity.class);
				// The receiving activity gets the category and the "Data" extra. item is final, so
				// this listener can capture it.
				it.addCategory("promotion");
				it.putExtra("Data", item);
				startActivity(it);

			}
		});

	}

	private class WebViewClientDemo extends WebViewClient {
		// 覆盖shouldOverrideUrlLoading
		// 方法，使得打开网页时不调用系统浏览器，而是在本web应用中显示
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// 覆盖onPageStarted, onPageFinished方法可以观察过程
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every navigation, including links reloaded by shouldOverrideUrlLoading, shows the
			// dialog again; onPageFinished below dismisses it.
			showProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgressDialog();
			super.onPageFinished(view, url);
		}
	}
}
