/*
 * Adapter that lists car brands from listData. Any item also contained in splitData is drawn as a
 * disabled section header with the brand name. Every other item is drawn as a row with the brand
 * name and a drawable looked up in Resources by the item's brand image id. getView inflates a
 * fresh view on every call and ignores convertView, so headers and rows never need to be told
 * apart when recycling. getView reads res, which only the constructor taking Resources sets.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

public class BrandListAdapter extends BaseAdapter {

	private Context mContect;
	private LayoutInflater mInflater;
	private ArrayList<CarItem> listData;
	private ArrayList<CarItem> splitData;
	private ListView mListview;
	private ImageDownloader imageDownloader;
	private Resources res;

	public BrandListAdapter(Context contex, ArrayList<CarItem> _listData,
			ArrayList<CarItem> _splitData, Resources res, ListView listView) {

		this.mContect = contex;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(mContect);
		this.listData = _listData;
		this.splitData = _splitData;
		this.res = res;
		notifyDataSetInvalidated();
	}

	private AsyncImageLoader asyncImageLoader;

	// 从外部传进一个AsyncImageLoader对象
	public BrandListAdapter(Context contex, ArrayList<CarItem> _listData,
			ArrayList<CarItem> _splitData, AsyncImageLoader asyncImageLoader,
			ListView listView) {

		this.mContect = contex;
		this.mListview = listView;
		this.mInflater = LayoutInflater.from(mContect);
		this.listData = _listData;
		this.splitData = _splitData;
		this.asyncImageLoader = asyncImageLoader;
		notifyDataSetInvalidated();
	}

	private ImageDownloader mImageDownloader;

	@Override
	public int getCount() {

		return (listData == null) ? 0 : listData.size();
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

		boolean resul = false;
		// Header membership is tested with contains, which compares items with equals and walks
		// splitData on each call; headers are never clickable, while rows defer to BaseAdapter.
		if (splitData.contains(listData.get(position))) {
			resul = false;
		} else {

			resul = super.isEnabled(position);
		}
		return resul;
	}

	@Override
	public View getView(int position, View convertViw, ViewGroup parent) {

		// convertView is never reused here, so the adapter declares no view types and each call
		// costs one inflate.
		View view = null;
		if (splitData.contains(listData.get(position))) {

			view = mInflater.inflate(R.layout.car_list_header, null);
			ViewHoldeHeader viewHolderHeader = new ViewHoldeHeader();
			viewHolderHeader.car_header_name = (TextView) view
					.findViewById(R.id.car_list_header_name);
			viewHolderHeader.car_header_name.setText(listData.get(position)
					.getCarBrandName());

		} else {
			Drawable drawable = null;
			view = mInflater.inflate(R.layout.car_list_item_no_pic, null);
			ViewHolderRow viewHolderRow = new ViewHolderRow();
			viewHolderRow.car_item_image = (ImageView) view
					.findViewById(R.id.car_item_image);
			viewHolderRow.car_item_name = (TextView) view
					.findViewById(R.id.car_item_name);
			viewHolderRow.car_item_name.setText(listData.get(position)
					.getCarBrandName());
			// A NullPointerException while resolving the brand drawable falls back to the default
			// image. Any other exception still propagates, after finally sets drawable, which is then
			// null.
			try {
					drawable=	res.getDrawable(listData.get(position)
								.getBrandImgId());
			} catch (NullPointerException e) {
				
				drawable= res.getDrawable(R.drawable.pic_default_6060);
			} finally {
				viewHolderRow.car_item_image.setImageDrawable(drawable);
			}

		}
		return view;
	}

	static class ViewHolderRow {
		private ImageView car_item_image;
		private TextView car_item_name;
	}

	static class ViewHoldeHeader {
		private TextView car_header_name;
	}
}
