/*
 * ImageView with a checked flag. setChecked stores the flag and switches the image between the hit
 * and the plain distance-circle drawables.
 */
package com.ralvario.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvario.android.cxd.R;

public class CircleView extends ImageView {

	/**
	 * Starts false, and no image is set until setChecked runs, so a new view shows whatever its
	 * layout gave it.
	 */
	private boolean isChecked;
	Drawable drawableChecked;
	Drawable drawableUnChecked;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes null attributes to the two-argument constructor.
	 */
	public CircleView(Context context) {
		this(context, null);
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		setImageResource(isChecked ? R.drawable.bg_distance_cycle_hit
				: R.drawable.bg_distance_cycle);
	}

	public boolean isChecked() {
		return isChecked;
	}

}
