/*
 * Shows the update progress bar layout on top of the network base activity and adds no behaviour
 * of its own.
 */
package com.ralvario.activity;

import android.os.Bundle;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;

public class UpdateActivity extends NetWorkBaseActivity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_progress_bar);
    }
}
