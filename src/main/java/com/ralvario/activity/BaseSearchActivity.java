/*
 * A keyword search screen that lists shops page by page. Submitting a nonblank key clears the list
 * and resets paging. It then starts a background poll that waits for a location, and the handler
 * stores the coordinates and calls networkRequest for page 1. networkRequest builds the POST
 * parameters from intent extras, the current car, user and city, and the location. Its callback
 * either parses rows on a worker thread and hands them back through message 2, or shows an error
 * view when the list is empty and a toast otherwise. Pull-to-refresh requests the following page;
 * currentIndex, mList and the three error views are shared by all these paths.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.BaseActivity;
import com.ralvario.adapter.AroundAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.views.ErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索Activity
 */
public class BaseSearchActivity extends BaseActivity implements TextWatcher {

	/**
	 * Number of the last page requested, with 0 meaning none yet. networkRequest pre-increments it
	 * before sending, so from 0 the request carries Index=1. A failed network check decrements it
	 * again.
	 */
	private int currentIndex = 0;
	public String latitude = null;
	public String logitude = null;
	private boolean hasMoreData = true;
	private int lastItem;
	/**
	 * Mirrors mList.size() after each batch of rows is added.
	 */
	private int length;
	/**
	 * One view per failure kind, each added to mLayout only while mList is empty. View 1 covers
	 * result code 1, a parse error or a "fail" response; view 3 covers code 3 and view 4 covers
	 * code 4. networkRequest removes all three before each request.
	 */
	ErrorView errowViewCase1 ;
	ErrorView errowViewCase3 ;
	ErrorView errowViewCase4 ;

