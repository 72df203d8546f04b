package com.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Two setters for the empty view; implementors decide how they differ.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * @param emptyView - View to set as Empty view
	 */
	public void setEmptyView(View emptyView);

	/**
	 * @param emptyView - View to set as Empty view
	 */
	public void setEmptyViewInternal(View emptyView);
}
