// Stand-in for SlidingMenu (com.slidingmenu.lib.SlidingMenu): a menu view kept behind the content view;
// showing the menu slides the content right and leaves behindOffset pixels of it visible.
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the library's SlidingMenu, this one cannot be dragged open or closed: the menu moves only
 * through showMenu, showContent and toggle, and while it is open a tap on the visible strip of
 * content closes it.
 */
public class SlidingMenu extends FrameLayout {
    private static final int ANIMATION_DURATION = 250;

    private View mContent;
    private View mMenu;
    private boolean mMenuShowing;
    private int mBehindOffset;
    private int mShadowWidth;
    private int mShadowDrawableRes;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private int mTouchModeAbove;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Sets the view above the menu (the screen's content). */
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the view behind the content; it stays hidden until the menu is shown. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = mBehindOffset;
        menu.setVisibility(mMenuShowing ? VISIBLE : GONE);
        addView(menu, 0, params);
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        mMenuShowing = true;
        if (mMenu != null) {
            mMenu.setVisibility(VISIBLE);
        }
        slideContentTo(getWidth() - mBehindOffset, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        mMenuShowing = false;
        slideContentTo(0, animate);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    private void slideContentTo(float x, boolean animate) {
        if (mContent == null) {
            return;
        }
        mContent.animate().cancel();
        if (animate) {
            mContent.animate().translationX(x).setDuration(ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            hideMenuIfClosed();
                        }
                    });
        } else {
            mContent.setTranslationX(x);
            hideMenuIfClosed();
        }
        invalidate();
    }

    private void hideMenuIfClosed() {
        if (!mMenuShowing && mMenu != null) {
            mMenu.setVisibility(GONE);
        }
        invalidate();
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mMenu != null) {
            ((LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
            mMenu.requestLayout();
        }
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawableRes = resId;
        mShadowDrawable = null;
    }

    /**
     * The fade degree is stored but no fade is drawn, whereas the library dims the menu as it
     * slides.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Ignored here; the library uses this mode to choose where a swipe may open the menu.
     */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** Keeps the open menu beside the content when the width changes. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mMenuShowing && mContent != null) {
            mContent.animate().cancel();
            mContent.setTranslationX(w - mBehindOffset);
        }
    }

    /** Draws the shadow along the left edge of the content while it is moved aside. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mContent == null || mShadowDrawableRes == 0 || mShadowWidth <= 0) {
            return;
        }
        int left = (int) (mContent.getLeft() + mContent.getTranslationX());
        if (left <= 0) {
            return;
        }
        if (mShadowDrawable == null) {
            mShadowDrawable = getResources().getDrawable(mShadowDrawableRes, null);
        }
        mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
        mShadowDrawable.draw(canvas);
    }

    /** While the menu shows, a touch on the visible strip of the content closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && ev.getX() >= getWidth() - mBehindOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mMenuShowing) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return true;
    }
}
