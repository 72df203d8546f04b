/*
 * A city chooser with a fixed layout: a header, the located city, a second header, the service
 * cities from MyCityManager and a trailing note. A background thread polls until the location has
 * a city, and message 1 then writes that city into row 1 on the main thread. Tapping a service
 * city saves it as current, records whether it matches the last-used city, returns its name to the
 * caller and closes the screen. CityAdapter picks the row style from the position alone.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.CityItem;
import com.ralvario.utils.MyCityManager;

import java.util.ArrayList;

/**
 * 选择城市Activity
 */
public class CCActivity extends NetWorkBaseActivity {

	private ListView listView = null;
	private CityAdapter mAdapter = null;
	private ArrayList<CityItem> cityList;
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only positions 3 to size-2 are service cities: 0 and 2 are headers, 1 is the located
			// city and the last is the note. With five service cities, size is 9 and positions 3
			// to 7 respond.
			if (position > 2 && position < cityList.size() - 1) {
				MyCityManager.getInstance(CCActivity.this).setCurrentServCity(
						cityList.get(position));
				
				// Picking the last-used city again calls setToldNoNeed; any other city calls
				// setToldNextTime.
				if (cityList.get(position).getCityName()
						.equals(MyCityManager.getInstance(CCActivity.this)
								.getLastUseCity().getCityName())) {
					MyCityManager.getInstance(CCActivity.this)
							.setToldNoNeed();
				} else {
					MyCityManager.getInstance(CCActivity.this)
							.setToldNextTime();
				}

				mAdapter.notifyDataSetChanged();
				String cityName = MyCityManager.getInstance(CCActivity.this)
						.getCurrentServCity().getCityName();
				Intent intent = getIntent();
				// The chosen name goes back to the caller under the extra "city".
				intent.putExtra("city", cityName);
				setResult(RESULT_OK, intent);
				finish();
				showShortToast("当前城市切换至:" + cityName);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_chooser);
		// Starting the poll before the list exists works because message 1 is handled on the main
		// thread, which reaches it only after onCreate has filled cityList.
		new Thread(new newThread()).start();
		listView = (ListView) findViewById(R.id.city_list);
		setActivityTitle(R.string.city_change);
		enableBackButton();
		cityList = new ArrayList<CityItem>();
		initDataBase();
		mAdapter = new CityAdapter(this, cityList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(clickListener);

	}

	/**
	 * 获取城市列表
	 */
	public void initDataBase() {
		CityItem item = new CityItem();
		item.setCityName("当前定位城市");
		cityList.add(item);
		BDLocation location = LocationHelper.fromContext(this)
				.getLocationFromBaiduLoc();
		CityItem loc = new CityItem();
		if (location != null && location.getCity() != null) {
			loc.setCityName(location.getCity());
		}
		// Row 1 is added even without a location and is named later by message 1, so service
		// cities always start at position 3.
		cityList.add(loc);
		CityItem open = new CityItem();
		open.setCityName("线下开通城市");
		cityList.add(open);
		cityList.addAll(MyCityManager.getInstance(this).getCityList());
		CityItem more = new CityItem();
		more.setCityName("更多城市正在开通中，敬请期待...");
		cityList.add(more);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BDLocation location = LocationHelper.fromContext(
						CCActivity.this).getLocationFromBaiduLoc();
				// The poll sends message 1 only once getCity() is non-null, so row 1 receives a
				// real name.
				cityList.get(1).setCityName(location.getCity());
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 获取定位服务线程
	 */
	private class newThread implements Runnable {
		private boolean obtain = true;

		@Override
		public void run() {
			// Repeats with no pause until a city is known, ignoring any exception.
			while (obtain) {
				try {
					if (LocationHelper.fromContext(CCActivity.this)
							.getLocationFromBaiduLoc() != null
							&& LocationHelper.fromContext(CCActivity.this)
									.getLocationFromBaiduLoc().getCity() != null) {
						obtain = false;
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
						Log.v("sendMessage hzorsh", "case 1");
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 列表适配器
	 */
	private class CityAdapter extends BaseAdapter {
		private ArrayList<CityItem> mList = null;
		private Context mContext = null;
		private LayoutInflater inflater = null;

		/**
		 * 构造函数
		 * 
		 * @param context
		 *            上下文
		 * @param list
		 *            数据集合
		 */
		public CityAdapter(Context context, ArrayList<CityItem> list) {
			mList = list;
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Each call inflates a new view, and the layout is chosen by position: headers at 0
			// and 2, the grey note last, city rows elsewhere.
			if (position == 0 || position == 2) {
				view = inflater.inflate(R.layout.city_header, null);
				((TextView) view.findViewById(R.id.row_header)).setText(mList
						.get(position).getCityName());
			} else if (position == mList.size() - 1) {
				view = inflater.inflate(R.layout.city_row, null);
				((TextView) view.findViewById(R.id.city_name)).setText(mList
						.get(position).getCityName());
				((ImageView) view.findViewById(R.id.city_indicator))
						.setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.city_name))
						.setTextColor(Color.argb(0xff, 0x94, 0x99, 0xa4));
			} else {
				view = inflater.inflate(R.layout.city_row, null);
				((TextView) view.findViewById(R.id.city_name)).setText(mList
						.get(position).getCityName());
				// The indicator marks the row matching the current service city. Row 1 is
				// excluded, so the located city is never marked even when its name matches.
				if (mList
						.get(position)
						.getCityName()
						.equals(MyCityManager.getInstance(mContext)
								.getCurrentServCity().getCityName())
						&& position != 1) {
					((ImageView) view.findViewById(R.id.city_indicator))
							.setVisibility(View.VISIBLE);
				} else {
					((ImageView) view.findViewById(R.id.city_indicator))
							.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}

	}

}
