/*
 * Dialog that inflates the not_any layout at a fixed 480 by 800 size to show a message and an icon
 * button. The second constructor wires the button's click listener, picks the icon from iconKind
 * and sets the text. The first constructor leaves the button with no listener.
 */
package com.ralvario.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvario.android.cxd.R;

public class ErrorDialog extends Dialog {
	private TextView tv;
	private Button btn;
	private String[] s = new String[2];

	public ErrorDialog(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.not_any, null);
		// These sizes are raw pixels and are not scaled for screen density.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				480, 800);
		setContentView(view, layoutParams);
		// Looked up after setContentView, so the layout must contain btn1 as a Button and tv1 as a
		// TextView.
		btn = (Button) findViewById(R.id.btn1);
		tv = (TextView) findViewById(R.id.tv1);
	}

	public ErrorDialog(Context context, View.OnClickListener listener, String iconKind,
			String text) {
		this(context);
		btn.setOnClickListener(listener);
		// iconKind must be numeric or parseInt throws. Values other than 1 and 2 keep the layout's
		// default background.
		switch (Integer.parseInt(iconKind)) {
		case 1:
			btn.setBackgroundResource(R.drawable.icon_nodata);
			break;
		case 2:
			btn.setBackgroundResource(R.drawable.icon_error);
		}
		tv.setText(text);
	}
}
