// Stand-in for SlidingMenu's com.slidingmenu.lib.app.SlidingFragmentActivity: a support FragmentActivity
// whose content view is moved above a SlidingMenu when the behind view is set.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    /**
     * Call after setContentView: the content view is moved into the SlidingMenu, above the
     * inflated behind view, so views of both stay reachable through findViewById.
     */
    public void setBehindContentView(int layoutResID) {
        SlidingMenu menu = getSlidingMenu();
        if (menu.getParent() == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                View above = content.getChildAt(0);
                content.removeView(above);
                menu.setContent(above);
            }
            content.addView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
