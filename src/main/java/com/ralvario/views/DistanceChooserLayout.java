/*
 * LinearLayout that lets the user pick one CircleView child and slides a separate indicator view
 * from the old choice to the new one. On every layout pass each child is tagged with its index,
 * each CircleView gets this class as its click listener, and the last child starts checked. A
 * click unchecks the old circle and plays a 100 ms slide. When the slide ends, the new circle is
 * checked and its index and label go to the listener. setIndicator must be called before any
 * click, because onClick and the animation callbacks use the indicator.
 */
package com.ralvario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvario.android.cxd.R;

public class DistanceChooserLayout extends LinearLayout implements
		View.OnClickListener, Animation.AnimationListener {

	private CircleView mCheckedCircleView;
	private View indicator;
	private ISelectionChangedListener mListener;

	public DistanceChooserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on every layout pass. Re-tagging gives the same result each time, and the null
		// check on mCheckedCircleView stops the default choice from replacing the user's choice.
		setupViews();
	}

	void setupViews() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			v.setTag(i);
			if (v instanceof CircleView) {
				v.setOnClickListener(this);
			}
			// The last child is cast to CircleView, so the layout's last child must be one. With
			// no children the loop does nothing.
			if (i == count - 1 && mCheckedCircleView == null) {
				CircleView cv = (CircleView) v;
				cv.setChecked(true);
				mCheckedCircleView = cv;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!v.equals(mCheckedCircleView)) {
			CircleView cv = (CircleView) v;
			int[] fromLoc = new int[2];
			int[] toLoc = new int[2];
			// If no circle was checked, fromLoc stays at 0,0, so the slide starts from the window
			// origin.
			if (mCheckedCircleView != null) {
				mCheckedCircleView.setChecked(false);
				mCheckedCircleView.getLocationInWindow(fromLoc);
			}
			mCheckedCircleView = cv;
			mCheckedCircleView.getLocationInWindow(toLoc);
			// Centres the indicator over a circle: a circle 60 wide and an indicator 20 wide give
			// an offset of (60 - 20) / 2 = 20. The new circle's width sets the offset for both
			// ends.
			int xOffset = (mCheckedCircleView.getWidth() - indicator.getWidth()) / 2;
			// Window coordinates from getLocationInWindow are used directly as the animation's
			// translation values.
			TranslateAnimation slide = new TranslateAnimation(fromLoc[0]
					+ xOffset, toLoc[0] + xOffset, fromLoc[1], toLoc[1]);
			slide.setDuration(100);
			slide.setAnimationListener(this);
			indicator.startAnimation(slide);
		}
	}

	void logLocation(int[] loc) {
		Log.d("Location", new StringBuilder().append(loc[0]).append(",")
				.append(loc[1]).toString());
	}

	public void setIndicator(View indicator) {
		this.indicator = indicator;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		indicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The new circle is checked only here, so during the 100 ms slide neither circle shows as
		// checked.
		indicator.setVisibility(View.GONE);
		mCheckedCircleView.setChecked(true);
		if (mListener != null) {
			// The tag is the child index set in setupViews. The label is the R.string.km_2 text
			// followed by that index, so index 3 gives that text plus "3".
			int tag = Integer.parseInt(mCheckedCircleView.getTag().toString());
			mListener.onNewSelection(tag,
					getContext().getString(R.string.km_2) + tag);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public void setSelectionChangedListener(ISelectionChangedListener l) {
		mListener = l;
	}

	public interface ISelectionChangedListener {
		void onNewSelection(int position, String text);
	}
}
