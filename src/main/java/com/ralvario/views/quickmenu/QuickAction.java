package com.ralvario.views.quickmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup that shows a custom content view right below its anchor, across the window's width. A
 * touch outside it or the back key closes it, and every close is reported to the dismiss
 * listener.
 */
public class QuickAction {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final PopupWindow mWindow;
    private OnDismissListener mDismissListener;

    public QuickAction(Context context) {
        mWindow = new PopupWindow(context);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }
        });
    }

    public void setContentView(View content) {
        mWindow.setContentView(content);
    }

    public void setOnDismissListener(OnDismissListener l) {
        mDismissListener = l;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
