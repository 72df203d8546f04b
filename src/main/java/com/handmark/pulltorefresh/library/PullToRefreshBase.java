package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small replacement of the pull-to-refresh library, which the app ships in its own source.
 * Holds a refreshable view above a footer that sits just below the bottom edge. Pulling up once
 * the refreshable view is scrolled to its end reveals the footer; releasing after it is fully
 * shown calls the OnRefreshListener and keeps the footer showing until onRefreshComplete().
 * Without a listener the footer only shows the release label and springs back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mFooterText;
    private final ProgressBar mFooterProgress;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private String mPullLabel = "上拉加载更多";
    private String mReleaseLabel = "松开即可刷新";
    private String mRefreshingLabel = "正在加载...";
    private float mLastMotionY;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooterHeight = (int) (50 * getResources().getDisplayMetrics().density);

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(GONE);
        footer.addView(mFooterProgress);
        mFooterText = new TextView(context);
        mFooterText.setPadding(mFooterHeight / 5, 0, 0, 0);
        mFooterText.setText(mPullLabel);
        footer.addView(mFooterText);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        // The negative bottom padding keeps the footer just outside the visible area.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), -mFooterHeight);
    }

    /** Creates the view that is pulled; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** A null listener turns loading off: a pull then only shows the release label. */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setReleaseLabel(String releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    /** Ends the refreshing state and hides the footer. Harmless when not refreshing. */
    public void onRefreshComplete() {
        mRefreshing = false;
        if (!mIsBeingDragged) {
            resetFooter();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = ev.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && mLastMotionY - ev.getY() > mTouchSlop && isReadyForPullUp()) {
                mLastMotionY = ev.getY();
                mIsBeingDragged = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            int pull = (int) Math.max(0, (mLastMotionY - ev.getY()) / FRICTION);
            pull = Math.min(pull, mFooterHeight);
            scrollTo(0, pull);
            boolean release = mOnRefreshListener == null || pull >= mFooterHeight;
            mFooterText.setText(release ? mReleaseLabel : mPullLabel);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsBeingDragged = false;
            if (mOnRefreshListener != null && getScrollY() >= mFooterHeight) {
                mRefreshing = true;
                mFooterText.setText(mRefreshingLabel);
                mFooterProgress.setVisibility(VISIBLE);
                mOnRefreshListener.onRefresh();
            } else {
                resetFooter();
            }
            break;
        }
        return true;
    }

    private void resetFooter() {
        scrollTo(0, 0);
        mFooterProgress.setVisibility(GONE);
        mFooterText.setText(mPullLabel);
    }
}
