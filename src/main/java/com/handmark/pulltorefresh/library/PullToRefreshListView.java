package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView created in code. Pulling up past the last row asks
 * the OnRefreshListener for more, which the screens use to load their next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list takes the XML attributes (divider, selector, ...) but not the wrapper's id. */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView lv = getRefreshableView();
        Adapter adapter = lv.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (lv.getLastVisiblePosition() < lv.getCount() - 1) {
            return false;
        }
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return last != null && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}
