/*
 * Shows a paged, pull-to-refresh list of service shops for one category item, filtered by
 * distance, sort key and the current service city. The category list and selected indices come
 * from the launching intent; a background thread polls for a location, and once one exists the
 * handler stores it and makes the first request. RequestData posts the query, appends parsed shops
 * to mList (the list the adapter shows) and tracks the page in mCurrentIndex. Top-menu buttons
 * open distance, category and sort popups or a search screen, and every choice restarts from page
 * 1. All touches also feed a gesture detector that hides or shows the top menu.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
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
import com.ralvario.modle.Category;
import com.ralvario.modle.CategoryItem;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.CustomeListView;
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
 * Acts as the dismiss listener for the category popup, the action listener for the distance and
 * sort menus, and the listener for its own gesture detector.
 */
public class CarWashBeautyActivity extends NetWorkBaseActivity implements
		QuickAction.OnDismissListener,QuickMenu.MenuActionListener,GestureDetector.OnGestureListener{

	private ListView myListView;
	/**
	 * myListView is the inner list of this view, so header, adapter and item clicks are set on
	 * that list.
	 */
	private PullToRefreshListView ptrView;

	private UrgentAdapter carWashingAdapter;
	/**
	 * Shared with the adapter: RequestData appends pages to it and clearDataset empties it, each
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<MaintanceShopItem> mList;
	
	public static final String EXTRA_CATEGORY_LIST = "extra_category_list";
	/**
	 * Read from the intent in onCreate; onCreate calls get() on it, so the launching intent must
	 * supply it.
	 */
	private ArrayList<Category> mCategoryList;
	public static final String EXTRA_CATEGORY_SELECTED ="extra_category_selected" ;
	public static final String EXTRA_CATEGORY_ITEM_SELECTED = "extra_category_selected";
	/**
	 * Index into mCategoryList, read from the "categoryId" extra (default 0);
	 * mSelectedCategoryItem indexes that category's content list the same way.
	 */
	private int mSelectedCategory;
	private int mSelectedCategoryItem;
	/** The category whose items the popup's right list shows; it becomes the selected one when a right item is picked. */
	private int mShownCategory;
	/**
	 * Both menus and the category popup are built on the first tap and reused afterwards.
	 */
	QuickMenu mQMDistance;
	QuickMenu mQMFilter;
	QuickAction mQAService;
	/**
	 * Sent as the Distance parameter; it stays null until a distance is picked in
	 * distanceChangedTo.
	 */
	private String mSelectedDistance;
	/**
	 * 下拉刷新的当前页号
	 */
	private int mCurrentIndex = 0;
	/**
	 * Both stay null until the handler gets message 1, and are sent as they are with every
	 * request.
	 */
	public String latitude = null;
	public String logitude = null;
	private LinearLayout topMenu;
	private GestureDetector gestureDetector;
	
	/*** 当前菜单分类项 **/
	CategoryItem item;
	/*** 当前菜单分类项 **/
	CategoryItem requestedItem;
	
	/**
	 * Sort key sent as SearchFilter; searchOptionsChangedTo sets it to "distance", "price", "star"
	 * or "onsite_service".
	 */
	private String sequencePrice = "distance";
	
	/**
	 * Case1 covers result 1 and every failed or unparseable reply, case3 covers result 3 and case4
	 * covers result 4. One is added to mLayout only while mList is empty, and RequestData removes
	 * all three at its start.
	 */
	ErrorView errowViewCase1,errowViewCase3,errowViewCase4;
	public ErrorView.OnErrorClickListener myListener= new ErrorView.OnErrorClickListener(){

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// The tapped error view is removed and the current query is retried from page 1.
			mLayout.removeView(v);
			mCurrentIndex = 0;
			RequestData();
		}
		
	}; 
	private FrameLayout mLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_wash_beauty);
		mLayout = (FrameLayout)findViewById(R.id.cwb_mlayout);
		ptrView = (PullToRefreshListView) this.findViewById(R.id.listView_CarWashing);
		topMenu = (LinearLayout) findViewById(R.id.radioGroup1);
		gestureDetector =new GestureDetector(CarWashBeautyActivity.this);
		myListView = ptrView.getRefreshableView();

		mList = new ArrayList<MaintanceShopItem>();
		carWashingAdapter = new UrgentAdapter(this, mList,myListView);

		// The 60-pixel empty header takes list position 0, which is why item clicks use position -
		// 1.
		LinearLayout header = new LinearLayout(this);
		AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 60);
		header.setLayoutParams(lParams);
		// The header is added before setAdapter, which older Android versions require.
		myListView.addHeaderView(header);
		myListView.setAdapter(carWashingAdapter);
		// mCurrentIndex is not reset here, so pulling loads the next page and appends it.
		ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				RequestData();
			}
		});

	    mCategoryList = getIntent().getParcelableArrayListExtra(EXTRA_CATEGORY_LIST);
	    mSelectedCategory = getIntent().getIntExtra("categoryId", 0);
	    mSelectedCategoryItem = getIntent().getIntExtra("categoryItemid", 0);
		
	    Button btn=(Button) findViewById(R.id.radio_2);	    
	    btn.setText(mCategoryList.get(mSelectedCategory).getContent().get(mSelectedCategoryItem).getName());
	    item = mCategoryList.get(mSelectedCategory).getContent().get(mSelectedCategoryItem);
		titleText.setText(item.name);
		enableBackButton();
		errowViewCase1=new ErrorView(this,null,myListener,"2",getResources().getString(R.string.hint_network), 1);
		errowViewCase3=new ErrorView(this,null,myListener,"2",getResources().getString(R.string.network_result_three), 1);
		errowViewCase4=new ErrorView(this,null,myListener,"1",getResources().getString(R.string.network_result_four), 1);
		// The first request comes from mHandler once this thread reports a location.
		new Thread(new newThread()).start();
		setupTopMenu();
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position - 1 skips the list header; a tap on the header row itself is ignored
				if (position == 0) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("ServiceId", mList.get(position-1).getServiceBasic().getServiceId());
				Intent it = new Intent();
				it.setClass(CarWashBeautyActivity.this,ServiceDetailActivity.class);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
	}

	@Override
	public void titleButtonPressed() {
		topMenu.setVisibility(View.VISIBLE);
		myListView.setSelection(3);  
		myListView.smoothScrollToPosition(0);
	}

	/**
	 * Builds the query from the current selections and posts it. On success it appends parsed
	 * shops, and on a failure code it shows an error view if the list is empty or a toast
	 * otherwise. The callback is where every mCurrentIndex update from the server happens.
	 */
	public void RequestData() {
			mLayout.removeView(errowViewCase1);
			mLayout.removeView(errowViewCase3);
			mLayout.removeView(errowViewCase4);
		// Index 0 means a new query, so the rows from the earlier query are dropped before page 1
		// is fetched.
		if (mCurrentIndex == 0) {
			clearDataset();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		requestedItem = mCategoryList.get(mSelectedCategory)
				.getContent().get(mSelectedCategoryItem);
		params.add(new BasicNameValuePair("Type",requestedItem.getCode()));
		params.add(new BasicNameValuePair("Distance",mSelectedDistance));
		params.add(new BasicNameValuePair("Latitude",latitude));
		params.add(new BasicNameValuePair("Longitude",logitude));
		// The counter is pre-incremented: from 0 it sends "1", and after page 2 has loaded the
		// next pull sends "3".
		params.add(new BasicNameValuePair("Index",(String.valueOf(++mCurrentIndex))));
		params.add(new BasicNameValuePair("UserAgent","Android/0.7"));
		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		params.add(new BasicNameValuePair("SearchFilter",sequencePrice));
		Log.v("SearchFilter", "SearchFilter----------------------------"+sequencePrice);
		Log.i("CarWashBeautyActivity", "params=" + params.toString());
		if(((MyApplication)getApplication()).CheckNetworkState()){
		
		//显示对话框
		if(mCurrentIndex==1){
			showProgressDialog();
			}
		// The callback gets either the reply body or the literal "fail". The reply's Result code
		// picks the branch: 0 data, 1 failure, 3 no match for the filter, 4 no more pages.
		new HttpConnection().post("services", params,new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String result) {
						//隐藏对话框
						dismissProgressDialog();
						ptrView.onRefreshComplete();
						if (!"fail".equals(result)) {

							JSONObject obj = null;
							String http_result;
							try {
								obj = new JSONObject(result);
								http_result = obj.getString("Result");
								switch (Integer.parseInt(http_result)) {
								case 0:							// 成功
									JSONArray shopsJa = obj.getJSONArray("Content");
									// The page number in the reply replaces the local counter, so
									// the next request asks for the page after it.
									mCurrentIndex = Integer.parseInt(obj.getString("Index"));
									
									int count = shopsJa.length();
									Log.d("count", String.valueOf(count));
									for (int i = 0; i < count; i++) {
											try {
												// A shop that fails to parse is skipped and the rest
												// of the page is still added.
												MaintanceShopItem item = new MaintanceShopItem(shopsJa.getJSONObject(i));
												mList.add(item);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
			
									carWashingAdapter.notifyDataSetChanged();
									
									// Later pages nudge the list 50 pixels over 100 ms so the new
									// rows come into view.
									if (mCurrentIndex > 1) {
										myListView.smoothScrollBy(50, 100);
									}
									break;
								case 1:							// 失败
									if(mList.size()==0){
										mLayout.addView(errowViewCase1);//无数据
									}else{
										Toast.makeText(getApplicationContext(),R.string.network_failure, Toast.LENGTH_SHORT).show();
									}
									break;
								case 3:							// 筛选没有数据
									if(mList.size()==0){//无数据
										mLayout.addView(errowViewCase3);
									}else{
										Toast.makeText(getApplicationContext(),R.string.network_failure, Toast.LENGTH_SHORT).show();
									}
									break;
								case 4:							// 没有更多
									if(mList.size()==0){//无数据
										mLayout.addView(errowViewCase4);
									}else{
										Toast.makeText(getApplicationContext(),R.string.network_nothingmore, Toast.LENGTH_SHORT).show();
										// Removing the refresh listener stops further pulls; any
										// top-menu tap puts it back via setupTopMenu.
										ptrView.setOnRefreshListener(null);
										ptrView.setReleaseLabel("没有更多数据了");
									}
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed reply is treated like result code 1.
								if(mList.size()==0){
									mLayout.addView(errowViewCase1);
								}else{
									Toast.makeText(getApplicationContext(),R.string.network_failure, Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							if(mList.size()==0){
								mLayout.addView(errowViewCase1);
							}else{
								Toast.makeText(getApplicationContext(),R.string.network_failure, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		} else {
			// Offline nothing is sent: the pull ends and the page counter steps back, so the next
			// pull asks the same page.
			ptrView.onRefreshComplete();
			mCurrentIndex--;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return, since the adapter may hold state changed while away.
		carWashingAdapter.notifyDataSetChanged();

	}

	/**
	 * One click listener serves every child of radioGroup1; each child must be a Button, since the
	 * loop casts them all.
	 */
	void setupTopMenu() {
		/*** 菜单按钮事件处理逻辑 **/
		View.OnClickListener mClickLisener =  new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int checkedId = v.getId();
				// Every menu tap reinstalls the pull listener and the release label, undoing the
				// end-of-data state set for result code 4.
				ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						RequestData();
						Log.v("0725", "重新设置了拉动的listener");
					}
				});
				ptrView.setReleaseLabel("松开可刷新");
				switch (checkedId) {
				case R.id.radio_1:
					if (mQMDistance == null) {
						mQMDistance = new QMDistance(CarWashBeautyActivity.this);
						mQMDistance.setMenuActionListener(CarWashBeautyActivity.this);
					}
					mQMDistance.showMenu(v);
					break;
				case R.id.radio_2:

					// The popup is built only once, so the left and right selections it starts
					// with are those current at the first tap.
					if (mQAService == null) {
						mQAService = new QuickAction(CarWashBeautyActivity.this);
						LayoutInflater inflater = LayoutInflater.from(CarWashBeautyActivity.this);
						View contentView = inflater.inflate(R.layout.double_listview, null);
						final CustomeListView clLeft =(CustomeListView) contentView
								.findViewById(R.id.cl_left);
						final CustomeListView clRight =(CustomeListView) contentView
								.findViewById(R.id.cl_right);
						String [] leftMenu = new String[mCategoryList.size()];
						int leftCount = leftMenu.length;
						for(int i=0 ;i<leftCount;i++){
							leftMenu[i] = mCategoryList.get(i).name;
						}
						// The right list first shows the items of the selected category.
						ArrayList<CategoryItem>  items = mCategoryList.get(mSelectedCategory).getContent();
						String [] rightMenu = new String[items.size()];
						int rightCount = rightMenu.length;
						for(int i=0 ;i<rightCount;i++){
							rightMenu[i] = items.get(i).getName();
						}
						clLeft.setSource(leftMenu);
						clLeft.setCheckedBGRes(R.drawable.bg_filter_menu_hit);
						clLeft.setMyListSelecor(R.drawable.drawable_filter_menu);
						clRight.setSource(rightMenu);
						mShownCategory = mSelectedCategory;
						Log.i("CarWash", "1111qwdqdqqw点击了=="+mSelectedCategory);
						Log.i("CarWash", "222wqwqdwqwqdwqdfq点击了=="+mSelectedCategoryItem);
						clLeft.setSelection(mSelectedCategory);
						clRight.setSelection(mSelectedCategoryItem);
						mQAService.setContentView(contentView);
						// A left pick only refills the right list and notes whose items it shows; the
						// category is taken over, and a request runs, once an item on the right is
						// picked.
						clLeft.setMyItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view, int position,
									long id) {
								ArrayList<CategoryItem>  items = mCategoryList.get(position).getContent();
								String [] rightMenu = new String[items.size()];
								int rightCount = rightMenu.length;
								for(int i=0 ;i<rightCount;i++){
									rightMenu[i] = items.get(i).getName();
								}
								clRight.setSource(rightMenu);
								mShownCategory = position;

							}
						});
						// Picking an item takes over the category shown on the left, then reloads
						// from page 1 through categoryItemChangedTo.
						clRight.setMyItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent, View view, int position,
									long id) {
								String item = (String) parent.getItemAtPosition(position);
								mSelectedCategory = mShownCategory;
								categoryItemChangedTo(position, item);
								mQAService.dismiss();
							}
						});

						mQAService.setOnDismissListener(CarWashBeautyActivity.this);
					}
					mQAService.show(v);
					// Undimming happens in onDismiss when the popup closes.
					dimWindowOnQAShowing(true);
					break;
				case R.id.radio_3:

					if(mQMFilter==null){
						mQMFilter = new QMSingleChoice(CarWashBeautyActivity.this);
						mQMFilter.setMenuActionListener(CarWashBeautyActivity.this);
						String [] items = getResources().getStringArray(R.array.search_options);
						((QMSingleChoice) mQMFilter).setSingleChoiceItems(items);
					}
					mQMFilter.showMenu(v);
					break;
					
				  // Hands the current distance, sort key and category code to the search screen so
				  // it runs the same "services" query.
				  case R.id.radio_search:
					   Intent intent=new Intent(CarWashBeautyActivity.this,
							   BaseSearchActivity.class);
					   Bundle mBundle=new Bundle();
					  mBundle.putSerializable("mSelectedDistance", mSelectedDistance);
					  mBundle.putSerializable("ownPieces", "2");
					  mBundle.putSerializable("searchFilter", sequencePrice);
					  mBundle.putSerializable("interfaceName", "services");
					  // requestedItem holds the category item used by the most recent request; before the
					  // first request it is the item the screen opened with.
					  mBundle.putSerializable("Type", (requestedItem == null ? item : requestedItem).getCode());
					  mBundle.putSerializable("FromKind","0");
					  intent.putExtras(mBundle);
					  startActivity(intent);
						break;

				default:
					break;
				}
			}
		};
		//设置菜单按钮点击监听器
		LinearLayout topMenu =(LinearLayout)findViewById(R.id.radioGroup1);
		int count = topMenu.getChildCount();
		for(int i=0;i<count;i++){
			Button v = (Button) topMenu.getChildAt(i);
			v.setOnClickListener(mClickLisener);
		}
	}

	/**
	 * Turns a distance title into metres for the request. The "km" test must come first, because
	 * "km" also contains "m": "3km" becomes "3000", "500m" becomes "500", and any other title
	 * gives "".
	 */
	void distanceChangedTo(int distanceSelection){
		// distance titles are consecutive string resources starting at this id
		String distanceTitle = getString(R.string.km_2 + distanceSelection);
		Button rb= (Button) findViewById(R.id.radio_1);
		rb.setText(distanceTitle);
		if(distanceTitle.indexOf("km")!=-1){
			mSelectedDistance = distanceTitle.replace("km", "000");
		}else if(distanceTitle.indexOf("m")!=-1){
			mSelectedDistance = distanceTitle.replace("m", "");
		}else{
			mSelectedDistance = "";
		}			
	};
	/**
	 * Resets paging, shows the title on the button and screen title, stores the item index, and
	 * requests page 1, which also clears the list.
	 */
	void categoryItemChangedTo(int itemSelection,String title){
		mCurrentIndex = 0;

		Button btn=(Button) findViewById(R.id.radio_2);
		btn.setText(title);
		titleText.setText(title);
		mSelectedCategoryItem = itemSelection;

		RequestData();
	}
	/**
	 * Plays the dim-in or dim-out animation on the overlay view; the view is visible while the
	 * animation runs and set to GONE when it ends.
	 */
	void dimWindowOnQAShowing(boolean on){
		final View dimView = findViewById(R.id.dim_view);
		Animation anim = AnimationUtils.loadAnimation(this, (on)?R.anim.dim_in:R.anim.dim_out);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				dimView.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				dimView.setVisibility(View.GONE);

			}
		});
		dimView.startAnimation(anim);
	}
	/**
	 * Called when the category popup closes.
	 */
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

	@Override
	public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
		mCurrentIndex = 0;
		if(menu.equals(mQMDistance)){
			distanceChangedTo(item.position);
		}else if( menu.equals(mQMFilter) ){
			searchOptionsChangedTo(item.position, item.itemTitle);
		}else if(menu.equals(mQAService)){
			categoryItemChangedTo(item.position, item.itemTitle);
		}
		clearDataset();
		RequestData();
	}
	/**
	 * Maps positions 0 to 3 to sort keys; any other position keeps the previous key but still
	 * updates the button text.
	 */
	void searchOptionsChangedTo(int optionSelection,String title){
		Button btn = (Button) findViewById(R.id.radio_3);
		switch(optionSelection){
		case 0:
			sequencePrice = "distance" ;
			break;
		case 1:
			sequencePrice = "price" ;
			break;
		case 2:
			sequencePrice = "star" ;
			break;
		case 3:
			sequencePrice = "onsite_service" ;
			break;
		default:
			break;
		}
		btn.setText(title);	
	}
	/**
	 * Empties the shared list and refreshes the adapter at once so no stale rows stay on screen.
	 */
	private void clearDataset(){
		mList.clear();
		carWashingAdapter.notifyDataSetChanged();
	}
	public class newThread implements Runnable {
		/**
		 * Cleared after the first location is found, which ends the loop.
		 */
		private boolean obtain = true;
		/**
		 * Polls until a location is available, then sends message 1 once and stops; it also stops
		 * once the activity is finishing. Exceptions during a poll are ignored and polling continues.
		 */
		public void run() {
			while (obtain && !isFinishing()) {
				try {
					if (LocationHelper.fromContext(CarWashBeautyActivity.this)
							.getLocationFromBaiduLoc() != null) {
						obtain = false;	
						Message mesg = new Message();
						mesg.what = 1;
						// mHandler was created on the main thread, so RequestData runs there.
						mHandler.sendMessage(mesg);					
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Messages arrive on the main thread. In this file only message 1 is sent, after a location
	 * exists; case 0 requests again, and case 2 nudges the list and refreshes rows.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				 RequestData();
				break;
			case 1:
				// The location is read again here rather than carried in the message; the poller
				// has already seen it non-null.
				BDLocation location = LocationHelper.fromContext(
						CarWashBeautyActivity.this).getLocationFromBaiduLoc();
				latitude = String.valueOf(location.getLatitude());
				logitude = String.valueOf(location.getLongitude());
				RequestData();
				break;
			case 2:
				if (mCurrentIndex > 1) {
					myListView.smoothScrollBy(50, 100);
				}
				carWashingAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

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
		// Compares the start of the gesture with the current point: a finger moving up hides the
		// top menu, and any other move shows it. Returning false leaves the event to the views.
		int  startY=(int) e1.getY();
		int currentY= (int) e2.getY();
	    if(startY>currentY){//上划
	    	topMenu.setVisibility(View.GONE);
	    }else//下划
	    {topMenu.setVisibility(View.VISIBLE);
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Every touch reaches the detector before normal dispatch, so scrolls over the list still
    	// reach onScroll even though the list consumes them.
    	gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
		Log.v("MY_TAG", "onTouchEvent");
        // Only touches that no child view handled arrive here.
        return gestureDetector.onTouchEvent(ev);

}}
