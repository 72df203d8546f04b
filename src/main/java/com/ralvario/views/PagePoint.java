/*
 * Draws a centered horizontal row of images in which one position is marked. setTotalNums rebuilds
 * the row with one ImageView per position, each using the unmarked drawable. setShowingNum then
 * gives the marked drawable to the one index it is passed, so setTotalNums must run first.
 */
package com.ralvario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvario.android.cxd.R;

public class PagePoint extends LinearLayout {
	private ImageView[] imageP;
	/**
	 * Stays -1 until setTotalNums runs; until then imageP is null.
	 */
	private int totalNum = -1;
	private int selectImgId = R.drawable.star_0, otherImgId = R.drawable.star_1;
	private LayoutParams params;
	private Context context;
	
	public PagePoint(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		// One params object is shared by every image, so each gets 5 px of margin on the left and
		// right.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		this.context = context;
	}
	
	/**
	 * Resets all positions to the unmarked drawable and then marks one; showing must be in
	 * 0..totalNum-1.
	 */
	private void reset(int showing) {
		for (int i = 0; i < totalNum; i++) {
			imageP[i].setBackgroundResource(this.otherImgId);
			Log.v("point", "设置Image" + String.valueOf(i));
		}
		imageP[showing].setBackgroundResource(this.selectImgId);
	}
	
	public void setShowingNum(int showing) {
		reset(showing);
	}
	
	@SuppressWarnings("deprecation")
	public void setTotalNums(int total) {
		removeAllViews();
		totalNum = total;
		imageP = new ImageView[totalNum];
		for (int i = 0; i < totalNum; i++) {
			imageP[i] = new ImageView(context);
			imageP[i].setLayoutParams(params);
			imageP[i].setBackgroundResource(this.otherImgId);
			addView(imageP[i]);
			Log.v("point", "循环添加Image" + String.valueOf(i));
		}
	}

}
