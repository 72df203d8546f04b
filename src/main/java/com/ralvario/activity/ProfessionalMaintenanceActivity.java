/*
 * Shows a fixed three-entry menu of maintenance categories and starts another screen for the
 * tapped row, passing a Mark value where that screen needs one.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvario.activity.base.BaseActivity;
import com.ralvario.adapter.CarWashAdapter;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CategoryItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ProfessionalMaintenanceActivity extends BaseActivity {

	private ListView myListView;
	private ArrayList<CategoryItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.professional_maintenance);
		myListView = (ListView) findViewById(R.id.profession_list);
		// Each CategoryItem pairs a label with a code string; the click handler below picks its
		// target by position only, not by these codes.
		mList = new ArrayList<CategoryItem>();
		mList.add(new CategoryItem("带件维修", "1"));
		mList.add(new CategoryItem("包工包料", "0"));
		mList.add(new CategoryItem("周边汽修", "6"));
		CarWashAdapter adapter = new CarWashAdapter(
				this, mList);
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("arg2", String.valueOf(position));
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// Position 0 is CarWashAdapter's group header, so row 1 opens the item screen in
				// MaintenanceWithPart mode, and row 2 opens it in LaborAndMaterial mode.
				if (position == 1) {
					mBundle.putSerializable("Mark",
							Constands.Mark.MaintenanceWithPart);
					intent.setClass(ProfessionalMaintenanceActivity.this,
							LaborAndMaterialsItemActivity.class);
				} else if (position == 2) {
					mBundle.putSerializable("Mark",
							Constands.Mark.LaborAndMaterial);
					intent.setClass(ProfessionalMaintenanceActivity.this,
							LaborAndMaterialsItemActivity.class);
				} else {
					// Every other position, including 0, opens AroundActivity with an empty
					// bundle, so that screen gets no Mark.
					intent.setClass(ProfessionalMaintenanceActivity.this,
							AroundActivity.class);
				}
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * onResume and onPause report this screen to the MobclickAgent analytics session, each resume
	 * paired with the pause below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
