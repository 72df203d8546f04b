/*
 * Shows a flat list of car entries in which some entries act as section headers. An entry counts
 * as a header when it is also contained in the split list. Headers are drawn with the header
 * layout and cannot be clicked, while other entries use the plain item layout. Both kinds show the
 * entry's brand name. Row count and positions come from the full list alone, so every header must
 * also appear there at its display position.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.imagefetcher.ImageDownloader;

import java.util.ArrayList;

public class SeriesAdapter extends BaseAdapter {
	private Context mContect;

	private ListView mListview;

	private LayoutInflater mInflater;

	/**
	 * Every row in display order, headers included; a null list yields zero rows.
	 */
	private ArrayList<CarItem> listData;

	/**
	 * Subset of listData that marks header rows. It is compared with contains, so equals on
	 * CarItem decides membership. It must be non-null once there are rows, because isEnabled and
	 * getView call contains on it.
	 */
	private ArrayList<CarItem> splitData;

	private Resources res;

	private AsyncImageLoader asyncImageLoader = null;

	private ImageDownloader mImageDownloader;

	private ImageDownloader imageDownloader;

	public SeriesAdapter(Context context, ArrayList<CarItem> _listData, ArrayList<CarItem> _splitData, Resources res,
			ListView listView) {
		this.mContect = context;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(context);
		this.listData = _listData;
		this.splitData = _splitData;
		this.res = res;
		notifyDataSetInvalidated();
	}

	public SeriesAdapter(Context context, ArrayList<CarItem> _listData, ArrayList<CarItem> _splitData,
			ListView listView) {
		this.mContect = context;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(context);
		this.listData = _listData;
		this.splitData = _splitData;
		notifyDataSetInvalidated();
	}

	public SeriesAdapter(Context context, ArrayList<CarItem> _listData, ArrayList<CarItem> _splitData,
			AsyncImageLoader asyncImageLoader, ListView listView) {
		this.mContect = context;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(context);
		this.listData = _listData;
		this.splitData = _splitData;
		this.asyncImageLoader = asyncImageLoader;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers are not clickable
		return splitData.contains(listData.get(position)) ? false : super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertViw, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so the header or item
		// choice never depends on what was recycled.
		View view;
		if (splitData.contains(listData.get(position))) {
			view = mInflater.inflate(R.layout.car_list_header, null);
			ViewHoldeHeader viewHolderHeader = new ViewHoldeHeader();
			viewHolderHeader.car_header_name = (TextView) view.findViewById(R.id.car_list_header_name);
			viewHolderHeader.car_header_name.setText(listData.get(position).getCarBrandName());
		} else {
			view = mInflater.inflate(R.layout.car_list_item_no_pic, null);
			ViewHolderRow viewHolderRow = new ViewHolderRow();
			viewHolderRow.car_item_name = (TextView) view.findViewById(R.id.car_item_name);
			viewHolderRow.car_item_name.setText(listData.get(position).getCarBrandName());
		}
		return view;
	}

	static class ViewHoldeHeader {
		private TextView car_header_name;
	}

	static class ViewHolderRow {
		private TextView car_item_name;

	}
}
