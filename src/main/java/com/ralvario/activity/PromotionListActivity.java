/*
 * Shows a paged list of promotions for the current car in a pull-to-refresh list and opens a
 * tapped one in PromotionWebActivity. networkRequest builds the POST parameters from the current
 * car and user and posts them to "promotionlist". On Result 0 it hands parsing to a worker thread,
 * whose items reach mHandler, which appends them to mList on the main thread. Other Result codes
 * add one of three prebuilt ErrorView instances to mlayout; each request first removes all three,
 * and clicking one retries through myListener. currentIndex is the shared paging state: at 0 the
 * list is cleared before loading, and a successful reply overwrites it with the server's Index.
 */
package com.ralvario.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.views.ErrorView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionListActivity extends NetWorkBaseActivity {
	/**
	 * Page counter. It is 0 before the first load and afterwards the last page the server
	 * reported. networkRequest pre-increments it to get the page to request, and clears the list
	 * first when it is still 0.
	 */
	private int currentIndex = 0;
	private ListView mListView;
	private boolean hasMoreData = true;
	private LinearLayout mlayout;
	/**
	 * Backing list shared by reference with the adapter, so changes show after
	 * notifyDataSetChanged. Items are appended only in mHandler, on the main thread.
	 */
	private ArrayList<PromotionItem> mList = new ArrayList<PromotionItem>();
	private PullToRefreshListView ptrView;
	private PromotionAdapter adapter;
	private AsyncImageLoader asyncImageLoader;// 加载图片策略类
	/**
	 * Built once in onCreate for Result codes 1, 3 and 4. networkRequest removes all three before
	 * every request, so a view left from an earlier failure disappears once a new request starts.
	 */
	ErrorView errowViewCase1;
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	/**
	 * Passes the clicked PromotionItem as the Parcelable extra "Data", which PromotionWebActivity
	 * reads back with getParcelableExtra.
	 */
	AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("Data", mList.get(position));
			Log.v("Titlt", mList.get(position).getPromotion_name());
			// 跳转页面
			PromotionListActivity.this.openActivity(PromotionWebActivity.class, mBundle);
		}

	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 2 refreshes the list. The parsing thread sends it with the parsed items
			// (msg.obj), which are appended here on the main thread before notifyDataSetChanged.
			switch (msg.what) {
				case 2:
					// Unchecked cast. The worker thread always sends an ArrayList<PromotionItem>,
					// which may be partial or empty if parsing stopped on a JSONException.
					mList.addAll((ArrayList<PromotionItem>) msg.obj);
					adapter.notifyDataSetChanged();

					break;
				default:
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotionlist);
		mlayout = (LinearLayout) findViewById(R.id.pl_mlayout);

		// mListView is the ListView inside the pull-to-refresh wrapper. The adapter and item
		// clicks go on it, while refresh callbacks go on ptrView.
		ptrView = (PullToRefreshListView) findViewById(R.id.listView_around);
		mListView = ptrView.getRefreshableView();

		// 注册刷新回调接口
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull loads the next page because currentIndex is not reset, so rows are
				// appended rather than reloaded. mHandler does nothing for the what 0 message sent
				// next; it falls to the default branch.
				networkRequest();
				mHandler.sendEmptyMessage(0);
			}
		});

		titleText.setText(R.string.home_promotion);
		mListView.setOnItemClickListener(mListener);

		asyncImageLoader = new AsyncImageLoader();
		// The adapter keeps mList itself rather than a copy, plus the list view, so image
		// callbacks can find rows by tag.
		adapter = new PromotionAdapter(this, mList, asyncImageLoader, mListView);
		mListView.setAdapter(adapter);
		mListView.setDivider(null);
		homeButton.setVisibility(View.VISIBLE);
		this.homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Retry clicks on any of the three views go to myListener; only the message text differs
		// between cases 1 and 3.
		errowViewCase1 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(this, null, myListener, "1",
				getResources().getString(R.string.network_result_four), 1);
		// Initial load: currentIndex is 0, so the list is cleared and page 1 is requested.
		networkRequest();
	}

	@Override
	public void titleButtonPressed() {
		// Jumps near the top first, so the smooth scroll to row 0 stays short wherever the list
		// was.
		mListView.setSelection(3);
		// 移动到头部
		mListView.smoothScrollToPosition(0);
	}

	private void clearDataset() {
		mList.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Requests the next page and routes the reply. The progress dialog is shown only for page 1.
	 * The pull spinner is stopped in the callback, or right away when there is no network.
	 */
	public void networkRequest() {
		if (currentIndex == 0) {
			clearDataset();
		}
		mlayout.removeView(errowViewCase1);
		mlayout.removeView(errowViewCase3);
		mlayout.removeView(errowViewCase4);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getCurrentCar is read three times here; if it returned null, these calls would throw
		// before any request is sent.
		params.add(new BasicNameValuePair("BrandId", MyCarManager
				.getInstance(PromotionListActivity.this).getCurrentCar()
				.getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager
				.getInstance(PromotionListActivity.this).getCurrentCar()
				.getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager
				.getInstance(PromotionListActivity.this).getCurrentCar()
				.getCarStyleId()));
		params.add(new BasicNameValuePair("Type", ""));
		// Pre-incremented, so the first request sends Index=1. When the network check below fails
		// nothing is sent and the increment is undone, so the next pull asks the same page.
		params.add(new BasicNameValuePair("Index", String.valueOf(++currentIndex)));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		// Token is sent empty when no user is logged in.
		params.add(new BasicNameValuePair(
				"Token",
				MyUserManager.getInstance(PromotionListActivity.this)
						.getCurrentUser() == null ? "" : MyUserManager
						.getInstance(PromotionListActivity.this)
						.getCurrentUser().getToken()));

		if (((MyApplication) getApplication()).CheckNetworkState()) {
			if (currentIndex == 1)
				showProgressDialog();
			new HttpConnection().post("promotionlist", params,
					new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {

							// Dialog and spinner are stopped before the reply is examined, so
							// every reply path ends them, including the JSON error path.
							dismissProgressDialog();
							ptrView.onRefreshComplete();

							Log.v("0624+promotion", result);
							Log.v("Ralvario", "123456");

							if (result != "fail") {
								try {
									final JSONObject object = new JSONObject(
											result);
									String http_result = object
											.getString("Result");
									switch (Integer.parseInt(http_result)) {
										case 0: // 正常
										{
											// JSON items are parsed on a worker thread into a list
											// of their own, handed to mHandler, which adds them to
											// mList and refreshes the view on the main thread.
											Thread newThresd = new Thread(
													new Runnable() {

														@Override
														public void run() {
															// Items are collected in a local list, not in mList,
															// so the worker never touches the adapter's list;
															// mList only changes on the main thread.
															ArrayList<PromotionItem> items = new ArrayList<PromotionItem>();
															try {
																// The server's Index is the page just loaded; the
																// next request pre-increments it.
																currentIndex = Integer
																		.parseInt(object
																				.getString("Index"));
																JSONArray array = object
																		.getJSONObject(
																				"Content")
																		.getJSONArray(
																				"PromotionList");
																int count = array
																		.length();
																Log.d("count",
																		String.valueOf(count));
																// Each array element becomes one PromotionItem. A
																// missing field inside an item is caught in the
																// PromotionItem constructor, so only an element that
																// is not an object stops this loop.
																for (int i = 0; i < count; i++) {
																	PromotionItem mItem = new PromotionItem(
																			array
																					.getJSONObject(i));
																	items.add(mItem);
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
															// 通过一个消息，更新视图
															Message msg = new Message();
															msg.what = 2;
															msg.obj = items;
															mHandler.sendMessage(msg);
														}
													});
											// 开启线程
											newThresd.start();
											Log.v("json", "解析成功");
											break;
										}

										// For codes 1 and 3, currentIndex still holds the page
										// that failed, because only Result 0 overwrites it. The
										// error click steps it back, and networkRequest steps it
										// forward again, so the same page is asked for again.
										case 1:
											mlayout.addView(errowViewCase1);
											break;
										case 3:
											mlayout.addView(errowViewCase3);
											break;
										case 4:
											// Result 4 means no more data. On an empty list the
											// no-data view appears. Otherwise a toast is shown and
											// the refresh listener is removed, so later pulls send
											// no request and show the "no more data" release
											// label.
											hasMoreData = false;
											if (mList.size() == 0)
												mlayout.addView(errowViewCase4);
											else {
												hasMoreData = false;
												Toast.makeText(
														getApplicationContext(),
														R.string.network_nothingmore,
														Toast.LENGTH_SHORT)
														.show();
												ptrView.setOnRefreshListener(null);
												ptrView.setReleaseLabel("没有更多数据了");
											}
											break;
										default:
											break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.json_failure,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.network_failure,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			// Offline: no progress dialog was shown, so only the pull spinner needs stopping.
			ptrView.onRefreshComplete();
			currentIndex--;
		}
	}

	/**
	 * Adapter with one image row per promotion; each banner is loaded through AsyncImageLoader.
	 */
	public class PromotionAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private AsyncImageLoader asyncImageLoader;
		private ArrayList<PromotionItem> menuItems;
		private ListView listView;

		public PromotionAdapter(Context context, ArrayList<PromotionItem> items,
				AsyncImageLoader asyncImageLoader, ListView listView) {
			this.menuItems = items;
			layoutInflater = LayoutInflater.from(context);
			this.asyncImageLoader = asyncImageLoader;
			this.listView = listView;
			notifyDataSetInvalidated();
		}

		/**
		 * This constructor leaves menuItems and asyncImageLoader null. getCount then returns 0, so
		 * the list never asks for a row.
		 */
		public PromotionAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			notifyDataSetInvalidated();
		}

		public int getCount() {
			return menuItems == null ? 0 : menuItems.size();
		}

		public Object getItem(int position) {
			return menuItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled. The holder caches the ImageView, so findViewById runs only when a
			// new row is inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.promotion_item_row, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.promotion_image);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			PromotionItem item = menuItems.get(position);
			// Tagging the ImageView with its URL lets the async callback find the row that still
			// shows this item. A recycled row gets a new tag, so a late image for its old item is
			// not applied to it.
			viewHolder.imageView.setTag(item.getPromotion_imageUrl());
			// 调用异步加载图片的类
			Log.v("imageUrl", item.getPromotion_imageUrl());
			Bitmap bitmap = asyncImageLoader.downloadBitmap(item
					.getPromotion_imageUrl(), new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView
							.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(bitmap);
					}
				}

			});
			// A non-null return is drawn at once. On null, the blank banner stays until
			// imageLoaded, if it is called, finds the row by its tag.
			if (bitmap == null) {
				viewHolder.imageView.setImageResource(R.drawable.blank_banner);
			} else {
				viewHolder.imageView.setImageBitmap(bitmap);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's ImageView between getView calls; it is stored as the row view's tag.
	 */
	class ViewHolder {
		private ImageView imageView;
	}

	/**
	 * Holds one promotion's data. It is built from one element of the list reply and passed
	 * between activities as a Parcelable.
	 */
	public static class PromotionItem implements Parcelable {
		public String promotion_id;
		public String promotion_name;
		public String promotion_imageUrl;
		public String promotion_shopId;
		public String promotion_url;

		public PromotionItem() {
		}

		/**
		 * Fields are read in the order shown. A missing key stops the reads there, but the object
		 * is still created; for example, without "ImageUrl", name and id are set while imageUrl,
		 * shopId and url stay null.
		 */
		public PromotionItem(JSONObject info) {
			try {
				promotion_name = info.getString("PromotionTitle");
				promotion_id = info.getString("Id");
				promotion_imageUrl = info.getString("ImageUrl");
				promotion_shopId = info.getString("ShopId");
				promotion_url = info.getString("PromotionUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getPromotion_name() {
			return promotion_name;
		}

		public String getPromotion_id() {
			return promotion_id;
		}

		public String getPromotion_imageUrl() {
			return promotion_imageUrl;
		}

		public String getPromotion_shopId() {
			return promotion_shopId;
		}

		public String getPromotion_url() {
			return promotion_url;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match createFromParcel's read order: id, name, imageUrl,
			// shopId, url.
			dest.writeString(promotion_id);
			dest.writeString(promotion_name);
			dest.writeString(promotion_imageUrl);
			dest.writeString(promotion_shopId);
			dest.writeString(promotion_url);

		}

		public static final Parcelable.Creator<PromotionItem> CREATOR = new Parcelable.Creator<PromotionItem>() {

			@Override
			public PromotionItem[] newArray(int size) {
				return new PromotionItem[size];
			}

			@Override
			public PromotionItem createFromParcel(Parcel source) {
				PromotionItem item = new PromotionItem();
				item.promotion_id = source.readString();
				item.promotion_name = source.readString();
				item.promotion_imageUrl = source.readString();
				item.promotion_shopId = source.readString();
				item.promotion_url = source.readString();
				return item;
			}
		};
	}

	/**
	 * Removes the clicked error view and retries the page that failed (currentIndex still holds
	 * it, so it is stepped back before networkRequest pre-increments it).
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			mlayout.removeView(v);
			currentIndex--;
			networkRequest();
		}
	};

}
