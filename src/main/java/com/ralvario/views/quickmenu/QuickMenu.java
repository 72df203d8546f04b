/*
 * Base for popup menus: inflates a layout into a QuickAction and forwards show, dismiss and
 * selection events to one optional MenuActionListener. Subclasses call getContentView to wire up
 * views, hideMenu to close, and onMenuSelected to report a choice.
 */
package com.ralvario.views.quickmenu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

public class QuickMenu {
	public static class QuickMenuItem {
		public String itemTitle;
		public int position;
	}

	public interface MenuActionListener {
		public void onMenuShown(QuickMenu menu);
		public void onMenuDismiss(QuickMenu menu);
		public void onMenuSelected(QuickMenu menu, QuickMenuItem seleced);
	}

	private QuickAction mQuickAction;
	/**
	 * Only one listener is held; a later setMenuActionListener replaces it, and with null every
	 * event is dropped.
	 */
	private MenuActionListener mActionListener;
	private View mContentView = null;
	private Context mContext;

	public QuickMenu(Context c, int contentView) {
		mContext = c;
		// Inflated with no parent, so the root view gets no layout params from a container.
		mContentView = LayoutInflater.from(c).inflate(contentView, null);

		mQuickAction = new QuickAction(c);
		mQuickAction.setContentView(mContentView);
		// Dismissal is reported from the QuickAction's own callback rather than from hideMenu, so
		// closes not started by hideMenu also reach the listener.
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mActionListener != null) {
					mActionListener.onMenuDismiss(QuickMenu.this);
				}
			}
		});
	}
	
	public void showMenu(View anchor) {
		mQuickAction.show(anchor);
		// onMenuShown is sent only after show has been called on the popup.
		if (mActionListener != null) {
			mActionListener.onMenuShown(QuickMenu.this);
		}
	}
	
	public void hideMenu() {
		mQuickAction.dismiss();
	}
	
	public void setMenuActionListener(MenuActionListener l) {
		mActionListener = l;
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	Resources getResources() {
		return mContext.getResources();
	}
	
	public void onMenuSelected(QuickMenuItem item) {
		if (mActionListener != null) {
			mActionListener.onMenuSelected(this, item);
		}
	}
}
