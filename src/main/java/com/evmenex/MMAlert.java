/*
 * Builds and shows a bottom-anchored dialog from plain views in code, with one button per item and
 * an optional exit button after a gap. addRow creates each button and wires it to dismiss the
 * dialog and report its index. The dialog is shown before being returned, so the caller can keep
 * it and dismiss it later.
 */
package com.evmenex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom action sheet: an optional title, one row per item and a last exit row. Tapping item i
 * reports i; the exit row reports items.length. The dialog closes before the callback runs.
 */
public class MMAlert {

    /**
     * Receives the index of the tapped row, counting the item rows from 0.
     */
    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    /**
     * Same sheet with no cancel listener.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String exit,
            OnAlertSelectId alertDo) {
        return showAlert(context, title, items, exit, alertDo, null);
    }

    /**
     * The cancel listener, when given, runs when the sheet is cancelled with the back key or a
     * touch outside it.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String exit,
            final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context);
        // The title goes inside the content layout instead of the window's own title bar.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(0xf0, 0xf0, 0xf0));
        // Converts 10 dp to pixels; at density 2.0 this is 20 px, used for the padding and the gap
        // above the exit row.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        // A null or empty title adds no view, so the first item row sits at the top.
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.GRAY);
            titleView.setTextSize(14);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, pad / 2, 0, pad);
            layout.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // items must not be null; an empty array gives a sheet holding only the title and exit
        // rows.
        for (int i = 0; i < items.length; i++) {
            addRow(layout, dlg, items[i], i, alertDo);
        }
        if (exit != null) {
            // The returned params are the ones the button was added with, so the margin set next
            // still applies when the layout is first measured.
            LinearLayout.LayoutParams gap = addRow(layout, dlg, exit, items.length, alertDo);
            gap.topMargin = pad;
        }

        dlg.setContentView(layout);
        Window window = dlg.getWindow();
        // Without MATCH_PARENT width the bottom-anchored window would wrap its widest button
        // instead of spanning the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The back key already cancels a Dialog; this adds cancelling by a touch outside the
        // sheet.
        dlg.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dlg.setOnCancelListener(cancelListener);
        }
        dlg.show();
        return dlg;
    }

    /**
     * Returns the row's layout params so the caller can adjust spacing after the row is added.
     */
    private static LinearLayout.LayoutParams addRow(LinearLayout layout, final Dialog dlg,
            String text, final int which, final OnAlertSelectId alertDo) {
        Button row = new Button(layout.getContext());
        row.setText(text);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not count as a cancel, so a row tap never reaches the cancel
                // listener.
                dlg.dismiss();
                // With a null callback a tap only closes the sheet.
                if (alertDo != null) {
                    alertDo.onClick(which);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(row, params);
        return params;
    }
}
