/*
 * Runs a paged keyword search for parts of one category, filtered by the current car and service
 * city, and shows the results in a pull-to-refresh list. A search starts from the keyboard's
 * action key, which resets the paging fields and calls networkRequest for page 1; later pages come
 * from pulling the list or from scrolling to rest on its last row. networkRequest builds the POST
 * parameters and bumps currentIndex, and its callback appends parsed rows to mList, the list the
 * adapter shares, or shows an error view or a toast depending on the server's Result code.
 * currentIndex, hasMoreData, requesting, length and the attached refresh listener together decide
 * whether another page may be asked for.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.ralvario.activity.base.BaseActivity;
import com.ralvario.adapter.FittingInfoAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.Fitting;
import com.ralvario.modle.FittingInfo;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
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
 * 使用列表的方式显示
 */
public class ProductSearchActionActivity extends BaseActivity implements
		TextWatcher, AbsListView.OnScrollListener {

	/**
	 * Pull-to-refresh wrapper; its inner ListView (mListView) holds the rows, and its refresh
	 * listener is what makes a pull load the next page.
	 */
	private PullToRefreshListView ptrView;
	private ListView mListView;
    /**
     * Rows shown by the adapter, which receives this same list; pages are appended here, and a
     * page-1 request empties it first.
     */
    private List<FittingInfo> mList = new ArrayList  <FittingInfo>();
	private FittingInfoAdapter mFittingInfoAdapter;
	private LinearLayout mLayout;
	/**
	 * Number of the last page requested. networkRequest increments it before sending, so 0 means
	 * the next request is page 1 and clears the list first.
	 */
	private int currentIndex = 0;
	private EditText inputSearchKey;
	private View btnClear;

	// 存储当前车型一级分类
	private Fitting item;
	/**
	 * Intent key for the Fitting whose code is sent as the Type parameter and copied into each
	 * result row.
	 */
	public static final String EXTRA_FITTING = "extra_fitting";
	/**
	 * Category code for which networkRequest also sends the car's front and rear wheel sizes.
	 */
	public static final String FLAG_TIRE_CODE = "402";
	/**
	 * firstVisibleItem + visibleItemCount from the last onScroll call, compared with length to
	 * tell that the last row is in view.
	 */
	private int lastItem;
	/**
	 * mList size after the last page that returned rows; it is set only in the Result 0 branch.
	 */
	private int length;
	// 刷新时是否还有更多数据，如果无则修改头部文字
	private boolean hasMoreData = true;
	// True while a page request is on its way, so scroll paging does not send it again.
	private boolean requesting = false;
	// Detached by Result 4; a new search or a retry starts from page 1 and attaches it again.
	private PullToRefreshBase.OnRefreshListener refreshListener;

	/**
	 * Retry from an error view: removes it, restores the pull listener and label, and asks for
	 * page 1 again, the same reset a new search does.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			mLayout.removeView(v);
			hasMoreData = true;
			ptrView.setReleaseLabel("松开即可刷新");
			ptrView.setOnRefreshListener(refreshListener);
			currentIndex = 0;
			networkRequest();
		}
	};

	/**
	 * Opens FittingDetailActivity for the tapped row, forwarding this activity's FilterWeb intent
	 * extra under the key webSite_webSiteName.
	 */
	public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FittingInfo item = (FittingInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(ProductSearchActionActivity.this,
					FittingDetailActivity.class);
			intent.putExtra("extra_fitting_info",
					item);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("webSite_webSiteName", getIntent().getStringExtra("FilterWeb"));
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	};

	/**
	 * Wires the list, adapter and listeners and opens the keyboard; no request is sent here, so
	 * the list stays empty until the first search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_action);
		inputSearchKey = (EditText) findViewById(R.id.input_search_key);
		ptrView = (PullToRefreshListView) findViewById(R.id.listView_around);
		mListView = ptrView.getRefreshableView();
		// The listener is kept in refreshListener because Result 4 detaches it and later resets
		// attach the same instance. A pull does not reset currentIndex, so it fetches the next
		// page.
		ptrView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				networkRequest();
			}
		});
		mLayout = (LinearLayout) findViewById(R.id.search_layout);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(itemListener);
		item = getIntent().getParcelableExtra(EXTRA_FITTING);
		mFittingInfoAdapter = new FittingInfoAdapter(this,
				mList,mListView);
		mListView.setAdapter(mFittingInfoAdapter);
		inputSearchKey.addTextChangedListener(this);
		inputSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) ProductSearchActionActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 强制隐藏键盘
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
				// The old results are cleared before the key is checked, so a blank search also
				// empties the list.
				clearDataset();
				// 搜索框必须有值
				if (!inputSearchKey.getText().toString().replace(" ", "")
						.equals("")) {
					// Reached only when the key holds a character other than a space: a key of
					// three spaces becomes an empty string and gets the toast, while an accepted
					// key is sent as typed, spaces included.
					hasMoreData = true;
					ptrView.setReleaseLabel("松开即可刷新");
					ptrView.setOnRefreshListener(refreshListener);
					currentIndex = 0;
					networkRequest();
				} else {
					Toast.makeText(ProductSearchActionActivity.this, "请输入关键字或返回列表", 300).show();
				}
				return true;
			}
		});
		btnClear = findViewById(R.id.btn_clear);
		btnClear.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	/**
	 * Hides the keyboard when a touch reaches the activity itself, meaning no view consumed it,
	 * and returns whether it was hidden as the handled flag.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	public void cancelSearch(View v) {
		this.finish();
	}

	/**
	 * Setting null text fires afterTextChanged with an empty Editable, which hides the clear
	 * button.
	 */
	public void clearInput(View v) {
		inputSearchKey.setText(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭键盘
		InputMethodManager imm = (InputMethodManager) ProductSearchActionActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput(0, 0) flips the keyboard's state rather than hiding it outright, so it
		// closes only if it is showing.
		imm.toggleSoftInput(0, 0);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The clear button is visible exactly while the field holds at least one character.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().length() > 0) {
			btnClear.setVisibility(View.VISIBLE);
		} else {
			btnClear.setVisibility(View.GONE);
		}
	}

	/**
	 * Message code 0 runs networkRequest; other codes do nothing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				networkRequest();
				break;
			}
		};
	};

	/**
	 * Builds the POST parameters from the current car, the current service city, the category
	 * code, the typed key and the intent's filter extras, then posts them to exclusive and handles
	 * the reply in the callback. Each call asks for page currentIndex + 1.
	 */
	void networkRequest() {
		if (currentIndex == 0) {
			clearDataset();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId", MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		// Pre-increment: with currentIndex 0 the request sends Index 1 and currentIndex becomes 1,
		// the value the callback later checks before scrolling.
		params.add(new BasicNameValuePair("Index", String.valueOf(++currentIndex)));
		params.add(new BasicNameValuePair("Type", item.code));
		params.add(new BasicNameValuePair("SearchKey",inputSearchKey.getText().toString()));
		params.add(new BasicNameValuePair("SequencePrice", getIntent().getStringExtra("SequencePrice")));
		params.add(new BasicNameValuePair("FilterBrandID", getIntent().getStringExtra("FilterBrandID")));
		params.add(new BasicNameValuePair("FilterWeb", getIntent().getStringExtra("FilterWeb")));
		// Tire searches (code 402) add Qltgg and Hltgg from the car's front and rear wheel sizes.
		if (item.code.equals(FLAG_TIRE_CODE)) {
			params.add(new BasicNameValuePair("Qltgg", MyCarManager.getInstance(this).getCurrentCar().getCarFrontWheelSize()));
			params.add(new BasicNameValuePair("Hltgg", MyCarManager.getInstance(this).getCurrentCar().getCarRearWheelSize()));
			
		}
		Log.e("searchP", params.toString());
		//配件类搜索
		if (((MyApplication) this.getApplication()).CheckNetworkState()) {
			// The progress dialog appears only for page 1; later pages load under the list already
			// shown.
			if (currentIndex == 1) {
				showProgressDialog();
			}
			requesting = true;
			new HttpConnection().post("exclusive", params,new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							// The callback always ends the request, the spinner and pull-refresh
							// state first, whatever the result.
							requesting = false;
							mLayout.setBackgroundColor(Color.LTGRAY);
							dismissProgressDialog();
							ptrView.onRefreshComplete();
							Log.i("0624+product", result);
							if (result != "fail") {
								try {
									JSONObject object;
									object = new JSONObject(result);
									String http_result = object.getString("Result");
									switch (Integer.parseInt(http_result)) {
									// Each Content element becomes one FittingInfo appended to
									// mList; fittingCode comes from the current category, not from
									// the reply.
									case 0:
										JSONArray content = object.getJSONArray("Content");
										int count = content.length();
										for (int i = 0; i < count; i++) {
											JSONObject _object = content.getJSONObject(i);
											FittingInfo info = new FittingInfo();
											info.fittingimageUrl = _object.getString("GoodImageUrl");
											info.fittingMinPrice = _object.getString("MinPrice");
											info.fittingName = _object.getString("GoodName");
											info.fittingId = _object.getString("GoodId");
											info.storesCount = _object.getString("ShopNum");
											info.fittingCode = item.code;
											info.brandName = _object.getString("BrandName");
											info.tag = _object.getString("Tag");
											mList.add(info);
										}
										// length is refreshed so that onScrollStateChanged can
										// tell when the new last row is reached.
										length = mList.size();
										mFittingInfoAdapter.notifyDataSetChanged();
										// Past page 1, the list is nudged 50 pixels over 100 ms so
										// the newly appended rows start to come into view.
										if (currentIndex > 1)
											mListView.smoothScrollBy(50, 100);
										break;
									// With no rows shown, the failure replaces the screen with a
									// retry ErrorView; with rows already shown, only a toast
									// appears and the list stays.
									case 1:
										if (mList.size() == 0) {
											ErrorView view = new ErrorView(
													ProductSearchActionActivity.this,
													null,
													myListener,
													"2",
													getResources()
															.getString(
																	R.string.hint_network),
													1);
											mLayout.addView(view);
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
										}
										break;
									// Result 3 is handled like Result 1 but with the
									// network_result_three text.
									case 3:
										if (mList.size() == 0) {
											ErrorView view = new ErrorView(
													ProductSearchActionActivity.this,
													null,
													myListener,
													"2",
													getResources()
															.getString(
																	R.string.network_result_three),
													1);
											mLayout.addView(view);
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
										}
										break;
									// Result 4 ends paging. With rows shown, hasMoreData turns
									// false so scroll paging stops; with none, the ErrorView
									// appears instead. In both cases the pull listener is detached
									// until a reset.
									case 4:
										if (mList.size() == 0) {
											ErrorView view = new ErrorView(
													ProductSearchActionActivity.this,
													null,
													myListener,
													"1",
													getResources()
															.getString(
																	R.string.network_result_four),
													1);
											mLayout.addView(view);
										} else {
											hasMoreData = false;
											Toast.makeText(
													getApplicationContext(),
													R.string.network_nothingmore,
													Toast.LENGTH_SHORT).show();
										}
										ptrView.setOnRefreshListener(null);
										/*
										 * 没有更多数据：移除刷新监听并修改下拉提示文字
										 */
										ptrView.setReleaseLabel("没有更多数据了");
										break;
									default:
										break;
									}
								} catch (JSONException e) {
									// A reply that fails to parse or lacks an expected key is
									// handled like Result 1.
									if (mList.size() == 0) {
										ErrorView view = new ErrorView(ProductSearchActionActivity.this, null,myListener, "2",getResources().getString(R.string.hint_network),1);
										mLayout.addView(view);
									} else {
										Toast.makeText(getApplicationContext(),R.string.network_failure,Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								// A failed request gets the same handling as Result 1.
								if (mList.size() == 0) {
									ErrorView view = new ErrorView(ProductSearchActionActivity.this,null,myListener, "2",getResources().getString(R.string.hint_network),1);
									mLayout.addView(view);
								} else {
									Toast.makeText(getApplicationContext(),R.string.network_failure,Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		} else {
			// Nothing is sent offline: end the pull and ask for the same page next time.
			ptrView.onRefreshComplete();
			currentIndex--;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when the scroll comes to rest (state 0) with the last row
		// visible and no page is on its way. With 10 rows, lastItem 10 equals length 10, so a
		// request is sent.
		if (lastItem == length && scrollState == SCROLL_STATE_IDLE && hasMoreData && !requesting) {
			networkRequest();
		}
	}

	/**
	 * Empties the shared list and tells the adapter to redraw; the paging fields are left to the
	 * caller.
	 */
	private void clearDataset() {
		mList.clear();
		mFittingInfoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reports the resume to the MobclickAgent analytics session, pairing with the call in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
