/*
 * Shows the detail page for one fitting that the caller passes as a parcelable under
 * EXTRA_FITTING_INFO. onCreate reads that fitting and posts a request to "exclusive_info" with the
 * current car, city, user token and site. The callback hands the raw text to
 * onNetworkResponseWithResult. On Result 0 that method fills mShopList, then calls handleGoodInfo,
 * which builds mPropertyList and the text panes. It then calls setupProductInfoPage, which sizes
 * the grid from both lists, and finally adds the tag views. Result codes 1, 3 and 4 show matching
 * ErrorViews whose click retries the request, and a radio group switches between the three panes.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.FittingInfo;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;
import com.ralvario.views.ErrorView;
import com.ralvario.views.FixGridLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FittingDetailActivity extends NetWorkBaseActivity {
	/**
	 * One cell of the two-column property grid; value is null when the source entry had no part
	 * after a colon.
	 */
	class ItemProductProperty {
		String key;
		String value;

		public ItemProductProperty(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * With two columns, positions 0 and 1 form the top row, so each cell's background is picked
	 * from its position to draw the rounded corners of the whole grid.
	 */
	class ProductPropertyAdapter extends ArrayAdapter<ItemProductProperty> {

		public ProductPropertyAdapter(Context context,
				List<ItemProductProperty> data) {
			// The base class is given R.id.key, but getView below fills both text views itself.
			super(context, R.layout.item_info_grid, R.id.key, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is, but every position reached below sets a background,
			// so no old corner shape carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_info_grid, null);
			}

			ItemProductProperty item = getItem(position);
			TextView tvKey = (TextView) convertView.findViewById(R.id.key);
			TextView tvValue = (TextView) convertView.findViewById(R.id.value);
			tvKey.setText(item.key);
			tvValue.setText(item.value);

			// Change Background
			if (getCount() > 2) {
				if (position == 0) {
					convertView
							.setBackgroundResource(R.drawable.shape_left_top_round);
				} else if (position == 1) {
					convertView
							.setBackgroundResource(R.drawable.shape_right_top_round);
				} else if (position == getCount() - 1) {
					// The first character of the release string is parsed as the major version,
					// e.g. "4.4" gives 4. Versions up to 2 swap which bottom shape the last two
					// cells get.
					String osVersion = Build.VERSION.RELEASE;
					String str = osVersion.substring(0, 1);
					int verValue = Integer.parseInt(str);
					// The bottom corner shape depends on the OS major version
					if (verValue <= 2) {
						convertView
								.setBackgroundResource(R.drawable.shape_left_bottom_round);
					} else {
						convertView
								.setBackgroundResource(R.drawable.shape_right_bottom_round);
					}

				} else if (position == getCount() - 2) {
					String osVersion = Build.VERSION.RELEASE;
					String str = osVersion.substring(0, 1);
					int verValue = Integer.parseInt(str);
					// The bottom corner shape depends on the OS major version
					if (verValue <= 2) {
						convertView
								.setBackgroundResource(R.drawable.shape_right_bottom_round);

					} else {
						convertView
								.setBackgroundResource(R.drawable.shape_left_bottom_round);

					}
				} else {
					convertView
							.setBackgroundResource(R.drawable.shape_no_round_white);
				}
			}

			else if (getCount() <= 2) {
				if (position == 0) {
					convertView
							.setBackgroundResource(R.drawable.shape_left_all_round);
				} else if (position == 1) {
					String osVersion = Build.VERSION.RELEASE;
					String str = osVersion.substring(0, 1);
					int verValue = Integer.parseInt(str);
					// The bottom corner shape depends on the OS major version
					if (verValue <= 2) {
						convertView
								.setBackgroundResource(R.drawable.shape_left_bottom_round);
					} else {
						convertView
								.setBackgroundResource(R.drawable.shape_right_bottom_round);
					}

				}

			}

			return convertView;
		}
	}

	/**
	 * One entry of About_Object; shopId becomes "productId" when a row opens ProDetailsActivity,
	 * and seller and objectSite drive the row's name and icon.
	 */
	class ItemShop {
		String shopId;
		String name;
		String price;
		String seller;
		String objectSite;
	}

	/**
	 * Intent key for the FittingInfo parcelable; onCreate throws IllegalStateException when it is
	 * missing.
	 */
	public static final String EXTRA_FITTING_INFO = "extra_fitting_info";
	/**
	 * Pane shown by the product-info radio button; setupProductInfoPage reassigns it to the same
	 * scroll view.
	 */
	private ScrollView mScrContainer;
	private GridView mGridForProductInfo;
	private ListView mListForShops;
	private TextView mTvGoodInfo, mTvBrandInfo;
	private FittingInfo mFittingInfo;
	/**
	 * Set only on a Result 0 response, before setupProductInfoPage reads its size; the row click
	 * listener indexes it with position - 1.
	 */
	private List<ItemShop> mShopList;
	/**
	 * Built by handleGoodInfo from GoodProperty and left untouched when that string is empty.
	 */
	private List<ItemProductProperty> mPropertyList;
	TextView shop_count, price;
	private View header;
	private LinearLayout mLayout;
	/**
	 * Working copy of GoodProperty, padded in handleGoodInfo to an even number of entries.
	 */
	String property;
	/**
	 * One view per Result code 1, 3 and 4; each is added to mLayout for its code and removed again
	 * before every request.
	 */
	ErrorView errowViewCase3, errowViewCase4, errowViewCase1;
	/**
	 * Parsed from the Tag field: imageTags from the part before '|', textTags from the part after
	 * it.
	 */
	String[] imageTags, textTags;
 
	/**
	 * Retry handler shared by all three error views: removes the clicked view and sends the
	 * request again.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener(){

		@Override
		public void onErrorClick(ErrorView v,int requestCode) {
			mLayout.removeView(v);
			postNetworkRequest();
			
		}
		
	};
	
	int tag1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitting_detail);
		setActivityTitle(R.string.product_detail);
		enableBackButton();
		// mLayout and the error views must exist before postNetworkRequest runs, because it
		// removes the error views from this layout first.
		mLayout=(LinearLayout)findViewById(R.id.fd_mlayout);
		// The three panes exist in the layout from the start, so the tabs work before the
		// response arrives (and when it never does); the response only fills them.
		mScrContainer = (ScrollView) findViewById(R.id.scroll_view);
		mTvGoodInfo = (TextView) findViewById(R.id.tv_good_info);
		mTvBrandInfo = (TextView) findViewById(R.id.tv_brand_info);
		Log.v("item clicked", "before getintent");
		// Creating the activity without this extra fails at once rather than sending a request
		// with no Type or GoodId.
		mFittingInfo = getIntent().getParcelableExtra(EXTRA_FITTING_INFO);
		if (mFittingInfo == null) {
			Log.v("item clicked", "mFittingInfo==null");
			throw new IllegalStateException(
					"EXTRA_FITTING_INFO must be set in Intent");
		}
		// Each error view gets its own message string and the shared retry listener.
		errowViewCase1 = new ErrorView(FittingDetailActivity.this, null,
				myListener,"2",
				getResources().getString(R.string.hint_network), 1);
		errowViewCase3 = new ErrorView(FittingDetailActivity.this, null,
				myListener,"2",
				getResources().getString(R.string.network_result_three), 1);
		errowViewCase4 = new ErrorView(FittingDetailActivity.this, null,
				myListener,"1",
				getResources().getString(R.string.network_result_four), 1);
		// The request runs asynchronously; the page content is built later in
		// onNetworkResponseWithResult.
		postNetworkRequest();
		
		RadioGroup rdo=(RadioGroup) findViewById(R.id.rdogp);
		rdo.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mTvBrandInfo.setVisibility(View.GONE);
				mTvGoodInfo.setVisibility(View.GONE);
				mScrContainer.setVisibility(View.GONE);
				switch (checkedId) {
				case R.id.rdo_product_info:
					mScrContainer.setVisibility(View.VISIBLE);
					break;
				case R.id.rdo_product_desc:
					mTvGoodInfo.setVisibility(View.VISIBLE);
					break;
				case R.id.rdo_brand_desc:
					mTvBrandInfo.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
				
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds the property grid and shop list into the scroll view. goodProperty is the raw
	 * GoodProperty string; when it is empty the grid gets no adapter and no height.
	 */
	void setupProductInfoPage(String goodProperty, String minPrice) {
		// Grid rows and list rows use the same dimension as their per-row height.
		int gridHeight = getResources().getDimensionPixelSize(
				R.dimen.fitting_detail_height);
		int listHeight = getResources().getDimensionPixelSize(
				R.dimen.fitting_detail_height);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mGridForProductInfo = new GridView(this);
		mGridForProductInfo.setNumColumns(2);
		mGridForProductInfo.setSelector(android.R.color.transparent);
		ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (!goodProperty.equals("")) {

			// Rows are the property count divided by two, rounded up: 5 entries give 2 + 1 = 3
			// rows, so the grid is 3 × gridHeight tall.
			int rows = mPropertyList.size() / 2;
			int extra = 0;
			extra = mPropertyList.size() % 2 == 0 ? 0 : 1;
			rows += extra;
			Log.i("rows", "rows==" + rows);
			gridParams.height = gridHeight * rows;
			mGridForProductInfo.setLayoutParams(gridParams);
			mGridForProductInfo.setAdapter(new ProductPropertyAdapter(this,
					mPropertyList));
		}
		// The grid is added even when empty, so the shop list always sits below it.
		layout.addView(mGridForProductInfo);

		mListForShops = new ListView(this);
		mListForShops.setCacheColorHint(0);
		mListForShops.setDivider(null);
		mListForShops.setDividerHeight(0);
		mListForShops.setSelector(android.R.color.transparent);
		ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Up to 4 shops: one extra row height is added for the header, e.g. 3 shops give 4 ×
		// listHeight. More than 4: n × listHeight + 25, e.g. 6 shops give 6 × listHeight + 25.
		if (mShopList.size() <= 4) {
			listParams.height = mShopList.size() * listHeight + listHeight;
		} else {
			listParams.height = mShopList.size() * listHeight + 25;
		}
		mListForShops.setLayoutParams(listParams);
		// add header
		header = LayoutInflater.from(this).inflate(
				R.layout.fitting_detail_item, null);
		shop_count = (TextView) header.findViewById(R.id.shop_count);
		price = (TextView) header.findViewById(R.id.price);
		MyApplication application= (MyApplication) getApplication();
		// The minimum price is passed through the application's killPrice before it is shown in
		// the header.
		String killedPrice =application.killPrice(minPrice); 
		price.setText(killedPrice);
		shop_count.setText(getString(R.string.fmt_stores_number, mShopList
				.size()));

		// The header goes in before setAdapter, which older ListView versions require; it takes
		// list position 0.
		mListForShops.addHeaderView(header);
		mListForShops.setAdapter(new ShopAdapter(this, mShopList));

		layout.addView(mListForShops);
		mListForShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so row n maps to shop n - 1, e.g. tapping position 2
				// opens mShopList.get(1).
				if (position != 0) {

					// The details screen gets the chosen shop's id, seller and site together with
					// the same car and city identifiers the request used.
					Bundle bundle = new Bundle();
					bundle.putString("productId", mShopList.get(position - 1).shopId);
					bundle.putString("BrandId", MyCarManager.getInstance(
							FittingDetailActivity.this).getCurrentCar()
							.getCarBrandId());
					bundle.putString("SerialId", MyCarManager.getInstance(
							FittingDetailActivity.this).getCurrentCar()
							.getCarSeriersId());
					bundle.putString("StyleId", MyCarManager.getInstance(
							FittingDetailActivity.this).getCurrentCar()
							.getCarStyleId());
					bundle.putString("DisplacementId", MyCarManager.getInstance(
							FittingDetailActivity.this).getCurrentCar()
							.getCarDisplaceId());
					bundle.putString("City", MyCityManager.getInstance(
							FittingDetailActivity.this).getCurrentServCity()
							.getCityCode());
					bundle.putString("ObjectSeller", mShopList.get(position - 1).seller);
					bundle.putString("Site", mShopList.get(position - 1).objectSite);
					Intent it = new Intent();
					it.setClass(FittingDetailActivity.this,
							ProDetailsActivity.class);
					it.putExtras(bundle);
					startActivity(it);

				}
			}
		});

		// A ScrollView holds one direct child, which is why the grid and list are first wrapped in
		// a single vertical LinearLayout.
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.addView(layout);
		mScrContainer = scrollView;
	}

	void postNetworkRequest() {
		// Clearing all error views first means at most the view for the new result is shown.
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);
		// Without a network connection nothing is sent and no progress dialog appears.
		if(((MyApplication)getApplication()).CheckNetworkState()){
			
		
		// The dialog is dismissed at the start of onNetworkResponseWithResult.
		showProgressDialog();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(
				this).getCurrentCar().getCarBrandId()));

		params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(
				this).getCurrentCar().getCarSeriersId()));

		params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(
				this).getCurrentCar().getCarStyleId()));

		params.add(new BasicNameValuePair("DisplacementId",
				MyCarManager.getInstance(this).getCurrentCar()
						.getCarDisplaceId()));

		params.add(new BasicNameValuePair("City", MyCityManager.getInstance(
				this).getCurrentServCity().getCityCode()));

		// Type and GoodId identify the fitting passed in the intent; the other filters come from
		// the current car and city.
		params.add(new BasicNameValuePair("Type", mFittingInfo.fittingCode));

		params.add(new BasicNameValuePair("GoodId", mFittingInfo.fittingId));

		params.add(new BasicNameValuePair("Index", "0"));

		params.add(new BasicNameValuePair("UserAgent","Android/0.7"));

		// An empty token is sent when no user is logged in.
		params.add(new BasicNameValuePair("Token",
				MyUserManager.getInstance(this).getCurrentUser() == null ? ""
						: MyUserManager.getInstance(this).getCurrentUser()
								.getToken()));

		params.add(new BasicNameValuePair("WebSite",
				getIntent().getStringExtra("webSite_webSiteName")));

		Log.i("paramstest", "params---" + params.toString());
		// The raw response text, success or not, is handed to onNetworkResponseWithResult.
		new HttpConnection().post("exclusive_info", params,
				new HttpConnection.CallbackListener() {
					@Override
					public void callBack(String result) {
						onNetworkResponseWithResult(result);
					}
				});
		}
	}

	void onNetworkResponseWithResult(String result) {
		Log.i("paramstest", "result---" + result);
		// Dismissing first closes the dialog on every path below, including a JSON error.
		dismissProgressDialog();
		if (result == "fail") {

			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();

			return;
		}
		try {
			Log.i("paramstest", "fitting details result----" + result);
			JSONObject object = new JSONObject(result);
			// Result arrives as a string and is parsed to an int to pick the branch; codes other
			// than 0, 1, 3 and 4 change nothing on screen.
			switch (Integer.parseInt(object.getString("Result"))) {

			case 0: {
				GoodInfo goodInfo = new GoodInfo();
				JSONObject content = object.getJSONObject("Content");
				goodInfo.goodProperty = content.getString("GoodProperty");

				goodInfo.goodTitle = content.getString("GoodTitle");
				// All image URLs are collected, but handleGoodInfo shows only the first.
				JSONArray imgs = content.getJSONArray("GoodImg");
				String[] imgUrls = new String[imgs.length()];
				for (int i = 0; i < imgUrls.length; ++i) {
					imgUrls[i] = imgs.getString(i);
				}
				goodInfo.goodImg = imgUrls;
				goodInfo.shopNum = content.getString("ShopNum");
				goodInfo.minPrice = content.getString("MinPrice");
				goodInfo.goodInfo = content.getString("GoodInfo");
				goodInfo.brandInfo = content.getString("BrandInfo");
				goodInfo.tag = content.getString("Tag");
				// About_Object is read from the top-level object, next to Content rather than
				// inside it.
				JSONArray aboutObjs = object.getJSONArray("About_Object");
				List<ItemShop> shopList = new ArrayList<FittingDetailActivity.ItemShop>();
				for (int i = 0; i < aboutObjs.length(); ++i) {
					JSONObject aboutObj = aboutObjs.getJSONObject(i);
					ItemShop shop = new ItemShop();
					shop.shopId = aboutObj.getString("ObjectId");
					shop.name = aboutObj.getString("ObjectName");
					shop.price = aboutObj.getString("ObjectPrice");
					shop.seller = aboutObj.getString("ObjectSeller");
					shop.objectSite = aboutObj.getString("ObjectSite");
					shopList.add(shop);
				}
				// Must be set before setupProductInfoPage, which reads its size for the list
				// height and header count.
				mShopList = shopList;
				// handleGoodInfo runs first because setupProductInfoPage sizes the grid from the
				// mPropertyList it builds.
				handleGoodInfo(goodInfo, content.getString("GoodProperty"));
				setupProductInfoPage(content.getString("GoodProperty"),
						content.getString("MinPrice"));
				// Set the tag layout: image tags before '|', text tags after

				String tags = goodInfo.tag;
				FixGridLayout fixGridLayout = (FixGridLayout) findViewById(R.id.recommend_view2);

				// Java's split drops trailing empty strings: "a,b|c" gives image tags a and b and
				// text tag c; "a,b|" gives length 1, so only image tags; "|x" gives an empty first
				// part, so only text tag x.
				String[] tag_array = tags.split("\\|");
				if (tag_array.length > 0) {

					if (tag_array.length == 1 && !tag_array[0].equals("")) {
						imageTags = tag_array[0].split(",");
					}
					if (tag_array.length == 2) {
						if (!tag_array[0].equals("")) {
							imageTags = tag_array[0].split(",");
						}
						if (!tag_array[1].equals("")) {
							textTags = tag_array[1].split(",");
						}
					}
					Log.i("goodTitle", "goodTitle=" + goodInfo.goodTitle);

					if (!tag_array[0].equals("")) {
						for (int i = 0; i < imageTags.length; i++) {
							ImageView tagImage = new ImageView(this);
							tagImage.setPadding(0, 0, 0, 0);
							// Each image tag is a drawable field name resolved by getId; an
							// unknown name yields resource id 0.
							tagImage.setImageResource(getId(imageTags[i]));
							fixGridLayout.addView(tagImage);
						}
					}
					if (tag_array.length > 1) {
						for (int i = 0; i < textTags.length; i++) {
							TextView tagLabel = new TextView(this);
							tagLabel.setBackgroundResource(R.drawable.tag_blue1);
							// Background follows label length: 3 characters use tag_blue_3, 4 use
							// tag_blue_5, any other length keeps tag_blue1 set just above.
							if (textTags[i].length() == 3) {
								tagLabel.setBackgroundResource(R.drawable.tag_blue_3);
							} else if (textTags[i].length() == 4) {
								tagLabel.setBackgroundResource(R.drawable.tag_blue_5);
							}
							tagLabel.setPadding(getResources()
									.getDimensionPixelSize(
											R.dimen.show_iamge_left),
									getResources().getDimensionPixelSize(
											R.dimen.show_iamge_top2),
									getResources().getDimensionPixelSize(
											R.dimen.show_iamge_right),
									getResources().getDimensionPixelSize(
											R.dimen.show_iamge_bottom));

							tagLabel.setText(textTags[i]);
							tagLabel.setTextColor(getResources().getColor(
									R.color.white));
							tagLabel.setTextSize(11);
							fixGridLayout.addView(tagLabel);
						}
					}
				}

			}
				break;

			case 1:
				mLayout.addView(errowViewCase1);
				break;

			case 3:
				mLayout.addView(errowViewCase3);
				break;

			case 4:
				mLayout.addView(errowViewCase4);
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the Content fields; goodProperty and tag are raw strings that are parsed later.
	 */
	class GoodInfo {
		public String goodProperty;
		public String goodTitle;
		public String[] goodImg;
		public String shopNum;
		public String minPrice;
		public String goodInfo;
		public String brandInfo;
		public String tag;
	}
	
	// Looks up a drawable resource id by its field name
	public int getId(String name) {
		 // Reads the static int field of that name on R.drawable by reflection; any lookup failure
		 // is logged and 0 is returned.
		 Class drawable = R.drawable.class;
		 Field field = null;
		 int r_id = 0;
		 try {
			 field = drawable.getDeclaredField(name);
			 r_id = field.getInt(null);
		 } catch (IllegalArgumentException e) {
		         e.printStackTrace();
		     } catch (IllegalAccessException e) {
		         e.printStackTrace();
		     } catch (NoSuchFieldException e) {
		     	e.printStackTrace();
		     }
		return r_id;
	}
    /**
     * goodProperty is the raw GoodProperty string. When it is empty, mPropertyList is left as it was;
     * the title, image and text panes are filled either way.
     */
    @SuppressWarnings("deprecation")
    void handleGoodInfo(GoodInfo goodInfo, String goodProperty) {
		// mGridForProductInfo BEGIN

		if (!goodProperty.equals("")) {

			property = goodInfo.goodProperty;

			// An odd entry count gets ", : " appended so both grid columns fill. "A:1,B:2,C:3" has
			// 3 entries and becomes 4, the last having key " " and value " ".
			String[] entries = property.split(",");
			Log.i("array1", "array1=" + entries.length);
			if (entries.length % 2 != 0) {
				property = goodInfo.goodProperty + ", : ";
			}
			String[] paddedEntries = property.split(",");
			Log.i("new_array1", "new_array1=" + paddedEntries.length);
			mPropertyList = new ArrayList<ItemProductProperty>(
					paddedEntries.length);
			for (String s : paddedEntries) {
				// The key is the text before the first colon and the value the next part;
				// "Size:10:20" gives key Size and value 10, and further parts are dropped.
				String[] keyValue = s.split(":");
				ItemProductProperty item = new ItemProductProperty(keyValue[0],
						keyValue.length > 1 ? keyValue[1] : null);
				mPropertyList.add(item);
			}
		}

		// The title, image and the two description panes are filled whether or not there were
		// properties.
		TextView tvGoodTitle = (TextView) findViewById(R.id.tv_good_title);
		tvGoodTitle.setText(goodInfo.goodTitle);
		Log.i("goodTitle", "goodTitle=" + goodInfo.goodTitle);
		ImageView ivGoodImage = (ImageView) findViewById(R.id.product_image);
		// Only the first image URL is shown; a good without images keeps the placeholder.
		if (goodInfo.goodImg.length > 0) {
			ImageFetcher.getInstance(this).loadImage(goodInfo.goodImg[0],
					ivGoodImage);
		}

		TextView tvGoodInfo = (TextView) findViewById(R.id.tv_good_info);
		// An empty description shows the no_data string instead of a blank pane.
		if (goodInfo.goodInfo.equals("")) {
			tvGoodInfo.setText(getResources().getString(R.string.no_data));
		} else {
			tvGoodInfo.setText(goodInfo.goodInfo);
		}
		tvGoodInfo.setBackgroundResource(R.drawable.bg_textfield);
		tvGoodInfo.setPadding(12, 12, 12, 12);

		// Points the radio-group field at the view just filled, which is the same id onCreate
		// looked up.
		mTvGoodInfo = tvGoodInfo;

		TextView tvBrandinfo = (TextView) findViewById(R.id.tv_brand_info);
		if (goodInfo.brandInfo.equals("")) {
			tvBrandinfo.setText(getResources().getString(R.string.no_data));
		} else {
			tvBrandinfo.setText(goodInfo.brandInfo);
		}
		tvBrandinfo.setBackgroundResource(R.drawable.bg_textfield);
		tvBrandinfo.setPadding(12, 12, 12, 12);
		mTvBrandInfo = tvBrandinfo;
	}

	/**
	 * Rows for About_Object entries: seller name, site icon and formatted price.
	 */
	class ShopAdapter extends ArrayAdapter<ItemShop> {
		String shopImage;
		Constands contangs;

		public ShopAdapter(Context context, List<ItemShop> data) {
			super(context, R.layout.item_shop, R.id.shop_name, data);
		}

		@SuppressWarnings("deprecation")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_shop, null);
			}
			TextView shopName = (TextView) convertView
					.findViewById(R.id.shop_name);
			TextView price = (TextView) convertView.findViewById(R.id.price);
			ItemShop item = getItem(position);
			ImageView shop_img = (ImageView) convertView
					.findViewById(R.id.shop_img);
			shopName.setText(item.seller);
			int colonIndex = item.seller.indexOf(":");
			contangs = new Constands();
			shopImage = item.objectSite;
			Log.i("fitting", "a=" + colonIndex + "   shopImage=" + shopImage);
			// objectSite is compared with the first seven entries of Constands.Shop_Name_en2, and
			// a match takes the icon at the same index of ShopDrawble2.
			for (int i = 0; i < 7; i++) {
				if (shopImage.equals(Constands.Shop_Name_en2[i])) {
					shop_img.setBackgroundResource(Constands.ShopDrawble2[i]);
				}
			}
			MyApplication application= (MyApplication) getApplication();
			String killedPrice =application.killPrice(item.price);
			// The price goes through killPrice and is rendered through Html.fromHtml with a
			// currency sign and an orange font tag.
			price.setText(Html.fromHtml("￥<font color='#ff6600'>"+killedPrice+"</font>"));
			
			// The last row, or a single row, gets the bottom-rounded shape; every other row gets
			// the plain row shape.
			if (getCount() > 1) {

				if (position == getCount() - 1) {
					convertView
							.setBackgroundResource(R.drawable.drawable_custome_row_shape_bottom);
				} else {
					convertView
							.setBackgroundResource(R.drawable.drawable_custome_row_shape);
				}
			} else if (getCount() <= 1) {
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_bottom);
			}
			return convertView;
		}
	}

}
