/*
 * Shows one merchant's details. onCreate reads the StoredId extra and builds one shared params
 * list, then posts it to merchants and keeps the StoreBasic object of the first Content entry in
 * storebasic. It then checks the intro radio, and the RadioCheckedChangeListener registered in
 * onCreate reacts to each check change. Each tab swaps a freshly inflated layout into box, filled
 * from storebasic or from shop_services, shop_product or shop_commentary posts that reuse the same
 * params. Service and product replies are cached in myServiceList and productItemList, with flags
 * and flagp marking that a request was started. The address button and the qualification icons
 * launch other activities.
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.ShopProductListAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.BDMapActivity;
import com.ralvario.location.POI;
import com.ralvario.modle.ProductItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductMainActivity extends NetWorkBaseActivity {
	/**
	 * 0 until the first shop_product request is started, then 1; the product tab uses it to choose
	 * between posting and rebuilding its list from productItemList.
	 */
	int flagp = 0;
	/**
	 * Same role as flagp for the service tab: 0 until shop_services is first posted, then 1, after
	 * which myServiceList is reused.
	 */
	int flags = 0;
	private boolean tag = false;
	private TextView address, phone, introduction, fuwumiaoshu,radioComment;
	private ImageView image_visited,image_tmall,image_daijian,shop_main_bgimg;
	private RatingBar ratingbar;
	private TextView shopName, shopTime;
	private TableLayout tablelayout;
	private RadioGroup radioGroup;
	private RadioButton radioIntro, radioService, radioProduct;
	private LinearLayout box;
	/**
	 * Used only to fetch the StoreBigImage bitmap shown as the header background.
	 */
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private LayoutInflater inflater;
	/**
	 * Filled by the shop_product reply and never cleared in this class; the product tab rebuilds
	 * its adapter from it on later selections.
	 */
	private ArrayList<ProductItem> productItemList = new ArrayList<ProductItem>();
	int count;
	/**
	 * Built once in onCreate and sent unchanged with all four posts, so every request names the
	 * same shop, car, coordinates and token.
	 */
	List<NameValuePair> params;
	/**
	 * One map per service with keys ServiceName, ServicePrice, ServiceId, ServiceRemark and
	 * ServiceCommentNum; the adapters show every key except ServiceId.
	 */
	List<HashMap<String, String>> myServiceList = new ArrayList<HashMap<String, String>>();
    /**
     * Null until a merchants reply parses far enough; the intro tab and AddressOnClickListener
     * both read shop fields from it.
     */
    JSONObject storebasic;	
    ProductItem productItem;
    String storedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxx",11111111);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main);
		enableBackButton();
		titleText.setText("商户详情");
		Intent intent=getIntent();
		// The launching intent must carry extras; the StoredId value becomes the ShopId parameter
		// of every request.
		storedId=intent.getExtras().getString("StoredId");
		Log.v("Log_123", storedId);

		// 水平布局
		radioGroup = (RadioGroup) findViewById(R.id.shop_radioGroup);
		radioIntro = (RadioButton) findViewById(R.id.shop_radio_intro);
		radioService = (RadioButton) findViewById(R.id.shop_radio_service);
		radioProduct = (RadioButton) findViewById(R.id.shop_radio_product);
		radioComment=(RadioButton)findViewById(R.id.shop_radio_comment);
		// 联动box
		box = (LinearLayout) findViewById(R.id.box_product);
		
		ratingbar = (RatingBar) findViewById(R.id.shop_main_ratingbar);
		shopName = (TextView) findViewById(R.id.shop_main_name);
		shopTime = (TextView) findViewById(R.id.shop_main_time);
		shop_main_bgimg = (ImageView) findViewById(R.id.shop_main_bgimg);
		image_tmall= (ImageView) findViewById(R.id.image_tmall);
		image_visited = (ImageView) findViewById(R.id.image_visited);
		image_daijian = (ImageView) findViewById(R.id.image_daijian);
		//商户信息
		address = (TextView) findViewById(R.id.shop_intro_address);
		phone = (TextView) findViewById(R.id.shop_intro_phone);
		introduction = (TextView) findViewById(R.id.shop_intro_introduction);
		// The ImageFetcher singleton gets this activity and a default image here, before the
		// product adapter later takes the same instance.
		ImageFetcher.getInstance().setMcontect(ProductMainActivity.this);
		ImageFetcher.getInstance().setLoadingImage(R.drawable.pic_default_6060);

		// 进入商户详情需要使用的信息
		params = new ArrayList<NameValuePair>();
		// Brand, serial and style come from the current car, whose result is dereferenced
		// directly, so a current car is expected to exist when this screen opens.
		params.add(new BasicNameValuePair("BrandId", MyCarManager
				.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager
				.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(
				this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("ShopId",
				storedId));
		
		// Longitude and Latitude are fixed strings, so the server receives the same coordinates on
		// every call whatever the device position.
		params.add(new BasicNameValuePair("Longitude", "120.55"));
		
		params.add(new BasicNameValuePair("Latitude", "30.123"));
		params.add(new BasicNameValuePair("UserAgent",
				  "Android/0.7"));
		
		// With no signed-in user an empty token is sent instead.
		params.add(new BasicNameValuePair("Token",
				MyUserManager.getInstance(this).getCurrentUser() == null?"":MyUserManager.getInstance(this).getCurrentUser().getToken()));
		// Without network nothing is posted, storebasic stays null and this code checks no tab.
		if (((MyApplication)getApplication()).CheckNetworkState()) {
			showProgressDialog();
			new HttpConnection().post("merchants", params,
					new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							dismissProgressDialog();
							Log.v("Log_post了", "merchants");
							if (result != "fail") {
								try {
									JSONObject object = new JSONObject(result);
									
									// Only the first Content element is read; an empty array makes
									// getJSONObject(0) throw JSONException, caught below, leaving
									// storebasic null.
									JSONArray shopproduct = object.getJSONArray("Content");
									log("333content", shopproduct.toString());
								    JSONObject json=shopproduct.getJSONObject(0);
								    storebasic=json.getJSONObject("StoreBasic");
								    // StoreStar arrives as text and is parsed to a float, e.g.
								    // "4.5" gives four and a half stars.
								    ratingbar.setRating(Float.parseFloat(storebasic.getString("StoreStar")));
									shopName.setText(storebasic.getString("StoreName"));
									shopTime.setText(storebasic.getString("StoreServiceTime"));
									Log.e("Log_icon", storebasic.getString("StoreBranch"));
									// Each character of StoreQualification is tested: '1', '2' and
									// '3' each reveal and wire one icon, other characters are
									// ignored, and a repeated digit just sets the same icon again.
									// For example "13" shows image_visited and image_daijian.
									String qualification=storebasic.getString("StoreQualification");
									char codes[]=qualification.toCharArray();
									for(int i=0;i<codes.length;i++){
										if(codes[i]=='1'){
											image_visited.setVisibility(View.VISIBLE);
											image_visited.setOnClickListener(new QualificationClickListener());
										}else if(codes[i]=='2'){
											image_tmall.setVisibility(View.VISIBLE);
											image_tmall.setOnClickListener(new QualificationClickListener());
										}else if(codes[i]=='3'){
											image_daijian.setVisibility(View.VISIBLE);
											image_daijian.setOnClickListener(new QualificationClickListener());
										}
									}
									Log.d("Log_image", storebasic.getString("StoreBigImage"));
									// The download is asynchronous; the bitmap becomes the header
									// background only when imageLoaded fires.
									asyncImageLoader.downloadBitmap( storebasic.getString("StoreBigImage"),new AsyncImageLoader.ImageCallback() {
												@Override
												public void imageLoaded(
														Bitmap bitmap, String imageName) {
													shop_main_bgimg.setBackgroundDrawable(new BitmapDrawable(bitmap));
												}
											});
															
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Checking the intro radio triggers onCheckedChanged to build the
								// intro page. This runs even when parsing threw, in which case the
								// intro page meets the null storebasic check and stays unfilled.
								radioIntro.setChecked(true);
							}
						}
					});
		}
		
		// 获取触发事件
		radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener());
	}

	/**
	 * 实现RadioButton的checkedChange事件
	 */
	private class RadioCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {
		
		/**
		 * The height is fixed at count * 160 pixels rather than measured, so 5 rows get 800 pixels
		 * and 0 rows get a height of 0.
		 */
		public ListView getNewListView(int count) {
			ListView listView = new ListView(ProductMainActivity.this);	
			
			listView.setBackgroundResource(R.drawable.table_style);
			listView.setPadding(8, 0, 8, 0);
			listView.setDivider(null);
			
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.height = count * 160;
			listView.setLayoutParams(layoutparams);
			return listView;
		}

		/**
		 * Highlights rb, clears box and adds the inflated layout as box's only child. The service
		 * and product callbacks rely on box.getChildAt(0) being such a page.
		 */
		public View checkSetUp(int id, RadioButton rb, String log) {
			Log.d("Log_checked", log);
			rb.setTextAppearance(ProductMainActivity.this, R.style.fc_fff);
			box.removeAllViews();
			View page = View.inflate(ProductMainActivity.this, id, null);
			Log.v("new layout create", "*******************");
			box.addView(page);
			return page;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// All four tabs return to the default style first, so only the tab being handled ends
			// up highlighted.
			radioService.setTextAppearance(ProductMainActivity.this,
					R.style.fc_dft);
			radioIntro.setTextAppearance(ProductMainActivity.this,R.style.fc_dft);
			radioProduct.setTextAppearance(ProductMainActivity.this, R.style.fc_dft);
			radioComment.setTextAppearance(ProductMainActivity.this, R.style.fc_dft);
			// 用于存储与box交互的变量
			View page = null;
			switch (checkedId) {
			case R.id.shop_radio_intro:
				// A reply without StoreScope (or an earlier intro field) leaves the table empty.
				String scope = "";
				// 添加layout
				page = checkSetUp(R.layout.shop_intro, radioIntro,"intro--checked");
				// Before merchants has answered, or when its reply did not parse, the page stays empty.
				if (storebasic == null) {
					break;
				}
				// These fields are reassigned to views inside the newly inflated page, replacing
				// the references taken in onCreate.
				address = (TextView) page
						.findViewById(R.id.shop_intro_address);
				phone = (TextView) page.findViewById(R.id.shop_intro_phone);
				introduction = (TextView) page
						.findViewById(R.id.shop_intro_introduction);
				fuwumiaoshu = (TextView) page
						.findViewById(R.id.fuwumiaoshu);
				
				tablelayout=(TableLayout) page
						.findViewById(R.id.shop_intro_tablelayout);
			
				
				// A missing key stops the try at that key, so the later fields keep their layout
				// text and scope stays empty.
				try {
					address.setText(storebasic.getString("StoreAddress"));
					 phone.setText(storebasic.getString("StorePhone"));
					introduction.setText(storebasic.getString("StoreIntroduction"));
					scope=storebasic.getString("StoreScope");
					} catch (JSONException e) {
					e.printStackTrace();
				}
				// Scope items are laid out three per row. A 2x62 grey bar follows each item that
				// does not end a row, and a 430x2 grey line goes between full rows but not after
				// the last item. For example "a,b,c,d" gives a|b|c, a line, then d followed by a
				// bar.
				if(!scope.equals("")){
					String[] servicescope=scope.split(",");
					// This first row is replaced before use, because i = 0 satisfies i % 3 == 0.
					TableRow tr = new TableRow(ProductMainActivity.this);;
					for(int i=0;i<servicescope.length;i++){
						log("scope", servicescope[i]);
						if(i%3 == 0){
							tr= new TableRow(ProductMainActivity.this);
							tr.setGravity(Gravity.CENTER_VERTICAL);
							tablelayout.addView(tr);
						}
						
						TextView tv=new TextView(ProductMainActivity.this);
						tv.setWidth(150);
						tv.setHeight(60);
						tv.setText(servicescope[i]);
						tv.setGravity(Gravity.CENTER);
						tr.addView(tv);
			            if((i+1)%3!=0){
			            	TextView tmpView=new TextView(ProductMainActivity.this);
			            	tmpView.setBackgroundColor(Color.LTGRAY);
			            	tmpView.setWidth(2);
			            	tmpView.setHeight(62);
							tr.addView(tmpView);
			            }
			            if(((i+1)%3) == 0 && i != servicescope.length-1) {
			            	TextView tmpView=new TextView(ProductMainActivity.this);
			            	tmpView.setBackgroundColor(Color.LTGRAY);
			            	tmpView.setWidth(430);
			            	tmpView.setHeight(2);
			            	tablelayout.addView(tmpView);
			            }
						
					}
					
				}
				Log.v("xxxx", scope);
				
				// An empty introduction hides both the text and its fuwumiaoshu label; INVISIBLE
				// keeps the space they occupy.
				if(introduction.getText().equals("")){
					introduction.setVisibility(View.INVISIBLE);
					fuwumiaoshu.setVisibility(View.INVISIBLE);
				}
				// The button on the intro page opens the map for this shop.
				Button list_complany_name = (Button) page.findViewById(R.id.list_complany_name);
				list_complany_name.setOnClickListener(new AddressOnClickListener());
				break;
			case R.id.shop_radio_service:
				// 动态添加布局
				page =checkSetUp(R.layout.shop_serviceproduct,radioService, "radio_service_checked");
				// Only the first selection of this tab sends shop_services. flags becomes 1 as
				// soon as the request is started (not when offline), so later selections rebuild
				// the list from myServiceList without a new request.
				if (flags == 0) {
					// post请求
					// 动态添加listview
					if (((MyApplication)getApplication()).CheckNetworkState()) {
						showProgressDialog();
						// The reply adds its list to the service page showing when it arrives.
						// checkSetUp empties box on every tab change, so if another tab shows by
						// then, the next selection builds the list from myServiceList.
						new HttpConnection().post("shop_services", params,
								new HttpConnection.CallbackListener() {
									@Override
									public void callBack(String result) {
										Log.v("Log_post了service", "shop_service");
										dismissProgressDialog();
										if (result != "fail") {
											Log.v("Log_post了service", result);
											
											try {
												JSONObject object = new JSONObject(
														result);
												// Result 0 carries the list in Content, 4 shows a
												// "no information" dialog, and any other code leaves
												// the page as it is.
												switch (object.getInt("Result")) {
												case 0:
													JSONArray service_content = object
													.getJSONArray("Content");
												    int len = service_content
															.length();
	
												    for (int i = 0; i < len; i++) {
														HashMap<String, String> map = new HashMap<String, String>();
														map.put("ServiceName",
							     									((JSONObject) service_content.get(i))
											    					.getString("ServiceName"));
														map.put("ServicePrice",((JSONObject) service_content.get(i))
														.getString("ServicePrice"));
														map.put("ServiceId",((JSONObject) service_content.get(i))
														.getString("ServiceId"));
														map.put("ServiceRemark",((JSONObject) service_content.get(i))
														.getString("ServiceRemark"));
														map.put("ServiceCommentNum",((JSONObject) service_content.get(i))
														.getString("ServiceCommentNum"));
														// add(i, map) inserts at index i; myServiceList is
														// empty when this single request's reply arrives, so
														// entries end up in reply order.
														myServiceList.add(i,map);
													}
	
													Log.v("service_count",String.valueOf(len));
													// The list is sized from this reply's row count.
													ListView service_lsitView = getNewListView(len);
													SimpleAdapter adapter = new SimpleAdapter(
															ProductMainActivity.this,
															myServiceList,
															R.layout.shop_service_row,
															new String[] {
																	"ServiceName",
																	"ServiceRemark",
																	"ServicePrice",
																	"ServiceCommentNum" },
															new int[] {
																	R.id.shop_service_name,
																	R.id.shop_service_detail,
																	R.id.shop_service_price,
																	R.id.shop_service_commentN });
													service_lsitView
															.setAdapter(adapter);
													Log.v("service_listView",service_lsitView.toString());
													// The list is attached only if the service tab is
													// still checked. box's first child is then the page
													// inflated for the current service selection.
													if (radioService.isChecked()) {
														((ViewGroup) box.getChildAt(0))
																.addView(service_lsitView);
													}
        											break;
        										case 4:
        											Log.e("Log_returnedNUM", "result is 4");
        											Dialog dialog =new AlertDialog.Builder(ProductMainActivity.this).setMessage
        											("该商家暂时未添加相关信息").setNegativeButton("知道了", null).create();
        											dialog.show();
        											break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

								});
						// flags is set as soon as the post is started, whatever the reply, so a
						// failed or empty reply leaves later selections rebuilding an empty list.
						flags = 1;
					}
					
				} else if (flags == 1) {
					// Cached path: the list is rebuilt from myServiceList and added to the page
					// just inflated, without a request.
					Log.v("service_list",String.valueOf(myServiceList.size()));
					ListView service_lsitView = getNewListView(myServiceList.size());
					SimpleAdapter adapter = new SimpleAdapter(ProductMainActivity.this,myServiceList,R.layout.shop_service_row,
							new String[] {"ServiceName",
										  "ServiceRemark",
										  "ServicePrice",
										  "ServiceCommentNum" 
							             },
							new int[] {R.id.shop_service_name,
									   R.id.shop_service_detail,
									   R.id.shop_service_price,
									   R.id.shop_service_commentN 
									   });
					service_lsitView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					((ViewGroup) page).addView(service_lsitView);

				}
				Log.d("Log_flagService", String.valueOf(flags));
				break;
			
			case R.id.shop_radio_product:
				page = checkSetUp(R.layout.shop_serviceproduct,radioProduct, "radio_product_checked");
				// The product tab follows the same pattern as the service tab, using flagp and
				// productItemList.
				if (flagp == 0) {
					Log.d("Log_flagp", String.valueOf(flagp));	
					if (((MyApplication)getApplication()).CheckNetworkState()) {
						showProgressDialog();
						new HttpConnection().post("shop_product", params,
								new HttpConnection.CallbackListener() {

									@Override
									public void callBack(String result) {
										dismissProgressDialog();
										Log.v("Log_post了Product", "shop_product");
										if (result != "fail") {
											Log.v("Log_post了product", result);
											try {
												JSONObject object = new JSONObject(
														result);
												switch (object.getInt("Result")) {
												case 0:
												JSONArray shopproduct = object.getJSONArray("Content");
												// With Result 0 but an empty Content array, get(0)
												// throws JSONException, which is caught below, so
												// nothing is added.
												Log.v("Log_post了有结果", shopproduct.get(0).toString());
												int len = shopproduct.length();
												for (int i = 0; i < len; i++) {
											    // Each Content object becomes one ProductItem,
											    // appended in reply order.
											    ProductItem item = new ProductItem(
																shopproduct.getJSONObject(i)
																);
												productItemList.add(item);
											}
												// The adapter takes the ImageFetcher singleton that
												// onCreate set up.
												ShopProductListAdapter adapter = new ShopProductListAdapter(
														ProductMainActivity.this,productItemList,ImageFetcher.getInstance(ProductMainActivity.this));
												ListView listView_product = getNewListView(len);
												listView_product.setAdapter(adapter);
												adapter.notifyDataSetChanged();
												// As with services, the list is attached only if the
												// product tab is still checked when the reply
												// arrives.
												if (radioProduct.isChecked()) {
													((ViewGroup) box.getChildAt(0)).addView(listView_product);
												}
												
													break;
												case 4: 
													Log.e("Log_returnedNUM", "product444444444");
													Dialog dialog =new AlertDialog.Builder(ProductMainActivity.this).setMessage
													("该商家暂时未添加相关信息").setNegativeButton("知道了", null).create();
													dialog.show();
													break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

								});
						// flagp is set once the post is started, so later selections use
						// productItemList whatever this reply contained.
						flagp = 1;
					}
					
				} else if (flagp == 1) {
					
					ShopProductListAdapter adapter = new ShopProductListAdapter(
							ProductMainActivity.this,productItemList,ImageFetcher.getInstance(ProductMainActivity.this));
					// The list height comes from the cached item count.
					ListView listView_product = getNewListView(productItemList.size());
					
			        listView_product.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					((ViewGroup) page).addView(listView_product);

				}
				
				Log.d("Log_flagp", String.valueOf(flagp));
				break;
				// The comment tab does not use checkSetUp: it highlights itself and empties box,
				// then posts on every selection with no caching.
				case R.id.shop_radio_comment:
					radioComment.setTextAppearance(ProductMainActivity.this,
							R.style.fc_fff);
					box.removeAllViews();
			
					if (((MyApplication)getApplication()).CheckNetworkState()) {
						showProgressDialog();
						
						new HttpConnection().post("shop_commentary", params,
								new HttpConnection.CallbackListener() {

									@Override
									public void callBack(String result) {
										dismissProgressDialog();
										Log.v("Log_post了comment", result);
										if (result != "fail") {
											Log.v("Log_post了comment", result);
											try {
												JSONObject object = new JSONObject(
														result);
												// Codes 3 and 4 show the same "no information"
												// dialog; any other code, including 0, adds nothing
												// to the empty box.
												switch (object.getInt("Result")) {
												case 3: 
													Log.e("Log_returnedNUM", "product444444444");
													Dialog dialog =new AlertDialog.Builder(ProductMainActivity.this).setMessage
													("该商家暂时未添加相关信息").setNegativeButton("知道了", null).create();
													dialog.show();
													break;
												case 4: 
													Log.e("Log_returnedNUM", "product444444444");
													Dialog dialog1 =new AlertDialog.Builder(ProductMainActivity.this).setMessage
													("该商家暂时未添加相关信息").setNegativeButton("知道了", null).create();
													dialog1.show();
													break;
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}

								});
					}
					break;
			default:
				break;

			}

		}
	}
	/**
	 * Every qualification icon starts DialogActivity with no extras, so all three icons open the
	 * same screen.
	 */
	private class QualificationClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		Intent intent = new Intent(ProductMainActivity.this, DialogActivity.class);
		startActivity(intent);
		}	
     }
	
	/**
	 * Each log overload prefixes the tag with "Log_" and logs at verbose level, e.g. log("scope",
	 * "x") writes under Log_scope.
	 */
	@Override
	public void log(String tag, String message) {
		Log.v("Log_" + tag, message);
	}

	@Override
	public void log(String tag, int message) {
		Log.v("Log_" + tag, String.valueOf(message));
	}

	/**
	 * The float and double overloads convert the value with String.valueOf before logging.
	 */
	public void log(String tag, float message) {
		Log.v("Log_" + tag, String.valueOf(message));
	}

	public void log(String tag, double message) {
		Log.v("Log_" + tag, String.valueOf(message));
	}
	
	/**
	 * Builds a single POI from storebasic and opens BDMapActivity with it.
	 */
	private class AddressOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent mapintent = new Intent(ProductMainActivity.this, BDMapActivity.class);
			POI mPoi = new POI();
			// Latitude and longitude come as strings and are parsed to doubles. If a key is
			// missing, the POI keeps only the fields set before that key.
			try {
				mPoi.setName(storebasic.getString("StoreName"));
				mPoi.setDescription(storebasic.getString("StoreAddress"));
				mPoi.setLatitude(Double.parseDouble(storebasic.getString("StoreLatitude")));
				mPoi.setLongitude(Double.parseDouble(storebasic.getString("StoreLongtitude")));
				mPoi.setImageUrl(storebasic.getString("StoreBigImage"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A one-element list is passed as a parcelable array list under extra_pois, the key
			// BDMapActivity is started with here.
			ArrayList<POI> pois = new ArrayList<POI>(1);
			pois.add(mPoi);
			mapintent.putParcelableArrayListExtra("extra_pois", pois);
			ProductMainActivity.this.startActivity(mapintent);
		}
		
	}
}
