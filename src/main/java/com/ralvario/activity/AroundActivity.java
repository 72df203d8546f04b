/*
 * Shows a paged list of nearby shops and reloads it when the user changes the distance,
 * self-supplied-parts or sort filters. A polling thread waits for a Baidu location and signals the
 * handler, which stores the coordinates and makes the first request. networkRequest posts the page
 * number, current car ids, coordinates and filters to "bumpshop". A success spawns a worker that
 * parses the items and hands them back to the handler through message 2. A shared generation
 * counter, bumped on every clear, lets late answers and late pages for replaced filters be
 * dropped.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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
 * Menu callbacks dim the window while a quick menu is open and restart the query when an entry is
 * picked. Gesture callbacks only show or hide the top menu by scroll direction.
 */
public class AroundActivity extends NetWorkBaseActivity implements
		QuickAction.OnDismissListener, QuickMenu.MenuActionListener, GestureDetector.OnGestureListener {
	/**
	 * Number of the last page requested; 0 means the next request starts a new query and clears
	 * the list first.
	 */
	private int currentIndex = 0;
	/** Counts the times the list was cleared. A page requested before the last clear is dropped. */
	private int listGeneration = 0;
	/**
	 * Created during construction, so it runs on the thread that built the activity. Message 1
	 * comes from the location poller, 2 from the parse worker, and 0 makes a plain request.
	 */
	private android.os.Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				networkRequest();
				break;
			case 1:
				// The poller sent message 1 only after this lookup returned non-null.
				BDLocation location = LocationHelper.fromContext(AroundActivity.this)
						.getLocationFromBaiduLoc();
				latitude = String.valueOf(location.getLatitude());
				logitude = String.valueOf(location.getLongitude());
				networkRequest();
				break;
			case 2:
				// The page parsed by the worker thread joins the list here, on the main thread, unless
				// the list was cleared for other filters after it was requested.
				if (msg.arg1 != listGeneration) {
					break;
				}
				mList.addAll((List<MaintanceShopItem>) msg.obj);
				// scroll a little so that newly loaded items become visible
				if (currentIndex > 1) {
					mListView.smoothScrollBy(50, 100);
				}
				aroundAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Backs the adapter; list row n shows element n-1 because of the header added in onCreate.
	 */
	private ArrayList<MaintanceShopItem> mList = new ArrayList<MaintanceShopItem>();
	private PullToRefreshListView ptrView;
	public android.widget.AdapterView.OnItemClickListener itemListener;
	private GestureDetector gd;
	private ListView mListView;
	private AroundAdapter aroundAdapter;
	private String searchFilter = "";
	private String sequencePrice = "distance";
	/**
	 * Toggled together: own_pieces 0 pairs with ownPieces "2" and 1 with "1"; ownPieces is sent as
	 * IsDiy and passed to search.
	 */
	private int own_pieces = 0;
	String ownPieces = "2";
	/** TopMenu **/
	QuickAction mQAService;
	QuickMenu mQMDistance;// 距离
	QuickMenu mQMFilter;// 筛选
	private LinearLayout topMenu;
	Button filterButton;
	ErrorView errowViewCase1;
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;
	private FrameLayout mLayout;
	/**
	 * Stays null until a distance is picked, so earlier requests send a null Distance.
	 */
	private String mSelectedDistance;
	/**
	 * Static, so shared by every instance; null until message 1 arrives, so a pull-to-refresh
	 * before then sends null coordinates.
	 */
	public static String latitude = null;
	public static String logitude = null;

	/**
	 * Builds the list, adapter, error views and refresh hook, then starts location polling; the
	 * first request is made by the handler once a location exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		titleText.setText("周边汽修");
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AroundActivity.this.finish();
			}
		});
		ptrView = (PullToRefreshListView) findViewById(R.id.listView_around_pull);
		mListView = ptrView.getRefreshableView();
		// This 60-pixel blank row becomes list position 0, which is why item clicks skip position
		// 0 and subtract one.
		LinearLayout headerView = new LinearLayout(this);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 60));
		mListView.addHeaderView(headerView);
		topMenu = (LinearLayout) findViewById(R.id.radioGroup_around);
		mLayout = (FrameLayout) findViewById(R.id.around_layout);
		// The error views are built once and reused; each retries through myListener.
		errowViewCase1 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.hint_network),
				1);
		errowViewCase3 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.network_result_three),
				1);
		errowViewCase4 = new ErrorView(
				this,
				null,
				myListener,
				"1",
				getResources().getString(R.string.network_result_four),
				1);

		aroundAdapter = new AroundAdapter(this, mList, mListView);
		mListView.setAdapter(aroundAdapter);
		// Fed every touch from dispatchTouchEvent, with this activity as its listener.
		gd = new GestureDetector(this);
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				networkRequest();
			}
		});
		new Thread(new newThread()).start();
		setupTopMenu();
		itemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the blank header, which has no shop.
				if (position == 0) {
					return;
				}
				Bundle b = new Bundle();
				// Tapping the first shop row gives position 1, which reads mList index 0.
				b.putString("StoredId",
						mList.get(position-1).getStoreBasic().getStoreId().toString());
				Intent it = new Intent();
				it.setClass(AroundActivity.this, ShopMainActivity.class);
				it.putExtras(b);
				startActivity(it);
			}

		};
		mListView.setOnItemClickListener(itemListener);

	}

	/**
	 * Jumping to position 3 first keeps the smooth scroll to the top short, however far down the
	 * list is.
	 */
	@Override
	public void titleButtonPressed() {
		topMenu.setVisibility(View.VISIBLE);
		mListView.setSelection(3);
		mListView.smoothScrollToPosition(0);
	}

	/**
	 * Polls until a Baidu location is available, then notifies the handler. Polling stops if the
	 * screen closes first.
	 */
	public class newThread implements Runnable {
		/**
		 * Cleared right after sending, so a single message 1 is sent per poll run.
		 */
		private boolean obtain = true;

		@Override
		public void run() {
			// Polling stops once the screen is closed, even if no location ever arrives.
			while (obtain && !isFinishing()) {
				// A failing lookup is swallowed and polling continues on the next loop pass.
				try {
					if (LocationHelper.fromContext(AroundActivity.this)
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

	/**
	 * A retry removes the tapped error view and restarts from page 1, which also clears the list.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			mLayout.removeView(v);
			currentIndex = 0;
			networkRequest();
		}

	};

	/**
	 * Requests the next page: the page number goes up before sending, and parsed items reach mList
	 * later through message 2.
	 */
	public void networkRequest() {
		// Removing all three first keeps addView from being handed a view that already has a
		// parent, which would throw.
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);
		if (currentIndex == 0) {
			clearDataset();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pre-increment: from 0 the first request sends Index 1, the next pull sends 2, and so on.
		params.add(new BasicNameValuePair("Index", String
				.valueOf(++currentIndex)));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		params.add(new BasicNameValuePair("BrandId", MyCarManager
				.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager
				.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager
				.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId", MyCarManager
				.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("Latitude", latitude));
		params.add(new BasicNameValuePair("Longitude", logitude));
		params.add(new BasicNameValuePair("FromKind", "6"));
		params.add(new BasicNameValuePair("Type", ""));
		params.add(new BasicNameValuePair("Distance", mSelectedDistance));
		params.add(new BasicNameValuePair("IsDiy", ownPieces));
		params.add(new BasicNameValuePair("SearchFilter", sequencePrice));
		Log.i("SearchFilter", "params=" + params.toString());
		// The progress dialog appears only for page 1; later pages show only the pull indicator.
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			if (currentIndex == 1) {
				showProgressDialog();
			}
			// Captured now and compared when the answer and the parsed page arrive, to spot a
			// clear made in between.
			final int generation = listGeneration;
			new HttpConnection().post("bumpshop", params,
					new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							// An answer for filters changed since then is left out; the newer request
							// ends the dialog and the refresh.
							if (generation != listGeneration) {
								return;
							}
							Log.e("SearchFilter", result);
							dismissProgressDialog();
							ptrView.onRefreshComplete();
							Log.v("Ralvario", "123456");
							if (result != "fail") {
								try {
									Log.v("Ralvario", "11111");
									final JSONObject object = new JSONObject(result);

									String http_result = object
											.getString("Result");
									Log.v("Ralvario",
											"fjadlf="
													+ Integer
															.parseInt(http_result));
									// Result 0 means items follow. For 1, 3 and 4, an empty list
									// gets the matching full-screen error view, while a non-empty
									// list gets only a toast. Other codes do nothing.
									switch (Integer.parseInt(http_result)) {
									case 0:
										// Items are parsed off the main thread into a local list,
										// and message 2 adds them to the adapter's list and
										// refreshes it on the handler's thread. A JSONException
										// mid-array keeps the items parsed so far and still sends
										// the message.
										Thread newThread = new Thread(
												new Runnable() {

													@Override
													public void run() {
														ArrayList<MaintanceShopItem> items = new ArrayList<MaintanceShopItem>();
														try {
															Log.v("json",
																	"json parse sucessed");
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
														}
														Message msg = new Message();
														msg.what = 2;
														msg.arg1 = generation;
														msg.obj = items;
														mHandler.sendMessage(msg);
													}
												});
										newThread.start();

										break;
									case 1:
										Log.v("Ralvario", "case 1");
										if (mList.size() == 0) {
											mLayout.addView(errowViewCase1);
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.network_failure,
													Toast.LENGTH_SHORT).show();
										}
										break;
									case 3:
										Log.v("Ralvario", "case 3");
										if (mList.size() == 0) {
											mLayout.addView(errowViewCase3);
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.network_failure,
													Toast.LENGTH_SHORT).show(); 
										}
										break;
									case 4:
										Log.v("Ralvario", "case 4");
										if (mList.size() == 0) {
											mLayout.addView(errowViewCase4);
										} else {
											Toast.makeText(getApplicationContext(), R.string.network_nothingmore,
											Toast.LENGTH_SHORT).show();
											// Without a refresh listener, pulling loads nothing
											// more until a top-menu button installs a new one.
											ptrView.setOnRefreshListener(null);
											ptrView.setReleaseLabel("没有更多数据了");
										}
										break;
									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.v("Ralvario", "JSONException");
									if (mList.size() == 0) {
										mLayout.addView(errowViewCase1);
										Log.v("Ralvario", "JSONException1");
									} else {
										Toast.makeText(getApplicationContext(), R.string.network_failure,
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {

								// The "fail" answer also gets the first error view or a toast,
								// depending on whether anything is listed.
								if (mList.size() == 0) {
									mLayout.addView(errowViewCase1);
									Log.v("Ralvario", "JSONException2");
								} else {
									Toast.makeText(getApplicationContext(), R.string.network_failure,
											Toast.LENGTH_SHORT).show();
								}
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
	}

	/********************************** TopMenu **********************************/
	void setupTopMenu() {
		// One listener serves every top-menu button and branches on the clicked view's id.
		View.OnClickListener mClickLisener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkedId = v.getId();
				// Installed on every click, so a listener removed after a Result 4 comes back with
				// any filter change.
				ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						networkRequest();
					}
				});
				switch (checkedId) {
				case R.id.radio_1:
					// Menus are built on first use and reused; the actual request happens in
					// onMenuSelected when an entry is picked.
					if (mQMDistance == null) {
						mQMDistance = new QMDistance(AroundActivity.this);
						mQMDistance.setMenuActionListener(AroundActivity.this);
					}
					mQMDistance.showMenu(v);
					break;
				case R.id.radio_2:
					Button button = (Button) findViewById(R.id.radio_2);
					// Flips between the two states, updates the button's look and text, and
					// reloads from page 1 at once.
					if (own_pieces == 0) {
						own_pieces = 1;
						ownPieces = "1";
						button.setBackgroundResource(R.drawable.bg_filter_ietm_hit);
						button.setText("可自带件");
						button.setPadding(0, 0, 0, 0);
					} else if (own_pieces == 1) {
						own_pieces = 0;
						ownPieces = "2";
						button.setBackgroundResource(R.drawable.bg_filter_ietm);
						button.setText("自带件");
						button.setPadding(0, 0, 0, 0);
					}
					currentIndex = 0;
					clearDataset();
					networkRequest();
					break;
				case R.id.radio_3:
					if (mQMFilter == null) {
						mQMFilter = new QMSingleChoice(
								AroundActivity.this);
						mQMFilter.setMenuActionListener(AroundActivity.this);
						String[] items = getResources().getStringArray(
								R.array.around_search_options);
						((QMSingleChoice) mQMFilter)
								.setSingleChoiceItems(items);
					}
					mQMFilter.showMenu(v);
					break;
				// Opens the search screen with the current distance, parts setting and filter
				// string, plus the same interface name and fixed parameters used here.
				case R.id.radio_search:
					Intent searchIntent = new Intent(AroundActivity.this,
							BaseSearchActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("mSelectedDistance",
							mSelectedDistance);
					mBundle.putSerializable("ownPieces", ownPieces);
					mBundle.putSerializable("searchFilter", searchFilter);
					mBundle.putSerializable("interfaceName", "bumpshop");
					mBundle.putSerializable("Type", "");
					mBundle.putSerializable("FromKind", "6");
					searchIntent.putExtras(mBundle);
					AroundActivity.this.startActivity(searchIntent);
					break;
				}
			}
		};

		// Every child of the top menu is cast to Button, so any child of another type would throw
		// here.
		int count = topMenu.getChildCount();
		for (int i = 0; i < count; i++) {
			filterButton = (Button) topMenu.getChildAt(i);
			filterButton.setOnClickListener(mClickLisener);
		}

	}

	/**
	 * Picks the string whose resource id is R.string.km_2 plus the selection, shows it on the
	 * distance button, and turns it into a value in metres.
	 */
	void distanceChangedTo(int distanceSelection) {
		String distanceTitle = getString(R.string.km_2
				+ distanceSelection);
		Button rb = (Button) findViewById(R.id.radio_1);
		rb.setText(distanceTitle);
		// "km" is tested before "m" because "km" contains "m". A title such as "3km" becomes
		// "3000", "500m" becomes "500", and any other title becomes empty.
		if (distanceTitle.indexOf("km") != -1) {
			mSelectedDistance = distanceTitle.replace("km", "000");
		} else if (distanceTitle.indexOf("m") != -1) {
			mSelectedDistance = distanceTitle.replace("m", "");
		} else {
			mSelectedDistance = "";
		}
	}

	/**
	 * Fades the dim overlay in or out; the overlay is visible while the animation runs and gone
	 * once it ends.
	 */
	void dimWindowOnQAShowing(final boolean on) {
		final View dimView = findViewById(R.id.dim_view);
		Animation anim = AnimationUtils.loadAnimation(this, on ? R.anim.dim_in
				: R.anim.dim_out);
		// Keeps the animation's last frame applied after it finishes.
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
	 * Page index reset comes first so the networkRequest below starts a new query from page 1.
	 */
	@Override
	public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
		currentIndex = 0;
		if (menu.equals(mQMDistance)) {
			distanceChangedTo(item.position);
		} else if (menu.equals(mQMFilter)) {
			searchOptionsChangedTo(item.position, item.itemTitle);
		}
		clearDataset();
		networkRequest();
	}

	/**
	 * Position 0 sorts by distance and 1 by star; other positions keep the previous order but
	 * still relabel the button.
	 */
	void searchOptionsChangedTo(int optionSelection, String title) {
		Button btn = (Button) findViewById(R.id.radio_3);
		switch (optionSelection) {
		case 0:
			sequencePrice = "distance";
			break;
		case 1:
			sequencePrice = "star";
			break;
		}
		btn.setText(title);
	}

	/**
	 * The generation goes up before clearing, so answers and parsed pages still in flight for the
	 * old query are ignored.
	 */
	private void clearDataset() {
		listGeneration++;
		mList.clear();
		aroundAdapter.notifyDataSetChanged();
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

	/**
	 * e1 is where the gesture began: a finger moving up (y1 > y2, content scrolling down) hides
	 * the top menu, and moving down shows it.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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

	/**
	 * The detector sees each event before normal dispatch, so scrolls on the list still reach
	 * onScroll even when the list consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		gd.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("MY_TAG", "onTouchEvent");
		return gd.onTouchEvent(event);
	}
}
