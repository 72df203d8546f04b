/*
 * Shows the service comments for one shop, loaded from the "shop_commentary" endpoint, and lets
 * the user open WriteCommentActivity to add a comment. networkRequest posts the shop ids and reads
 * the JSON Result code. Code 0 appends each Content item to mList, which the CommentAdapter was
 * built with, and then refreshes the adapter. Codes 1, 3 and 4 put one of three prebuilt
 * ErrorViews into mLayout. Tapping an ErrorView calls networkRequest again. When
 * WriteCommentActivity returns, onActivityResult clears the list and loads it again.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.CommentAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.Contents;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends NetWorkBaseActivity {
	private ListView mListView;
	private RelativeLayout mLayout;
	private ArrayList<Contents> mList;
	private CommentAdapter commentAdapter;
	private String City;
	private View loadMoreView;
	private int lastItem;
	private int length;
	ErrorView errowViewCase1;
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	private String Commodity;
	private String ShopId;
	private ImageView no_data;
	private TextView no_data_textview;
	private String BrandId;
	private String DisplacementId;
	private String SerialId;
	private String StyleId;
	private int currentIndex = 0;
	/**
	 * Serves as both the request code and the result code that onActivityResult expects back from
	 * WriteCommentActivity.
	 */
	private final int FIRST_REQUEST_CODE = 1;

	public CommentActivity() {
		// The list exists before onCreate runs, so the adapter built there gets this same
		// instance, which later loads fill.
		mList = new ArrayList<Contents>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		titleText.setText(R.string.comment_list);
		mListView = (ListView) findViewById(R.id.listView_comment);
		mLayout = (RelativeLayout) findViewById(R.id.around_layout);
		mListView.setOnScrollListener(myScrollListener);
		// getExtras() returns null when the starting Intent has no extras, so this screen must be
		// started with a Bundle holding "Commodity" and "ShopId".
		Commodity = this.getIntent().getExtras().getString("Commodity");
		ShopId = this.getIntent().getExtras().getString("ShopId");
		commentAdapter = new CommentAdapter(this, mList);
		mListView.setAdapter(commentAdapter);
		no_data = (ImageView) findViewById(R.id.no_data_imageview);
		no_data_textview = (TextView) findViewById(R.id.no_data_textview);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		mListView.addFooterView(loadMoreView);
		// The footer starts hidden, and each successful load hides it again.
		loadMoreView.setVisibility(View.GONE);
		enableBackButton();
		grayGoButton.setVisibility(View.VISIBLE);
		grayGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("Commodity", Commodity);
				bundle.putString("ShopId", ShopId);
				// Passes this screen's own Intent extras on to the writer unchanged, with the
				// "OjbectSource" key spelled as it stands.
				bundle.putString("TargetType", CommentActivity.this.getIntent()
						.getStringExtra("TargetType"));
				bundle.putString("OjbectSource", CommentActivity.this.getIntent()
						.getStringExtra("OjbectSource"));
				bundle.putString("ObjId", CommentActivity.this.getIntent()
						.getStringExtra("ObjId"));

				Intent intent = new Intent(CommentActivity.this,
						WriteCommentActivity.class);
				intent.putExtras(bundle);
				// The reply comes back in onActivityResult, which reloads only when both codes
				// match FIRST_REQUEST_CODE.
				startActivityForResult(intent,FIRST_REQUEST_CODE);
			}
		});
		// Each error view is built once and reused: networkRequest removes all three before every
		// request, because adding a view that still has a parent throws.
		errowViewCase1 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(this, null, myListener, "2",getResources()
				.getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(this, null, myListener, "1",
				getResources().getString(R.string.network_result_four), 1);
		networkRequest(); // 网络请求
	}

	/**
	 * 网络请求获得列表
	 * 
	 */
	public void networkRequest() {
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("CommentType", "Service"));
		// The server field "ShopId" gets the Commodity extra, and "StoreId" gets the ShopId extra.
		params.add(new BasicNameValuePair("ShopId", Commodity));
		params.add(new BasicNameValuePair("StoreId", ShopId));
		params.add(new BasicNameValuePair("Site", this.getIntent()
				.getStringExtra("OjbectSource")));
		Log.i("TAG", "CommentActivity======================" + Commodity
				+ "      ShopId+" + ShopId);
		// When the network check fails, nothing is requested and nothing is shown: no dialog and
		// no error view.
		if (((MyApplication) CommentActivity.this.getApplication())
				.CheckNetworkState()) {
			showProgressDialog();
			HttpConnection http = new HttpConnection();
			http.post("shop_commentary", params,
					new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							Log.v("TAG", "评论列表result-----" + result);
							// The dialog is dismissed before parsing, so a parse failure does not
							// leave it on screen.
							dismissProgressDialog();
							Log.v("Ralvario", "123456");
							
							if (result != "fail") {
								try {
									JSONObject object = new JSONObject(result);
									String http_result = object
											.getString("Result");
									// Result codes other than 0, 1, 3 and 4 leave the screen
									// unchanged.
									switch (Integer.parseInt(http_result)) {
									case 0:
										JSONArray content = object
												.getJSONArray("Content");
										int count = content.length();
										Log.d("count", String.valueOf(count));

										// New items are appended to what is already there, not
										// swapped in. A full reload must clear mList first, as
										// onActivityResult does.
										for (int i = 0; i < count; i++) {
											Contents item = new Contents(content.getJSONObject(i));
											mList.add(item);
										}
										length = mList.size();
										Log.v("length", "评论列表length-----"
												+ length);
										loadMoreView.setVisibility(View.GONE);
										commentAdapter.notifyDataSetChanged();
										break;
									case 1:
										mLayout.addView(errowViewCase1);
										break;
									case 3:
										mLayout.addView(errowViewCase3);
										break;
									case 4:
										mLayout.addView(errowViewCase4);
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
									// The full-screen error view is used only when nothing is
									// loaded yet. With items already shown, a toast keeps the list
									// visible.
									if (mList.size() == 0) {
										mLayout.addView(errowViewCase1);
									} else {
										Toast.makeText(
												getApplicationContext(),
												R.string.network_failure,
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								if (mList.size() == 0) {
									mLayout.addView(errowViewCase1);
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.network_failure,
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					});

		}

	}

	// 网络错误的时候重新进行网络请求
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// Removes the tapped view itself before retrying. networkRequest then removes the
			// other two views as well.
			mLayout.removeView(v);
			networkRequest();
		}

	};

	public AdapterView.OnItemClickListener myClickListerner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	};

	// 滚动监听事件
	public AbsListView.OnScrollListener myScrollListener = new AbsListView.OnScrollListener() {
		// This Handler is created while the activity is built, so it runs on the main thread, and
		// message what 0 calls networkRequest there.
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.v("handleMessage", "handleMessage");
				switch (msg.what) {
				case 0:
					networkRequest();
					break;
				default:
					break;
				}
			}
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.v("onScroll", "onScroll");

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A reload needs WriteCommentActivity to finish with result code FIRST_REQUEST_CODE and a
		// non-null data Intent; any other reply leaves the list as it is.
		if (requestCode==FIRST_REQUEST_CODE && resultCode==FIRST_REQUEST_CODE) {
			if (data!=null) {
				// The list is cleared before reloading, because networkRequest appends and would
				// otherwise show each comment twice.
				mList.clear();
				networkRequest(); // 网络请求
				Log.i("AAAA", "=======");
			}

		} 
		
	}

}
