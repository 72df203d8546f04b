/*
 * Shows a paged, pull-to-refresh list of service shops near the device for one category passed in
 * by the caller, fetched from the "services" endpoint with distance, category, sort filter, city
 * and coordinates. A background LocationThread polls the location helper and posts message 1 to
 * the main-thread handler, which stores the coordinates and sends the first request; each later
 * pull calls networkRequest again for the next page. A successful response is parsed on a worker
 * thread and returned as message 2, which appends to mList, the list the adapter shows. The top
 * buttons open quick menus for distance, category and sort order, and any choice resets the page
 * index so the next request clears the list and starts over. A failure on an empty list puts an
 * error view over the list area; otherwise a toast is shown.
 */
package com.ralvario.activity;

import android.app.SearchManager;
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
import com.ralvario.adapter.UrgentAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.CategoryItem;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.ErrorView;
import com.ralvario.views.quickmenu.QMDistance;
import com.ralvario.views.quickmenu.QMSingleChoice;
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

public class UrgentActivity extends NetWorkBaseActivity implements SearchManager.OnDismissListener, QuickMenu.MenuActionListener,
		GestureDetector.OnGestureListener {

	/**
	 * Built on the first tap of the distance button and reused after that; onMenuSelected compares
	 * the menu it gets against this field to tell which menu fired.
	 */
	QuickMenu mQMDistance;
	/**
	 * Intent key for the CategoryItem whose name becomes the title and whose code is sent as the
	 * Type parameter; onCreate reads it before anything else, so the caller must supply it.
	 */
	public static final String EXTRA_CATEGORY_SELECTED = "extra_category_selected";
	/**
	 * Intent key for the category list that fills the category menu; urgentItemChangedTo indexes
	 * this same list with the chosen position, so the two stay in the same order.
	 */
	public static final String EXTRA_CATEGORY_ITEMS = "extra_category_item";

	/**
	 * Both stay null until handler message 1 copies them from the location helper, and they are
	 * sent as strings.
	 */
	public String latitude = null;
	public String logitude = null;
	/**
	 * The last page number sent. networkRequest increments it before sending, so 0 means the next
	 * request asks for page 1 and clears the list first.
	 */
	private int mCurrentIndex = 0;
	QuickMenu mQMUrgent;
	QuickMenu mQMFilter;

	/**
	 * Shared with the adapter; it is changed only on the main thread, by clearDataset and handler
	 * message 2.
	 */
	private ArrayList<MaintanceShopItem> mList = new ArrayList<MaintanceShopItem>();
	private PullToRefreshListView ptrView;
	private ListView mListView;
	private CategoryItem mCategoryItem;

	/**
	 * Row preselected in the category menu, taken from the "Select_Index" extra, 0 if absent.
	 */
	private int select_index = 0;

	/**
	 * One reusable error view per failure kind: case 1 serves result code 1, parse errors and a
	 * "fail" result, while cases 3 and 4 serve result codes 3 and 4.
	 */
	ErrorView errowViewCase1;
	ErrorView errowViewCase3;
	ErrorView errowViewCase4;

	private LinearLayout topMenu;

	private boolean hasMoreData = true;
	private int lastItem;
	private int length;
	private UrgentAdapter urgentAdapter;
	/**
	 * Null until a distance is picked; after that it holds a number of meters as text, or an empty
	 * string.
	 */
	private String mSelectedDistance;
	/**
	 * Sort key sent as SearchFilter; filterChangedTo replaces it and the search screen receives
	 * it.
	 */
	private String searchFilter = "distance";
    
	private FrameLayout urgent_list_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urgent);
		topMenu = (LinearLayout) findViewById(R.id.radioGroup1);
		urgent_list_layout=(FrameLayout)findViewById(R.id.urgent_list_layout);
		
		
		ptrView = (PullToRefreshListView) findViewById(R.id.listView_Urgent);

		mCategoryItem = getIntent().getParcelableExtra(EXTRA_CATEGORY_SELECTED);
		select_index = getIntent().getIntExtra("Select_Index", 0);
		titleText.setText(mCategoryItem.getName());
		setupTopMenu();
		enableBackButton();
		gestureDetector = new GestureDetector(this);
		mListView = ptrView.getRefreshableView();
		urgentAdapter = new UrgentAdapter(this, mList, mListView);
		// A blank header row 60 pixels high sits above the shop rows; onItemClick skips it.
		LinearLayout headerView = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60);
		headerView.setLayoutParams(params);
		mListView.addHeaderView(headerView);
		mListView.setAdapter(urgentAdapter);
		mListView.setOnItemClickListener(itemListener);
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				networkRequest();
			}
		});
		// The error views are built once; networkRequest takes all three off the layout before
		// each request, and each response adds back at most one.
		errowViewCase1=new ErrorView(this,null , myListener, "2",getResources().getString(R.string.hint_network),1);
		errowViewCase3=new ErrorView(this,null , myListener, "2",getResources().getString(R.string.network_result_three),1);
		errowViewCase4=new ErrorView(this,null , myListener, "1",getResources().getString(R.string.network_result_four),1);
		// No request is sent here: the first page waits until the location thread finds a
		// position.
		new Thread(new LocationThread()).start();
	}

	@Override
	public void titleButtonPressed() {
		// The jump to row 3 first means the animated scroll back to the top covers only a few
		// rows, however far down the list was.
		topMenu.setVisibility(View.VISIBLE);
		mListView.setSelection(3);
		mListView.smoothScrollToPosition(0);

	}

	public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has a header row at position 0, so adapter positions are one ahead of mList
			// indices; a click at position 1 reads mList.get(0), and the header row itself is ignored.
			if (position == 0) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("ServiceId", mList.get(position - 1).getServiceBasic().getServiceId().toString());
			Intent intent = new Intent();
			intent.setClass(UrgentActivity.this, ServiceDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	public ErrorView.OnErrorClickListener myListener=new ErrorView.OnErrorClickListener() {
		
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			 // Drops the tapped error view and retries page 1 (an error view only shows on an
			 // empty list); networkRequest removes the other error views as well.
			 urgent_list_layout.removeView(v);
			 mCurrentIndex = 0;
		        networkRequest();
		}
	};

	/**
	 * Builds the request from the current menu state and location. Example: with mCurrentIndex 0
	 * the list is cleared, Index=1 is sent and a progress dialog shows; the next pull sends
	 * Index=2 with no dialog.
	 */
	public void networkRequest() {
        //首先移除errorview
        urgent_list_layout.removeView(errowViewCase1);
        urgent_list_layout.removeView(errowViewCase3);
        urgent_list_layout.removeView(errowViewCase4);
		// 当mCurrentIndex==0请求新数据,清空原有数据集
		if (mCurrentIndex == 0) {
			clearDataset();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Distance", mSelectedDistance));
		params.add(new BasicNameValuePair("Index", String.valueOf(++mCurrentIndex)));
		params.add(new BasicNameValuePair("Latitude", latitude));
		params.add(new BasicNameValuePair("Longitude", logitude));
		params.add(new BasicNameValuePair("Type", mCategoryItem.getCode()));
		params.add(new BasicNameValuePair("UserAgent", "Android/" + "0.7"));
		params.add(new BasicNameValuePair("SearchFilter", searchFilter));
		// The logged parameters leave out City, which is added after this line.
		Log.i("urgent", "params=" + params.toString());
		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		// When offline nothing is sent and no error view appears; page 1 has already cleared the
		// list, and the pull ends with the index stepped back so the next pull asks the same page.
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			// 如果是第一次请求，弹出dialog
			if(mCurrentIndex == 1){
				showProgressDialog();
			}
			
			HttpConnection httpPostConnectionList = new HttpConnection();
			httpPostConnectionList.post("services", params, new HttpConnection.CallbackListener() {

				@Override
				public void callBack(final String result) {
					Log.v("URGENTresult",result);
					// The dialog and the pull indicator are stopped before the result is examined,
					// so they end on every outcome, including parse errors.
					dismissProgressDialog();
					ptrView.onRefreshComplete();
					if (result != "fail") {
						try {
							final JSONObject object = new JSONObject(result);
							String http_result = object.getString("Result");
							Log.i("JSON", "Result = " + http_result);
							// Result 0 carries data; 1 and 3 are failures and 4 means no (more)
							// results, each showing its own error view when the list is empty. Any
							// other code changes nothing.
							switch (Integer.parseInt(http_result)) {
							case 0:
								// 当服务器返回有数据: parsed on a worker thread into a new list, which
								// message 2 appends to mList on the main thread
								Thread drawThread = new Thread(new Runnable() {
									public void run() {
										ArrayList<MaintanceShopItem> items = new ArrayList<MaintanceShopItem>();
										try {
											JSONArray content = object.getJSONArray("Content");
											Log.e("JSON", content.toString());
											int count = content.length();
											MaintanceShopItem mItem;
											for (int i = 0; i < count; i++) {
												mItem = new MaintanceShopItem(content.getJSONObject(i));
												items.add(mItem);
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										// Sent even if parsing threw, carrying whatever items were
										// parsed before the error, which may be none.
										Message mesg = new Message();
										mesg.what = 2;
										mesg.obj = items;
										mHandler.sendMessage(mesg);
									}
								});
								drawThread.start();
								break;
							case 1:
								if (mList.size() == 0) {
								   urgent_list_layout.addView(errowViewCase1);	
								} else {
									Toast.makeText(getApplicationContext(), R.string.network_failure,
											Toast.LENGTH_SHORT).show();
								}
								break;
							case 3:
								  if (mList.size() == 0) {
									  urgent_list_layout.addView(errowViewCase3);	
										} else {
											Toast.makeText(getApplicationContext(), R.string.network_failure,
													Toast.LENGTH_SHORT).show();
										}
								break;
							// With rows already shown, code 4 removes the refresh listener and
							// relabels the pull hint, so later pulls load nothing; any tap on a
							// top button installs the listener again.
							case 4:
								  if (mList.size() == 0) {
									  urgent_list_layout.addView(errowViewCase4);
										} else {
											Toast.makeText(getApplicationContext(), R.string.network_nothingmore,
													Toast.LENGTH_SHORT).show();
										    ptrView.setOnRefreshListener(null);
										    ptrView.setReleaseLabel("没有更多数据了");
										}
								break;	
							default:
								break;
							}
						} catch (JSONException e) {							
							   e.printStackTrace();
							   if(UrgentActivity.this.mList.size()==0){
								   urgent_list_layout.addView(errowViewCase1);
							   }else{
								   Toast.makeText(getApplicationContext(), R.string.network_failure,
											Toast.LENGTH_SHORT).show();
							   }
						}
					} else {
						if (mList.size() == 0) {
						      urgent_list_layout.addView(errowViewCase1);
						} else {
							Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			ptrView.onRefreshComplete();
			mCurrentIndex--;
		}
	}

	/**
	 * Nothing to do when the search UI closes.
	 */
	@Override
	public void onDismiss() {

	}

	/**
	 * Gives every child of topMenu the same click listener and a title from titles_urgent; each
	 * child must be a Button, and the array needs an entry for each child.
	 */
	void setupTopMenu() {
		CategoryItem itemSelected = getIntent().getParcelableExtra(EXTRA_CATEGORY_SELECTED);
		
		View.OnClickListener mClickLisener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Installed again on every tap, which undoes the removal done when result code 4
				// arrives on a non-empty list.
				ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						networkRequest();
					}
				});
				switch (v.getId()) {
				case R.id.radio_1:
					if (mQMDistance == null) {
						mQMDistance = new QMDistance(UrgentActivity.this);
						mQMDistance.setMenuActionListener(UrgentActivity.this);
					}
					mQMDistance.showMenu(v);
					break;
				case R.id.radio_2:
					if (mQMUrgent == null) {
						// The category menu is filled once, from the names in the intent's list in
						// the same order, with select_index preselected.
						mQMUrgent = new QMSingleChoice(UrgentActivity.this);
						mQMUrgent.setMenuActionListener(UrgentActivity.this);
						ArrayList<CategoryItem> list = getIntent().getParcelableArrayListExtra(EXTRA_CATEGORY_ITEMS);
						int count = list.size();
						String[] items = new String[count];
						for (int i = 0; i < count; i++) {
							items[i] = list.get(i).name;
						}
						((QMSingleChoice) mQMUrgent).setSingleChoiceItems(items);
				        ((QMSingleChoice) mQMUrgent).clv.setSelection(UrgentActivity.this.select_index);
					}
					mQMUrgent.showMenu(v);
					break;
				case R.id.radio_3:
					if (mQMFilter == null) {
						mQMFilter = new QMSingleChoice(UrgentActivity.this);
						mQMFilter.setMenuActionListener(UrgentActivity.this);
						String items[] = getResources().getStringArray(R.array.search_options);
						((QMSingleChoice) mQMFilter).setSingleChoiceItems(items);
					}
					mQMFilter.showMenu(v);
					break;
				case R.id.radio_search:
					// The search screen receives the current distance, category code and sort
					// filter.
					Intent SearchIntent = new Intent(UrgentActivity.this, BaseSearchActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("mSelectedDistance", mSelectedDistance);
					mBundle.putSerializable("Type", mCategoryItem.getCode());
					mBundle.putSerializable("searchFilter", searchFilter);
					mBundle.putSerializable("interfaceName", "services");
					mBundle.putSerializable("Type", mCategoryItem.getCode());
					mBundle.putSerializable("FromKind", "0");
					SearchIntent.putExtras(mBundle);
					startActivity(SearchIntent);
					break;
				default:
					break;
				}
			}
		};
		String titles[] = getResources().getStringArray(R.array.titles_urgent);
		// Slot 1 belongs to the category button, so it shows the selected category instead of the
		// fixed title.
		titles[1] = itemSelected.name;
		int count = topMenu.getChildCount();
		for (int i = 0; i < count; i++) {
			Button button = (Button) topMenu.getChildAt(i);
			button.setOnClickListener(mClickLisener);
			button.setText(titles[i]);
		}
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
	 * Each selection updates one setting and then sends a request with the index at 0, which
	 * clears the list and reloads from page 1.
	 */
	@Override
	public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
		// Reset network request index
		mCurrentIndex = 0;
		hasMoreData = true;
		// Handle interested actions
		if (menu.equals(mQMDistance)) {
			distanceChangedTo(item.position);
		} else if (menu.equals(mQMUrgent)) {
			urgentItemChangedTo(item.position, item.itemTitle);
		} else if (menu.equals(mQMFilter)) {
			filterChangedTo(item.position, item.itemTitle);
		}
		networkRequest();
	}

	void distanceChangedTo(int distanceSelection) {
		// Resource id of the first distance title; the others follow consecutively
		String distanceTitle = getString(R.string.km_2 + distanceSelection);
		Button rb = (Button) findViewById(R.id.radio_1);
		rb.setText(distanceTitle);
		// "km" is checked before "m" because every "km" title also contains "m". A title like 5km
		// becomes 5000 and 500m becomes 500; a title with neither unit sends an empty distance.
		if (distanceTitle.indexOf("km") != -1) {
			mSelectedDistance = distanceTitle.replace("km", "000");
		} else if (distanceTitle.indexOf("m") != -1) {
			mSelectedDistance = distanceTitle.replace("m", "");
		} else {
			mSelectedDistance = "";
		}

	}

	void filterChangedTo(int position, String title) {
		Button rb = (Button) findViewById(R.id.radio_3);
		rb.setText(title);
		// Positions above 3 leave searchFilter as it was, though the button text still changes.
		switch (position) {
		case 0:
			searchFilter = "distance";
			break;
		case 1:
			searchFilter = "price";
			break;
		case 2:
			searchFilter = "star";
			break;
		case 3:
			searchFilter = "onsite_service";
			break;
		}
	}

	void urgentItemChangedTo(int position, String title) {

		ArrayList<CategoryItem> items = getIntent().getParcelableArrayListExtra(EXTRA_CATEGORY_ITEMS);
		// Replaces the category used for the Type parameter and for the search screen; the caller
		// then sends a request.
		mCategoryItem = items.get(position);
		Button rb = (Button) findViewById(R.id.radio_2);
		rb.setText(mCategoryItem.name);
		titleText.setText(mCategoryItem.name);
	}

	// 当菜单弹出，变暗外侧
	void dimWindowOnQAShowing(boolean on) {
		final View dimView = findViewById(R.id.dim_view);
		// setFillAfter keeps the end state of the dim animation after it finishes, instead of
		// snapping back.
		Animation anim = AnimationUtils.loadAnimation(this, on ? R.anim.dim_in : R.anim.dim_out);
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
				dimView.setVisibility(View.VISIBLE);
			}
		});
		dimView.startAnimation(anim);
	}

	/**
	 * Created while the activity is built on the main thread, so messages from both worker threads
	 * are handled there, where views and mList may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reads the location from the helper again instead of carrying it in the message.
				BDLocation location = LocationHelper.fromContext(UrgentActivity.this).getLocationFromBaiduLoc();
				latitude = String.valueOf(location.getLatitude());
				logitude = String.valueOf(location.getLongitude());
				networkRequest();
				break;
			case 2:
				// The parsed page joins the adapter's list here, on the main thread.
				mList.addAll((ArrayList<MaintanceShopItem>) msg.obj);
				// On pages after the first, the list is nudged 50 pixels over 100 ms so the newly
				// added rows start coming into view.
				length = mList.size();
				if (mCurrentIndex > 1) {
					mListView.smoothScrollBy(50, 100);
				}
				urgentAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * The adapter is told at once, so the list shows empty while page 1 loads.
	 */
	private void clearDataset() {
		mList.clear();
		urgentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// The progress dialog is closed when the screen leaves the foreground, so it does not stay
		// up behind another screen.
		dismissProgressDialog();
		super.onPause();
	}

	/**
	 * Runs on its own thread from onCreate and hands the found location to the main thread through
	 * handler message 1.
	 */
	public class LocationThread implements Runnable {
		private boolean obtain = true;

		public void run() {
			// Polls until the helper returns a location or the activity is finishing; an exception
			// leaves obtain true, so polling goes on. Only one message 1 is ever sent.
			while (obtain && !isFinishing())
				try {

					if (LocationHelper.fromContext(UrgentActivity.this).getLocationFromBaiduLoc() != null) {
						obtain = false;
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {
				}
		}
	}


	/*** 定义GestureDetector手势识别器 */
	private GestureDetector gestureDetector;

	/**
	 * Returns false from each gesture callback so the detector never claims the touch.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// A finger moving up the screen (start Y greater than current Y) hides the top menu, and
		// moving down or staying level shows it again.
		int startY = (int) e1.getY();
		int currentY = (int) e2.getY();
		if (startY > currentY) {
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
		// Every touch goes to the detector before normal dispatch, so scroll gestures are seen
		// even when the list handles the touch, and the list still scrolls.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/*** 覆写该方法，使手势动作起作用 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no view handled; they also go to the detector.
		Log.v("MY_TAG", "onTouchEvent");
		return gestureDetector.onTouchEvent(event);
	}
}
