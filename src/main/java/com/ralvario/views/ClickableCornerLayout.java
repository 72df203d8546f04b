/*
 * RelativeLayout that shows pressed feedback by changing its background on touch:
 * table_style_dedede on ACTION_DOWN and table_style on ACTION_UP. It registers itself as its own
 * touch listener and returns false, so normal click handling still runs.
 */
package com.ralvario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvario.android.cxd.R;

public class ClickableCornerLayout extends RelativeLayout implements
		View.OnTouchListener {

	/**
	 * Only the constructors that take attributes set the background, the touch listener and the
	 * clickable flag; a view built with this constructor gets none of them.
	 */
	public ClickableCornerLayout(Context context) {
		super(context);

	}

	public ClickableCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.table_style);
		setOnTouchListener(this);
		setClickable(true);
	}

	public ClickableCornerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundResource(R.drawable.table_style);
		setOnTouchListener(this);
		setClickable(true);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundResource(R.drawable.table_style_dedede);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setBackgroundResource(R.drawable.table_style);
		}
		return false;
	}

}
