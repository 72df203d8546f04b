/*
 * Shows a two-button update prompt: confirming starts UpdateService with the caller's version map,
 * and declining only closes the dialog.
 */
package com.ralvario.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvario.android.cxd.R;
import com.ralvario.service.UpdateService;

import java.util.HashMap;

/** Offers a new version; "update" hands the {"name","url"} map to UpdateService for download. */
public class UpdateManager {
    private final Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * The dialog is built on the context passed here, but the service is started with the
     * constructor's context, so a caller can show the dialog on one screen and keep a different
     * context for the service.
     */
    public void showNoticeDialog(final HashMap<String, String> hashMap, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.soft_update_title)
                .setMessage(R.string.soft_update_info)
                .setPositiveButton(R.string.soft_update_updatebtn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(mContext, UpdateService.class);
                                // HashMap is Serializable, so this call uses the Serializable
                                // putExtra overload, and the map travels in the intent under the
                                // key "HashMap".
                                intent.putExtra("HashMap", hashMap);
                                mContext.startService(intent);
                            }
                        })
                .setNegativeButton(R.string.soft_update_later,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }
}
