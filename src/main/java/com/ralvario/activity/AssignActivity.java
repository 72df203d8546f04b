/*
 * Lists shops near the user for the current car and service city, fetched page by page from the
 * "bumpshop" endpoint. A background thread polls for a location fix and hands off to the
 * main-thread handler, which stores the coordinates and sends the first request. networkRequest
 * builds the query from shared fields (page index, distance, sort key, own-parts flag) and appends
 * each page's rows to the list behind the adapter; pulling the list asks for the next page. The
 * top buttons and pop-up menus change those fields, reset the index to 0 and refetch from page 1.
 * Tapping a row opens the shop screen for a result, which is passed on to this screen's caller.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.AroundAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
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

public class AssignActivity extends NetWorkBaseActivity implements QuickAction.OnDismissListener,
		QuickMenu.MenuActionListener {
	/**
	 * Last page index sent. 0 means the next request is a fresh query that clears the list first;
	 * networkRequest increments it before sending, so the first page goes out as 1.
	 */
	private int currentIndex = 0;
	private boolean hasMoreData = true;

	/**
	 * Rows shown by the adapter. Pages are appended here, and its emptiness decides whether a
	 * failure shows a full error view or only a toast.
	 */
	private ArrayList<MaintanceShopItem> mList = new ArrayList<MaintanceShopItem>();
	private AroundAdapter aroundAdapter;
	private ListView mListView;
	public static AssignActivity instance = null;
	QuickAction mQAService;
	QuickMenu mQMDistance;
	QuickMenu mQMFilter;
	Button filterButton;
	ErrorView errowViewCase1, errowViewCase3, errowViewCase4;
	/**
	 * Both coordinates stay null until the handler stores the first location fix, and are sent as
	 * they are in every request.
	 */
	public String latitude = null;
	public String logitude = null;
	private LinearLayout mlayout;
	private String searchFilter = "";
	private int lastItem;
	private PullToRefreshListView ptrView;
	/**
	 * Request code for the shop screen; onActivityResult only forwards results that carry this
	 * code.
	 */
	private final int SECOND_REQUEST_CODE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assign);
		titleText.setText("周边商家");

		// The three error views are built once and reused. All share myListener, so tapping any of
		// them removes it and retries from page 1.
		errowViewCase1 = new ErrorView(this,null,myListener,"2",getResources().getString(R.string.hint_network),1);
		errowViewCase3 = new ErrorView(this,null,myListener,"2",getResources().getString(R.string.network_result_three),1);
		errowViewCase4 = new ErrorView(this,null,myListener,"1",getResources().getString(R.string.network_result_four),1);
		((MyApplication)getApplication()).setIsDisplay("yes");
		instance = this;
		titleText.setText(R.string.assign_shop);
		mlayout = (LinearLayout) findViewById(R.id.assign_layout);
		ptrView = (PullToRefreshListView) findViewById(R.id.listView_Assign);
		mListView = ptrView.getRefreshableView();
		mListView.setDivider(null);
		aroundAdapter = new AroundAdapter(this, mList,mListView);
		mListView.setAdapter(aroundAdapter);

		// A pull calls networkRequest without resetting currentIndex, so it appends the next page
		// rather than reloading.
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AssignActivity.this.networkRequest();
			}
		});

		enableBackButton();
		// The first request is not sent here; it waits until the polling thread reports a
		// location.
		Thread thread = new Thread(new newThread());
		thread.start();
		setupTopMenu();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				log("arg0", parent.getClass());
				// The row's store id goes to the shop screen under "StoredId", using the click
				// position directly as the index into mList.
				Bundle b = new Bundle();
				b.putString("StoredId", mList.get(position)
						.getStoreBasic().getStoreId().toString());
				b.putString("request_text_for_second", "从second传递到third");
				Intent it = new Intent();
				it.setClass(AssignActivity.this, ShopMainActivity.class);
				it.putExtras(b);
				// Started for a result so that data the shop screen returns can be passed upward
				// in onActivityResult.
				startActivityForResult(it,SECOND_REQUEST_CODE);
			}

		});
	}

	/**
	 * 来自http的网络请求
	 */
	public void networkRequest() {

		// Any error view from an earlier failure is taken off first, so the outcome of this
		// request can add one again without duplicating it.
		mlayout.removeView(errowViewCase1);
		mlayout.removeView(errowViewCase3);
		mlayout.removeView(errowViewCase4);

		if (currentIndex == 0) {
			clearDataset();
		}

		// The Index value is pre-incremented: a fresh query sends 1 and each later call sends the
		// next page. The offline branch undoes the increment.
		List<NameValuePair> params = new ArrayList<>();

		/* 网络请求拼接字段 */
	
		params.add(new BasicNameValuePair("Index", String
				.valueOf(++currentIndex)));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(
				this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(
				this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(
				this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId", MyCarManager
				.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(
				this).getCurrentServCity().getCityCode()));
		params.add(new BasicNameValuePair("Latitude", latitude));
		params.add(new BasicNameValuePair("Longitude", logitude));
		params.add(new BasicNameValuePair("FromKind", "6"));
		params.add(new BasicNameValuePair("Type", ""));
		// Null until a distance is picked from the distance menu; then a metre count or an empty
		// string.
		params.add(new BasicNameValuePair("Distance", mSelectedDistance));

		// IsDiy is "1" while the own-parts button is on and "2" otherwise; SearchFilter carries
		// the sort key picked from the filter menu.
		params.add(new BasicNameValuePair("IsDiy", ownPieces));
		params.add(new BasicNameValuePair("SearchFilter", sequencePrice));
		Log.i("SearchFilter", "params=" + params.toString());
	
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			// The blocking progress dialog is shown only for page 1; later pages rely on the
			// pull-to-refresh indicator.
			if (currentIndex == 1) {
				showProgressDialog();
			}
			new HttpConnection().post("bumpshop", params,
					new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							Log.e("SearchFilter", "result长度"
									+ String.valueOf(result.length()));

							// The dialog and the refresh animation are ended before parsing, so
							// they stop whatever the outcome.
							dismissProgressDialog();
							ptrView.onRefreshComplete();
							Log.v("Ralvario", "123456");
							// The literal "fail" is what this code treats as a failed request; any
							// other body is parsed as JSON with a numeric "Result" code.
							if (!"fail".equals(result)) {
								try {
									Log.v("Ralvario", "11111");
									JSONObject object = new JSONObject(result);
									
									
									String http_result = object.getString("Result");
		
									Log.v("Ralvario", "fjadlf=" + Integer.parseInt(http_result));
									switch (Integer.parseInt(http_result)) {
									case 0:// 服务器成功返回数据
										Log.v("json", "json parse sucessed");
										// Each element of "Content" becomes one MaintanceShopItem
										// appended after the rows of earlier pages, and the new
										// total is kept in length.
										JSONArray array = object.getJSONArray("Content");
										int count = array.length();
										Log.d("count", String.valueOf(count));
										for (int i = 0; i < count; i++) {
											JSONObject mJSONObject = array.getJSONObject(i);
											MaintanceShopItem mMaintanceShopItem = new MaintanceShopItem(mJSONObject);
											mList.add(mMaintanceShopItem);
										}
										length = mList.size();
										
										// On later pages the list is nudged 50 px over 100 ms so
										// the newly appended rows come into view.
										if (currentIndex > 1)
											mListView.smoothScrollBy(50, 100);
										aroundAdapter.notifyDataSetChanged();
										break;
									case 1:
										Log.v("Ralvario", "case 1");
										// Codes 1, 3 and 4 and both failure branches below follow
										// one rule: an empty list gets the matching full-screen
										// error view, while a list with rows keeps them and only
										// shows a toast.
										if (mList.size() == 0) {
											mlayout.addView(errowViewCase1);

										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
										}
										break;
									case 3:
										Log.v("Ralvario", "case 3");
										 if(mList.size() == 0) {
										 mlayout.addView(errowViewCase3); 
										
										  }else{   
										  Toast.makeText(
										  getApplicationContext(),
										  R.string.network_failure,
										  Toast.LENGTH_SHORT).show(); }
										 
										
										break;
									case 4:
										Log.v("Ralvario", "case 4");
										if(mList.size() == 0) {
											mlayout.addView(errowViewCase4); 
											
											  }else{   
									
										// Code 4 with rows already loaded means the last page was
										// passed. Removing the refresh listener stops further
										// pulls from requesting more pages until a filter button
										// is tapped, which re-registers it.
										hasMoreData = false;
										Toast.makeText(getApplicationContext(),
												R.string.network_nothingmore,
												Toast.LENGTH_SHORT).show();
										ptrView.setOnRefreshListener(null);
										ptrView.setReleaseLabel("没有更多数据了");};
										break;
									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.v("Ralvario", "JSONException");
									
									//缺省图，文件体内容为空时提示页面了
									if(mList.size() == 0) {
										 mlayout.addView(errowViewCase1);  
										 Log.v("Ralvario", "JSONException1");
										 
										  }else{   
										  Toast.makeText(
										  getApplicationContext(),
										  R.string.network_failure,
										  Toast.LENGTH_SHORT).show(); }
									
								}
							} else {
								// 请求失败时的提示页面
								
								if(mList.size() == 0) {
									 mlayout.addView(errowViewCase1); 	
									 Log.v("Ralvario", "JSONException2");
									 
									  }else{   
									  Toast.makeText(
									  getApplicationContext(),
									  R.string.network_failure,
									  Toast.LENGTH_SHORT).show(); }
								
							}
						}
					});

		} else {
			// Offline: nothing was requested, so the pull ends and the same page is asked next time.
			ptrView.onRefreshComplete();
			currentIndex--;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the screen comes back to the front.
		aroundAdapter.notifyDataSetChanged();
	}


	/**
	 * Every child of radioGroup1 is cast to Button and given the same listener, so a child of any
	 * other type would throw ClassCastException.
	 */
	void setupTopMenu() {
		View.OnClickListener mClickLisener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkedId = v.getId();
				// Each tap registers the pull listener again, which undoes the removal made after
				// the last page was reached.
				ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						networkRequest();
					}
				});
				switch (checkedId) {
				// Search opens another screen and changes no query field here.
				case R.id.radio_search:
					Intent itt = new Intent(AssignActivity.this,BaseSearchActivity.class);
					startActivity(itt);
					break;
				case R.id.radio_1:
					// The menus are created on first use and reused; this activity receives their
					// shown, dismissed and selected events.
					if (mQMDistance == null) {
						mQMDistance = new QMDistance(AssignActivity.this);
						mQMDistance.setMenuActionListener(AssignActivity.this);
					}
					mQMDistance.showMenu(v);
					break;
				case R.id.radio_3:
					if (mQMFilter == null) {
						mQMFilter = new QMSingleChoice(AssignActivity.this);
						mQMFilter.setMenuActionListener(AssignActivity.this);
						String[] items = AssignActivity.this.getResources()
								.getStringArray(R.array.around_search_options);
						((QMSingleChoice) mQMFilter).setSingleChoiceItems(items);
					}
					mQMFilter.showMenu(v);
					break;
				case R.id.radio_2:
					Button btn = (Button) 
							findViewById(R.id.radio_2);
					// own_pieces flips between 0 and 1, and ownPieces follows as "2" or "1". Their
					// defaults, 0 and "2", start the button in the off state.
					if (own_pieces == 0) {
						own_pieces = 1;
						ownPieces = "1";
						btn.setBackgroundResource(R.drawable.bg_filter_ietm_hit);
						btn.setText("可自带件");
						btn.setPadding(0, 0, 0, 0);
					} else if (own_pieces == 1) {
						own_pieces = 0;
						ownPieces = "2";
						
						btn.setBackgroundResource(R.drawable.bg_filter_ietm);
						btn.setText("自带件");
						btn.setPadding(0, 0, 0, 0);
					}
					// Any change of the own-parts flag restarts paging and reloads from page 1.
					currentIndex = 0;
					hasMoreData = true;
					clearDataset();
					networkRequest();
					break;

				}
			}
		};
		LinearLayout topMenu = (LinearLayout)
				findViewById(R.id.radioGroup1);
		int count = topMenu.getChildCount();
		Button filterButton;
		for (int i = 0; i < count; i++) {
			filterButton = (Button) topMenu.getChildAt(i);
			filterButton.setOnClickListener(mClickLisener);
		}
	}

	private String mSelectedDistance;
	private String sequencePrice = "distance";
	private int own_pieces = 0;
	String ownPieces = "2";

	/**
	 * The menu position is added to R.string.km_2 to pick the title string. "km" is tested before
	 * "m" because "km" contains "m": "5km" becomes "5000", "500m" becomes "500", and any other
	 * title sends an empty distance.
	 */
	void distanceChangedTo(int distanceSelection) {
		// distance menu titles are consecutive string resources
		String distanceTitle = getString(R.string.km_2
				+ distanceSelection);
		Button rb = (Button) findViewById(R.id.radio_1);
		rb.setText(distanceTitle);
		if (distanceTitle.indexOf("km") != -1) {
			mSelectedDistance = distanceTitle.replace("km", "000");
		} else if (distanceTitle.indexOf("m") != -1) {
			mSelectedDistance = distanceTitle.replace("m", "");
		} else {
			mSelectedDistance = "";
		}

	}

	/**
	 * Fades the dim overlay in or out around pop-up menus; the listener shows the view when an
	 * animation starts and hides it when one ends.
	 */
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

	@Override
	public void onDismiss() {
		dimWindowOnQAShowing(false);
	}

	@Override
	public void onMenuDismiss(QuickMenu menu) {
		dimWindowOnQAShowing(false);
	}

	@Override
	public void onMenuShown(QuickMenu menu) {
		dimWindowOnQAShowing(true);
	}

	/**
	 * Paging is reset first, then the menu is matched by identity against the two menus this
	 * activity created, so only that menu's parameter changes before the list is cleared and page
	 * 1 is requested.
	 */
	@Override
	public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
		currentIndex = 0;
		hasMoreData = true;
		if (menu.equals(mQMDistance)) {
			distanceChangedTo(item.position);
		} else if (menu.equals(mQMFilter)) {
			searchOptionsChangedTo(item.position, item.itemTitle);
		}
		clearDataset();
		networkRequest();
	}

	/**
	 * Positions 0 to 3 map to the sort keys sent as SearchFilter. Any other position keeps the
	 * previous key, but the button still takes the new title.
	 */
	void searchOptionsChangedTo(int optionSelection, String title) {
		Button btn = (Button)
				findViewById(R.id.radio_3);

		switch (optionSelection) {
		case 0:
			sequencePrice = "distance";
			break;
		case 1:

			sequencePrice = "price";
			break;
		case 2:

			sequencePrice = "star";
			break;
		case 3:

			sequencePrice = "onsite_service";
			break;

		default:
			break;
		}
		btn.setText(title);
	}

	/**
	 * Empties the rows and tells the adapter at once, so the list never shows items that are no
	 * longer in mList.
	 */
	private void clearDataset() {
		mList.clear();
		aroundAdapter.notifyDataSetChanged();
	}

	
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView errorView, int viewId) {

			// The tapped error view is removed before retrying, so a second failure does not add
			// it twice. An error view only shows on an empty list, so the retry asks for page 1.
			mlayout.removeView(errorView);
			currentIndex = 0;
			networkRequest(); 
		}

	};
	/**
	 * Polls the location helper on a background thread until it returns a fix or the screen is
	 * closed. With a fix it asks the handler to start the first request on the main thread.
	 */
	public class newThread implements Runnable {

		/**
		 * Cleared once a location has been seen, which ends the loop.
		 */
		private boolean obtain = true;

		@Override
		public void run() {
			// Polling stops once the screen is closed, even if no location ever arrives.
			while (obtain && !isFinishing()) {
				try {

					BDLocation carLocation = LocationHelper.fromContext(
							AssignActivity.this).getLocationFromBaiduLoc();
					if (carLocation != null) {
						// The loop ends once a non-null location has been seen (or the screen is
						// closed). Exceptions are swallowed and polling simply continues.
						obtain = false;
						// The request must start on the main thread because it touches views, so
						// the thread only posts message 1 to the handler.
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {

				}

			}
		}

	}

	private int length;
	/**
	 * Created as a field during construction, so its messages run on the main thread. Message 1
	 * reads the location again, since the message carries none, stores both coordinates and sends
	 * the request. Message 0 requests with the coordinates already held.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				BDLocation carLocation = LocationHelper.fromContext(
						AssignActivity.this).getLocationFromBaiduLoc();
				latitude = String.valueOf(carLocation.getLatitude());
				logitude = String.valueOf(carLocation.getLongitude());
				networkRequest();
				break;
			case 0:
				networkRequest();
				break;
			}
		}
	};
	
	/**
	 * When the shop screen returns data, that data is passed to this screen's caller with result
	 * code 1 and this screen closes. The shop screen's own result code is not checked, and a
	 * return with no data leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	  super.onActivityResult(requestCode, resultCode, data);
	  if(requestCode == SECOND_REQUEST_CODE && data != null){
		  setResult(1, data);
		  AssignActivity.this.finish();
	  }

	}
}
