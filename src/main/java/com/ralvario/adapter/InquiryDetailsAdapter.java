/*
 * Binds MaintanceShopItem shops to rows that show a name, address, distance, star rating, service
 * price and photo. Photos load only when the third constructor supplied an ImageFetcher. Each
 * row's background is chosen from its position, so the first, middle and last rows get different
 * shapes and a lone row gets its own shape.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;

public class InquiryDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;// 由构造函数传入
	private ArrayList<MaintanceShopItem> aroundList;

	private ImageFetcher imageFetcher;

	/**
	 * With no list set, getCount is zero and no rows are made.
	 */
	public InquiryDetailsAdapter(Context context) {
		inflater = LayoutInflater.from(context);

	}

	public InquiryDetailsAdapter(Context context,
			ArrayList<MaintanceShopItem> urgents) {
		this.aroundList = urgents;
		this.inflater = LayoutInflater.from(context);

		notifyDataSetInvalidated();
	}

	public InquiryDetailsAdapter(Context context,
			ArrayList<MaintanceShopItem> urgents, ImageFetcher imageFetcher) {
		this.aroundList = urgents;
		this.inflater = LayoutInflater.from(context);
		// This is the only constructor that sets the fetcher.
		this.imageFetcher = imageFetcher;

		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return aroundList == null ? 0 : aroundList.size();
	}

	@Override
	public Object getItem(int position) {
		return aroundList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated; a recycled row reuses the holder kept in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inquiry_details_item, null);
			viewHolder = new ViewHolder();
			viewHolder.around_imageview = (ImageView) convertView
					.findViewById(R.id.around_imageView1);
			viewHolder.around_complany_name = (TextView) convertView
					.findViewById(R.id.around_complany_name);
			viewHolder.around_complany_address = (TextView) convertView
					.findViewById(R.id.around_complany_address);
			viewHolder.around_complany_distance = (TextView) convertView
					.findViewById(R.id.around_complany_distance);
			viewHolder.around_complany_star = (RatingBar) convertView
					.findViewById(R.id.around_complany_start);
			viewHolder.price= (TextView) convertView
					.findViewById(R.id.price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MaintanceShopItem item = aroundList.get(position);
		viewHolder.around_complany_name.setText(item.getStoreBasic()
				.getStoreName());
		viewHolder.around_complany_address.setText(item.getStoreBasic()
				.getStoreAddress());

		// 放大10倍处理
		String kilomiter = Integer.parseInt(item.getStoreBasic()
				.getStoreDistance()) / 10 / 100.0 + "Km";
		// The distance text comes from integer division of the stored value by 10, then division
		// by 100.0. For example, "12345" becomes 1234 and then 12.34Km. A string that is not an
		// integer makes parseInt throw.
		viewHolder.around_complany_distance.setText(kilomiter);
		// A step of 0.5 lets the bar show half stars, and the string rating is parsed with
		// Float.valueOf.
		viewHolder.around_complany_star.setStepSize((float) 0.5);
		viewHolder.around_complany_star.setRating(Float.valueOf(item
				.getStoreBasic().getStoreStar()));
		// The view's tag records the image URL with a ¥ prefix, apart from the image load below.
		viewHolder.around_imageview.setTag("¥"
				+ item.getStoreBasic().getStoreImageUrl());

		Log.v("TAG", "¥=====" + item.getServiceBasic().getServicePrice());
		viewHolder.price.setText(
				"¥"+item.getServiceBasic().getServicePrice());

		// Without a fetcher, no photo is loaded for the row.
		if (imageFetcher != null) {
			Log.v("log_adapter", "imageFetcher != null");
			imageFetcher.loadImage(item.getStoreBasic().getStoreImageUrl(),
					viewHolder.around_imageview);
		}

		// With three rows, positions 0, 1 and 2 get the top, middle and bottom shapes; with one
		// row, only the all-sides shape is used.
		if (this.getCount() > 1) { // 当行数大于1时对背景进行赋值
			if (position == 0) {
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_top);
			} else if (position == this.getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape_bottom);
			} else {
				convertView
						.setBackgroundResource(R.drawable.drawable_custome_row_shape);
			}
		} else if (this.getCount() <= 1) { // 当行数小于等于1时只设置一背景属性
			convertView
					.setBackgroundResource(R.drawable.drawable_custome_row_shape_all);

		}
		return convertView;
	}

	/**
	 * Caches a row's views so they can be reused when the row is recycled.
	 */
	static class ViewHolder {

		private TextView around_complany_name;
		private TextView around_complany_address;

		private TextView around_complany_distance;
		private TextView around_complany_scope;
		private ImageView around_imageview;
		private RatingBar around_complany_star;
		private TextView price;
	}

}
