/*
 * Lists the points passed to it in the "extra_pois" extra, showing each one's name and description
 * in a poi_detail row. A missing extra gives an empty list.
 */
package com.ralvario.location;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.android.cxd.R;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map screen (no map SDK here): lists the points of the "extra_pois"
 * extra, each with its name and description.
 */
public class BDMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.map_of_poi);
        setContentView(R.layout.activity_baidumap);
        // Null when the intent has no such extra; the adapter then gets an empty list.
        ArrayList<POI> pois = getIntent().getParcelableArrayListExtra("extra_pois");
        // In this layout the bmapView id belongs to a ListView.
        ListView list = (ListView) findViewById(R.id.bmapView);
        list.setAdapter(new ArrayAdapter<POI>(this, R.layout.poi_detail,
                pois != null ? pois : new ArrayList<POI>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is offered and inflates poi_detail only for new
                // rows.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.poi_detail, parent, false);
                POI poi = getItem(position);
                ((TextView) row.findViewById(R.id.poi_name)).setText(poi.getName());
                ((TextView) row.findViewById(R.id.poi_desc)).setText(poi.getDescription());
                return row;
            }
        });
    }
}
