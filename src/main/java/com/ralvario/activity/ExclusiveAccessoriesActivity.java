/*
 * Hosts three child activities in a TabHost: accessories, professional maintenance and favorites.
 * A RadioGroup under the tabs switches between them. Each radio selection sets the title, gives
 * only the chosen button its hit background, shows the matching tab by tag, and moves a slider
 * image with MoveBg. startLeft remembers the slider's last offset, so each move starts where the
 * previous one ended. The back button only finishes the activity.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class ExclusiveAccessoriesActivity extends MyTabActivity {
    RelativeLayout bottom_layout;
    private Button home_back_button;
    private TextView title;
    TabHost tabHost;
    TabHost.TabSpec tabSpec;
    RadioGroup radioGroup;
    /**
     * Offset of the slider after its last move. Its default of 0 matches the accessories tab,
     * which is shown first because it is added first.
     */
    int startLeft;
    ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, and setFeatureInt after it,
        // for the custom title layout to be installed. The views looked up below come from that
        // title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_exclusive_accessories);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        super.onCreate(savedInstanceState);
       
        title=(TextView)findViewById(R.id.title);
        title.setText("专属配件");
        home_back_button = (Button) findViewById(R.id.left_button_2);
        home_back_button.setVisibility(View.VISIBLE);
        
        home_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottom_layout=(RelativeLayout)findViewById(R.id.layout_bottom);
        tabHost=getTabHost();
        // The tags "accessire", "profession" and "favorite" must match the strings passed to
        // setCurrentTabByTag in checkedChangeListener, or the switch finds no tab.
        tabHost.addTab(tabHost.newTabSpec("accessire")
                .setIndicator("Topic")
                .setContent(new Intent(this,AccessoriesActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("profession")
                .setIndicator("News")
                .setContent(new Intent(this,ProfessionalMaintenanceActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("favorite")
                .setIndicator("Picture")
                .setContent(new Intent(this, FavoritesActivity.class)));
        radioGroup=(RadioGroup)findViewById(R.id.radiogroup_access);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // The slider shows the first tab's hit image. Its own width is taken as one tab step, so it
        // is one third of the screen wide, as each of the three equally weighted tabs is. With
        // width 120, the tabs sit at x 0, 120 and 240.
        img=new ImageView(this);
        img.setImageResource(R.drawable.tb_autoparts_tb2_hit);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        bottom_layout.addView(img, getResources().getDisplayMetrics().widthPixels / 3, RelativeLayout.LayoutParams.MATCH_PARENT);

    }

	private RadioGroup.OnCheckedChangeListener checkedChangeListener= new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case gives only the selected button its hit image.
			RadioButton professionButton=(RadioButton)findViewById(R.id.radio_profession);
			RadioButton accessoriesButton=(RadioButton)findViewById(R.id.radio_accessire);
			RadioButton favoriteButton=(RadioButton)findViewById(R.id.radio_favorite);
			switch (checkedId) {
			case R.id.radio_profession:
				title.setText("专业维修");
				professionButton.setBackgroundResource(R.drawable.tb_autoparts_tb1_hit);
				accessoriesButton.setBackgroundResource(R.drawable.tb_autoparts_tb2);
				favoriteButton.setBackgroundResource(R.drawable.tb_autoparts_tb3);
				tabHost.setCurrentTabByTag("profession");
                // For example, with a slider width of 120, moving from favorites to profession
                // passes 240 as the start and 120 as the target. startLeft is then set to 120 for
                // the next move.
                MoveBg.moveFrontBg(img,startLeft,img.getWidth(),0,0);
                startLeft=img.getWidth();
				break;
			case R.id.radio_accessire:
				title.setText("专属配件");
				professionButton.setBackgroundResource(R.drawable.tb_autoparts_tb1);
				accessoriesButton.setBackgroundResource(R.drawable.tb_autoparts_tb2_hit);
				favoriteButton.setBackgroundResource(R.drawable.tb_autoparts_tb3);
				tabHost.setCurrentTabByTag("accessire");
				MoveBg.moveFrontBg(img,startLeft,0,0,0);
                startLeft=0;
				break;
			case R.id.radio_favorite:
				title.setText("我的收藏");
				professionButton.setBackgroundResource(R.drawable.tb_autoparts_tb1);
				accessoriesButton.setBackgroundResource(R.drawable.tb_autoparts_tb2);
				favoriteButton.setBackgroundResource(R.drawable.tb_autoparts_tb3_hit);
				tabHost.setCurrentTabByTag("favorite");
                MoveBg.moveFrontBg(img,startLeft,img.getWidth()*2,0,0);
                startLeft=img.getWidth()*2;
				break;

			default:
				break;
			}
		}
	};
	void setupSubActivityLisener() {
		
	}
}
