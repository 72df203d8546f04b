/*
 * Lets a user rate a service and write a comment, then posts it to the comment endpoint. The
 * rating bar and text box do not feed the request directly; their listeners store star and text in
 * MyApplication, and the submit button reads them back from there. Submission needs a non-empty
 * star string and 11 to 150 characters of text, otherwise an alert explains what is missing. Store
 * and service ids come from the intent extras "ShopId" and "Commodity".
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentActivity extends NetWorkBaseActivity {
	private EditText edittext_content;
	private RatingBar content_star;
	private InputMethodManager imm;
	private static int GONE_VISIBLE = 0;
	/**
	 * Application object, cached in a static field; star and text live there rather than in this
	 * activity.
	 */
	static MyApplication app;
	private String Commodity ;// 服务id
	private String ShopId;
	private String  Detail;
	private String  Status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
		titleText.setText("发表评论");
		Commodity = getIntent().getExtras().getString("Commodity");
		ShopId = getIntent().getExtras().getString("ShopId");
		Log.i("TAG", "发表评论=====================Commodity="+Commodity+"   ShopId="+ShopId);
		
		app = ((MyApplication)getApplicationContext());
		init();


		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The toolbar back sets FittingInfoActivity.isRequest to true. Because the star
				// and text are process-wide, clearing them stops values from this comment carrying
				// into the next comment screen.
				FittingInfoActivity.isRequest = true;
				WriteCommentActivity.this.onBackPressed();
				((MyApplication) getApplicationContext()).setStar("");
				((MyApplication) getApplicationContext()).setContent("");
			}
			
		});
		orangeGoButton.setVisibility(View.VISIBLE);
		orangeGoButton.setText("提交");
		orangeGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Detail  = app.getContent();
				Status  = app.getStar();
				Log.i("getStar", "getStar------"+app.getStar());
				// A touched rating bar always leaves a non-empty string, even "0.0" for zero
				// stars. So this alert shows only when no rating is stored in the app.
				if(Status!=null&&!Status.equals("")){
					
					// Length bounds are inclusive: 10 characters show the alert, 11 or 150 submit,
					// 151 alert again.
					if((Detail!=null && Detail.length()>=11) && Detail.length()<=150){
						if(Detail!=null && Status!=null){
							networkRequest();
						}
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(WriteCommentActivity.this);
						builder.setMessage("您所输入的评论字数过少或过多");
						builder.setTitle("车小弟提醒您");
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
                         builder.create().show();
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(WriteCommentActivity.this);
					builder.setMessage("请对商品或服务打分");
					builder.setTitle("车小弟提醒您");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
                     builder.create().show();
				
				
				}
			}
		});

	}

	// 提交评论
	public void networkRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.i("TAG", "Detail======================"+Detail+"     Status---" +Status+"    ShopId----"+ShopId+"   Commodity----"+Commodity);
		// Sends an empty token when no user is logged in.
		params.add(new BasicNameValuePair("Token",
				MyUserManager.getInstance(this).getCurrentUser() == null ? ""
						: MyUserManager.getInstance(this).getCurrentUser()
								.getToken()));
		params.add(new BasicNameValuePair("ServiceId", Commodity));// 商品ID
		params.add(new BasicNameValuePair("StoreId", ShopId));// 企业ID
		// Score and text are read again from the app here, not from the Status and Detail fields.
		params.add(new BasicNameValuePair("Status", app.getStar()));// 评分
		params.add(new BasicNameValuePair("Detail", app.getContent()));// 需要提交内容
		// Target type, object source and object id are taken from the intent as given; extras that
		// are missing are added as null values.
		params.add(new BasicNameValuePair("TargetType", getIntent()
				.getStringExtra("TargetType")));// 评论所属目标类型
		params.add(new BasicNameValuePair("OjbectSource", getIntent()
				.getStringExtra("OjbectSource")));
		params.add(new BasicNameValuePair("ObjId", getIntent()
				.getStringExtra("ObjId")));// 回复目标id

		// Params are built before the network check; when offline nothing is sent and no message
		// shows.
		if (((MyApplication) this.getApplication()).CheckNetworkState()) {
			final CustomDialog mCustomDialog = new CustomDialog(this);
			mCustomDialog.onStart();
			new HttpConnection().post("comment", params, new HttpConnection.CallbackListener() {
						@Override
						public void callBack(String result) {
							mCustomDialog.onStop();// 隐藏旋转图标
							// Replies for which this comparison is false are skipped without
							// parsing.
							if (result != "fail") {
								Log.i("comment", "comment----" + result);
								JSONObject resultobj;
								try {
									resultobj = new JSONObject(result);
									String http_result = resultobj.getString("Result");
									// Only Result 0 gets feedback. Other codes are silent.
									switch (Integer.parseInt(http_result)) {
									case 0:
										Toast.makeText(WriteCommentActivity.this, "评论提交成功",Toast.LENGTH_LONG).show();
										// Result 1 with data makes CommentActivity reload its list.
										setResult(1, new Intent());
										break;
									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}

	}

	public void init() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each rating change is stored as text, e.g. 3.5 stars become "3.5".
		RatingBar ratingBar_default = (RatingBar) findViewById(R.id.ratingbar_default);
		ratingBar_default
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						((MyApplication) getApplicationContext())
								.setStar(String.valueOf(rating));

					}
				});

		edittext_content = (EditText) findViewById(R.id.edittext_content);
		// onTextChanged copies the whole current text into the app on every edit, so the app
		// always holds the latest text.
		edittext_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				((MyApplication) getApplicationContext())
						.setContent(edittext_content.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Shows the keyboard for the comment box, then toggles it with forced show and implicit-only
	 * hide flags.
	 */
	private void openKeyboard() {
		imm.showSoftInput(edittext_content, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

}
