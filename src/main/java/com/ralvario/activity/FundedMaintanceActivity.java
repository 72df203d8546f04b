/*
 * Hosts three tab pages for single maintenance, package maintenance and maintenance history, each
 * an embedded activity, and switches between them from a bottom radio group. onCreate sets
 * everything up first: it builds the custom title, adds the three tabs under the tags "single",
 * "package" and "record", wires the radio group and adds a sliding highlight image. Each check
 * change then updates the title, swaps the three button backgrounds so only the chosen one shows
 * its hit image, selects the tab by tag and slides the highlight, with startLeft keeping the
 * highlight's left offset between calls.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvario.android.cxd.MoveBg;
import com.ralvario.android.cxd.R;

public class FundedMaintanceActivity extends MyTabActivity {

	RelativeLayout bottom_layout;
	RadioButton singleButton, packageButton, recordButton;
	RadioGroup radioGroup;
	TabHost tabHost;
	TabHost.TabSpec tabSpec;
	ImageView img;
	/**
	 * Left offset of the highlight after the last switch, in pixels; it starts at 0 to match the
	 * first tab and is passed to MoveBg as the start of the next slide.
	 */
	int startLeft;

	public Button home_back_button;

	public TextView title;

	/**
	 * Maps each radio id to a tab tag and a column: report to "single" (column 0), news to
	 * "package" (column 1), feedback to "record" (column 2); any other id changes nothing.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_report:

				title.setText(R.string.single_maintaince);
				singleButton.setBackgroundResource(R.drawable.tb_maintenance_tb2_hit);
				packageButton.setBackgroundResource(R.drawable.tb_maintenance_tb1);
				recordButton.setBackgroundResource(R.drawable.tb_maintenance_tb3);
				tabHost.setCurrentTabByTag("single");
				MoveBg.moveFrontBg(img, startLeft, 0, 0, 0);
				startLeft = 0;
				break;
			case R.id.radio_news:
				title.setText(R.string.funded_maintance);
				Log.v("tag", "-----radio_package");
				singleButton.setBackgroundResource(R.drawable.tb_maintenance_tb2);
				packageButton.setBackgroundResource(R.drawable.tb_maintenance_tb1_hit);
				recordButton.setBackgroundResource(R.drawable.tb_maintenance_tb3);
				tabHost.setCurrentTabByTag("package");
				// The target is one highlight width to the right; on a 1080 pixel wide screen the
				// highlight is 360 wide, so it slides from startLeft to 360.
				MoveBg.moveFrontBg(img, startLeft, img.getWidth(), 0, 0);
				startLeft = img.getWidth();
				break;

			case R.id.radio_feedback:
				Log.v("tag", "-----radio_record");
				title.setText(R.string.maintaince_history);
				singleButton.setBackgroundResource(R.drawable.tb_maintenance_tb2);
				packageButton.setBackgroundResource(R.drawable.tb_maintenance_tb1);
				recordButton.setBackgroundResource(R.drawable.tb_maintenance_tb3_hit);
				tabHost.setCurrentTabByTag("record");
				// The third column lies two widths to the right, 720 in the 1080 pixel example.
				MoveBg.moveFrontBg(img, startLeft, img.getWidth() * 2, 0, 0);
				startLeft = img.getWidth() * 2;
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature must be requested before setContentView adds content, or the
		// window throws; the title layout can only be set after the content is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fundedmaintance);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		super.onCreate(savedInstanceState);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.single_maintaince);

		home_back_button = (Button) findViewById(R.id.left_button_2);
		home_back_button.setVisibility(View.VISIBLE);
		home_back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delegates to the normal back handling, so the tab host closes the same way as
				// with the hardware key.
				FundedMaintanceActivity.this.onBackPressed();

			}
		});

		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);

		singleButton = (RadioButton) findViewById(R.id.radio_report);
		packageButton = (RadioButton) findViewById(R.id.radio_news);
		recordButton = (RadioButton) findViewById(R.id.radio_feedback);

		// The first tab added, "single", is shown first, which matches the title set above and
		// startLeft's initial 0.
		tabHost = getTabHost();

		// 向TabHost中添加标签页
		tabHost.addTab(tabHost.newTabSpec("single").setIndicator("Topic").setContent(new Intent(this, SingleActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("package").setIndicator("News").setContent(new Intent(this, PackageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("record").setIndicator("Picture").setContent(new Intent(this, RecordActivity.class)));

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		// Moving background for the selected button. The listener derives its slide offsets from
		// this view's width, so it is one of the three equal columns wide.
		img = new ImageView(this);
		img.setImageResource(R.drawable.tb_maintenance_tb2_hit);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		bottom_layout.addView(img, getResources().getDisplayMetrics().widthPixels / 3, RelativeLayout.LayoutParams.MATCH_PARENT);

	}

}
