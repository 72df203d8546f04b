/*
 * Loads and shows the detail of one service: onCreate reads the "productId" extra and binds the
 * views, then networkRequest posts it to "goods_detail" and fills the screen from the returned
 * "Content" JSON, which stays in the content field. The isF field (0 not a favourite, 1 a
 * favourite) is set from that response and redrawn by resetFAV. Tapping either favourite control
 * flips isF at once and asks RecordManager to insert or delete, and recordListener puts it back if
 * that fails. Other taps dial the shown phone, open the shop, or open comments, or the login
 * screen when there is no token.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.RecordItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;
import com.ralvario.views.ClickableCornerLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小di商品详情
 *
 */
public class ProductDetailsActivity extends NetWorkBaseActivity {

	/**
	 * Only insert and delete react. Each shows a toast and broadcasts ACTION_NAME
	 * ("Refresh_record"), so other screens holding favourite lists can reload. A failed one
	 * (RecordManager has already shown why) undoes the tap instead. The update and get callbacks
	 * are ignored here.
	 */
	public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {

		@Override
		public void updateMyRecordData(ArrayList<RecordItem> data, boolean refresh) {

		}

		@Override
		public void insertMyRecordData(ArrayList<RecordItem> data, boolean refresh) {
			// A false refresh means the insert failed. favListener had already set isF to 1 before
			// calling RecordManager, so it goes back to 0 and the button is redrawn to match what
			// is stored.
			if (!refresh) {
				isF = 0;
				resetFAV();
				return;
			}
			Toast.makeText(getApplicationContext(), R.string.save_favor_sucessed, Toast.LENGTH_SHORT).show();
			Intent mIntent=new Intent( ACTION_NAME );
			sendBroadcast( mIntent );

		}

		@Override
		public void getMyRecordData(ArrayList<RecordItem> data, boolean refresh) {

		}

		@Override
		public void deleteMyRecordData(ArrayList<RecordItem> data, boolean refresh) {
			// Mirror of the insert case: favListener had already set isF to 0 before the delete,
			// so a failure sets it back to 1.
			if (!refresh) {
				isF = 1;
				resetFAV();
				return;
			}
			Toast.makeText(getApplicationContext(), R.string.cancel_favor_sucessed, Toast.LENGTH_SHORT).show();
			Intent mIntent=new Intent( ACTION_NAME );
			sendBroadcast( mIntent );
		}
		
	};
	private final String ACTION_NAME ="Refresh_record";
	/**
	 * Set from "ShopId" only after a successful load, so it is null until then.
	 */
	private String storeId;
	
	private TextView price;
	private Button ser_de_phone;
	private Button favor;
	private String productId;
	private ClickableCornerLayout myLayout;
	private TextView servName; 
	private TextView servDescription; 
	private TextView storeName;
	private TextView gsf;
	private TextView zdjgsf;
	private TextView starC;
	private TextView favorC;
	
	private ImageView product_image;
	
