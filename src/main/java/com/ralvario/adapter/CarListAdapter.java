/*
 * Adapter that lists car brands from listData, with items also contained in splitData shown as
 * disabled section headers and all others as rows with the brand name and a brand drawable from
 * Resources. It declares two view types, so ListView recycles headers and rows in separate pools
 * and getView can cast a recycled tag to the matching holder. Rows read res in getView, so the
 * adapter must be built with the constructor that takes Resources.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.imagefetcher.ImageDownloader;

import java.util.ArrayList;

public class CarListAdapter extends BaseAdapter {

	private AsyncImageLoader asyncImageLoader = null;
	/**
	 * recycle, for ListView itemview type
	 */
	final int VIEW_TYPE = 2;
	/**
	 * getViewTypeCount returns VIEW_TYPE; ListView requires every value from getItemViewType to
	 * lie in 0..count-1, which TYPE_HEADER 0 and TYPE_ROW 1 satisfy.
	 */
	final int TYPE_HEADER = 0;
	final int TYPE_ROW = 1;

	private Context mContect;

	private LayoutInflater mInflater;

	private ArrayList<CarItem> listData;

	private ArrayList<CarItem> splitData;

	private ListView mListview;
	private Resources res;

	// 从外部传过来一个线程下载的类
	public CarListAdapter(Context context, ArrayList<CarItem> _listData,
			ArrayList<CarItem> _splitData,
			AsyncImageLoader asyncImageLoader, ListView listView) {

		this.mContect = context;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(mContect);
		this.listData = _listData;
		this.splitData = _splitData;
		this.asyncImageLoader = asyncImageLoader;

		notifyDataSetInvalidated();
	}

	private ImageDownloader imageDownloader;
	private ImageDownloader mImageDownloader;

	public CarListAdapter(Context context, ArrayList<CarItem> _listData,
			ArrayList<CarItem> _splitData, Resources res, ListView listView) {
		super();
		this.mContect = context;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(mContect);
		this.listData = _listData;
		this.splitData = _splitData;
		this.res = res;
		notifyDataSetInvalidated();
	}

	public CarListAdapter(Context context, ArrayList<CarItem> _listData,
			ArrayList<CarItem> _splitData, ListView listView) {
		super();
		this.mContect = context;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(mContect);
		this.listData = _listData;
		this.splitData = _splitData;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {

		return (listData == null) ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
	}

	public int getItemViewType(int position) {

		// An item found in splitData (compared with equals) is a header, type 0; any other item is
		// a row, type 1.
		return splitData.contains(listData.get(position)) ? TYPE_HEADER : TYPE_ROW;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {

		boolean resul = false;
		// Headers are disabled so they cannot be selected or clicked; rows defer to BaseAdapter,
		// which enables every position.
		if (splitData.contains(listData.get(position))) {
			resul = false;
		} else {

			resul = super.isEnabled(position);
		}
		return resul;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("712brand", "position-----" + String.valueOf(position));
		ViewHolderHeader headerHolder = null;
		ViewHolderRow rowHolder = null;
		// The type is computed once and decides both which layout is inflated and which holder
		// class the recycled tag is cast to.
		int type = getItemViewType(position);
		// For a fresh view, the layout for the type is inflated, the current item is bound, and
		// the holder is kept in the tag for later reuse.
		if (convertView == null) {
			switch (type) {
			case TYPE_HEADER:

				convertView = mInflater.inflate(R.layout.car_list_header, null);
				headerHolder = new ViewHolderHeader();
				headerHolder.car_header_name = (TextView) convertView
						.findViewById(R.id.car_list_header_name);
				headerHolder.car_header_name.setText(listData.get(position)
						.getCarBrandName());

				convertView.setTag(headerHolder);
				break;
			case TYPE_ROW:

				convertView = mInflater.inflate(
						R.layout.car_list_item_no_jiantou, null);
				rowHolder = new ViewHolderRow();
				rowHolder.car_item_image = (ImageView) convertView
						.findViewById(R.id.car_item_image);
				rowHolder.car_item_name = (TextView) convertView
						.findViewById(R.id.car_item_name);
				rowHolder.car_item_name.setText(listData.get(position)
						.getCarBrandName());

				// The brand image id is looked up in res, and the image is set only when a
				// drawable comes back.
				Drawable drawable = res.getDrawable(listData.get(position)
						.getBrandImgId());
				if (drawable != null) {
					rowHolder.car_item_image.setImageDrawable(res
							.getDrawable(listData.get(position).getBrandImgId()));

				}

				convertView.setTag(rowHolder);

				break;
			}

		} else {
			// A recycled view arrives only from the pool of the same type, so its tag holds the
			// holder class this switch expects.
			if (convertView != null) {
				switch (type) {
				case TYPE_HEADER:

					headerHolder = (ViewHolderHeader) convertView.getTag();
					break;
				case TYPE_ROW:

					rowHolder = (ViewHolderRow) convertView.getTag();
					break;
				}

				// The recycled view still shows whatever item it last displayed, so text and image
				// are rebound to the item at this position.
				switch (type) {
				case TYPE_HEADER:
					headerHolder.car_header_name.setText(listData.get(position)
							.getCarBrandName());
					break;
				case TYPE_ROW: {

					rowHolder.car_item_name.setText(listData.get(position)
							.getCarBrandName());
					Drawable drawable = res.getDrawable(listData.get(position)
							.getBrandImgId());
					if (drawable != null)
						rowHolder.car_item_image.setImageDrawable(res
								.getDrawable(listData.get(position)
										.getBrandImgId()));
				}

				}
			}
		}

		return convertView;
	}

	static class ViewHolderRow {
		private ImageView car_item_image;
		private TextView car_item_name;
	}

	static class ViewHolderHeader {
		private TextView car_header_name;
	}

}
