/*
 * Loads one service's detail from the goods_detail endpoint and shows its prices, shop, rating and
 * favourite state, with actions to call the shop, open it, comment and toggle the favourite.
 * onCreate binds the views, builds the error pages and starts networkRequest, whose reply fills
 * content, ObjId and storeId for the listeners to read later. Result codes 1, 3 and 4 show the
 * matching error page, and a click on that page removes it and requests again. Favouriting flips
 * favoriteState and the button first, then asks RecordManager to insert or delete the record;
 * recordListener undoes the flip on failure and broadcasts Refresh_record on success.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.ralvario.views.ClickableCornerLayout;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetailActivity extends NetWorkBaseActivity {
	private TextView price, servName, storeName, servDescription, gsf, zdjgsf,
			starC,parameters,textView1;
	private RatingBar star;
	private Button phone, favorBtn;
	private ClickableCornerLayout myLayout;
	private RelativeLayout add_myfavourite;
	/**
	 * Shop id from the loaded detail (ShopId); null until a load succeeds, then used by the
	 * comment and shop buttons.
	 */
	private String storeId;
	// 检测是否已收藏
	private int favoriteState;
	// 截取传递过来的数据
	JSONObject content;
	/**
	 * ServiceId as returned by the server, set only on a successful load and passed to
	 * CommentActivity, so it is null before then.
	 */
	String ObjId;
	public String serviceId;
	private String goodId;

	/**
	 * Broadcast after a favourite is added or removed, so any receiver registered for this action
	 * can refresh.
	 */
	private final String ACTION_NAME = "Refresh_record";
	private TextView add_favor;// 保存服务--改变外BUTTON的--，改变相应的文字text

	int flag;
	private LinearLayout add_comment,service_linear;// 发表评论，链接到评论页面
	/**
	 * 断网错误
	 */
	ErrorView errowViewCase1;

	/**
	 * Error pages added to service_linear for Result codes 3 and 4; code 1 uses errowViewCase1.
	 */
	ErrorView errowViewCase3;

	ErrorView errowViewCase4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_detail_view);
		// getExtras() is used without a check, so the launching intent must carry a bundle with
		// ServiceId.
		serviceId = this.getIntent().getExtras().getString("ServiceId");
		titleText.setText("服务详情");
		enableBackButton();
		// getViews has to run before networkRequest, which removes views from service_linear and
		// fills the bound text views.
		getViews();
		initFailerView();
		networkRequest();
		phone.setOnClickListener(callListener);
		myLayout.setOnClickListener(gotoShopListener);
		favorBtn.setOnClickListener(favListener);
		add_myfavourite.setOnClickListener(favListener);
		add_comment.setOnClickListener(add_commentListener);
	}
	/**
	 * 发表评论
	 */
	private View.OnClickListener add_commentListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Without a token the user is sent to log in and nothing else happens; with one,
			// CommentActivity gets the service and shop ids with TargetType "3", and storeId and
			// ObjId are still null if the detail has not loaded.
			if (null == MyUserManager.getInstance(ServiceDetailActivity.this).getToken()) {
				Intent it = new Intent();
				it.setClass(ServiceDetailActivity.this, LoginViewActivity.class);
				startActivity(it);
			}
			else{
				Bundle bundle = new Bundle();
				bundle.putString("Commodity", serviceId);
				bundle.putString("ShopId", storeId);
				bundle.putString("TargetType", "3");
				bundle.putString("OjbectSource", "null");
				bundle.putString("ObjId", ObjId);
				Intent it = new Intent();
				it.putExtras(bundle);
				it.setClass(ServiceDetailActivity.this, CommentActivity.class);
				startActivity(it);
			}
		}
	};
	
	/**
	 * 初始化失败页
	 */
	private void initFailerView() {

		// The three pages differ only in their message and the "2"/"1" argument; each reports its
		// click to myListener, which retries.
		errowViewCase1 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.hint_network), 1);

		errowViewCase3 = new ErrorView(this, null, myListener, "2",
				getResources().getString(R.string.network_result_three), 1);

		errowViewCase4 = new ErrorView(this, null, myListener, "1",
				getResources().getString(R.string.network_result_four), 1);

	}

	public void networkRequest() {

		// Removing all three first keeps a retry from stacking error pages; removeView does
		// nothing for a view that is not a child.
		service_linear.removeView(errowViewCase1);
		service_linear.removeView(errowViewCase3);
		service_linear.removeView(errowViewCase4);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ServiceId", serviceId));
		params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		// Token is sent as an empty string when no user is signed in.
		params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(ServiceDetailActivity.this).getCurrentUser() == null ? "" : MyUserManager
				.getInstance(ServiceDetailActivity.this).getCurrentUser().getToken()));
		// getCurrentCar() is dereferenced directly, so a current car must exist before this screen
		// loads.
		params.add(new BasicNameValuePair("CarId", MyCarManager
				.getInstance(ServiceDetailActivity.this).getCurrentCar()
				.getCarId()));
		// ShopId is sent only when the caller passed a StoreId extra.
		if(this.getIntent().getExtras().getString("StoreId") != null){
			params.add(new BasicNameValuePair("ShopId", this.getIntent().getExtras()
					.getString("StoreId")));
		}
		Log.i("service", "params=" + params.toString());

		// With no network nothing is requested and no error page is added, so the page stays as it
		// was.
		if (((MyApplication) getApplication()).CheckNetworkState()) {
			showProgressDialog();
			new HttpConnection().post("goods_detail", params,
					new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							dismissProgressDialog();
							Log.v("serviceDetail", result);
							// A reply equal to "fail" only shows a toast; anything else is parsed
							// as JSON with a numeric Result.
							if (!"fail".equals(result)) {
								try {
									JSONObject object = new JSONObject(result);
									String http_result = object
											.getString("Result");

									// Result 0 fills the page, 1, 3 and 4 add the matching error
									// page, and any other code leaves the page unchanged.
									switch (Integer.parseInt(http_result)) {
									case 0:
										content = object
												.getJSONObject("Content");
										servName.setText(content
												.getString("ServiceName"));
										ObjId = content.getString("ServiceId");
										Log.i("service--", "servname="
												+ servName.getText());

										String servicePrice = ((MyApplication)ServiceDetailActivity.this
												.getApplication()).killPrice(content.getString("ServicePrice"));
										
										// A ServiceWorkHour of "", "0" or "0.0" shows the
										// negotiable text in both price and gsf and hides
										// textView1. Otherwise price shows ServicePrice and gsf
										// the work-hour fee, both through killPrice, so "0.00" is
										// displayed as a price.
										String workHourPrice = ((MyApplication)ServiceDetailActivity.this
												.getApplication()).killPrice(content.getString("ServiceWorkHour"));
										
										// 工时费为空或为0时显示面议
										if (!content
												.getString("ServiceWorkHour")
												.equals("")
												&& !content.getString(
														"ServiceWorkHour")
														.equals("0")&&!content.getString(
																"ServiceWorkHour")
																.equals("0.0")) {
											textView1.setVisibility(View.VISIBLE);
											price.setText(servicePrice);
												gsf.setText(workHourPrice);
										} else {
											textView1.setVisibility(View.INVISIBLE);
											price.setText(getResources()
													.getText(R.string.negotiable));
											gsf.setText(getResources()
													.getText(R.string.negotiable));
										}

										// The own price uses the same "", "0", "0.0" test, and
										// only this field falls back to the negotiable text; other
										// values go through killPrice.
										if (content
												.getString("ServiceOwnPrice")
												.equals("")
												|| content.getString(
														"ServiceOwnPrice")
														.equals("0")||content.getString(
																"ServiceOwnPrice")
																.equals("0.0")) {
											zdjgsf.setText(getResources()
													.getText(R.string.negotiable));
										} else {
											String ownPrice = ((MyApplication)ServiceDetailActivity.this
													.getApplication()).killPrice(content.getString("ServiceOwnPrice"));
											zdjgsf.setText(ownPrice);
										}
										// e.g. ShopAreaCode "010" and ShopPhone "12345678" give
										// "010-12345678"; callListener later dials exactly this
										// button text.
										if (content.getString("ShopAreaCode")
												.length() > 0) {
											phone.setText(content
													.getString("ShopAreaCode")
													+ "-"
													+ content
															.getString("ShopPhone"));
										} else {
											phone.setText(content.getString("ShopPhone"));
										}
										
										storeName.setText(content
												.getString("ShopName"));
										// An empty description or parameter string shows the
										// no_data text instead of a blank.
										if (content.getString(
												"ServiceDescription").equals(""))
											servDescription.setText(R.string.no_data);
										else
											servDescription.setText(content.getString(
													"ServiceDescription")
													);
										
										// The rating is set only when ServiceStar is non-empty;
										// otherwise the bar keeps its previous value.
										if (content.getString("ServiceStar")
												.length() > 0) {
											star.setRating(Float
													.parseFloat(content
															.getString("ServiceStar")));
										}
										if (content.getString("ServiceParamter").equals(""))
											parameters.setText(R.string.no_data);
										else 
										parameters.setText(content.getString("ServiceParamter"));
										// The comment count follows the pingfen label, e.g.
										// ServiceCommentNum "5" shows the label then "(5)".
										starC.setText(getString(R.string.pingfen) + "("
												+ content.getString("ServiceCommentNum") + ")");
										storeId = content.getString("ShopId");

										// 为收藏 按钮 赋初始值
										if(MyUserManager.getInstance(
												ServiceDetailActivity.this).getToken() == null){
											if (((RecordManager.getInstance(ServiceDetailActivity.this)
													.dbContainTheRecord("favorite", MyCarManager
															.getInstance(
																	ServiceDetailActivity.this)
															.getCurrentCar().getCarId(),
															content.getString("ServiceId"))))) {
												favoriteState = 1;
											} else {
												favoriteState = 0;
											}
										}else{
											favoriteState = Integer.parseInt(content
												.getString("IsFavorite"));
										}
										Log.i("ISFAVORITE", "isF=" + favoriteState);
										resetFAV();
										break;

									case 1:
										service_linear
												.addView(errowViewCase1);
										break;
									case 3:
										service_linear
												.addView(errowViewCase3);
										break;
									case 4:
										service_linear
												.addView(errowViewCase4);
										break;
									}

								} catch (JSONException e) {
									// Views already set before the failing field keep their new
									// text; only the toast reports the failure.
									e.printStackTrace();
									Toast.makeText(ServiceDetailActivity.this
											.getApplicationContext(), "数据解析失败",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(getApplicationContext(), "网络失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Draws the label and button for favoriteState; values other than 0 and 1 change nothing. The
	 * count in the label is ServiceFavorite from the last load, so it does not move when the user
	 * toggles. Every caller runs it only once content is set.
	 */
	private void resetFAV() {
		switch (favoriteState) {
		case 0:
			
			try {
				add_favor.setText("添加收藏(" + content.getString("ServiceFavorite") + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			favorBtn.setBackgroundResource(R.drawable.btn_fav);
			break;
		case 1:
			
			try {
				add_favor.setText("已收藏(" + content.getString("ServiceFavorite") + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			favorBtn.setBackgroundResource(R.drawable.btn_fav_hit);
			break;
		}
	}

	private void getViews() {
		phone = (Button) findViewById(R.id.ser_de_phone);
		favorBtn = (Button) findViewById(R.id.ser_de_favbtn);
		myLayout = (ClickableCornerLayout) findViewById(R.id.ser_de_mylayout);
		parameters = (TextView) findViewById(R.id.parameters);
		price = (TextView) findViewById(R.id.ser_de_price);
		servName = (TextView) findViewById(R.id.ser_de_sername);
		storeName = (TextView) findViewById(R.id.ser_de_storename);
		servDescription = (TextView) findViewById(R.id.ser_de_servintro);
		gsf = (TextView) findViewById(R.id.ser_de_gsf);
		zdjgsf = (TextView) findViewById(R.id.ser_de_zdjgsf);
		starC = (TextView) findViewById(R.id.ser_de_starC);
		add_favor = (TextView) findViewById(R.id.ser_de_favorC);
		add_comment = (LinearLayout) findViewById(R.id.add_comment);
		service_linear = (LinearLayout) findViewById(R.id.service_linear);
		star = (RatingBar) findViewById(R.id.ser_de_star);
		add_myfavourite = (RelativeLayout) findViewById(R.id.add_myfavourite);
		textView1=(TextView) findViewById(R.id.textView1);
	}

	private View.OnClickListener callListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dials whatever the phone button shows, i.e. the area-code form built on load;
			// ACTION_DIAL opens the dialer without placing the call.
			String phoneNum = phone.getText().toString();
			Uri uri = Uri.parse("tel:" + phoneNum);
			Intent it = new Intent();
			it.setAction(Intent.ACTION_DIAL);
			it.setData(uri);
			startActivity(it);
		}
	};

	private View.OnClickListener gotoShopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MyApplication) getApplicationContext()).setIsDisplay("no");
			Intent it = new Intent();
			Bundle bundle = new Bundle();
			it.setClass(ServiceDetailActivity.this, ShopMainActivity.class);
			bundle.putString("StoredId", storeId);// StoredId-是传递过来的字段
			it.putExtras(bundle);
			startActivity(it);
		}
	};
	
	/** 失败页的监听 */
	public  ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// Removes the tapped page, then reloads; networkRequest also removes the other pages.
			service_linear.removeView(v);
			networkRequest();

		}
	};

	private View.OnClickListener favListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing to keep until the detail has loaded.
			if (content == null) {
				return;
			}
			// A sample car cannot hold favourites, so only the toast is shown and the state is
			// left as it is.
			if (MyCarManager.getInstance(ServiceDetailActivity.this)
					.getCurrentCar().isSampleCar()) {
					Toast toast = Toast.makeText(ServiceDetailActivity.this,
							"没有添加爱车,还不能收藏哦亲", 300);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
			} else {
				// The button flips before the database call; recordListener sets it back if the
				// insert fails.
				if (favoriteState == 0) {// 未收藏
					favoriteState = 1;
					Log.v("check isF==0","aaa");
					resetFAV();

					RecordItem item = new RecordItem();
					item.setCarId(MyCarManager.getInstance(ServiceDetailActivity.this)
							.getCurrentCar().getCarId());

					try {
						item.setRecordId(content.getString("ServiceId"));
						// The name carries the "||service" suffix and the type is favorite; the
						// removal path below builds the same fields.
						item.setRecordName(content.getString("ServiceName") + "||service");
						item.setRecordPrice(content.getString("ServicePrice"));
						item.setRecordOwnPrice(content.getString("ServiceOwnPrice"));
						item.setRecordWorkHourPrice(content.getString("ServiceWorkHour"));
						item.setRecordType("favorite");

					// The current user is passed as returned, which is null when signed out.
					RecordManager.getInstance(ServiceDetailActivity.this).insertFavoriteList(
							MyUserManager.getInstance(ServiceDetailActivity.this).getCurrentUser(),
								item, recordListener);
						Log.v("check isF==0","aaa");

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if (favoriteState == 1) {// 已收藏
					// Mirror of the add path: switch to 0 at once, then deleteFavoriteList, whose
					// failure restores 1.
					favoriteState = 0;
					resetFAV();
					Log.v("check isF==1","aaa");

					RecordItem item = new RecordItem();
					item.setCarId(MyCarManager
							.getInstance(ServiceDetailActivity.this)
							.getCurrentCar().getCarId());

					try {
						item.setRecordId(content.getString("ServiceId"));
						item.setRecordName(content.getString("ServiceName") + "||service");
						item.setRecordPrice(content.getString("ServicePrice"));
						item.setRecordOwnPrice(content.getString("ServiceOwnPrice"));
						item.setRecordWorkHourPrice(content.getString("ServiceWorkHour"));
						item.setRecordType("favorite");

						RecordManager
								.getInstance(ServiceDetailActivity.this)
								.deleteFavoriteList(
										MyUserManager.getInstance(
												ServiceDetailActivity.this)
												.getCurrentUser(),item,recordListener);
					            Log.v("check isF==0","aaa");

					        } catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Only the insert and delete results are used here; the update and get callbacks do nothing.
	 */
	public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {

		@Override
		public void updateMyRecordData(ArrayList<RecordItem> list,
				boolean sucess) {

		}

		@Override
		public void insertMyRecordData(ArrayList<RecordItem> list,
				boolean sucess) {

			// Insert and delete both toast and broadcast "Refresh_record" once they succeeded. A
			// failed one (RecordManager has already shown why) undoes the tap instead.
			if (!sucess) {
				favoriteState = 0;
				resetFAV();
				return;
			}
			Toast.makeText(ServiceDetailActivity.this, R.string.save_favor_sucessed,
					Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(ACTION_NAME);
			sendBroadcast(mIntent);

		}

		@Override
		public void getMyRecordData(ArrayList<RecordItem> list, boolean sucess) {

		}


		@Override
		public void deleteMyRecordData(ArrayList<RecordItem> list,boolean sucess) {
			if (!sucess) {
				favoriteState = 1;
				resetFAV();
				return;
			}
			// The application context is used for this toast, while the insert toast uses the
			// activity.
			Toast.makeText(getApplicationContext(), R.string.cancel_favor_sucessed,
					Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent(ACTION_NAME);
			sendBroadcast(mIntent);
		}

	};
	
	
}
