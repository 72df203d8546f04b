/*
 * Shows a four-page swipeable dialog, one page per shop badge type, with a row of four star
 * indicators. The Intent extra "1234" picks the starting page, 1 to 4, which is stored in the
 * static iTag. Every touch goes to a GestureDetector. A horizontal fling flips the ViewFlipper,
 * moves iTag by one within 1..4, and changePageNum moves the highlighted star to match. A tap
 * outside a fixed vertical band closes the activity.
 */
package com.ralvario.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralvario.activity.base.BaseActivity;
import com.ralvario.android.cxd.R;
import com.umeng.analytics.MobclickAgent;

public class DialogActivity extends BaseActivity implements
		GestureDetector.OnGestureListener{
	private ImageView[] starIV = new ImageView[4];
	private GestureDetector detector;
	private ViewFlipper flipper;
	/**
	 * Static, so the current page number is shared by every instance of this activity. It is kept
	 * in the range 1..4.
	 */
	static int iTag;
	int[] idIV = new int[] { R.id.img0, R.id.img1, R.id.img2, R.id.img3 };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_act_view);

		// The extra must hold an integer string; a null or non-numeric value makes parseInt throw.
		iTag = Integer.parseInt(getIntent().getStringExtra("1234"));
		detector = new GestureDetector(this); 
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		
		for (int ii = 0; ii < 4; ii++) {
			starIV[ii] = (ImageView) findViewById(idIV[ii]);
		}

		// Pages are built for iTag..iTag+3 and wrapped by setViewByNum, so a start of 3 gives
		// pages 3, 4, 1, 2. The first child shown is the start page, and next/previous then match
		// the iTag arithmetic.
		flipper.addView(setViewByNum(iTag));
		flipper.addView(setViewByNum(iTag + 1));
		flipper.addView(setViewByNum(iTag + 2));
		flipper.addView(setViewByNum(iTag + 3));

		changePageNum(iTag);
		flipper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				default:
					break;

				}

			}
		});
	}

	/**
	 * 添加一个文本视图
	 */
	private View addTextView(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextSize(30);
		tv.setBackgroundColor(Color.GRAY);
		return tv;
	}

	private View setViewByNum(int num) {
		View view;
		// --------------------获取视图
		LayoutInflater mInflater = getLayoutInflater();
		view = mInflater.inflate(R.layout.dialog_act_view_content, null);
		ImageView image = (ImageView) view
				.findViewById(R.id.dialog_image_pop);
		TextView texttitle = (TextView) view.findViewById(R.id.dialog_text_title);
		TextView textcontent = (TextView) view.findViewById(R.id.dialog_text_content);
		// Wraps only once: 5..8 become 1..4, which covers iTag+3 at most 7. A value of 0 or above
		// 8 falls to default and keeps the layout's own content.
		if (num > 4) {
			num = num - 4;
		}
		switch (num) {
		case 1:
			image.setImageResource(R.drawable.icon_cxdvisited);
			texttitle.setText("实地到访");
			textcontent.setText("车小弟实地到访商家，真实可靠");
			break;
		case 2:
			image.setImageResource(R.drawable.icon_tmall);
			texttitle.setText("天猫商家");
			textcontent.setText("入驻车小弟的天猫商家");
			break;
		case 3:
			image.setImageResource(R.drawable.icon_dj);
			texttitle.setText("带件维修");
			textcontent.setText("允许您自带配件并收取工时费，提供服务的商家");
			break;
		case 4:
			image.setImageResource(R.drawable.icon_4s);
			texttitle.setText("4S店");
			textcontent.setText("4S店商家");
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch is handed to the detector, which calls back into onFling and onSingleTapUp.
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean deal = false;
		 // Only horizontal distance over 20 pixels counts, and speed is ignored. For example, a
		 // fling from x=300 to x=250 differs by 50 and shows the next page.
		 if (e1.getX() - e2.getX() > 20) {// 向左滑动
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));
				flipper.showNext();
				iTag++;
				// Example: on page 4, a left fling makes iTag 5, which wraps to 1.
				if (iTag > 4) {
					iTag = iTag - 4;
				}
				Log.d("log_iiiiii", String.valueOf(iTag));
				changePageNum(iTag);
				deal = true;
			} else if (e1.getX() - e2.getX() < -20) {// 向右滑动
				flipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				flipper.showPrevious();
				iTag--;
				// Example: on page 1, a right fling makes iTag 0, which wraps to 4.
				if (iTag < 1) {
					iTag = iTag + 4;
				}
				Log.d("log_iiiiii", String.valueOf(iTag));
				changePageNum(iTag);
				deal = true;
			}
		return deal;
	}

	/**
	 * pageNum is 1-based, so page 3 highlights starIV[2] with star_0 and gives the other three
	 * star_1.
	 */
	public void changePageNum(int pageNum) {
		for (int j = 0; j < 4; j++) {
			if (j == pageNum - 1) {
				starIV[j].setImageResource(R.drawable.star_0);
			} else {
				starIV[j].setImageResource(R.drawable.star_1);
			}
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		e.getX();
		float y = e.getY();
		// A tap with y below 0 or above 420 pixels, in the event's coordinates, closes the dialog.
		// Taps inside that band are ignored.
		if (y < 0 || y > 420) {
			finish();
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so the analytics session covers only
		// the time this screen is in front.
		MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