	/**
	 * Backs aroundAdapter, so each change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<MaintanceShopItem> mList = new ArrayList<MaintanceShopItem>();
	private PullToRefreshListView ptrView;
	private ListView mListView;
	private AroundAdapter aroundAdapter;
	private EditText inputSearchKey;
	private LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_action);
		inputSearchKey = (EditText) findViewById(R.id.input_search_key);
		ptrView = (PullToRefreshListView) findViewById(R.id.listView_around);
		// Item clicks and the adapter go on this inner ListView, while the refresh listener stays
		// on ptrView.
		mListView = ptrView.getRefreshableView();
		/**
		 * 下拉刷新动作
		 */
		final PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				networkRequest();
			}

		};
		// A pull asks for the page after currentIndex rather than page 1, because networkRequest
		// clears the list only when currentIndex is 0. The listener is final so the editor action
		// can attach it again.
		ptrView.setOnRefreshListener(refreshListener);
		mLayout = (LinearLayout) findViewById(R.id.search_layout);
		
		mListView.setOnItemClickListener(itemListener);
		aroundAdapter = new AroundAdapter(this, mList, mListView);
		mListView.setAdapter(aroundAdapter);
		// All three views share myListener, so a tap on any of them retries from page 1.
		errowViewCase1 = new ErrorView(this, null, myListener, "2", getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(this, null, myListener, "2", getResources().getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(this, null, myListener, "1", getResources().getString(R.string.network_result_four), 1);
		inputSearchKey.addTextChangedListener(this);
		inputSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
				clearDataset();
				// Only plain spaces are stripped for this check, so a key made only of spaces
				// shows the toast instead of searching. The key that is sent is the unstripped
				// text.
				if (!inputSearchKey.getText().toString().replace(" ", "").equals("")) {
					hasMoreData = true;
					currentIndex = 0;
					// An earlier search that reached its end detached paging; the new one pages again.
					ptrView.setOnRefreshListener(refreshListener);
					ptrView.setReleaseLabel("松开即可刷新");
					// Page 1 is not fetched here: newThread waits for a location and sends message
					// 1, and the handler then calls networkRequest with currentIndex at 0.
					new Thread(new newThread()).start();
				} else {
					Toast.makeText(BaseSearchActivity.this, "请输入关键字或返回列表",
							300).show();
				}
				return true;
			}

		});
		btnClear = findViewById(R.id.btn_clear);
		// Hidden until afterTextChanged sees text in the search field.
		btnClear.setVisibility(View.GONE);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the keyboard open on entry; onPause toggles it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
	}

	/*
	 * 清理数据
	 */
	private void clearDataset() {
		mList.clear();
		aroundAdapter.notifyDataSetChanged(); 
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event){
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // A touch that reaches the activity hides the keyboard, and the result of the hide call is
	    // returned as whether the event was consumed.
	    return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	 }
	public void cancelSearch(View v) {
		finish();

	}

	public void clearInput(View v) {
		// Emptying the field fires afterTextChanged, which hides btnClear; rows already shown
		// stay.
		inputSearchKey.setText(null);
	}

	/*
	 * mListView滑动监听
	 */
	public AbsListView.OnScrollListener myScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.v("onScroll", "onScroll");

		}

		
	};

	/*
	 * 没网络的底部按钮点击监听
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// The clicked error view is removed before retrying, so it does not stay on top of new
			// results. Error views show only on an empty list, so the retry asks for page 1 again.
			mLayout.removeView(v); 
			currentIndex = 0;
			networkRequest();
		}

	};

	/*
	 * mListView单击事件监听
	 */
	public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle b = new Bundle();
			// The tapped row's store id goes to ShopMainActivity as the extra StoredId.
			b.putString("StoredId", mList.get(position).getStoreBasic()
					.getStoreId().toString());
			Intent it = new Intent();
			it.setClass(BaseSearchActivity.this, ShopMainActivity.class);
			it.putExtras(b);
			startActivity(it);

		}

	};

	/*
	 * 挂起方法
	 */
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the keyboard state set by the forced show in onCreate.
		imm.toggleSoftInput(0, 0);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	/*
	 * 返回按钮监听
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/*
	 * 消息传递机制
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 0 requests the next page, 1 means a location is available, and 2 brings parsed rows
			// (msg.obj) to add to mList before the list is redrawn.
			switch (msg.what) {
			case 0:
				networkRequest();
				break;
			case 1:
				 // Message 1 is sent only after newThread has seen a non-null location, so it is
				 // read here without a null check.
				 BDLocation location = LocationHelper.fromContext(
				 BaseSearchActivity.this).getLocationFromBaiduLoc();
				 latitude = String.valueOf(location.getLatitude());
				 logitude = String.valueOf(location.getLongitude());
				 networkRequest();
				break;
			case 2:
				// Rows are appended rather than replacing the list, so pages accumulate until a
				// page-1 request clears them.
				mList.addAll((ArrayList<MaintanceShopItem>) msg.obj);
				length = mList.size();
				aroundAdapter.notifyDataSetChanged();
				break;
			}

		};
	};
	public class newThread implements Runnable {
		/**
		 * Set false after the first location is seen, so the loop sends only one message 1.
		 */
		private boolean obtain = true;

		@Override
		public void run() {
			// Spins with no pause until a location is returned or the screen is closed. Any exception
			// is swallowed and the poll simply continues.
			while (obtain && !isFinishing()) {
				try {
					if (LocationHelper.fromContext(BaseSearchActivity.this)
							.getLocationFromBaiduLoc() != null) {
						obtain = false;
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {
				}
			}
		}

	}

	private View btnClear;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the clear button whenever the field holds any text.
		if (s.toString().length() > 0) {
			btnClear.setVisibility(View.VISIBLE);
		} else {
			btnClear.setVisibility(View.GONE);
		}
	}

	public void networkRequest() {
		// For example, a new search starts at 0: the list is cleared and Index=1 is sent. The next
		// pull starts at 1: Index=2 is sent and the rows stay.
		if(currentIndex == 0) {
			clearDataset();
		}
		// Removing a view that is not currently shown has no effect, so all three can be removed
		// unconditionally.
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The caller's intent supplies Type, FromKind, the distance, the DIY flag, the search
		// filter and the interfaceName that is posted to.
		params.add(new BasicNameValuePair("Type", getIntent().getStringExtra(
				"Type")));
		params.add(new BasicNameValuePair("BrandId", MyCarManager
				.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager
				.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager
				.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId", MyCarManager
				.getInstance(this).getCurrentCar().getCarDisplaceId()));
		// An empty token is sent when no user is logged in.
		params.add(new BasicNameValuePair("Token", (MyUserManager.getInstance(
				this).getCurrentUser() == null ? ""
				: MyUserManager.getInstance(this).getCurrentUser().getToken())));
		params.add(new BasicNameValuePair("FromKind", getIntent()
				.getStringExtra("FromKind")));
		params.add(new BasicNameValuePair("SearchKey", inputSearchKey.getText()
				.toString()));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		params.add(new BasicNameValuePair("Index", String.valueOf(++currentIndex)));
		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(
				this).getCurrentServCity().getCityCode()));
		// Both stay null until message 1 has stored a location.
		params.add(new BasicNameValuePair("Latitude", latitude));
		params.add(new BasicNameValuePair("Longitude", logitude));
		params.add(new BasicNameValuePair("Distance", getIntent()
				.getStringExtra("mSelectedDistance")));
		params.add(new BasicNameValuePair("IsDiy", getIntent()
				.getStringExtra("ownPieces")));
		params.add(new BasicNameValuePair("SearchFilter", getIntent()
				.getStringExtra("searchFilter")));


		Log.i("searchaction", "params=" + params.toString()
				+ "                interfaceName------"
				+ getIntent().getStringExtra("interfaceName"));

		// When the network check fails nothing is sent: the pull indicator is closed and the index
		// advance undone, so the next attempt asks for the same page.
		if ((((MyApplication) getApplication()).CheckNetworkState())) {
			// The dialog appears only for page 1; later pages rely on the pull indicator.
			if (currentIndex == 1) {
				showProgressDialog();
			}
			HttpConnection post = new HttpConnection();
			post.post(getIntent().getStringExtra("interfaceName"), params,
					new HttpConnection.CallbackListener() {
						@Override
						public void callBack(final String result) {
							// Every response closes both the dialog and the pull indicator before
							// the body is examined.
							dismissProgressDialog();
							ptrView.onRefreshComplete();
							mLayout.setBackgroundColor(0XFFCCCCCC);
							Log.i("search", "search=" + result);
							if (result != "fail") {
								try {
									final JSONObject object = new JSONObject(result);
									String http_result = object.getString("Result");
									// Code 0 carries rows in Content, codes 1 and 3 are failures,
									// and code 4 means there is nothing (more) to show. Any other
									// code changes nothing.
									switch (Integer.parseInt(http_result)) {
									case 0:
										{
											Log.v("json", "json parse sucessed");
											// Items are parsed off the main thread into a list of
											// their own; message 2 hands it to the handler, which
											// adds it to mList on the main thread and redraws.
											Thread newThread = new Thread(
													new Runnable() {
														public void run() {
															// Parsing fills a fresh list, so rows read before a
															// JSONException are still delivered through message
															// 2.
															ArrayList<MaintanceShopItem> items = new ArrayList<MaintanceShopItem>();
															try {
																JSONArray content = object
																		.getJSONArray("Content");
																int count = content
																		.length();
																Log.d("count",
																		String.valueOf(count));

																for (int i = 0; i < count; i++) {
																	MaintanceShopItem item = new MaintanceShopItem(
																			content.getJSONObject(i));
																	items.add(item);

																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
															Message mesg = new Message();
															mesg.what = 2;
															mesg.obj = items;
															mHandler.sendMessage(mesg);
														}
													});
											// On later pages the list scrolls 50 pixels over 100
											// milliseconds, so new rows come into view.
											if (currentIndex > 1)
												mListView.smoothScrollBy(
														50, 100);
											newThread.start();
										}
										break;
									case 1:
										if(mList.size() == 0)
											mLayout.addView(errowViewCase1);
										else 
											Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
										break;
									case 3:
										if(mList.size() == 0) 
											mLayout.addView(errowViewCase3);
										else 
											Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
										break;
									case 4:
										// With rows already shown, paging stops by detaching the
										// refresh listener and relabelling the pull. The next
										// submitted search attaches it again.
										hasMoreData = false;
										if(mList.size() == 0)
											mLayout.addView(errowViewCase4);
										else {
											hasMoreData = false;
											Toast.makeText(getApplicationContext(), R.string.network_nothingmore, Toast.LENGTH_SHORT).show();
											ptrView.setOnRefreshListener(null);
											ptrView.setReleaseLabel("没有更多数据了");
										}
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed body is handled like result code 1.
									if(mList.size() == 0)
										mLayout.addView(errowViewCase1);
									else
										Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
								}
							}else {
								if(mList.size() == 0)
									mLayout.addView(errowViewCase1);
								else 
									Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			ptrView.onRefreshComplete();
			// Undoes the pre-increment, so the next attempt asks for the same page.
			currentIndex--;
		}
	}

}