	int flag;
	// 详情参数表格的Grid控件
    private GridView mGridForProductInfo;
    // 产品信息列表
    private List<ProDetailsActivity.ItemProductProperty> mPropertyList;
    private RatingBar star;
    private RelativeLayout add_myfavourite;
    private TableLayout tablelayout;
    private LinearLayout shop_content;
    /**
     * Only 0 and 1 are drawn by resetFAV; any other value parsed from "IsFavorite" leaves the
     * label and button as they were.
     */
    private int isF;
	/**
	 * Holds the same "ServiceId" value as content and is passed to the comment screen as "ObjId".
	 */
	String ObjId;
	/**
	 * The "Content" object of the last successful response, or null before one arrives; the
	 * favourite and comment handlers check it, and resetFAV reads the favourite count from it.
	 */
	JSONObject content;
	JSONObject content2;
	JSONObject extraItem;
	private String serviceId;
	private TextView no_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_view);
		titleText.setText("商品详情");
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with "productId"; getExtras returns null when
		// there are none.
		productId = bundle.getString("productId");
		enableBackButton();
		// Must run before networkRequest and the listener setup below, since both use the view
		// fields it assigns.
		getViews();
		// The request is asynchronous, so the listeners below are attached before any data exists;
		// hence the null checks on content in the click handlers.
		networkRequest();
		
		ser_de_phone.setOnClickListener(callListener);
		myLayout.setOnClickListener(gotoShopListener);
		shop_content.setOnClickListener(gotoCommentListener);
		add_myfavourite.setOnClickListener(favListener);
		favor.setOnClickListener(favListener);
	}
	
	public void networkRequest(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ServiceId", productId));
		params.add(new BasicNameValuePair("UserAgent","Android/0.7"));
		// Sent as an empty string when nobody is logged in.
		params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(this).getCurrentUser() == null ? ""
				: MyUserManager.getInstance(this).getCurrentUser().getToken()));
		// Assumes a current car exists; its id is sent with every request.
		params.add(new BasicNameValuePair("CarId", MyCarManager.getInstance(this).getCurrentCar().getCarId()));
		// When offline, no request is made and the screen stays unfilled with no message.
		if(((MyApplication)getApplication()).CheckNetworkState()){
			showProgressDialog();
		new HttpConnection().post("goods_detail", params, new  HttpConnection.CallbackListener() {
			@Override
			public void callBack(String result) {
				// Dismissed before any parsing so the dialog closes on failure as well as on
				// success.
				dismissProgressDialog();
				  Log.v("TAG", "product---------------------"+result);
				// The literal "fail" marks a transport failure; anything else is treated as JSON.
				if(!"fail".equals(result)){
					try {
						JSONObject object = new JSONObject(result);
						String http_result = object.getString("Result");
							// Only Result 0 fills the screen; any other number is ignored without
							// a message.
							switch (Integer.parseInt(http_result)) {
							case 0:
								content = object.getJSONObject("Content");
								// A comma-separated list of "name:value" pieces, shown two per
								// grid row.
								String scope = content.getString("ServiceParamter");
								ObjId = content.getString("ServiceId");
								String[] pairs= scope.split(",");
								   Log.i("array1", "array1="+pairs.length);
 		                           // An odd piece count is padded with one blank " : " piece so
 		                           // the last row has two cells. Example: "a:1,b:2,c:3" has 3
 		                           // pieces, becomes "a:1,b:2,c:3, : " with 4, and the extra piece
 		                           // yields an item whose name and value are both a space.
 		                           if(pairs.length%2 != 0 ){
 		                        	  scope = content.getString("ServiceParamter")+", : ";
									}
								String[] paddedPairs= scope.split(",");
								 Log.i("new_array1","new_array1="+paddedPairs.length);
		                         // 赋值产品参数列表
		    					mPropertyList = new ArrayList<ProDetailsActivity.ItemProductProperty>(paddedPairs.length);
		    					for (String pair : paddedPairs) {
		    						// A value containing a colon is cut at it: "time:9:30" gives
		    						// name "time" and value "9".
		    						String[] nameValue = pair.split(":");
		    						// Pieces with no colon, or with nothing after it, split to a
		    						// single element and are dropped. For example, "a:" splits to
		    						// just "a". So mPropertyList can be shorter than paddedPairs.
		    						if (nameValue.length > 1) {
		    							ProDetailsActivity.ItemProductProperty item = new ProDetailsActivity.ItemProductProperty(nameValue[0], nameValue[1]);
		    							mPropertyList.add(item);
		    						}
		    					}
		    					       int gridCellHeight = getResources().getDimensionPixelSize(R.dimen.grid_cell_height);

		    					       int shopHight = getResources().getDimensionPixelSize(R.dimen.shop_cell_height);
		    					      
		                            LinearLayout layout = new LinearLayout(ProductDetailsActivity.this);
									layout.setOrientation(LinearLayout.VERTICAL);
		    					        mGridForProductInfo = new GridView(ProductDetailsActivity.this);
		    					       
		    					        // Two columns, so each row holds two properties.
		    					        mGridForProductInfo.setNumColumns(2);
		    							mGridForProductInfo.setSelector(android.R.color.transparent);
		    							ViewGroup.LayoutParams llp =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    							
		    						   // Rows is the list size divided by two, rounded up: 5 items
		    						   // give 2 + 1 = 3 rows, so the grid gets a fixed height of 3
		    						   // * gridCellHeight.
		    						   int rows = mPropertyList.size() / 2;
		    		                     rows += (mPropertyList.size()%2==0)?0:1;
		    		                     Log.i("rows","rows=="+rows);
		    						    llp.height = rows * gridCellHeight ;
		    	                     
		    	                        mGridForProductInfo.setLayoutParams(llp );
		    	                     
		    	                        mGridForProductInfo.setAdapter(new ProDetailsActivity.ProductPropertyAdapter(
		    	                        		ProductDetailsActivity.this, mPropertyList));
		    	                       layout.addView(mGridForProductInfo);
		    	                      // With fewer than two properties the grid is not added and
		    	                      // no_data is shown. An empty "ServiceParamter" splits to one
		    	                      // empty piece, is padded with " : ", and leaves one blank
		    	                      // item, so it lands here.
		    	                      if (mPropertyList.size()>1) 
		    	                    	  tablelayout.addView(layout);
		    	                      else{
		    	                    	  no_data.setVisibility(View.VISIBLE);
		    	                      }
		    	                      servName.setText(content.getString("ServiceName"));
		    	                      ImageFetcher imageFetcher = ImageFetcher.getInstance();
		    	                      // If no fetcher instance is available the image is simply
		    	                      // not loaded.
		    	                      if (imageFetcher != null) {
		    	                    	  imageFetcher.loadImage(content.getString("ServiceImageUrl"), product_image);
									}
		    	                      
		    	                      String servicePrice = ((MyApplication)getApplication()).killPrice(content.getString("ServicePrice"));
		    	                      // Prefixes the ¥ sign to the processed price.
		    	                      price.setText("\u00A5"+servicePrice);
		    	                      String workHourPrice = ((MyApplication)getApplication()).killPrice(content.getString("ServiceWorkHour"));
		    	                      gsf.setText(workHourPrice);
//		    	                      商户电话
		    	                      if (content.getString("ShopAreaCode").length()>0) {
		    	                    		ser_de_phone.setText(content.getString("ShopAreaCode")+"-"+content.getString("ShopPhone"));
									}else {
										ser_de_phone.setText(content.getString("ShopPhone"));
									}
//		    	                    商户名称
		    	                      storeName.setText(content.getString("ShopName"));
//		    	                     商品描述
		    	                      servDescription.setText(content.getString("ServiceDescription"));
//		    	                     星星等级
		    	                      if (content.getString("ServiceStar").length()>0) {
		    	                    	  star.setRating(Float.parseFloat(content.getString("ServiceStar")));
									}
		    	                    starC.setText(getString(R.string.pingfen)+"("+content.getString("ServiceCommentNum")+")");
		    	                    
		    	                    // Without a token the favourite state comes from the local
		    	                    // database, as a "favorite" record for the current car id and
		    	                    // this service id; with a token the server's "IsFavorite"
		    	                    // value is used.
		    	                    if (MyUserManager.getInstance(ProductDetailsActivity.this).getToken()==null) {
										
		    	                    	boolean favorited = RecordManager.getInstance(ProductDetailsActivity.this).dbContainTheRecord("favorite", 
		    	                    			MyCarManager.getInstance(ProductDetailsActivity.this).getCurrentCar().getCarId(), content.getString("ServiceId"));
		    	                    	if (favorited) {
											isF=1;
										}else {
											isF=0;
										}
									}else {
										isF = Integer.parseInt(content.getString("IsFavorite")); 
									}
		    	                    // Called only after content is assigned, because resetFAV
		    	                    // reads "ServiceFavorite" from it.
		    	                    resetFAV();
		    	                    
		    	                    storeId = content.getString("ShopId");
		    	                    
									break;

								default:
									break;
								}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ProductDetailsActivity.this.getApplicationContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ProductDetailsActivity.this.getApplicationContext(), "网络失败", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		}
		
	}

	/**
	 * Redraws the favourite label and button from isF. The count in brackets is the server's
	 * "ServiceFavorite" from load time, so it does not change when the user taps.
	 */
	private void resetFAV() {
		switch (isF) {
		case 0:
			try {
				favorC.setText("添加收藏("+content.getString("ServiceFavorite")+")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			favor.setBackgroundResource(R.drawable.btn_fav);
			break;

		case 1:
			
		try {
			favorC.setText("已收藏("+content.getString("ServiceFavorite")+")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			favor.setBackgroundResource(R.drawable.btn_fav_hit);
			
			
		default:
			break;
		}
	}
	
	private void getViews(){
		ser_de_phone = (Button) findViewById(R.id.ser_de_phone);
		favor = (Button) findViewById(R.id.ser_de_favbtn);
		myLayout = (ClickableCornerLayout) findViewById(R.id.ser_de_mylayout);
		price = (TextView) findViewById(R.id.ser_de_price);
		servName = (TextView) findViewById(R.id.ser_de_sername);
		storeName = (TextView) findViewById(R.id.ser_de_storename);
		servDescription =(TextView) findViewById(R.id.ser_de_servintro);
		gsf = (TextView) findViewById(R.id.ser_de_gsf);
		zdjgsf = (TextView) findViewById(R.id.ser_de_zdjgsf);
		starC = (TextView) findViewById(R.id.ser_de_starC);
		favorC = (TextView) findViewById(R.id.ser_de_favorC);
		product_image = (ImageView) findViewById(R.id.product_image);
		star = (RatingBar) findViewById(R.id.ser_de_star);
		tablelayout = (TableLayout) findViewById(R.id.shop_intro_tablelayout);
		shop_content = (LinearLayout) findViewById(R.id.shop_content_linearlayout);
		add_myfavourite = (RelativeLayout) findViewById(R.id.add_myfavourite);
		no_data = (TextView) findViewById(R.id.no_data);
	}
	
	//电话
	   private View.OnClickListener callListener = new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				// Dials whatever the button shows, including any area-code dash; ACTION_DIAL opens
				// the dialer with the number without placing the call.
				String phoneNum = ser_de_phone.getText().toString();
				Uri uri = Uri.parse("tel:"+phoneNum);				
				Intent it = new Intent();
				it.setAction(Intent.ACTION_DIAL);
				it.setData(uri);
				startActivity(it);
			}
	    };
	    //前往商户
	    private View.OnClickListener gotoShopListener = new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				((MyApplication)getApplicationContext()).setIsDisplay("no");
				Intent it = new Intent();
				Bundle b = new Bundle();
				// The shop screen receives storeId under the key "StoredId"; a tap before the
				// detail loads sends null.
				it.setClass(ProductDetailsActivity.this, ShopMainActivity.class);
				b.putString("StoredId", storeId);
				it.putExtras(b);
				startActivity(it);
			}
	    };
	    //收藏
	    private View.OnClickListener favListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing to keep until the detail has loaded.
				if (content == null) {
					return;
				}
				// With only the sample car there is no real car to file the favourite under, so a
				// toast is shown and isF stays as it is.
				if (MyCarManager.getInstance(ProductDetailsActivity.this).getCurrentCar().isSampleCar()) {
					Toast t = Toast.makeText(ProductDetailsActivity.this, "没有添加爱车,还不能收藏哦亲", 300);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}else {
					
					// isF is flipped and redrawn before the store call so the button reacts at
					// once; recordListener reverses the flip if the insert or delete fails.
					if (isF==0) {
						isF=1;
						
						Log.v("check isF==0", "aaa");
						resetFAV();
						// Both branches build the same RecordItem from the loaded content and the
						// current car; only the RecordManager call differs.
						RecordItem item = new RecordItem();
						item.setCarId(MyCarManager.getInstance(ProductDetailsActivity.this).getCurrentCar().getCarId());
						try {
							item.setRecordId(content.getString("ServiceId"));
							item.setRecordName(content.getString("ServiceName")+"||"+"object");
							
							item.setRecordPrice(content.getString("ServicePrice"));
							item.setRecordOwnPrice(content.getString("ServiceOwnPrice"));
							item.setRecordWorkHourPrice(content.getString("ServiceWorkHour"));
							
							item.setRecordType("favorite");
							// Passes the current user, which is null when nobody is logged in; the
							// outcome comes back through insertMyRecordData.
							RecordManager.getInstance(ProductDetailsActivity.this)
							.insertFavoriteList(MyUserManager.getInstance(ProductDetailsActivity.this).getCurrentUser(), item, recordListener);
							
							Log.v("check isF==0", "aaa");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else if(isF==1){
						isF=0;
						resetFAV();
						Log.v("check isF==1", "aaa");
						RecordItem item = new RecordItem();
						item.setCarId(MyCarManager.getInstance(ProductDetailsActivity.this).getCurrentCar().getCarId());
						try {
							item.setRecordId(content.getString("ServiceId"));
							item.setRecordName(content.getString("ServiceName")+"||"+"object");
							item.setRecordPrice(content.getString("ServicePrice"));
							item.setRecordOwnPrice(content.getString("ServiceOwnPrice"));
							item.setRecordWorkHourPrice(content.getString("ServiceWorkHour"));
							item.setRecordType("favorite");
							// The outcome comes back through deleteMyRecordData, which restores
							// isF to 1 on failure.
							RecordManager.getInstance(ProductDetailsActivity.this)
							.deleteFavoriteList(MyUserManager.getInstance(ProductDetailsActivity.this).getCurrentUser(), item, recordListener);
							
							Log.v("check isF==0", "aaa");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		};
//		前往评价
	     private View.OnClickListener gotoCommentListener = new View.OnClickListener() {
		    	
				@Override
				public void onClick(View v) {
					// Nothing to comment on until the detail has loaded.
					if (content == null) {
						return;
					}
					Bundle b = new Bundle();
					try {
						// The service id is sent both here as "Commodity" and below as "ObjId",
						// since ObjId was read from the same response.
						b.putString("Commodity", content.getString("ServiceId"));
						b.putString("ShopId",content.getString("ShopId"));
						b.putString("TargetType","3");
						b.putString("OjbectSource","null");
						b.putString("ObjId",ObjId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Without a token the login screen opens instead, and the bundle built above
					// is not used.
					if (MyUserManager.getInstance(ProductDetailsActivity.this).getToken()==null){
							 Intent it = new Intent();
								it.setClass(ProductDetailsActivity.this, LoginViewActivity.class);
								startActivity(it);
						 }else{

					Intent it = new Intent();
					it.putExtras(b);
					it.setClass(ProductDetailsActivity.this, CommentActivity.class);
					startActivity(it);}
				}
		    };
}
