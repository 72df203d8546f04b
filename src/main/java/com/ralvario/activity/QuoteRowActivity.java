/*
 * Lists shops for one car-care category near the user, requested page by page from the
 * "individual_maintenance" endpoint and filtered by distance, service item and sort order.
 * onCreate starts a thread that polls for a Baidu location. When a fix arrives, mHandler stores
 * the coordinates and calls networkRequest for page 1. callBack reads the reply's Result code,
 * parses rows on a worker thread and posts them back to mHandler, which appends them to mList, the
 * same list QuoteRowAdapter renders. A menu choice resets the page counter, empties mList and asks
 * for page 1 again with the new filter, while a pull asks for the next page; failures show one of
 * three reusable ErrorViews while nothing is listed, and a toast otherwise.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.CategoryItem;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.modle.RecordItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;
import com.ralvario.views.ErrorView;
import com.ralvario.views.quickmenu.QMDistance;
import com.ralvario.views.quickmenu.QMSingleChoice;
import com.ralvario.views.quickmenu.QuickAction;
import com.ralvario.views.quickmenu.QuickMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback, quick-menu listener and gesture listener, so one instance
 * receives network replies, filter choices and touch gestures; the gesture methods only show or
 * hide the top filter bar.
 */
public class QuoteRowActivity extends NetWorkBaseActivity implements
		HttpConnection.CallbackListener, QuickAction.OnDismissListener, QuickMenu.MenuActionListener,
		GestureDetector.OnGestureListener {
	/**
	 * Broadcast action sent by recordListener after a service has been saved to the user's
	 * records.
	 */
	private final String ACTION_NAME = "Refresh_record";
	private PullToRefreshListView ptrView;
	private QuoteRowAdapter quoterowAdapter;
	private AsyncImageLoader asyncImageLoader;
	private TextView title;
	Button btnCateg;
	/**
	 * Both stay null until the location thread's message reaches mHandler; they are sent as
	 * Latitude and Longitude on every request, null on any request made before the first fix.
	 */
	public String latitude = null;
	public String logitude = null;
	private GestureDetector gd;
	private String categoryCode;// 汽车护理小项code
	private String[] categCodeArray;// 汽车小项code集合

	private LinearLayout topMenu;

	private int currentIndex = 0;// 记录extra=“index”这个值
	/**
	 * Set false by a Result 4 reply once rows are listed; while false, the handler's case 0 sends
	 * no request. onMenuSelected sets it back to true.
	 */
	private boolean hasMoreData = true;
	private ListView mListView;
	private ArrayList<MaintanceShopItem> mList = new ArrayList<MaintanceShopItem>();
	private int lastItem;
	private int length;
	/**
	 * Sort key sent as SearchFilter; searchOptionsChangedTo sets it to distance, price, star or
	 * onsite_service.
	 */
	private String sequencePrice = "distance";
	/**
	 * Distance parameter in the form distanceChangedTo builds, for example "3000" for a "3km"
	 * title; null until a distance is chosen from the menu.
	 */
	private String mSelectedDistance;
	public static final String EXTRA_CATEGORY_ITEM = "extra_category_item";

	private CategoryItem categoryItem;

	private FrameLayout quote_layout;
	QuickMenu mQMFilter, mQMDistance, mQMSingle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_listview);
		title = (TextView) findViewById(R.id.title);
		topMenu = (LinearLayout) findViewById(R.id.radioGroup1);
		quote_layout = (FrameLayout) findViewById(R.id.quote_layout_single);
		ptrView = (PullToRefreshListView) findViewById(R.id.quote_list);
		gd = new GestureDetector(this);
		// The caller must put a CategoryItem under EXTRA_CATEGORY_ITEM: its name titles the screen
		// and the category button, and its code is the first Type sent.
		categoryItem = getIntent().getParcelableExtra(EXTRA_CATEGORY_ITEM);
		btnCateg = (Button) findViewById(R.id.radio_2);
		btnCateg.setText(categoryItem.getName());
		if (categoryItem == null) {
			throw (new IllegalArgumentException(
					"EXTRA_CATEGORY_ITEM must be set in Intent"));
		}
		title.setText(categoryItem.getName());
		categoryCode = categoryItem.getCode();
		asyncImageLoader = new AsyncImageLoader();
		mListView = ptrView.getRefreshableView();
		// A blank 60-pixel header sits at list position 0, so adapter row n is list position n +
		// 1.
		LinearLayout headerView = new LinearLayout(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 60));
		mListView.addHeaderView(headerView);
		enableBackButton();
		quoterowAdapter = new QuoteRowAdapter(this, mList, categoryItem.getName());
		mListView.setAdapter(quoterowAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("onItemClick", "onItemClick");
			}
		});
		// A pull calls networkRequest, which raises currentIndex, so it fetches the next page and
		// the handler appends those rows to mList rather than replacing them.
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				networkRequest();
			}
		});
		// The three error views are built once and reused, and each retries through myListener.
		// Case1 covers no network, a failed reply or Result 1; case3 and case4 match Result codes
		// 3 and 4.
		errowViewCase1 = new ErrorView(QuoteRowActivity.this, null, myListener, "2", getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(QuoteRowActivity.this, null, myListener, "2", getResources().getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(QuoteRowActivity.this, null, myListener, "1", getResources().getString(R.string.network_result_four), 1);
		// Starts the location poll; the first page is requested only after it posts message 1 to
		// mHandler.
		Thread mythread = new Thread(new newThread());
		mythread.start();
		setupTopMenu();
	}

	@Override
	public void titleButtonPressed() {
		topMenu.setVisibility(View.VISIBLE);
		// Jumping to position 3 first means the smooth scroll to position 0 always starts near the
		// top, however far down the list was.
		mListView.setSelection(3);
		mListView.smoothScrollToPosition(0);
	}

	/**
	 * While the network check fails no index is consumed and no request is sent: a pull is ended
	 * and an empty list shows the network error view.
	 */
	public void networkRequest() {
		// Clears any error view left by an earlier attempt. addView rejects a view that still has
		// a parent, and the same view may be added again if this attempt fails.
		quote_layout.removeView(errowViewCase1);
		quote_layout.removeView(errowViewCase3);
		quote_layout.removeView(errowViewCase4);
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			// Pages are 1-based. The counter starts at 0 and onMenuSelected resets it to 0, so the
			// next request sends Index 1, and only that first page shows the progress dialog.
			currentIndex += 1;
			Log.d("0529", String.valueOf(currentIndex) + "index added");
			if (currentIndex == 1) {
				showProgressDialog();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The car and city singletons supply the vehicle and city filters for every page of
			// the same search.
			params.add(new BasicNameValuePair("BrandId", MyCarManager
					.getInstance(this).getCurrentCar().getCarBrandId()));
			params.add(new BasicNameValuePair("SerialId", MyCarManager
					.getInstance(this).getCurrentCar().getCarSeriersId()));
			params.add(new BasicNameValuePair("StyleId", MyCarManager
					.getInstance(this).getCurrentCar().getCarStyleId()));
			params.add(new BasicNameValuePair("DisplacementId", MyCarManager
					.getInstance(this).getCurrentCar().getCarDisplaceId()));
			params.add(new BasicNameValuePair("City", MyCityManager
					.getInstance(this).getCurrentServCity().getCityCode()));
			params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
			// With no signed-in user, the Token parameter is sent as an empty string.
			params.add(new BasicNameValuePair(
					"Token", 
					MyUserManager.getInstance(this).getCurrentUser() == null?"":MyUserManager.getInstance(this).getCurrentUser().getToken()));
			params.add(new BasicNameValuePair("FromKind", "3"));
			params.add(new BasicNameValuePair("Latitude", latitude));
			params.add(new BasicNameValuePair("Longitude", logitude));
			params.add(new BasicNameValuePair("Type", categoryCode));
			params.add(new BasicNameValuePair("SearchFilter", sequencePrice));
			params.add(new BasicNameValuePair("Distance", mSelectedDistance));

			Log.i("SearchFilter", "SearchFilter=" + sequencePrice + "  latitude="
					+ latitude + "  logitude=" + logitude);
			params.add(new BasicNameValuePair("Index", String
					.valueOf(currentIndex)));
			Log.i("SearchFilter", "params=" + params.toString());
			// The reply comes back through callBack, because this activity is passed as the
			// listener.
			new HttpConnection().post("individual_maintenance",
					params, this);

		} else {
			ptrView.onRefreshComplete();
			if (mList.size() == 0) {
				quote_layout.addView(errowViewCase1);
			}
		}
	}

	/**
	 * The adapter holds this same ArrayList, so clearing it and notifying leaves the screen empty
	 * until the next page arrives.
	 */
	private void clearDataset() {
		mList.clear();
		quoterowAdapter.notifyDataSetChanged();
	}

	/**
	 * Reusable error views placed in quote_layout over the list; networkRequest removes all of
	 * them at the start, and myListener removes the one that was tapped.
	 */
	private ErrorView errowViewCase1, errowViewCase3, errowViewCase4;

	// 来自HttpConnection.CallbackListener
	@Override
	public void callBack(String result) {
		// The dialog and the pull indicator are closed first, so neither stays open whatever the
		// outcome below.
		dismissProgressDialog();
		ptrView.onRefreshComplete();
		Log.i("quoterow", "result=" + result);
		if (result != "fail") {
			try {
				// 获得json文件进行对象化
				final JSONObject object = new JSONObject(result);
				// 分析数据
				String http_result = object.getString("Result");
				// Result codes: 0 carries a Content array of rows, 1 is a failure, 3 and 4 have
				// their own messages, and 4 on a later page stops paging; any other code changes
				// nothing on screen.
				switch (Integer.parseInt(http_result)) {
				case 0:
					Log.v("json", "json parse sucessed");
					// 自己开了个线程进行数据的读取; the rows go to the handler, which adds them to
					// mList on the main thread.
					Thread newThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// A JSONException ends the loop, but rows parsed before it are still
							// posted; a reply with no Content array posts an empty list.
							ArrayList<MaintanceShopItem> items = new ArrayList<MaintanceShopItem>();
							try {
								JSONArray content = object
										.getJSONArray("Content");
								int count = content.length();
								for (int i = 0; i < count; i++) {
									MaintanceShopItem item = new MaintanceShopItem(
											content.getJSONObject(i));
									items.add(item);
								}
							} catch (JSONException e) {
							}
							Message msg = new Message();
							// what = 2 selects the handler's append case.
							msg.what = 2;
							msg.obj = items;
							mHandler.sendMessage(msg);

						}
					});
					newThread.start();
					break;
				case 1:
					// 这里加一个判断，如果说是第一页，那就显示爱心图片，
					if (mList.size() == 0) {	
						quote_layout.addView(errowViewCase1);
					} else {
						// 如果是上拉加载的话，不显示爱心，显示一个Toast
						Toast.makeText(getApplicationContext(),R.string.network_failure, Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					if (mList.size() == 0) {
						quote_layout.addView(errowViewCase3);
					} else {
						Toast.makeText(getApplicationContext(),R.string.network_result_three, Toast.LENGTH_SHORT).show();
					}
					break;
				case 4:
					if (mList.size() == 0) {
						quote_layout.addView(errowViewCase4);
						Log.v("0725", "case 4:if (mList.size() == 0) {");
					} else {
						// A later page answered with Result 4: the handler's case 0 stops
						// requesting until a menu choice resets this flag.
						hasMoreData = false;
						Toast.makeText(getApplicationContext(),
								R.string.network_nothingmore,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

			} catch (JSONException e) {
				// 这里加一个判断，如果说是第一页，那就显示爱心图片，
				e.printStackTrace();
				if (mList.size() == 0) {
					quote_layout.addView(errowViewCase1);
				} else {
					// 如果是上拉加载的话，不显示爱心，显示一个Toast

					Toast.makeText(getApplicationContext(),R.string.network_failure, Toast.LENGTH_SHORT).show();
					// After a parse failure on a later page, pulling no longer calls
					// networkRequest until a menu choice sets the listener again.
					ptrView.setOnRefreshListener(null);
					// The release label now reads that there is no more data; onMenuSelected puts
					// the refresh label back.
					ptrView.setReleaseLabel("没有更多数据了");

				}
			}
		} else {
			// 这里加一个判断，如果说是第一页，那就显示爱心图片，
			if (mList.size() == 0) {
				// A failed request is treated like a parse failure: the error view if the list is
				// empty, otherwise a toast and pulling switched off.
				quote_layout.addView(errowViewCase1);
			} else {
				Toast.makeText(getApplicationContext(), R.string.network_failure,
						Toast.LENGTH_SHORT).show();
				ptrView.setOnRefreshListener(null);
				ptrView.setReleaseLabel("没有更多数据了");
			}
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (lastItem == length && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				log("onScrollStateChanged");
				mHandler.sendEmptyMessage(0);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (MyCarManager.getInstance(QuoteRowActivity.this).getCurrentCar()
					.getCarVin() == null
					|| MyCarManager.getInstance(QuoteRowActivity.this).getCurrentCar()
							.getCarVin().equals("")) {

				lastItem = firstVisibleItem + visibleItemCount - 1;
			} else {

				lastItem = firstVisibleItem + visibleItemCount;

			}

		}

	};

	/**
	 * Renders the activity's mList, passed in by reference, so rows added or cleared there appear
	 * after notifyDataSetChanged. title holds the category name used to name saved records.
	 */
	public class QuoteRowAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<MaintanceShopItem> quote;
		private Context mContect;
		private String title;
		private ImageFetcher mImageFetcher;

		/**
		 * With this constructor quote stays null and getCount reports 0 rows.
		 */
		public QuoteRowAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public QuoteRowAdapter(Context context,
				ArrayList<MaintanceShopItem> urgents, String title) {
			mContect = context;
			quote = urgents;
			this.title = title;
			inflater = LayoutInflater.from(context);
			mImageFetcher = ImageFetcher.getInstance(context);
			mImageFetcher.setLoadingImage(R.drawable.pic_default_store);
			mImageFetcher.setRoundBitmapNeeded(true);
		}

		@Override
		public int getCount() {
			return quote == null ? 0 : quote.size();

		}

		@Override
		public Object getItem(int position) {
			return quote.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Holder pattern: a new row is inflated and its children looked up once, then reused
			// through the tag when the list recycles the row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.quote_row, null);

				viewHolder = new ViewHolder();

				viewHolder.quote_image = (ImageView) convertView
						.findViewById(R.id.quote_image);
				viewHolder.quote_name = (TextView) convertView
						.findViewById(R.id.quote_title);
				viewHolder.quote_address = (TextView) convertView
						.findViewById(R.id.quote_address);
				viewHolder.quote_distance = (TextView) convertView
						.findViewById(R.id.quote_distance);
				viewHolder.quote_star = (RatingBar) convertView
						.findViewById(R.id.quote_star);
				viewHolder.quote_scope = (TextView) convertView
						.findViewById(R.id.quote_subtitle);
				viewHolder.quote_price = (TextView) convertView
						.findViewById(R.id.quote_price);
				viewHolder.save_button = (Button) convertView
						.findViewById(R.id.btn_save_project);
				viewHolder.ser_click = (RelativeLayout) convertView
						.findViewById(R.id.quote_layout);
				viewHolder.syntax_rmb = (TextView) convertView
						.findViewById(R.id.syntax_rmb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// position here is the adapter index, without the header offset.
			final MaintanceShopItem item = quote.get(position);

			viewHolder.quote_name.setText(item.getStoreBasic().getStoreName());
			viewHolder.quote_address.setText(item.getStoreBasic()
					.getStoreAddress());
			// The distance string is parsed to an int, integer-divided by 10, then divided by
			// 100.0. For example, "12345" gives 1234, then 12.34, shown as "12.34Km", so the last
			// digit is dropped, not rounded.
			String kilomiter = String.valueOf(Integer.parseInt(item
					.getStoreBasic().getStoreDistance()) / 10 / 100.0) + "Km";
			viewHolder.quote_distance.setText(kilomiter);
			// Half-star steps let a rating such as "3.5" display as given.
			viewHolder.quote_star.setStepSize(.5f);
			viewHolder.quote_star.setRating(Float
					.valueOf(item.getStoreBasic().getStoreStar()));
			viewHolder.quote_scope.setText(item.getStoreBasic()
					.getStoreScope());

			// A price of "", "0" or "0.0" shows the negotiable text and hides the currency label;
			// any other string, "0.00" included, is formatted by killPrice.
			if (item.getServiceBasic().getServicePrice().equals("")
					|| item.getServiceBasic().getServicePrice().equals("0")
					|| item.getServiceBasic().getServicePrice().equals("0.0")) {
				viewHolder.syntax_rmb.setVisibility(View.INVISIBLE);
				viewHolder.quote_price.setText(mContect.getResources()
						.getText(R.string.negotiable));
			} else {
				viewHolder.syntax_rmb.setVisibility(View.VISIBLE);
				viewHolder.quote_price.setText(((MyApplication) getApplication())
						.killPrice(item.getServiceBasic().getServicePrice()));
			}
			asyncImageLoader.loadBitmap(item.getStoreBasic().getStoreImageUrl(), viewHolder.quote_image);
			// Listeners are set again on every bind, so a recycled row acts on the item it now
			// shows, captured in the final variable item.
			viewHolder.save_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No save is allowed while the current car is a sample car. Otherwise the
					// service is stored as a record of type single named "Category(Store)", with
					// the service price as its work-hour price and the other two prices empty.
					if (MyCarManager.getInstance(QuoteRowActivity.this)
							.getCurrentCar().isSampleCar()) {
						Toast toast = Toast.makeText(QuoteRowActivity.this,
								"没有添加爱车,还不能收藏哦亲", 300);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {

						RecordItem record = new RecordItem();
						record.setCarId(MyCarManager.getInstance(mContect)
								.getCurrentCar().getCarId());
						record.setRecordId(item.getServiceBasic()
								.getServiceId());
						// 拼记录名称
						String strRecord = title + "(";
						strRecord += item.getStoreBasic().getStoreName();
						strRecord += ")";
						record.setRecordName(strRecord);
						record.setRecordPrice("");
						record.setRecordOwnPrice("");
						record.setRecordWorkHourPrice(item.getServiceBasic()
								.getServicePrice());

						record.setRecordType("single");
						// The outcome arrives later in recordListener.insertMyRecordData.
						RecordManager.getInstance(mContect)
								.insertMaintanceList(
										MyUserManager.getInstance(QuoteRowActivity.this).getCurrentUser(), record,
										recordListener);
					}
				}
			});

			// Tapping the row body opens ServiceDetailActivity with this item's service id and
			// store id.
			viewHolder.ser_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("ServiceId", item.getServiceBasic()
							.getServiceId());
					b.putString("StoreId", item.getStoreBasic().getStoreId());
					Intent it = new Intent();
					it.setClass(QuoteRowActivity.this,
							ServiceDetailActivity.class);
					it.putExtras(b);
					QuoteRowActivity.this.startActivity(it);

				}
			});
			return convertView;
		}

		private View.OnClickListener mlistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyCarManager.getInstance(QuoteRowActivity.this)
						.getCurrentCar().isSampleCar()) {
					Toast toast = Toast.makeText(QuoteRowActivity.this,
							"没有添加爱车,还不能收藏哦亲", 300);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					RecordItem item = new RecordItem();
					MaintanceShopItem info = quote.get(v.getId());
					item.setCarId(MyCarManager.getInstance(mContect)
							.getCurrentCar().getCarId());
					item.setRecordId(info.getServiceBasic().getServiceId());
					item.setRecordName(title + "(" + info.getStoreBasic().getStoreName() + ")");
					item.setRecordPrice("");
					item.setRecordOwnPrice("");
					item.setRecordWorkHourPrice(info.getServiceBasic()
							.getServicePrice());
					item.setRecordType("single");
					RecordManager.getInstance(mContect).insertMaintanceList(
							MyUserManager.getInstance(QuoteRowActivity.this).getCurrentUser(),
							item, recordListener);
				}
			}
		};
		private View.OnClickListener layoutListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				log("quoteRow", v.getId());
				Bundle b = new Bundle();
				b.putString("StoreId", mList.get(v.getId()).getStoreBasic()
						.getStoreId().toString());
				// 解开id中的service和good id
				String[] ids = mList.get(v.getId()).getServiceBasic()
						.getServiceId().split(",");
				b.putString("ServiceId", ids[0]);
				if (ids.length > 1) {
					b.putString("GoodId", ids[1]);
				} else {
					b.putString("GoodId", "");
				}
				log("quoteRow");
				Intent it = new Intent();
				it.setClass(QuoteRowActivity.this, ServiceDetailActivity.class);
				it.putExtras(b);
				QuoteRowActivity.this.startActivity(it);
			}
		};

		/**
		 * Only inserts are handled. After a successful insert it shows a toast and broadcasts
		 * "Refresh_record", so other screens listening for it can reload.
		 */
		public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {

			@Override
			public void updateMyRecordData(ArrayList<RecordItem> list,
					boolean sucess) {

			}

			@Override
			public void insertMyRecordData(ArrayList<RecordItem> list,
					boolean sucess) {
				// On failure RecordManager already shows why; nothing was saved.
				if (!sucess) {
					return;
				}
				Toast.makeText(getApplicationContext(),
						R.string.save_record_sucessed, Toast.LENGTH_SHORT)
						.show();
				Intent mIntent = new Intent(ACTION_NAME);
				sendBroadcast(mIntent);
			}

			@Override
			public void getMyRecordData(ArrayList<RecordItem> list, boolean sucess) {

			}

			@Override
			public void deleteMyRecordData(ArrayList<RecordItem> list,
					boolean sucess) {

			}

		};

		/**
		 * Caches a row's child views, so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {

			private TextView quote_address;
			private TextView quote_name;
			private TextView quote_scope;
			private TextView quote_price;
			private RatingBar quote_star;
			private TextView quote_distance;
			private Button save_button;
			private ImageView quote_image;
			private ImageView quote_onsite;
			private TextView syntax_rmb;
			private RelativeLayout ser_click;

		}

	}

	// 子线程：轮询直到拿到百度定位, or until the screen is destroyed
	public class newThread implements Runnable {

		/**
		 * Cleared once a location is found, which ends the loop.
		 */
		private boolean obtain = true;

		@Override
		public void run() {
			// Polls in a tight loop until LocationHelper returns a location or the activity is
			// destroyed. Any exception from the lookup is ignored and polling continues.
			while (obtain && !isDestroyed()) {
				try {
					if (LocationHelper.fromContext(QuoteRowActivity.this).getLocationFromBaiduLoc() != null) {
						obtain = false;
						Message mesg = new Message();
						mesg.what = 1;
						// Message 1 makes the handler read the location again on the main thread
						// and request the first page.
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * 响应消息
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener () {
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// Tapping any error view removes it and sends the request again.
			quote_layout.removeView(v);
			networkRequest();
		}
	};

	/**
	 * Created on the main thread, so every case here runs on the UI thread. 0 loads the next page,
	 * 1 stores the location and loads the first page, 2 appends the parsed page (msg.obj) and
	 * refreshes the list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				if (hasMoreData) {
					networkRequest();
				}
				break;
			case 1:
				BDLocation bdlocaiton = LocationHelper.fromContext(
						QuoteRowActivity.this).getLocationFromBaiduLoc();
				// Coordinates are kept as strings, the form the request parameters take.
				latitude = String.valueOf(bdlocaiton.getLatitude());
				logitude = String.valueOf(bdlocaiton.getLongitude());
				networkRequest();
				break;
			case 2:
				// Rows are only appended here; clearDataset is what empties the list for a new
				// filter.
				mList.addAll((ArrayList<MaintanceShopItem>) msg.obj);
				length = mList.size();
				// On later pages the list scrolls 50 pixels over 100 ms after the append.
				if (currentIndex > 1) {
					mListView.smoothScrollBy(50, 100);
				}
				quoterowAdapter.notifyDataSetChanged();
			}
		};
	};

	// Filter Menu implement
	void setupTopMenu() {
		/**
		 * QuickAction Lisener
		 */
		View.OnClickListener mClickLisener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each menu is created on its first tap and then kept, so its items are read once:
				// the category items from the Intent's "categ" array, and the sort options from
				// R.array.search_options.
				int checkedId = v.getId();
				switch (checkedId) {
				case R.id.radio_1: {
					if (mQMDistance == null) {
						mQMDistance = new QMDistance(QuoteRowActivity.this);
						mQMDistance.setMenuActionListener(QuoteRowActivity.this);
					}
					mQMDistance.showMenu(v);
					break;
				}
				case R.id.radio_2: {
					if (mQMSingle == null) {
						mQMSingle = new QMSingleChoice(QuoteRowActivity.this);
						mQMSingle.setMenuActionListener(QuoteRowActivity.this);

						String[] itemsCateg = QuoteRowActivity.this
								.getIntent().getStringArrayExtra("categ");
						((QMSingleChoice) mQMSingle)
								.setSingleChoiceItems(itemsCateg);
					}
					mQMSingle.showMenu(v);
					break;
				}
				case R.id.radio_3: {
					if (mQMFilter == null) {
						mQMFilter = new QMSingleChoice(QuoteRowActivity.this);
						mQMFilter.setMenuActionListener(QuoteRowActivity.this);
						String[] items = getResources().getStringArray(
								R.array.search_options);
						((QMSingleChoice) mQMFilter).setSingleChoiceItems(items);
					}
					mQMFilter.showMenu(v);
					break;
				}
				// The search screen receives the current distance, sort key, category code,
				// endpoint name and FromKind, so it can query with the same filters.
				case R.id.radio_search: {
					// 进入搜索界面前需要传一些参数
					Intent searchIntent = new Intent(QuoteRowActivity.this,
							BaseSearchActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("mSelectedDistance", mSelectedDistance);
					mBundle.putSerializable("ownPieces", "2");
					mBundle.putSerializable("searchFilter",sequencePrice);
					mBundle.putSerializable("interfaceName",
							"individual_maintenance");
					mBundle.putSerializable("Type", categoryCode);
					mBundle.putSerializable("FromKind", "3");
					searchIntent.putExtras(mBundle);
					QuoteRowActivity.this.startActivity(searchIntent);
				}
					break;
				}
			}
		};

		// Every child of the bar is cast to Button, so the bar must hold only Buttons; all of them
		// share the one click listener.
		LinearLayout topMenu = (LinearLayout) findViewById(R.id.radioGroup1);
		int count = topMenu.getChildCount();
		for (int i = 0; i < count; i++) {
			Button filterButton = (Button) topMenu.getChildAt(i);
			filterButton.setOnClickListener(mClickLisener);
		}
	}

	// Opitional animation for dim backgroud
	void dimWindowOnQAShowing(boolean on) {
		final View dimView = findViewById(R.id.dim_view);
		Animation anim = AnimationUtils.loadAnimation(this,
				on ? R.anim.dim_in : R.anim.dim_out);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				dimView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dimView.setVisibility(View.GONE);
			}
		});
		dimView.startAnimation(anim);
	}

	void distanceChangedTo(int distanceSelection) {
		// distance titles are consecutive string resources starting at this id
		String distanceTitle = getString(R.string.km_2 + distanceSelection);
		Button rb = (Button) findViewById(R.id.radio_1);
		rb.setText(distanceTitle);
		// "km" is checked before "m" because "km" also contains "m". "3km" becomes "3000", "500m"
		// becomes "500", and a title with neither clears the distance to an empty string.
		if (distanceTitle.indexOf("km") != -1) {
			mSelectedDistance = distanceTitle.replace("km", "000");
		} else if (distanceTitle.indexOf("m") != -1) {
			mSelectedDistance = distanceTitle.replace("m", "");
		} else {
			mSelectedDistance = "";
		}
	}

	@Override
	public void onMenuDismiss(QuickMenu menu) {

	}

	@Override
	public void onMenuShown(QuickMenu menu) {

	}

	@Override
	public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
		// Any menu choice restarts paging, so the request below is sent as page 1 with more data
		// allowed.
		currentIndex = 0;
		hasMoreData = true;
		// A failed later page removed the pull listener; the new first page pulls again.
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				networkRequest();
			}
		});
		ptrView.setReleaseLabel("松开即可刷新");
		// The chosen menu is compared with the three menu fields to decide which filter to change.
		if (menu.equals(mQMDistance)) {
			distanceChangedTo(item.position);
		} else if (menu.equals(mQMSingle)) {
			categoryItemChangedTo(item.position, item.itemTitle);
		} else if (menu.equals(mQMFilter)) {
			searchOptionsChangedTo(item.position, item.itemTitle);
		}

		// The list is emptied before the request, so page 1 of the new filter replaces the old
		// rows.
		clearDataset();
		networkRequest();

	}

	void categoryItemChangedTo(int itemSelection, String title) {
		// Codes are read from the Intent's "categCode" array on each choice. Position n picks
		// element n only when the array is long enough, so position 3 with a two-element array
		// leaves categoryCode unchanged, as does any position above 10.
		categCodeArray = this.getIntent().getStringArrayExtra("categCode");
		btnCateg.setText(title);
		currentIndex = 0;
		hasMoreData = true;
		switch (itemSelection) {
		case 0:
			if (categCodeArray.length > 0) {
				this.categoryCode = categCodeArray[0];
			}
			break;
		case 1:
			if (categCodeArray.length > 1) {
				this.categoryCode = categCodeArray[1];
			}
			break;
		case 2:
			if (categCodeArray.length > 2) {
				this.categoryCode = categCodeArray[2];
			}
			break;
		case 3:
			if (categCodeArray.length > 3) {
				this.categoryCode = categCodeArray[3];
			}
			break;
		case 4:
			if (categCodeArray.length > 4) {
				this.categoryCode = categCodeArray[4];
			}
			break;
		case 5:
			if (categCodeArray.length > 5) {
				this.categoryCode = categCodeArray[5];
			}
			break;
		case 6:
			if (categCodeArray.length > 6) {
				this.categoryCode = categCodeArray[6];
			}
			break;
		case 7:
			if (categCodeArray.length > 7) {
				this.categoryCode = categCodeArray[7];
			}
			break;
		case 8:
			if (categCodeArray.length > 8) {
				this.categoryCode = categCodeArray[8];
			}
			break;
		case 9:
			if (categCodeArray.length > 9) {
				this.categoryCode = categCodeArray[9];
			}
			break;
		case 10:
			if (categCodeArray.length > 10) {
				this.categoryCode = categCodeArray[10];
			}
		}
	}

	void searchOptionsChangedTo(int optionSelection, String title) {
		Button btn = (Button) findViewById(R.id.radio_3);
		// Positions 0 to 3 map to the four sort keys; any other position keeps the current key but
		// still relabels the button.
		switch (optionSelection) {
		case 0:// 距离最近
			this.sequencePrice = "distance";
			break;
		case 1:// 价格最便宜
			this.sequencePrice = "price";
			break;
		case 2:// 评价最好
			this.sequencePrice = "star";
			break;
		case 3:// 上门服务
			this.sequencePrice = "onsite_service";
			break;
		default:
			break;
		}

		btn.setText(title);
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Compares where the drag started with where the finger is now. A drag upward (start below
		// current) hides the filter bar, and any other drag shows it. Returning false leaves the
		// event to the list.
		int y1 = (int) e1.getY();
		int y2 = (int) e2.getY();
		if (y1 > y2) {
			topMenu.setVisibility(View.GONE);
		} else {
			topMenu.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes through the gesture detector before normal dispatch, so the bar toggles
		// while the list still scrolls as usual.
		gd.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("MY_TAG", "onTouchEvent");
		// Only touches that no view consumed reach this method; they are passed to the detector as
		// well, and its result is returned.
		return gd.onTouchEvent(event);
	}
}
