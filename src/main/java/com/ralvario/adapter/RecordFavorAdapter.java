/*
 * Lists saved records with three parts per row. The name has its type suffix cut off, the price
 * line is chosen by record type, and the time has its last three characters dropped, so "12:30:45"
 * shows "12:30". Row backgrounds depend on position: top, middle, bottom, or a single shape for a
 * lone row. hourPrice and recordOwnPrice are fields that each getView call rewrites before reading
 * them.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.RecordItem;

import java.util.ArrayList;

public class RecordFavorAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<RecordItem> recordList;

	private Context mContect;

	float fp=0.0f;
	
	String hourPrice;

	// 得到原自己带价格
	String recordOwnPrice;

	/**
	 * The list stays null here, so the adapter has no rows.
	 */
	public RecordFavorAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.mContect = context;
		notifyDataSetInvalidated();

	}

	public RecordFavorAdapter(Context context, ArrayList<RecordItem> records) {
		this.recordList = records;
		this.mContect = context;
		this.inflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();

	}

	/**
	 * Caches a row's three TextViews between recycles.
	 */
	class ViewHolder {
		public TextView favorName;
		public TextView favorPrice1;
		public TextView favorTime;
	}

	@Override
	public int getCount() {

		return recordList == null ? 0 : recordList.size();
	}

	@Override
	public Object getItem(int position) {

		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int posotion, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_col_row, null);

			vh = new ViewHolder();
			// 赋值
			vh.favorName = (TextView) convertView.findViewById(R.id.favor_name);
			vh.favorPrice1 = (TextView) convertView
					.findViewById(R.id.favor_price1);
			vh.favorTime = (TextView) convertView.findViewById(R.id.favor_time);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// With three records, positions 0, 1 and 2 take the top, middle and bottom shapes.
		if (this.getCount() > 1) { // 当子数大于1时，我们应该分别选择不同的背景给不同位置的记录条
			if (posotion == 0) {
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_top);
			} else if (posotion == this.getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_bottom);
			} else {
				// 为中间的记录添加背景
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape);
			}
		} else if (this.getCount() <= 1) { // 当只有一条记录数时直接选择只有一个的shape形状的背景
			convertView
					.setBackgroundResource(R.drawable.drawable_custome_row_shape_all);
		}

		RecordItem record = recordList.get(posotion);

		Log.i("TAGFG", "getRecordType----" + record.getRecordType());

		// Names carry a type suffix at the end, and it is cut by a fixed length. "||product" and
		// "||service" are 9 characters, "||object" is 8 and "||labor" is 7. For example
		// "Oil||labor" becomes "Oil". The suffix must be last, or the wrong characters are cut.
		// Maintenance records carry no suffix and show their whole name.
		if (record.getRecordName().indexOf("||product") != -1) {
			vh.favorName.setText(record.getRecordName().substring(0,
					record.getRecordName().length() - 9));
		} else if (record.getRecordName().indexOf("||object") != -1) {
			vh.favorName.setText(record.getRecordName().substring(0,
					record.getRecordName().length() - 8));
		} else if (record.getRecordName().indexOf("||service") != -1) {
			vh.favorName.setText(record.getRecordName().substring(0,
					record.getRecordName().length() - 9));

		} else if (record.getRecordName().indexOf("||labor") != -1) {
			vh.favorName.setText(record.getRecordName().substring(0,
					record.getRecordName().length() - 7));

		} else {
			vh.favorName.setText(record.getRecordName());
		}

		// 赋值仅当真正的价格不为空的时候直接显示工时
		if (record.getRecordType().equals("single")) {

			// Work-hour prices are number strings divided by 100, so "12345" shows 123.45 and "0.0"
			// shows 0.0. An empty string shows nothing.
			vh.favorPrice1.setText(record.getRecordWorkHourPrice().equals("") ? ""
					: ("套餐价格:" + (Float.parseFloat(record.getRecordWorkHourPrice()) / 100.0F) + "  "));

		} else if (record.getRecordType().equals("package")) {
			// Package records show their price string as it is, with no division.
			vh.favorPrice1.setText("套餐价格:" + record.getRecordPrice());
		} else {

			// Other record types build two parts, the work-hour price and the own-part price. Each
			// is blank when it is "", "0" or "0.0"; otherwise it is parsed as an integer and
			// divided by 100, so "2500" gives 25.0. A decimal string such as "25.5" makes parseInt
			// throw.
			if (record.getRecordWorkHourPrice().equals("0.0")
					|| record.getRecordWorkHourPrice().equals("0")
					|| record.getRecordWorkHourPrice().equals("")) {
				hourPrice = "";
			} else {
				hourPrice = "工时费:" + (Integer.parseInt(record.getRecordWorkHourPrice()) / 100.0F) ;
			}

			if (record.getRecordOwnPrice().equals("0.0")
					|| record.getRecordOwnPrice().equals("0")
					|| record.getRecordOwnPrice().equals("")) {
				recordOwnPrice = "";
			} else {
				recordOwnPrice = "自带件工时费:"
						+ (Integer.parseInt(record.getRecordOwnPrice()) / 100.0F) ;
			}

			// Names tagged ||labor show only the work-hour part.
			if (record.getRecordName().indexOf("||labor") != -1) { // 板金喷漆无需展示自带件
				vh.favorPrice1.setText(hourPrice);

			} else {
				vh.favorPrice1.setText(hourPrice + recordOwnPrice);

			}

		}

		// 时间
		vh.favorTime.setText(record.getRecordTime().substring(0,
				record.getRecordTime().length() - 3));

		return convertView;
	}

}
