/*
 * Shows a distance chooser layout in a quick menu. Each new selection is reported at once through
 * onMenuSelected. The popup is dismissed 100 ms later by a Handler bound to the thread that built
 * this menu.
 */
package com.ralvario.views.quickmenu;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ralvario.android.cxd.R;
import com.ralvario.views.DistanceChooserLayout;

public class QMDistance extends QuickMenu {
	private Handler mHandler = new Handler();
	public QMDistance(Context c) {
		super(c, R.layout.distance_chooser);
		setupLayout();
	}
	
	void setupLayout() {
		View content = getContentView();
		View indicator = content.findViewById(R.id.indicator);
		DistanceChooserLayout dcl = (DistanceChooserLayout) content.findViewById(R.id.chooser);
		dcl.setSelectionChangedListener(new DistanceChooserLayout.ISelectionChangedListener() {
			
			@Override
			public void onNewSelection(int selectionIndex, String title) {
				QuickMenuItem menuItem = new QuickMenuItem();
				menuItem.itemTitle = title;
				menuItem.position = selectionIndex;
				onMenuSelected(menuItem);
				// Dismissal is delayed so it runs after the chooser's selection callback has
				// returned.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						hideMenu();
					}
				}, 100);
			}
		});
		// The indicator view comes from the same inflated layout as the chooser.
		dcl.setIndicator(indicator);
	}
}
