/*
 * Adapter that shows a list of MaintanceShopItem entries as rows with a shop image, name, address,
 * distance in kilometres, half-step star rating and scope, all read from each item's store basics.
 * Rows use the holder pattern, so recycled views skip the child lookups, and the image is
 * requested through AsyncImageLoader each time a row is bound. getView reads asyncImageLoader,
 * which only the three-argument constructor creates.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;

public class AroundAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MaintanceShopItem> aroundList;
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	private ListView mListview;
	private ImageFetcher imageFetcher;



	public AroundAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public AroundAdapter(Context context, ArrayList<MaintanceShopItem> urgents) {
		this.aroundList = urgents;
		inflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
	}
//调用给adapter赋值，初始化
	public AroundAdapter(Context context,
			ArrayList<MaintanceShopItem> urgents, ListView mListView) {
		Log.e("0712构造方法","Contructor is called");
		this.aroundList = urgents;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		this.mListview = mListView;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are then never asked for a
		// position.
		return (aroundList == null) ? 0 : aroundList.size();

	}

	@Override
	public Object getItem(int position) {
		Log.e("0712构造方法","getItem is called");

		return aroundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.v("0712", "getView in UrgentAdapter,convertView==null  "
				+ String.valueOf(position));
		ViewHolder viewHolder;
		// A new row is inflated and its child views are cached in a ViewHolder stored as the
		// view's tag; a recycled row gets its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.around_list_item, null);
			// 获取item中的各子view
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
			viewHolder.around_complany_scope = (TextView) convertView
					.findViewById(R.id.around_complany_scope);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MaintanceShopItem item = aroundList.get(position);

		// 从数据类取的数据并将其填到item中对应的控件中
		/*
		 * 普通组件（usual components）：从该组件取出对应的数据，并进行显示 如复杂带有图像（imageview）的组件：需要解析数据中提供图像的url
		 */
		viewHolder.around_complany_name.setText(item.getStoreBasic()
				.getStoreName());
		viewHolder.around_complany_address.setText(item.getStoreBasic()
				.getStoreAddress());
		// The distance string is parsed as an int, integer-divided by 10 and then divided by
		// 100.0, so "12345" becomes 1234, then 12.34, and is shown as "12.34Km"; a non-numeric
		// string throws NumberFormatException.
		String kilomiter = String.valueOf(Integer.parseInt(item
				.getStoreBasic().getStoreDistance()) / 10 / 100.0) + "Km";
		viewHolder.around_complany_distance.setText(kilomiter);
		// Ratings move in half-star steps; the rating string is parsed as a float, so "3.5" fills
		// three and a half stars.
		viewHolder.around_complany_star.setStepSize(0.5f);
		viewHolder.around_complany_star.setRating(Float.valueOf(item
				.getStoreBasic().getStoreStar()));
		viewHolder.around_complany_scope.setText(item.getStoreBasic()
				.getStoreScope());
		// Put the image to imageview
		String url = item.getStoreBasic().getStoreImageUrl();
		// Every bind issues a new load for the current url, so a recycled image view is pointed at
		// the new row's image.
		asyncImageLoader.loadBitmap(url, viewHolder.around_imageview);
		return convertView;
	}

	/**
	 * Static holder, so it keeps no reference to the adapter and only caches the row's child
	 * views.
	 */
	static class ViewHolder {
		private ImageView around_imageview;
		private TextView around_complany_name;
		private TextView around_complany_address;
		private TextView around_complany_distance;
		private RatingBar around_complany_star;
		private TextView around_complany_scope;
	}
}
