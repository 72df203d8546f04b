/*
 * Shows the province abbreviations in a grid, each cell with its abbreviation and full name, and
 * returns the tapped abbreviation to the calling screen.
 */
package com.ralvario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the province abbreviation of a licence plate. The choice goes back to the caller with
 * result code 100 and the String extra "brief".
 */
public class ZoneActivity extends NetWorkBaseActivity {
    /**
     * Index-aligned with PROVINCES: BRIEFS[i] abbreviates PROVINCES[i]. Both hold 31 entries, and
     * the loop below reads PROVINCES at every index of BRIEFS.
     */
    private static final String[] BRIEFS = { "浙", "沪", "京", "津", "渝", "冀", "晋", "蒙", "辽",
            "吉", "黑", "苏", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "桂", "琼", "川", "贵",
            "云", "藏", "陕", "甘", "青", "宁", "新" };
    private static final String[] PROVINCES = { "浙江", "上海", "北京", "天津", "重庆", "河北",
            "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "安徽", "福建", "江西", "山东", "河南",
            "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃",
            "青海", "宁夏", "新疆" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);
        titleText.setText(R.string.title_activity_zone);
        enableBackButton();

        // One map per cell, built in BRIEFS order, so a grid position equals the array index.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < BRIEFS.length; i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("brief", BRIEFS[i]);
            row.put("province", PROVINCES[i]);
            rows.add(row);
        }
        GridView grid = (GridView) findViewById(R.id.zone_grid);
        // SimpleAdapter copies the "brief" value into brief_text and the "province" value into
        // province_text.
        grid.setAdapter(new SimpleAdapter(this, rows, R.layout.zone_item,
                new String[] { "brief", "province" },
                new int[] { R.id.brief_text, R.id.province_text }));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Reads the array directly rather than the adapter; for example position 1 returns
                // "沪".
                intent.putExtra("brief", BRIEFS[position]);
                // The caller has to test for 100 in onActivityResult; RESULT_OK will not match.
                setResult(100, intent);
                // Finishing right after setResult hands the extra back to the caller.
                finish();
            }
        });
    }
}
