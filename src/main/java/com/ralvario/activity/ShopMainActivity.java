/*
 * Shows one shop's detail page. A background thread polls the Baidu location helper until it has a
 * fix, and mHandler then calls networkRequest on the main thread. networkRequest posts the shop
 * id, coordinates, current car and user token to "merchants" and fills the header from the reply:
 * rating, name, hours, qualification badges and banner. Four radio tabs share the FrameLayout box.
 * Each tab clears box and shows its own panel: the intro is built from that first reply, and the
 * service, product and comment panels are fetched once with the same params list, then kept and
 * shown again. The right button returns the shop to the caller.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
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

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.ShopCommentListAdapter;
import com.ralvario.adapter.ShopProductListAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.BDMapActivity;
import com.ralvario.location.LocationHelper;
import com.ralvario.location.POI;
import com.ralvario.modle.Contents;
import com.ralvario.modle.ProductItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMainActivity extends NetWorkBaseActivity {
	private RadioButton radioIntro, radioService, radioProduct, radioComment;
	private RatingBar ratingbar;
	private TextView shopName, shopTime;
	private ImageView shop_main_bgimg;
	private ImageView image_tmall;
	/**
	 * Two badge slots for qualification codes 1 and 3, filled in order by showImage through imgC.
	 */
	private ImageView[] image_right = new ImageView[2];
	private ImageView no_data;
	private TextView no_data_textview;
	private TextView address, phone, introduction;
	private TextView fuwumiaoshu;
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private LinearLayout mLayout;
	JSONObject storebasic;
	JSONObject serviceBasic;
	String shop_Name;
	String storedId;
	private RadioGroup radioGroup;
	private View viewIntro, viewSer, viewPro, viewComment;
	private FrameLayout box;
	/**
	 * Per-tab build flags for intro, service, product and comment: 0 until the panel is built or
	 * its request is posted, then 1 so later visits reuse the stored view.
	 */
	int flagi = 0;
	int flags = 0;
	int flagp = 0;
	int flagc = 0;
	private TableLayout tableL;
	ProductItem productItem;
	ListView commentListView;
	ListView serviceListView;
	ListView productListView;
	private ArrayList<ProductItem> productItemList = new ArrayList<ProductItem>();;
	private ArrayList<Contents> CommentItemList = new ArrayList<Contents>();;
	List<HashMap<String, String>> myServiceList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set to 1 when the merchants reply gives the matching count as "" or "0"; that tab then shows
	 * a "no data" ErrorView and never sends its own request.
	 */
	private int sEm = 0;
	private int pEm = 0;
	private int cEm = 0;
	int count;
	/**
	 * Built by networkRequest and reused unchanged by the three tab requests, so they carry the
	 * same shop, location, car and token.
	 */
	List<NameValuePair> params;
	/**
	 * Index of the last filled image_right slot; it starts at -1 so the first pre-increment in
	 * showImage lands on slot 0.
	 */
	private int imgC = -1;

	/** 百度定位坐标 */
	public String latitude = null;
	/**
	 * Both stay null until mHandler copies the fix into them, just before the first
	 * networkRequest.
	 */
	public String logitude = null;

	/** 点击错误视图后重新请求接口 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// Removes the error view and sends the merchants request again with freshly built
			// params.
			mLayout.removeView(v);
			networkRequest();
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views; newThread only sends what 1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Reads the location again rather than taking it from the message; newThread has
				// just seen it non-null.
				BDLocation location = LocationHelper.fromContext(ShopMainActivity.this).getLocationFromBaiduLoc();
				latitude = String.valueOf(location.getLatitude());
				logitude = String.valueOf(location.getLongitude());

				networkRequest();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_main);
		mLayout = (LinearLayout) findViewById(R.id.around_layout);
		enableBackButton();
		titleText.setText("店铺详情");
		Intent it = getIntent();
		// The launching intent must carry extras with "StoredId"; getExtras returns null otherwise
		// and this line throws.
		storedId = it.getExtras().getString("StoredId");
		radioGroup = (RadioGroup) findViewById(R.id.shop_radioGroup);
		orangeGoButton = (Button) findViewById(R.id.right_button);
		orangeGoButton.setText("选择");
		// The select button stays at its layout visibility unless the application's display flag
		// is exactly "yes".
		if ( ( (MyApplication) getApplicationContext() ).getIsDisplay() != null && ( (MyApplication) getApplicationContext() ).getIsDisplay().equals("yes") ) {
			orangeGoButton.setVisibility(View.VISIBLE);
		}
		// Views must be looked up before any reply arrives, because the merchants callback writes
		// into them.
		init();
		ImageFetcher.getInstance().setMcontect(this);
		// Nothing is requested until this thread reports a location through mHandler.
		new Thread( new newThread() ).start();
		orangeGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				( (MyApplication) getApplicationContext() ).setShopId(storedId);
				Bundle b = new Bundle();
				b.putString("storedId", storedId);
				b.putString("shop_Name", shop_Name);
				Intent data = new Intent();
				data.putExtras(b);
				// The caller receives result code 1 with storedId and shop_Name; shop_Name is
				// still null if the merchants reply has not been parsed yet.
				setResult(1, data);
				ShopMainActivity.this.finish();
				Log.i("shop_Name", shop_Name + "  " + storedId);
			}
		});
	}

	public void networkRequest() {
		// A fresh list on each call, so a retry also refreshes the coordinates and the token sent
		// by the tab requests.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ShopId", storedId));
		params.add(new BasicNameValuePair("Longitude", logitude));
		params.add(new BasicNameValuePair("Latitude", latitude));
		// A current car is required here; the four car ids are read from it separately.
		params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
		params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
		params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
		params.add(new BasicNameValuePair("DisplacementId", MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
		params.add(new BasicNameValuePair("CommentType", "Shop"));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		params.add(new BasicNameValuePair("Index", "0"));
		// Without a logged-in user an empty token is sent.
		params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(this).getCurrentUser() == null ? "" : MyUserManager.getInstance(this).getCurrentUser().getToken()));
		// When offline nothing is posted and no error view is shown.
		if (( (MyApplication) getApplication() ).CheckNetworkState()) {

			showProgressDialog();
			new HttpConnection().post("merchants", params, new HttpConnection.CallbackListener() {

				@Override
				public void callBack(String result) {
					dismissProgressDialog();
					// "fail" is the result HttpConnection hands back when the request failed; that
					// case leaves the page as it is.
					if (result != "fail") {
						Log.i("merchants", result);
						try {
							JSONObject object = new JSONObject(result);
							int num = object.getInt("Result");
							switch (num) {
							case 0:
								JSONArray content = object.getJSONArray("Content");
								Log.v("Log_333content", content.toString());

								// Only the first element of Content is read; it carries both the
								// store and the service block.
								JSONObject basic = content.getJSONObject(0);
								storebasic = basic.getJSONObject("StoreBasic");
								serviceBasic = basic.getJSONObject("ServiceBasic");
								( (MyApplication) getApplicationContext() ).setServiceId(serviceBasic.getString("ServiceId"));
								// StoreStar must be a numeric string; Float.parseFloat throws
								// NumberFormatException, which the JSONException handler does not
								// catch.
								ratingbar.setRating(Float.parseFloat(storebasic.getString("StoreStar")));
								shopName.setText(storebasic.getString("StoreName"));
								shop_Name = storebasic.getString("StoreName");
								shopTime.setText(storebasic.getString("StoreServiceTime"));
								Log.e("Log_icon", storebasic.getString("StoreBranch"));
								// Each non-comma character is one qualification code; for example
								// "1,3" calls showImage('1') and then showImage('3'), filling
								// image_right[0] and then image_right[1].
								char codes[] = storebasic.getString("StoreQualification").toCharArray();

								for (int i = 0; i < codes.length; i++) {
									if ( codes[i] != ',' ) {
										showImage(codes[i]);
									}
								}
								if ( ( storebasic.getString("StoreBigImage") ).length() > 0 ) {
									Log.d("Log_image", storebasic.getString("StoreBigImage"));
								}
								// The banner is downloaded even when StoreBigImage is empty; the
								// length check above only decides whether to log it.
								asyncImageLoader.downloadBitmap(storebasic.getString("StoreBigImage"), new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap bitmap, String imageUrl) {
										shop_main_bgimg.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								});

								radioService.setText("服务" + "(" + storebasic.getString("StoreServiceNum") + ")");
								radioProduct.setText("商品" + "(" + storebasic.getString("StoreGoodNum") + ")");
								radioComment.setText("评论" + "(" + storebasic.getString("StoreCommentNum") + ")");

								// A missing count ("") counts as empty just like "0".
								if ( storebasic.getString("StoreServiceNum").equals("") || storebasic.getString("StoreServiceNum").equals("0") ) {
									sEm = 1;
								}
								if ( storebasic.getString("StoreGoodNum").equals("") || storebasic.getString("StoreGoodNum").equals("0") ) {
									pEm = 1;
								}
								if ( storebasic.getString("StoreCommentNum").equals("") || storebasic.getString("StoreCommentNum").equals("0") ) {
									cEm = 1;
								}
								// The tab listener is registered only after a successful reply, so
								// tab changes before that build nothing and every tab can rely on
								// storebasic.
								radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListenerImpl());
								break;
							case 1:
								// Result codes 1, 3 and 4 each show an ErrorView in box with their
								// own message; any other code shows nothing.
								box.addView(new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1));
								break;
							case 3:
								box.addView(new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.network_result_three), 1));
								break;
							case 4:
								box.addView(new ErrorView(ShopMainActivity.this, null, null, "1", getResources().getString(R.string.network_result_four), 1));
								break;
							default:
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after any reply that is not "fail", including one that failed to
						// parse; after a success the registered listener builds and shows the
						// intro tab.
						radioIntro.setChecked(true);

					}
				}
			});
		}
	}

	/**
	 * code must be a decimal digit, because Integer.parseInt throws NumberFormatException on
	 * anything else. Digits other than 1, 2 and 3 show nothing.
	 */
	protected void showImage(char code) {

		switch (Integer.parseInt(String.valueOf(code))) {
		case 1:
			// Codes 1 and 3 each take the next free slot, so a third such code would index past
			// the two-element array and throw ArrayIndexOutOfBoundsException.
			image_right[++imgC].setImageResource(R.drawable.icon_cxdvisited);
			image_right[imgC].setOnClickListener(new OnClickListenerImpl());
			// The tag is the code itself; OnClickListenerImpl forwards it to DialogActivity.
			image_right[imgC].setTag("1");
			break;
		case 2:
			// Code 2 has its own fixed view and does not use a slot.
			image_tmall.setImageResource(R.drawable.icon_tmall);
			image_tmall.setOnClickListener(new OnClickListenerImpl());
			image_tmall.setTag("2");
			break;
		case 3:
			image_right[++imgC].setImageResource(R.drawable.icon_dj);
			image_right[imgC].setOnClickListener(new OnClickListenerImpl());
			image_right[imgC].setTag("3");
			break;
		default:
			break;
		}
	}

	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens DialogActivity with the clicked badge's code string ("1", "2" or "3") under
			// the extra key "1234".
			Intent dit = new Intent(ShopMainActivity.this, DialogActivity.class);
			dit.putExtra("1234", (String) v.getTag());
			startActivity(dit);
		}

	}

	/**
	 * Looks up the header and tab views in the activity layout; address and phone are later
	 * pointed at the intro panel's views when that panel is built.
	 */
	private void init() {
		radioIntro = (RadioButton) findViewById(R.id.shop_radio_intro);
		radioService = (RadioButton) findViewById(R.id.shop_radio_service);
		radioProduct = (RadioButton) findViewById(R.id.shop_radio_product);
		radioComment = (RadioButton) findViewById(R.id.shop_radio_comment);
		box = (FrameLayout) findViewById(R.id.box);
		ratingbar = (RatingBar) findViewById(R.id.shop_main_ratingbar);
		shopName = (TextView) findViewById(R.id.shop_main_name);
		shopTime = (TextView) findViewById(R.id.shop_main_time);
		shop_main_bgimg = (ImageView) findViewById(R.id.shop_main_bgimg);
		image_tmall = (ImageView) findViewById(R.id.image_tmall);
		image_right[0] = (ImageView) findViewById(R.id.image_daijian);
		image_right[1] = (ImageView) findViewById(R.id.image_visited);
		address = (TextView) findViewById(R.id.shop_intro_address);
		phone = (TextView) findViewById(R.id.shop_intro_phone);
		no_data = (ImageView) findViewById(R.id.no_data_imageview);
		no_data_textview = (TextView) findViewById(R.id.no_data_textview);
	}

	private class OnCheckedChangeListenerImpl implements RadioGroup.OnCheckedChangeListener {
		/**
		 * Builds a list view with a fixed height of per-row height times count, so every row fits
		 * without scrolling inside the panel; for example a 90px row dimension and 4 rows give
		 * 360px.
		 */
		public ListView getNewListView(int count, int itemheight) {
			ListView listView = new ListView(ShopMainActivity.this);
			listView.setBackgroundResource(R.drawable.table_style);
			listView.setPadding(8, 0, 8, 0);
			listView.setCacheColorHint(getResources().getColor(R.color.transparent));
			listView.setDivider(getResources().getDrawable(R.color.service_seperate));// 设置分隔线
			listView.setDividerHeight(2);// 设置分割线高度
			listView.setVerticalScrollBarEnabled(false);
			android.widget.LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
			int dpHeight = 0;// 单行高度的dimen资源id
			// 45 selects the comment row height, 65 the service one and 95 the product one; any
			// other value leaves dpHeight 0, and getDimensionPixelSize then throws
			// Resources.NotFoundException.
			switch (itemheight) {
			case 45:
				dpHeight = R.dimen.shop_comment_height;// 单行高度
				break;
			case 65:
				dpHeight = R.dimen.shop_ser_height;// 单行高度
				break;
			case 95: // shop_radio_product
				dpHeight = R.dimen.shop_pro_height;// 单行高度
				break;
			}
			layoutparams.height = getResources().getDimensionPixelSize(dpHeight) * count;
			log("height-dp48", dpHeight);
			log("height-px", getResources().getDimensionPixelSize(dpHeight));
			log("height-count", count);
			listView.setLayoutParams(layoutparams);
			return listView;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// 先恢复所有RadioButton的默认字体样式，再设置选中项的样式
			radioIntro.setTextAppearance(ShopMainActivity.this, R.style.fc_dft);
			radioService.setTextAppearance(ShopMainActivity.this, R.style.fc_dft);
			radioProduct.setTextAppearance(ShopMainActivity.this, R.style.fc_dft);
			radioComment.setTextAppearance(ShopMainActivity.this, R.style.fc_dft);

			// Every branch clears box first, so only the selected tab's panel is shown.
			switch (checkedId) {
			case R.id.shop_radio_intro:

				box.removeAllViews();
				radioIntro.setTextAppearance(ShopMainActivity.this, R.style.fc_fff);
				// The intro panel is built once from storebasic; later visits add the same
				// viewIntro again.
				if ( flagi == 0 ) {
					Log.i("CASE", "shop_radio_intro");

					viewIntro = View.inflate(ShopMainActivity.this, R.layout.shop_intro, null);
					address = (TextView) viewIntro.findViewById(R.id.shop_intro_address);
					phone = (TextView) viewIntro.findViewById(R.id.shop_intro_phone);
					introduction = (TextView) viewIntro.findViewById(R.id.shop_intro_introduction1);
					fuwumiaoshu = (TextView) viewIntro.findViewById(R.id.fuwumiaoshu);
					tableL = (TableLayout) viewIntro.findViewById(R.id.shop_intro_tablelayout1);
					// A reply without StoreScope (or an earlier intro field) leaves the table empty.
					String scope = "";
					try {
						address.setText(storebasic.getString("StoreAddress"));
						// An empty phone shows a placeholder text, and CallListener then dials
						// that text.
						if ( storebasic.getString("StorePhone").equals("") ) {
							phone.setText("暂未提供");
						} else {
							phone.setText(storebasic.getString("StorePhone"));
						}
						introduction.setText(storebasic.getString("StoreIntroduction"));
						scope = storebasic.getString("StoreScope");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// StoreScope is a comma-separated list laid out three to a row; for example
					// five entries give the rows A|B|C and D|E.
					if ( !scope.equals("") ) {
						String[] scopes = scope.split(",");
						int len = scopes.length;
						TableRow rowTemp = new TableRow(ShopMainActivity.this);
						// 每行三项，项间加竖线，行间加横线
						for (int i = 0; i < scopes.length; i++) {
							log("scope", scopes[i]);
							// Every third entry starts a new TableRow, which is added to the table
							// at once and filled afterwards.
							if ( i % 3 == 0 ) {
								rowTemp = new TableRow(ShopMainActivity.this);
								rowTemp.setGravity(Gravity.CENTER_VERTICAL);
								tableL.addView(rowTemp);
							}
							TextView tv = new TextView(ShopMainActivity.this);
							DisplayMetrics displayMetrics = new DisplayMetrics();
							ShopMainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
							// Cell width in pixels is (screen width - 40) / 3; for example 1080
							// gives 346.
							tv.setWidth((displayMetrics.widthPixels - 40) / 3);
							tv.setHeight(60);
							tv.setTextAppearance(ShopMainActivity.this, R.style.fc_dft);
							tv.setText(scopes[i]);
							tv.setTextSize(16);
							tv.setPadding(16, 0, 0, 0);
							tv.setGravity(Gravity.CENTER_VERTICAL);
							rowTemp.addView(tv);
							// A 2px vertical divider follows the first and second cell of each
							// row, but not the third.
							if ( ( i + 1 ) % 3 != 0 ) {
								TextView v = new TextView(ShopMainActivity.this);
								v.setBackgroundColor(Color.LTGRAY);
								v.setWidth(2);
								v.setHeight(64);
								rowTemp.addView(v);
							}
							// When the last entry sits alone in its row, an empty cell and one
							// more divider are added; for example with four entries the second row
							// becomes D | blank |.
							if ( ( i + 1 ) % 3 == 1 && len - i == 1 ) {
								TextView emptyCell = new TextView(ShopMainActivity.this);
								emptyCell.setWidth((displayMetrics.widthPixels - 40) / 3);
								emptyCell.setHeight(60);
								emptyCell.setPadding(16, 0, 0, 0);
								rowTemp.addView(emptyCell);
								TextView v = new TextView(ShopMainActivity.this);
								v.setBackgroundColor(Color.LTGRAY);
								v.setWidth(2);
								v.setHeight(64);
								rowTemp.addView(v);
							}
							// A horizontal line goes between full rows only; none follows the
							// final row.
							if ( ( i + 1 ) % 3 == 0 && i != scopes.length - 1 ) {
								TextView v = new TextView(ShopMainActivity.this);
								v.setBackgroundColor(Color.LTGRAY);
								v.setWidth(440);
								v.setHeight(2);
								tableL.addView(v);
							}
						}
					}
					// Hides the introduction text and its heading when the store gave no
					// introduction.
					if ( introduction.getText().equals("") ) {
						introduction.setVisibility(View.INVISIBLE);
						fuwumiaoshu.setVisibility(View.INVISIBLE);
					}

					Button list_complany_name = (Button) viewIntro.findViewById(R.id.list_complany_name);
					list_complany_name.setOnClickListener(new AddressOnClickListener());
					Button callButton = (Button) viewIntro.findViewById(R.id.list_complany_phone);
					callButton.setOnClickListener(new CallListener());
					// Marks the intro as built so later visits reuse viewIntro without reading
					// storebasic again.
					flagi = 1;
					box.addView(viewIntro);
				} else if ( flagi == 1 ) {

					box.addView(viewIntro);
				}
				break;

			case R.id.shop_radio_service:

				radioService.setTextAppearance(ShopMainActivity.this, R.style.fc_fff);
				box.removeAllViews();
				// An empty service count shows a "no data" ErrorView and no request is sent.
				if ( sEm == 1 ) {
					viewSer = new ErrorView(ShopMainActivity.this, null, null, "1", "暂无相关信息", 1);
					box.addView(viewSer);
				}
				// The request is posted at most once. flags becomes 1 only once it has been posted,
				// so an offline attempt is retried; until its reply has built viewSer, coming back
				// to this tab adds nothing and the reply adds the list itself.
				if ( flags == 0 && sEm != 1 ) {

					if ( ( (MyApplication) getApplication() ).CheckNetworkState() ) {
						showProgressDialog();
						// Uses the params from the latest networkRequest, so this reply is for the
						// same shop, car and location.
						new HttpConnection().post("shop_services", params, new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String result) {
								Log.v("BBB", "result--------------" + result);
								dismissProgressDialog();
								if ( result != "fail" ) {
									Log.v("AAA", "shop_radio_service=" + result);
									JSONObject object = null;
									try {
										object = new JSONObject(result);
										int num = object.getInt("Result");

										switch (num) {
										case 0:
											viewSer = View.inflate(ShopMainActivity.this, R.layout.shop_serviceproduct, null);
											JSONArray content = object.getJSONArray("Content");

											// This local count is the row count of the reply and
											// hides the field of the same name.
											int count = content.length();
											Log.e("0506", String.valueOf(count));
											for (int i = 0; i < count; i++) {
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("ServiceName", ( (JSONObject) content.get(i) ).getString("ServiceName"));
												String price = ( (JSONObject) content.get(i) ).getString("ServicePrice");
												// The raw ServicePrice is passed through the
												// application's killPrice before display.
												String shownPrice = ( (MyApplication) getApplication() ).killPrice(price);
												map.put("ServicePrice", shownPrice);
												map.put("ServiceId", ( (JSONObject) content.get(i) ).getString("ServiceId"));
												map.put("ServiceRemark", ( (JSONObject) content.get(i) ).getString("ServiceRemark"));
												map.put("ServiceCommentNum", ( (JSONObject) content.get(i) ).getString("ServiceCommentNum"));
												// myServiceList starts empty and this request runs
												// at most once, so row i lands at index i and
												// matches the list position used on click.
												myServiceList.add(i, map);
											}
											Log.v("service_count", String.valueOf(count));
											// 65 selects the service row height, so the list is
											// exactly count rows tall.
											serviceListView = getNewListView(count, 65);// radio service
											// The four keys map in order onto the four text views
											// of each service row.
											SimpleAdapter serviceAdapter = new SimpleAdapter(ShopMainActivity.this, myServiceList, R.layout.shop_service_row, new String[] { "ServiceName", "ServiceRemark", "ServicePrice", "ServiceCommentNum" }, new int[] { R.id.shop_service_name, R.id.shop_service_detail, R.id.shop_service_price, R.id.shop_service_commentN });
											serviceListView.setAdapter(serviceAdapter);
											( (ViewGroup) viewSer ).addView(serviceListView);
											serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													Bundle b = new Bundle();
													// The clicked position indexes myServiceList to pick
													// the service id for the detail page.
													b.putString("ServiceId", myServiceList.get(position).get("ServiceId"));
													Intent it = new Intent();
													it.setClass(ShopMainActivity.this, ServiceDetailActivity.class);
													it.putExtras(b);
													startActivity(it);
												}
											});
											box.addView(viewSer);
											break;
										// Result 4 replaces the panel with a network ErrorView;
										// other non-zero codes leave box empty for this visit.
										case 4:
											viewSer = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
											box.addView(viewSer);
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										// An unparsable reply shows the same network ErrorView as
										// result 4.
										viewSer = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
										box.addView(viewSer);
										e.printStackTrace();
									}
								} else {
									viewSer = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
									box.addView(viewSer);
								}
							}
						});
						// Set as soon as the request is posted, before its reply arrives.
						flags = 1;
					}
				} else if ( flags == 1 && sEm != 1 && viewSer != null ) {
					box.addView(viewSer);
				}
				Log.d("Log_flagService", "flags" + String.valueOf(flags));
				Log.d("Log_flagService", "sEm" + String.valueOf(sEm));
				break;

			case R.id.shop_radio_product:
				radioProduct.setTextAppearance(ShopMainActivity.this, R.style.fc_fff);
				box.removeAllViews();
				if ( pEm == 1 ) {
					viewPro = new ErrorView(ShopMainActivity.this, null, null, "1", "暂无相关信息", 1);
					box.addView(viewPro);
				}
				if ( flagp == 0 && pEm != 1 ) {
					Log.d("Log_flagp", String.valueOf(flagp));
					// The panel is inflated before posting so a revisit before the reply has a
					// view to show; the reply fills it later.
					viewPro = View.inflate(ShopMainActivity.this, R.layout.shop_serviceproduct, null);
					if ( ( (MyApplication) getApplication() ).CheckNetworkState() ) {
						showProgressDialog();
						new HttpConnection().post("shop_product", params, new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String result) {
								dismissProgressDialog();
								Log.v("Log_post\u6fde\u5b58\u7c8c\u93bd\u587aoduct", "shop_product");
								if ( result != "fail" ) {
									Log.v("CASE", "shop_radio_product=" + result);
									JSONObject object = null;
									try {
										object = new JSONObject(result);
										int num = object.getInt("Result");
										switch (num) {
										case 0:
											JSONArray contentArray = object.getJSONArray("Content");
											// Logging the first item makes an empty Content array
											// throw JSONException, which lands in the catch below
											// and shows the network ErrorView.
											Log.v("Log_post\u6fde\u5b58\u7c8c\u59ab\u6b0f\ufe62\u6d63\u8679\u78fc\u95b9\u60e7\ue1ed\u6d5c\ufffd", contentArray.get(0).toString());
											int productCount = contentArray.length();
											Log.i("product_count", "count1" + productCount);
											for (int i = 0; i < productCount; i++) {
												// Each Content object becomes one ProductItem;
												// productItemList is filled only here and only once.
												ProductItem productItem = new ProductItem(contentArray.getJSONObject(i));
												Log.i("BBB", "productItem=" + productItem.getImgUrl());
												productItemList.add(productItem);
											}
											// The adapter shares productItemList and loads images
											// through the ImageFetcher singleton.
											ShopProductListAdapter adapter = new ShopProductListAdapter(ShopMainActivity.this, productItemList, ImageFetcher.getInstance(ShopMainActivity.this));
											// 95 selects the product row height, so the list is
											// productCount rows tall.
											productListView = getNewListView(productCount, 95);// radio product
											productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													// position is the clicked row and indexes
													// productItemList, which is filled only by this
													// request. City comes from the current service city.
													Log.i("TAG", productItemList.get(position).getId());
													Bundle b = new Bundle();
													b.putString("productId", productItemList.get(position).getId());
													b.putString("BrandId", MyCarManager.getInstance(ShopMainActivity.this).getCurrentCar().getCarBrandId());
													b.putString("SerialId", MyCarManager.getInstance(ShopMainActivity.this).getCurrentCar().getCarSeriersId());
													b.putString("StyleId", MyCarManager.getInstance(ShopMainActivity.this).getCurrentCar().getCarStyleId());
													b.putString("DisplacementId", MyCarManager.getInstance(ShopMainActivity.this).getCurrentCar().getCarDisplaceId());
													b.putString("City",MyCityManager.getInstance(ShopMainActivity.this).getCurrentServCity().getCityCode());
													Intent it = new Intent();
													it.setClass(ShopMainActivity.this, ProductDetailsActivity.class);
													it.putExtras(b);
													startActivity(it);
												}
											});
											productListView.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											( (ViewGroup) viewPro ).addView(productListView);
											// Coming back to the tab before the reply has already
											// added viewPro to box.
											if ( viewPro.getParent() == null ) {
												box.addView(viewPro);
											}
											break;
										case 4:
											// This replaces viewPro, so a later revisit shows the
											// ErrorView instead of the list.
											viewPro = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
											box.addView(viewPro);
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										viewPro = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
										box.addView(viewPro);
										e.printStackTrace();
									}
								} else {
									viewPro = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
									box.addView(viewPro);
								}
							}
						});
						// Set only once the request is posted, so an offline attempt is retried.
						flagp = 1;
					}
				} else if ( flagp == 1 && pEm != 1 ) {

					// Shows whatever viewPro holds now: the empty panel while the reply is
					// pending, the filled list, or an ErrorView.
					box.addView(viewPro);
				}
				break;

			case R.id.shop_radio_comment:
				Log.v("service_list", String.valueOf(flagc));
				Log.v("service_list", String.valueOf(cEm));
				radioComment.setTextAppearance(ShopMainActivity.this, R.style.fc_fff);
				box.removeAllViews();
				if ( cEm == 1 ) {
					viewComment = new ErrorView(ShopMainActivity.this, null, null, "1", "暂无相关信息", 1);
					box.addView(viewComment);
				}
				if ( flagc == 0 && cEm != 1 ) {
					// Inflated before posting for the same reason as the product panel: a revisit
					// before the reply re-adds this view.
					viewComment = View.inflate(ShopMainActivity.this, R.layout.shop_serviceproduct, null);
					if ( ( (MyApplication) getApplication() ).CheckNetworkState() ) {
						showProgressDialog();
						new HttpConnection().post("shop_commentary", params, new HttpConnection.CallbackListener() {

							@Override
							public void callBack(String result) {
								dismissProgressDialog();
								if ( result != "fail" ) {
									Log.v("CASE", "shop_radio_comment=" + result);
									JSONObject object = null;
									try {
										object = new JSONObject(result);
										int num = object.getInt("Result");
										Log.v("CASE", "shop_radio_comment:num=" + num);
										switch (num) {
										case 0:
											Log.v("xxxxxx", "case 0");
											JSONArray contentArray = object.getJSONArray("Content");
											int commentCount = contentArray.length();
											for (int i = 0; i < commentCount; i++) {
												// Each Content object becomes one Contents item
												// appended to CommentItemList, which this request
												// alone fills.
												Contents comment = new Contents(contentArray.getJSONObject(i));
												CommentItemList.add(comment);
											}
											ShopCommentListAdapter adapter = new ShopCommentListAdapter(ShopMainActivity.this, CommentItemList);
											// 45 selects the comment row height, so the list is
											// commentCount rows tall.
											commentListView = getNewListView(commentCount, 45);// radio comment
											commentListView.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											( (ViewGroup) viewComment ).addView(commentListView);
											commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													Bundle b = new Bundle();
													// A comment click opens the service detail page for
													// the comment's owner id.
													b.putString("ServiceId", CommentItemList.get(position).getOwnerId());
													Intent it = new Intent();
													it.setClass(ShopMainActivity.this, ServiceDetailActivity.class);
													it.putExtras(b);
													startActivity(it);
												}
											});
											// Coming back to the tab before the reply has already
											// added viewComment to box.
											if ( viewComment.getParent() == null ) {
												box.addView(viewComment);
											}
											break;
										case 4:
											viewComment = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
											box.addView(viewComment);
											break;
										default:
											break;
										}
									} catch (JSONException e) {
										viewComment = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
										box.addView(viewComment);
										e.printStackTrace();
									}
								} else {
									viewComment = new ErrorView(ShopMainActivity.this, null, null, "2", getResources().getString(R.string.hint_network), 1);
									box.addView(viewComment);
								}
							}
						});
						// As on the service and product tabs, flagc is set only when the network
						// check passed. An offline attempt is therefore retried the next time the
						// comment tab is chosen.
						flagc = 1;

					}
				} else if ( flagc == 1 && cEm != 1 ) {
					Log.v("service_list", String.valueOf(myServiceList.size()));
					// Re-adds the stored comment panel, which may be the pending empty panel, the
					// list or an ErrorView.
					box.addView(viewComment);
				}
				break;
			}
		}

	}

	private class AddressOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the map with one POI built from the store's name, address, coordinates and
			// image.
			Intent itt = new Intent(ShopMainActivity.this, BDMapActivity.class);
			POI poi = new POI();
			try {
				poi.setName(storebasic.getString("StoreName"));
				poi.setDescription(storebasic.getString("StoreAddress"));
				// The coordinates must be numeric strings; Double.parseDouble throws
				// NumberFormatException, which this handler does not catch.
				poi.setLatitude(Double.parseDouble(storebasic.getString("StoreLatitude")));
				poi.setLongitude(Double.parseDouble(storebasic.getString("StoreLongtitude")));
				poi.setImageUrl(storebasic.getString("StoreBigImage"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ArrayList<POI> pois = new ArrayList<POI>(1);
			pois.add(poi);
			itt.putParcelableArrayListExtra("extra_pois", pois);
			startActivity(itt);
		}

	}

	private class CallListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Uses whatever the phone view shows, including the placeholder text when the store
			// gave no number.
			String phoneNum = phone.getText().toString();
			Uri uri = Uri.parse("tel:" + phoneNum);
			Intent it = new Intent();
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			it.setAction(Intent.ACTION_DIAL);
			it.setData(uri);
			startActivity(it);

		}

	}

	/** 轮询百度定位，取得位置后通知 mHandler 发起请求 */
	public class newThread implements Runnable {
		/**
		 * Cleared once a location is seen, so the thread sends a single message and then ends.
		 */
		private boolean obtain = true;

		@Override
		public void run() {
			// Checks again and again with no pause; any exception is ignored and the loop tries
			// again.
			while (obtain) {

				try {
					if ( LocationHelper.fromContext(ShopMainActivity.this).getLocationFromBaiduLoc() != null ) {
						obtain = false;

						// Message 1 is the only code mHandler handles; it triggers the first
						// merchants request on the main thread.
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {

				}

			}

		}
	}

}
