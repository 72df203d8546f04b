/*
 * Shows a paged list of goods for one fitting category, loaded from the "exclusive" endpoint with
 * the current car, city and filter values. postRequest advances the page index, posts the
 * parameters and, on success, appends goods to myList, which the adapter made in adapterVoid reads
 * directly; the same response refills the brand and website filter lists and the linked-item
 * banner i_work. Choosing a QuickMenu filter resets paging, clears the data and asks for page 1
 * again. onResume recomputes the car status code (changeData) through resetHeader/getStatus, which
 * picks the list header and where item taps lead. onResume must build the adapter before any
 * clearDataset or response handling uses it.
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.FittingInfoAdapter;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.CategoryItem;
import com.ralvario.modle.Fitting;
import com.ralvario.modle.FittingInfo;
import com.ralvario.utils.MyActivityManager;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;
import com.ralvario.views.ErrorView;
import com.ralvario.views.quickmenu.QMSingleChoice;
import com.ralvario.views.quickmenu.QuickMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for its own filter menus (onMenuSelected) and for a GestureDetector whose
 * onScroll shows or hides the top menu and the banner.
 */
public class FittingInfoActivity extends NetWorkBaseActivity implements QuickMenu.MenuActionListener,GestureDetector.OnGestureListener{

	private CategoryItem selectedWebSite;
	private CategoryItem mCategoryItem;
	private Fitting mFitting;
	private FittingInfoAdapter mFittingInfoAdapter;
	private ListView mListView;
	private LinearLayout topMenu;
	private RelativeLayout mlayout;
	private final String ACTION_GOOD = "Refresh_good";

	//Description : 请求道的数据的第几页数据
	private int mCurrentIndex = 0;

	//Description : 是否还有更多的数据
	private boolean hasMoreData = true;
	private boolean hasMoreDataAfterFilt=false;

	//Description : 未来查询所需的数据
	private String searchKey = "";
	/**
	 * Price order sent as SequencePrice: "0", "1" or "2", set by sortPriceChangedTo from the price
	 * menu position.
	 */
	private String sequencePrice = "0";
	/**
	 * Code of the chosen brand from brandList, sent as FilterBrandID and used to preselect that
	 * brand when the brand menu opens.
	 */
	private String filterBrandID = "0";

	/**
	 * Goods from every page loaded so far; the adapter shares this list, and only clearDataset
	 * empties it. Its size decides whether a failure shows a full error view (empty) or just a
	 * toast.
	 */
	private List<FittingInfo> myList = new ArrayList<FittingInfo>();

