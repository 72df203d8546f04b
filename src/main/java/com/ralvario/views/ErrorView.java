/*
 * LinearLayout that fills its parent with the not_any layout to show a message and an icon button
 * after an empty or failed request. Only the six-argument constructor is public. It sets the icon
 * from iconKind, the text and a request code. A click on the button calls the OnErrorClickListener
 * with this view and that code, so the caller can tell which request failed.
 */
package com.ralvario.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvario.android.cxd.R;

public class ErrorView extends LinearLayout {
	/**
	 * Receives the view itself and the request code given to the constructor.
	 */
	public interface OnErrorClickListener {
		public void onErrorClick(ErrorView errorView, int errorViewTag);
	}

	private TextView tv;
	private ImageButton btn;
	private OnErrorClickListener mLitener;
	/**
	 * 来源页面的请求码，请求码的作用只是标记，在回调的时候辨识某一个请求返回的错误。便于直接在回调中定位
	 */
	private int requestCode;
	RelativeLayout myLayout;

	private ErrorView(Context context) {
		super(context);
	}

	/**
	 * Ignores attrs and sets fill-parent layout params itself. The inflated layout must contain
	 * btn1 as an ImageButton.
	 */
	private ErrorView(Context context, AttributeSet attrs) {
		this(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(layoutParams);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLayout = (RelativeLayout) mInflater.inflate(R.layout.not_any, null);
		addView(myLayout);
		btn = (ImageButton) findViewById(R.id.btn1);
		tv = (TextView) findViewById(R.id.tv1);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	/**
	 * iconKind selects the icon: 1 for no data, 2 for error. Any other number keeps the default, and
	 * non-numeric text throws NumberFormatException.
	 */
	public ErrorView(Context context, AttributeSet attrs,
			OnErrorClickListener listener, String iconKind, String text,
			int requestCode) {
		this(context, attrs);
		// Every instance gets the same tag string, so the tag cannot tell two error views apart;
		// requestCode does that.
		setTag("ErrorView");
		mLitener = listener;
		this.requestCode = requestCode;
		// btn_listener is an instance field, so it has already been initialised once the chained
		// constructors return, and it is non-null here.
		btn.setOnClickListener(btn_listener);
		// iconKind is parsed here and again below, so a bad value throws at this line.
		Log.i("ErrorView", "case=" + Integer.parseInt(iconKind));
		switch (Integer.parseInt(iconKind)) {
		case 1:
			btn.setBackgroundResource(R.drawable.icon_nodata);
			break;
		case 2:
			btn.setBackgroundResource(R.drawable.icon_error);
		}
		tv.setText(text);
	}

	/**
	 * 单击错误视图的按钮时回调。回调出该错误视图实例及请求码
	 */
	public View.OnClickListener btn_listener = new View.OnClickListener() {
		// Does nothing when no listener was given.
		public void onClick(View v) {
			if (mLitener != null) {
				mLitener.onErrorClick(ErrorView.this, requestCode);
			}
		}
	};
}