	private PullToRefreshListView ptrView;
	private Fitting fitting;
	public static final String EXTRA_FITTING = "extra_fitting";
	//判断滑动状态
	private GestureDetector gestureDetector;
	private final char FLING_CLICK = 0;
	private final char FLING_LEFT = 1;
	private final char FLING_RIGHT = 2;
	private final char FLING_DOWN = 3;
	private char flingState = FLING_CLICK;
	/**
	 * Spacer header that resetHeader adds whenever no other header is on the list.
	 */
	private LinearLayout emptyHeader;
	/**
	 * Inflated header holding the tip texts; resetHeader adds it for status codes 1, 2 and 32.
	 */
	private View header;
	/**
	 * Footer added in recommended mode when RecommendNum is below TotleNum; tapping it lands in
	 * clickFooter, which loads the full list.
	 */
	private View footer;
	TextView textView;
	/**
	 * Container that receives the error views on top of the list.
	 */
	private FrameLayout fitting_info_framelayout;
	private TextView gapView;
	/**
	 * Brand and website filter choices, both rebuilt from each successful response and copied into
	 * their menus on each tap.
	 */
	private ArrayList<CategoryItem> brandList = new ArrayList<CategoryItem>();
	private ArrayList<CategoryItem> webSite_List=new ArrayList<CategoryItem>();
	CarItem carItem = null;
	/**
	 * Status code from getStatus: 1, 2, 3, 4, 5 or 32. It keeps its previous value when no branch
	 * in getStatus matches, and the item click handler routes by it.
	 */
	int changeData=0;
	/**
	 * Holds a website code, not a name; "all" until a site is chosen. Sent as FilterWeb and passed
	 * on to detail and search screens.
	 */
	private String webSite_webSiteName="all";
	/**
	 * "1" or "0", copied from the response's Mark. "1" puts the screen in recommended mode:
	 * filters hidden, pull-to-refresh detached; clickFooter sets it to "0".
	 */
	String isRecommended = "1";
	/**
	 * Result string of the last response, parsed as an int to pick the branch in postRequest.
	 */
	String http_result = "0";
	JSONObject extraItem_content;
	private JSONObject dataJson =null;
	private final String TAG = "com.android.ling";
	private String jsonText=new String();
	private String line;
	private InputStream jsonFile = null;private BufferedReader reader=null;
	private ArrayList<ArrayList<Fitting>> mList = new ArrayList<ArrayList<Fitting>>();
	RelativeLayout i_work;
	ImageView interworking_img;
	TextView interworking_name,interworking_count,see_more,tip_bottom,interworking_price,syntax_rmb,price_text;
	private int length;
	/**
	 * Store count of the linked item; onScroll toggles the banner only while this is non-zero.
	 */
	int extraStoreNum;
	/**
	 * ExtraId from the latest response; the banner click looks for a Fitting with this code in the
	 * Data2 extra.
	 */
	String interworkId;
	private int lastItem; 
	/**
	 * Static, so shared by every instance. While true, refreshAndGetVoid neither clears nor
	 * reloads the list, and resetHeader does not add the header for status 1.
	 */
	public static boolean isRequest = false;
	/** 配件品牌，轮胎400细分 */
    public static final String FLAG_TIRE_CODE = "402";
    private ArrayList<Fitting> interworking_list = new ArrayList<Fitting>();
    int interIndex = 0;
    ErrorView errowViewCase1,errowViewCase3,errowViewCase4;
    /**
     * One listener shared by the three error views built in onCreate.
     */
    public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener(){

		// Retry removes the error view and requests page 1 again (an error view only shows on an
		// empty list).
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			fitting_info_framelayout.removeView(v);
			mCurrentIndex = 0;
			postRequest();
		}};
		
    QuickMenu mQMComparison,mQMBrand,mQMPrice;
    
    /**
     * Pull-to-refresh fetches the next page only while hasMoreData is true. Several response
     * branches detach this listener with setOnRefreshListener(null), and that is what stops paging
     * in recommended mode and at the end of the data.
     */
    private PullToRefreshBase.OnRefreshListener mRefreshListener= new PullToRefreshBase.OnRefreshListener() {

	    @Override
	    public void onRefresh() {
	    	if(hasMoreData){
				postRequest();
			}
	    }
	};

	/**
	 * Banner tap: reads the Fitting list from the Data2 extra and takes the index of the last
	 * entry whose code equals interworkId; if none matches, interIndex keeps its previous value,
	 * starting at 0. The list, index and id go to LaborAndMaterialsListActivity with
	 * interworking_is_show set to "close".
	 */
	private View.OnClickListener interworking_listener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			interworking_list = (ArrayList<Fitting>) getIntent().getSerializableExtra("Data2");
			for(int i=0;i<interworking_list.size();i++){
				if(interworking_list.get(i).code.equals(interworkId)){
					interIndex = i;
				}
			}
			Intent intent = new Intent();
			intent.setClass(FittingInfoActivity.this, LaborAndMaterialsListActivity.class);
			intent.putExtra("item.stores", "1");
			Bundle mBundle = new Bundle();
			mBundle.putString("interworking_is_show", "close");
			mBundle.putSerializable("Data", interworking_list);
			mBundle.putSerializable("Index", interIndex);
			mBundle.putSerializable("Mark", Constands.Mark.MaintenanceWithPart);
			mBundle.putSerializable("interworkId", interworkId);
			intent.putExtras(mBundle);
			startActivity(intent);
		}
	};
	private String mSelectedComparison;
	/**
	 * Binds views and reads the fitting extra, but builds no adapter and sends no request;
	 * onResume does both through refreshAndGetVoid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitting_info);
		enableBackButton();

		emptyHeader = new LinearLayout(this);
		

		i_work =  (RelativeLayout) findViewById(R.id.i_work_fitting);
		interworking_img = (ImageView) findViewById(R.id.interworking_img);
		interworking_name = (TextView) findViewById(R.id.interworking_name);
		interworking_count = (TextView) findViewById(R.id.interworking_count);
		interworking_price = (TextView) findViewById(R.id.all_price);
		syntax_rmb = (TextView) findViewById(R.id.syntax_rmb);
		price_text = (TextView) findViewById(R.id.price_text);
		topMenu = (LinearLayout) findViewById(R.id.radioGroupFitting);
		fitting_info_framelayout = (FrameLayout)findViewById(R.id.fitting_info_framelayout);
		header = LayoutInflater.from(this).inflate(R.layout.header_fittinginfo, null);
		gapView = (TextView)header.findViewById(R.id.gap_view_fitting);
		footer = LayoutInflater.from(this).inflate(R.layout.footer_fittinginfo, null);
		textView = (TextView) header.findViewById(R.id.tip_top);
		tip_bottom = (TextView) header.findViewById(R.id.tip_bottom);
		
		// The EXTRA_FITTING parcelable is required here and is read again in postRequest; mFitting
		// and fitting refer to the same object.
		fitting = getIntent().getParcelableExtra(EXTRA_FITTING);
		//有interworkId时标题去掉名称的前两个字符
		if(getIntent().getStringExtra("interworkId")!=null){
			setActivityTitle(fitting.name.substring(2, fitting.name.length()));
		}else{
			setActivityTitle(fitting.name);
		}

		mFitting = fitting;
		Log.v("fitting", String.valueOf(mFitting.showing));
		ptrView = (PullToRefreshListView) findViewById(R.id.product_listview_fitting);
		mListView = ptrView.getRefreshableView();
		gestureDetector = new GestureDetector(this);
		mlayout = (RelativeLayout) findViewById(R.id.fitting_layout);
		setupTopMenu();
		// One error view per failure Result code (1, 3 and 4). Each is added only while myList is
		// empty, and postRequest removes all three before every request, so at most one is on
		// screen.
		errowViewCase1 = new ErrorView(this, null, myListener, "2", getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(this, null, myListener, "2", getResources().getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(this, null, myListener, "1", getResources().getString(R.string.network_result_four), 1);
		i_work.setOnClickListener(interworking_listener);
	}

	
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	@Override
	public void titleButtonPressed() {
		topMenu.setVisibility(View.VISIBLE);
		i_work.setVisibility(View.VISIBLE);
		mListView.setSelection(3);
		mListView.smoothScrollToPosition(0);
	}
	/**
	 * Sends one page request. Type is the interworkId extra when present, otherwise the fitting
	 * code. The callback branches on Result: 0 appends a page and refreshes the filters, banner
	 * and header; 1 and 3 are failures; 4 means no more data; a "fail" string means the call
	 * itself failed.
	 */
	void postRequest()
	{
	    // Clears any earlier error view so a retry never stacks a second one.
	    fitting_info_framelayout.removeView(errowViewCase1);
        fitting_info_framelayout.removeView(errowViewCase3);
        fitting_info_framelayout.removeView(errowViewCase4);
		// Pages are 1-based. Callers reset mCurrentIndex to 0 before a fresh query, so the first
		// request sends Index 1. Without network no request is sent, so the index is stepped back.
		mCurrentIndex++;
		Fitting fittingItem = getIntent().getParcelableExtra(EXTRA_FITTING);
		Log.d("Fitting", fittingItem.name+" = "+fittingItem.code);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("BrandId",MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId",MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId",MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId",MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("City",MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		params.add(new BasicNameValuePair("Index",String.valueOf(mCurrentIndex)));
		if(getIntent().getStringExtra("interworkId")!=null){
			 params.add(new BasicNameValuePair("Type",getIntent().getStringExtra("interworkId")));	
		}else{
			params.add(new BasicNameValuePair("Type",fittingItem.code));  				
		}
		params.add(new BasicNameValuePair("SearchKey",searchKey));
		params.add(new BasicNameValuePair("SequencePrice",sequencePrice));
		params.add(new BasicNameValuePair("FilterBrandID",filterBrandID));
		params.add(new BasicNameValuePair("FilterWeb",webSite_webSiteName));
		params.add(new BasicNameValuePair("Recommend",this.isRecommended));
		// Tire-category requests also carry the wheel sizes of the current car.
		if (fittingItem.code.equals(FLAG_TIRE_CODE)) {
			params.add(new BasicNameValuePair("Qltgg", MyCarManager
					.getInstance(this).getCurrentCar().getCarFrontWheelSize()));
			params.add(new BasicNameValuePair("Hltgg", MyCarManager
					.getInstance(this).getCurrentCar().getCarRearWheelSize()));
		}
		Log.i("params","params=" + params.toString());
		if (((MyApplication)getApplication()).CheckNetworkState()) {
			// The blocking dialog shows only for page 1; later pages rely on the pull-to-refresh
			// indicator.
			if(mCurrentIndex==1)
				showProgressDialog();
			
			new HttpConnection().post("exclusive", params, new HttpConnection.CallbackListener() {

				@Override
			    public void callBack(String result) {
			        Log.i("TAG", result);
                    // Both indicators are reset first, whatever the outcome, so neither stays
                    // spinning after a failure.
                    dismissProgressDialog();
                    ptrView.onRefreshComplete();
    				if(result != "fail")
    				{
					
    					try {
    						JSONObject object = new JSONObject(result);

    						//Description : 处理正常的返回结果
    						http_result = object.getString("Result");
    						Log.i("http_result0726", "http_result=" + http_result);
    						switch (Integer.parseInt(http_result)) {
    						// Success: each Content entry becomes a FittingInfo appended to
    						// myList. fittingCode comes from this screen's fitting, not from the
    						// entry.
    						case 0:
    							JSONArray content = object.getJSONArray("Content");
    							int count = content.length();
    							for(int i=0;i<count;i++)
    							{
    								JSONObject _object = content.getJSONObject(i);
    								FittingInfo info = new FittingInfo();
    								info.fittingimageUrl = _object.getString("GoodImageUrl");	
    								info.fittingMinPrice = _object.getString("MinPrice");
    								info.fittingName = _object.getString("GoodName");
    								info.fittingId = _object.getString("GoodId"); 
    								info.storesCount = _object.getString("ShopNum");
    								info.fittingCode = mFitting.code;	
    								info.brandName = _object.getString("BrandName");
    								info.tag = _object.getString("Tag");
    								myList.add(info);
    							}
    							
    							// Mark picks the mode and the two counts decide the footer.
    							// Example: Mark "1", RecommendNum 10, TotleNum 35 gives
    							// recommended mode with a "see more" footer, which is added only
    							// if the list has no footer yet.
    							isRecommended = object.getString("Mark");
								int recommendNum = Integer.parseInt(object.getString("RecommendNum"));
								int totleNum = Integer.parseInt(object.getString("TotleNum"));
    							//判断是否需要刷新
    							if(isRecommended.equals("1")){
    								//不可刷新
    								Log.e("0721", "isRecommend == 1");
    								topMenu.setVisibility(View.GONE);
    								ptrView.setOnRefreshListener(null);         //关闭下拉刷新事件
									ptrView.setReleaseLabel("只有这些商品了亲!");
									gapView.setVisibility(View.GONE);
									if(recommendNum < totleNum){
											if(mListView.getFooterViewsCount() < 1){
												Log.e("0721", "getFooterViewsCount() ===" + String.valueOf(mListView.getFooterViewsCount()));
												// The adapter is rebuilt after the footer is added
												// so the list wraps the new adapter together with
												// the footer.
												mListView.addFooterView(footer);
												Log.e("0721", "getFooterViewsCount()  ===" + String.valueOf(mListView.getFooterViewsCount()));
												adapterVoid();
											}
									    Log.e("0721", "recommendNum < totleNum");
										ptrView.setOnRefreshListener(null); //关闭下拉刷新事件
										//更新view
										ptrView.setReleaseLabel("点击可查看更多产品哦");
									}  		
    							}else if(isRecommended.equals("0")){
    							    Log.e("0721", "isRecommended== 00000000");
    								//可刷新						
    								if(recommendNum == 0){
    									ptrView.setOnRefreshListener(null);         //关闭下拉刷新事件
    									ptrView.setReleaseLabel("只有这些商品了亲!");
    								}
    								// Mode "0" reattaches paging and shows the filter bar and the
    								// gap view.
    								ptrView.setOnRefreshListener(mRefreshListener); 
    								topMenu.setVisibility(View.VISIBLE);									
									gapView.setVisibility(View.VISIBLE);
    							}
    							
    							// Brands are replaced, not appended, on every successful page, so
    							// the menu reflects the latest response.
    							brandList.clear();
    							JSONArray Brand = object.getJSONArray("Brand");
    							int  _length=Brand.length();
    							for(int i=0;i<_length;i++)
    							{
    								JSONObject _object = Brand.getJSONObject(i);									
    								CategoryItem item=new CategoryItem();
    								item.setName(_object.getString("BrandName"));
    								item.setCode(_object.getString("BrandId"));
    								brandList.add(item);
    							}
    							
    							// The website list is replaced the same way; note that
    							// clearDataset also empties it before each new query.
    							webSite_List.clear();
							    JSONArray WebSite = object.getJSONArray("WebSite");
    							final int webSite_length=WebSite.length();
							    Log.i("webSite_List", "webSite_length=" + webSite_length);
    							for(int i=0;i<webSite_length;i++)
    							{
    								JSONObject _object = WebSite.getJSONObject(i);
    								CategoryItem item= new CategoryItem();
    								item.setName(_object.getString("WebSiteName"));
    								item.setCode(_object.getString("WebSiteId"));
    								webSite_List.add(item);
    								Log.i("webSite_List", "webSite_List=" + webSite_List.get(i));
    							}
    							
    							length = myList.size(); 
    							// On later pages the list is nudged 50 px over 100 ms so the newly
    							// added rows come into view.
    							if(mCurrentIndex>1)
    								mListView.smoothScrollBy(50, 100);
    							
    							// ExtraItem fills the linked-item banner: image, name, store count
    							// and price.
    							extraItem_content = object.getJSONObject("ExtraItem");
    							interworkId = extraItem_content.getString("ExtraId");
    							if(extraItem_content.getString("ExtraImageUrl")!=null){
    								ImageFetcher.getInstance().loadImage(extraItem_content.getString("ExtraImageUrl"), interworking_img);
    							}
    							extraStoreNum = Integer.parseInt(extraItem_content.getString("ExtraStoreNum"));
    							interworking_name.setText("提供"+extraItem_content.getString("ExtraName")+"的商家");
    							interworking_count.setText(extraItem_content.getString("ExtraStoreNum")+ "个比价");
    							// A store count of "0" hides the banner. Otherwise it is hidden
    							// only when the interworking_is_show extra exists and the fitting
    							// name is not the tire literal; onScroll checks the same
    							// condition.
    							if(extraItem_content.getString("ExtraStoreNum").equals("0")){
    								i_work.setVisibility(View.GONE);
    							}else{
    								if(getIntent().getStringExtra("interworking_is_show")!=null&&!fitting.name.equals("轮胎")){
    									i_work.setVisibility(View.GONE);
    								}else{
    									i_work.setVisibility(View.VISIBLE);
    								}
    							}
    							// ExtraMinPrice is an integer divided by 100 and shown with a
    							// trailing "0". Example: 12350 becomes 123.5, shown as "123.50". A
    							// value of "0.0", "0" or empty shows the negotiable text and hides
    							// the currency labels.
    							if(!extraItem_content.getString("ExtraMinPrice").equals("0.0")&&!extraItem_content.getString("ExtraMinPrice").equals("0")&&!extraItem_content.getString("ExtraMinPrice").equals("")){
									int money = Integer.parseInt(extraItem_content.getString("ExtraMinPrice"));
									float money_yuan= (float)money/100;
									interworking_price.setText(String.valueOf(money_yuan)+"0");
									syntax_rmb.setVisibility(View.VISIBLE);
									price_text.setVisibility(View.VISIBLE);
									
								}else{
								    interworking_price.setText(getResources().getText(R.string.negotiable));
								    syntax_rmb.setVisibility(View.INVISIBLE);
                                    price_text.setVisibility(View.INVISIBLE);
								}
    							//刷新列表
    							mFittingInfoAdapter.notifyDataSetChanged();
								resetHeader();
    							break;
    						// Result 1: a full error view if nothing is loaded yet, otherwise a
    						// toast that keeps the loaded goods.
    						case 1:
    							if(myList.size()== 0)
    							{
    							    fitting_info_framelayout.addView(errowViewCase1);
    							}
    							else
    							{
    							    Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
    							}
    							break;
    						case 3:
    							if(myList.size()== 0)
    							{
    							    fitting_info_framelayout.addView(errowViewCase3);
    							}
    							else
                                {
                                    Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
                                }
    							break;
    						// Result 4: on an empty list this shows the no-results view; with
    						// goods loaded it marks the end, detaches paging and changes the
    						// release label.
    						case 4:
						     Log.i("size","webSite_List------" + webSite_List.size());
    							//Description : 提示没有更多搜索结果了
    							if(myList.size()== 0)
    							{
    								fitting_info_framelayout.addView(errowViewCase4);
    							}
    							else
    							{
    								hasMoreData = false;
    								Toast.makeText(getApplicationContext(), R.string.network_nothingmore, Toast.LENGTH_SHORT).show();
    								ptrView.setOnRefreshListener(null); 
    								ptrView.setReleaseLabel("没有更多商品了亲!");
    							}
    							break;
    						default:
    							break;
    						}
    						} catch (JSONException e) {
    							e.printStackTrace();
    							Toast.makeText(getApplicationContext(), R.string.json_failure, Toast.LENGTH_SHORT).show();
    						}

				} else {
					// Call failure: handled like Result 1, and the label also changes when goods
					// are already shown.
					if (myList.size() == 0) {
						fitting_info_framelayout.addView(errowViewCase1);
					} else {
					    Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
						ptrView.setReleaseLabel("没有更多数据了");
					}
				}

			}
		});
	    } else {
			// Without a network only the refresh indicator is reset; no error view is shown.
			ptrView.onRefreshComplete();
			mCurrentIndex--;
	    }
	}
	/**
	 * Attaches one shared click listener to every child of topMenu, each of which must be a
	 * Button. Three children open single-choice menus and one opens the search screen; a choice in
	 * a menu comes back through onMenuSelected.
	 */
	void setupTopMenu(){
		View.OnClickListener mClickLisener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				topMenu.setVisibility(View.VISIBLE);
				switch (v.getId()) {
				case R.id.radio_1: {
					// The menu items are copied from webSite_List on every tap, so they follow the
					// latest response; the chosen site stays highlighted.
					if(mQMComparison==null){
							mQMComparison = new QMSingleChoice(FittingInfoActivity.this);
							mQMComparison.setMenuActionListener(FittingInfoActivity.this);
					}
					int siteCount = webSite_List.size();
					Log.i("listsize", "N="+siteCount);
					String[] items = new String[siteCount];
					int checked = 0;
					for(int i=0;i<siteCount;i++){
						items[i] = webSite_List.get(i).getName();
						if(webSite_List.get(i).getCode().equals(webSite_webSiteName)) checked = i;
					}
					
					((QMSingleChoice)mQMComparison).setSingleChoiceItems(items, checked);
					Log.i("webSite_List.size()", "webSite_List.size()="+webSite_List.size());
					// An empty website list hides the menu instead of showing an empty popup.
					if(webSite_List.size()==0){
					    mQMComparison.hideMenu();
					}else{
					    mQMComparison.showMenu(v);
					}    
					break;
				}
				// Brand menu: items are copied from brandList on every tap, and the current
				// filterBrandID is preselected (index 0 if no code matches).
				case R.id.radio_2: {
					if(mQMBrand==null){
						mQMBrand = new QMSingleChoice(FittingInfoActivity.this);
						mQMBrand.setMenuActionListener(FittingInfoActivity.this);
					}
					int brandCount = brandList.size();
					String[] items = new String[brandCount];
					int checked = 0;
					for(int i=0;i<brandCount;i++){
						items[i] = brandList.get(i).getName();
						if(brandList.get(i).getCode().equals(filterBrandID)) checked = i;
					}
					
					((QMSingleChoice)mQMBrand).setSingleChoiceItems(items, checked);
					if(brandList.size()==0){
					    mQMBrand.hideMenu();
					}else{
					    mQMBrand.showMenu(v);
					}
					break;
				}
				case R.id.radio_3:
					// The price menu is built once from the fixed titles_product array; its
					// position maps to sequencePrice in sortPriceChangedTo.
					if(mQMPrice==null){
						mQMPrice = new QMSingleChoice(FittingInfoActivity.this);
						mQMPrice.setMenuActionListener(FittingInfoActivity.this);
						String[] items = getResources().getStringArray(R.array.titles_product);
						((QMSingleChoice)mQMPrice).setSingleChoiceItems(items);
					}
					mQMPrice.showMenu(v);

					break;
				case R.id.radio_search:
					// Passes the fitting and the current three filters so the search screen can
					// preselect them.
					Intent intent = new Intent(FittingInfoActivity.this, ProductSearchActionActivity.class);
					intent.putExtra(EXTRA_FITTING, fitting);
					  
					//对应选中
					Bundle mBundle = new Bundle(); 
					mBundle.putSerializable("SequencePrice", sequencePrice);
					mBundle.putSerializable("FilterBrandID", filterBrandID);
					mBundle.putSerializable("FilterWeb", webSite_webSiteName);
					intent.putExtras(mBundle);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};

		int count = topMenu.getChildCount();

		for (int i = 0; i < count; i++) {
			Button v = (Button) topMenu.getChildAt(i);
			Log.i("http_result", "http_result---" + Integer.parseInt(http_result));
			v.setOnClickListener(mClickLisener);
		}
	
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event); 
			return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	};
	
	@Override
	public void onMenuDismiss(QuickMenu menu) {
	}

	@Override
	public void onMenuShown(QuickMenu menu) {
	}

	@Override
	public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
		mCurrentIndex = 0;
		hasMoreData = true;
		ptrView.setReleaseLabel("松开即可刷新");
		ptrView.setOnRefreshListener(mRefreshListener);
		if(menu.equals(mQMPrice)){
			sortPriceChangedTo(item.position);
		}else if(menu.equals(mQMBrand)){
			brandItemChangedTo(item.position, item.itemTitle);
		}else if(menu.equals(mQMComparison)){
			comparisonChangedTo(item.position, item.itemTitle);
		}
		clearDataset();
		postRequest();
	}
	
	 /**
	  * Stores the site code as the FilterWeb value and shows the site name on the first button.
	  */
	 void comparisonChangedTo(int position,String title){
		 selectedWebSite = webSite_List.get(position);
		 Button rb= (Button)findViewById(R.id.radio_1);
		 webSite_webSiteName= selectedWebSite.getCode();
		 rb.setText(selectedWebSite.getName());
	}
	
	 /**
	  * Maps menu positions 0 to 2 onto "0" to "2"; any other position keeps the old order. The
	  * button label is taken from the same array index.
	  */
	 void sortPriceChangedTo(int position){
		 Button btn= (Button)findViewById(R.id.radio_3);
		 switch (position) {
		case 0:
			sequencePrice="0";
			break;
		case 1:
			sequencePrice="1";
			break;
		case 2:
			sequencePrice="2";
			break;

		default:
			break;
		 }
		 btn.setText(getResources().getStringArray(R.array.titles_product)[position]);
	}
	
	 /**
	  * Stores the chosen brand's code as the brand filter and shows its name on the second button.
	  */
	 void brandItemChangedTo(int position,String title){
		mCategoryItem = brandList.get(position);
		
		Button rb= (Button)findViewById(R.id.radio_2);
		rb.setText(mCategoryItem.name);
		filterBrandID= brandList.get(position).getCode();
	}
	
	 void dimWindowOnQAShowing(boolean on) {
		final View dimView = findViewById(R.id.dim_view);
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
	 * Empties the goods and websites but keeps brandList. Needs mFittingInfoAdapter to exist,
	 * which refreshAndGetVoid ensures by calling adapterVoid first.
	 */
	private void clearDataset(){
		webSite_List.clear();
		myList.clear();
		mFittingInfoAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Compares only the start and current Y of the gesture. With a non-zero store count and the
	 * banner allowed, a downward drag shows the banner and shows the menu in mode "0" or hides it
	 * in mode "1". An upward drag with more than 4 goods hides the menu, and in mode "0" the
	 * banner too. Returns false so the touch is never consumed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int y1 = (int) e1.getY();
		int y2 = (int) e2.getY();
		if(extraStoreNum!=0&&(getIntent().getStringExtra("interworking_is_show") == null||fitting.name.equals("轮胎"))){
        	if( y1 < y2)//向下滑动
            {
	           	i_work.setVisibility(View.VISIBLE);
				if(isRecommended.equals("1")){
					topMenu.setVisibility(View.GONE);
				}else if(isRecommended.equals("0")){
        			topMenu.setVisibility(View.VISIBLE);
				}
            }else if(y1 > y2){
            	if(myList.size()>4){
            		topMenu.setVisibility(View.GONE);
            		if(isRecommended.equals("0")){
            			i_work.setVisibility(View.GONE);
            		}
            	}
            }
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
	 * Creates a new adapter over the shared myList each time, so later appends show after
	 * notifyDataSetChanged without rebuilding.
	 */
	public void adapterVoid(){
		mFittingInfoAdapter = new FittingInfoAdapter(this,myList,mListView);
	    mListView.setAdapter(mFittingInfoAdapter);
	}
	
	/**
	 * Resets paging and the end-of-list flag and rebuilds the adapter. The list is cleared and
	 * reloaded only while the static isRequest flag is false.
	 */
	public void refreshAndGetVoid(){
    	mCurrentIndex = 0;
    	hasMoreData = true;
    	adapterVoid();
    	Log.i("postRequest", "postRequest----" + isRequest);
    	if(!isRequest){
    		clearDataset();
    		postRequest();
    	}
	}

	
	/**
	 * Chooses the car: the current one when getActivityAtIndex(-1) is AccessoriesActivity,
	 * otherwise the first garage car or the default car, which then becomes current. It then
	 * derives the status code. With garage cars and showing true, it returns 2 for a missing VIN,
	 * 3 or 32 (32 for the tire name) for a missing front wheel size, and 4 once the size is known;
	 * showing not true gives 5. An empty garage gives 1 only for a sample car.
	 */
	private int getStatus(){
		//判断Activity,正常或者选择车辆情况
		Class targetActivity = MyActivityManager.getActivityManager(getApplicationContext()).getActivityAtIndex(-1);        
		carItem = null;
		if (targetActivity.equals(AccessoriesActivity.class)){
			Log.i("0725activityname", "targetActivity.equals( AccessoriesActivity.class)====" + targetActivity.getName());
			carItem = MyCarManager.getInstance(this).getCurrentCar();
		}else{	
			if (MyCarManager.getInstance(this).myCarList.size() > 0)
				carItem = MyCarManager.getInstance(this).myCarList.get(0);
			else
				carItem = MyCarManager.getInstance(this).getCurrentCar().getDefaultCar();
			//更新currentcar
			MyCarManager.getInstance(this).setCurrentCar(carItem);
		}
		Log.i("carItem", " getCarFrontWheelSize=" + carItem.getCarFrontWheelSize() + "    getCarRearWheelSize=" + carItem.getCarRearWheelSize());
		//更换header
		textView.setText("以下配件适合   " + carItem.getCarSeriersName() +"   车系,但不一定适合您的车");
		//依次校验   情景一,我的车库是空 情景二 VIN码，设置轮胎尺寸（轮胎）   其他默认数据
		int listSize = MyCarManager.getInstance(this).myCarList.size();
		Log.i("fitting.name", "fitting.name=" + String.valueOf(mFitting.showing));
		if (listSize > 0) {
			Log.i("fitting.name", "carItem.getCarVin()=" + carItem.getCarVin());
			if(String.valueOf(mFitting.showing).equals("true")&&(carItem.getCarVin()==null||carItem.getCarVin().equals(""))){
				//vin码是空值的，就提示填写vin
				changeData = 2;               
			} else if(String.valueOf(mFitting.showing).equals("true")&&(carItem.getCarVin()!=null ||!carItem.getCarVin().equals(""))&&(carItem.getCarFrontWheelSize()==null ||carItem.getCarFrontWheelSize().equals(""))){
				
				if(mFitting.name.equals("轮胎")){
					changeData = 32;  
				
				}else{
					changeData = 3;
					
				}
			} else if(String.valueOf(mFitting.showing).equals("true")&&(carItem.getCarVin()!=null ||!carItem.getCarVin().equals(""))&&(carItem.getCarFrontWheelSize()!=null &&!carItem.getCarFrontWheelSize().equals(""))){
				changeData = 4;
			} else if(!String.valueOf(mFitting.showing).equals("true")){
			    changeData = 5;
			}
		}else{
			 if(MyCarManager.getInstance(this).getCurrentCar().isSampleCar()){
			 	//车库为空就使用样车
			 	changeData = 1;
			 }
		}
		
        return changeData;	
	}
	
	/**
	 * Recomputes the header, rebuilds the adapter and reloads page 1 unless isRequest is set, then
	 * installs item routing.
	 */
	public void onResume(){
		super.onResume();
		//判断Activity,正常或者选择车辆情况
		Class targetActivity = MyActivityManager.getActivityManager(getApplicationContext()).getActivityAtIndex(-1);
		Log.i("0725activityname", "activity=" + targetActivity.getName());
		resetHeader();
		refreshAndGetVoid();
	    // Positions count the header row. Example: status 1 with 10 goods puts the header at 0,
	    // goods at 1 to 10 and the footer, if any, at 11, so any position of myList.size() + 1 or
	    // more is treated as the footer.
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Intent intent = new Intent();
	            Bundle mBundle = new Bundle();    
	            FittingInfo fittingInfoitem = (FittingInfo) parent.getItemAtPosition(position);
	            intent.putExtra("extra_fitting_info", fittingInfoitem);
	            //需要用到的车辆信息
	            mBundle.putSerializable("webSite_webSiteName", webSite_webSiteName);
	            mBundle.putParcelable("NewCar", MyCarManager.getInstance(FittingInfoActivity.this).getCurrentCar());
	            mBundle.putString("Tire", "Tire");
	            Log.i("getStatus()0721", "changeData=changeData"+ changeData);
	            Log.i("getStatus()0721", "changeData=position" + String.valueOf(position));
	            Log.i("getStatus()0721", "changeData=myList.size()" + String.valueOf(myList.size()));
	            Log.i("getStatus()0721", "changeData=mListView.size()" + String.valueOf(mListView.getCount()));
	            Log.i("getStatus()0721", "changeData=mAdapter.size()" + String.valueOf(mFittingInfoAdapter.getCount()));
	            switch (changeData) {
	            // Status 1 (sample car): the header opens car brand selection, and goods open the
	            // detail screen.
	            case 1:
	                if(position == 0){
	                    intent.setClass(FittingInfoActivity.this, CarBrandActivity.class);
	                    intent.putExtras(mBundle);
	                    startActivity(intent);
	                }else if (position >= myList.size() + 1){
	                    clickFooter();
	                }else{
	                    intent.setClass(FittingInfoActivity.this, FittingDetailActivity.class);
	                    //传递车辆信息
	                    intent.putExtras(mBundle);
	                    startActivity(intent);
	                }
	            break;
	            // Status 2 (no VIN): the header opens VinActivity directly, and goods first show a
	            // dialog whose second button leads there.
	            case 2:
	                if(position == 0){
	                    intent.setClass(FittingInfoActivity.this, VinActivity.class);
	                    intent.putExtras(mBundle);
	                    startActivity(intent);
	                }else if(position >= myList.size() + 1){
	                    clickFooter();
	                }else{
	                    AlertDialog.Builder builder = new AlertDialog.Builder(FittingInfoActivity.this);
	                    builder.setMessage("需要知道您的具体车型信息，来完成适用配件的精确匹配！期间可能需要您查看行驶证");
	                    builder.setTitle("抱歉，需要知道您的具体车型！");
	                    builder.setIcon(android.R.drawable.ic_dialog_alert);
	                    builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                    });
	                    builder.setNegativeButton("下一步", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                            //执行下一步操作 
	                            intent.setClass(FittingInfoActivity.this, VinActivity.class);
	                            intent.putExtras(mBundle);
	                            startActivity(intent);
	                        }
	                    });
	                    builder.create().show();
	                }
	                break;
	                
	                // Statuses 3, 4 and 5 open goods details directly; rows below the goods act as
	                // the footer.
	                case 3:               
		                if(position >= myList.size() + 1){
		                    clickFooter();
		                }else{
		                    intent.setClass(FittingInfoActivity.this, FittingDetailActivity.class);
		                    //传递车辆信息
		                    intent.putExtras(mBundle);
		                    startActivity(intent);
		                }
	                break;
	            case 4:
	                if(position >= myList.size() + 1){
	                    clickFooter();
	                }else{
	                    intent.setClass(FittingInfoActivity.this, FittingDetailActivity.class);
	                    //传递车辆信息
	                    intent.putExtras(mBundle);
	                    startActivity(intent);
	                }
	                break;

	            case 5:
	                if(position >= myList.size() + 1){
	                    clickFooter();
	                }else{
	                    intent.setClass(FittingInfoActivity.this, FittingDetailActivity.class);
	                    intent.putExtras(mBundle);
	                    startActivity(intent);
	                }
	                break;
	                // Status 32 works like 2 but leads to TyleChoseActivity for the wheel size.
	                case 32:
					if (position == 0) {
						intent.setClass(FittingInfoActivity.this,
								TyleChoseActivity.class);
						// 传递车辆信息
						intent.putExtras(mBundle);
						startActivity(intent);
					} else if (position >= myList.size() + 1) {
						clickFooter();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FittingInfoActivity.this);
						builder.setMessage("需要知道您的具体轮胎尺寸，期间可能需要您查看轮胎");
						builder.setTitle("抱歉，需要知道您的轮胎尺寸！");
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setPositiveButton("放弃",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("下一步",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 执行下一步操作
										intent.setClass(
												FittingInfoActivity.this,
												TyleChoseActivity.class);
										intent.putExtras(mBundle);
										startActivity(intent);
									}
								});
						builder.create().show();
					}
					break;

	            default:
	                break;
	            }
	        }
	    });
	    resetHeader();
	}
	

	
	
	/**
	 * Switches to mode "0", drops the "see more" footer and reloads from page 1 through
	 * refreshAndGetVoid. The reload is skipped while isRequest is set.
	 */
	public void clickFooter(){
		isRecommended = "0";
		mListView.removeFooterView(footer);
		refreshAndGetVoid();
		ptrView.setReleaseLabel("松开即可刷新");
	    topMenu.setVisibility(View.VISIBLE);
	    resetHeader();
	}
	
	
	/**
	 * Both headers are removed first so the counts below start from zero. Statuses 2 and 32 add
	 * the header with the precise-configuration tip, status 1 adds it only while isRequest is
	 * false, and other statuses leave it off. Without a header, a spacer is added instead: 60 px
	 * tall when topMenu is visible, 1 px otherwise, so the first row is not hidden behind the
	 * menu.
	 */
	private void resetHeader(){
	    changeData = getStatus();
		mListView.removeHeaderView(header);
		mListView.removeHeaderView(emptyHeader);
		//为了type对应
		if(changeData == 1){
			if(!isRequest){
				if(mListView.getHeaderViewsCount() == 0){
					Log.v("0620", "mListView.getHeaderViewsCount()==0");
					mListView.addHeaderView(header);
				}
			}
		}else if(changeData == 2 || changeData == 32){
			tip_bottom.setText("我要精确配置");
			if(mListView.getHeaderViewsCount() < 1 ){
				mListView.addHeaderView(header);
			}
		}else if(changeData == 5 || changeData == 4 || changeData == 3){
			if(mListView.getHeaderViewsCount() > 0){
				mListView.removeHeaderView(header);
			}
		}
		/**
		 * 没有 header 时加入一个空的 header，高度随 topMenu 是否可见而定
		 */
		if (mListView.getHeaderViewsCount() < 1) {
			Log.d("0721header", "没有header");
			if(topMenu.getVisibility() == View.VISIBLE){
				emptyHeader.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 60));
				Log.e("0721header", "visible");
			}else{
				emptyHeader.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 1));
				Log.e("0721header", "gonegonegone");
			}
			mListView.addHeaderView(emptyHeader);
		}
	}

}
