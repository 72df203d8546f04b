/*
 * Fills ListView rows from a list of maintenance shop items, each row showing the store name,
 * address, distance in kilometres, star rating, an on-site marker, a price or negotiable label,
 * and an image fetched through the async loader. getCount reports zero while no list is set, so an
 * adapter without items draws nothing. getView inflates the urgent_item layout only when it is
 * handed no view to reuse, and keeps the looked-up child views in a ViewHolder stored as the row's
 * tag. Every later call reads the holder back and rebinds all fields, because a reused row still
 * carries the previous shop's values.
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
import java.util.HashMap;
import java.util.Map;

public class UrgentAdapter extends BaseAdapter{

	
	private Map<String, View> convertViewList = new HashMap<String,View>();
	private LayoutInflater inflater;
	private ArrayList<MaintanceShopItem> shopItemList;
	private AsyncImageLoader asyncImageLoader;
	private ListView mListView;
	private Context mContect;
	private ImageFetcher imageFetcher;
	public UrgentAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		mContect = context;
	}
	public UrgentAdapter(Context context,ArrayList<MaintanceShopItem> shopItemList){
		this.shopItemList = shopItemList;
		mContect = context;
		inflater=LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		notifyDataSetInvalidated();
		
	}
	public UrgentAdapter(Context context,ArrayList<MaintanceShopItem> shopItemList,ListView listview) {
		Log.e("0712构造方法", "Contructor is called");
		this.shopItemList = shopItemList;
		mContect = context;
		inflater=LayoutInflater.from(context);
		// Both list constructors create the image loader that getView uses for the store image.
		asyncImageLoader = new AsyncImageLoader();
		mListView = listview;
		notifyDataSetInvalidated();
	}
	@Override
	public int getCount() {
		Log.e("0712构造方法", "getCount is called");
		return shopItemList == null? 0:shopItemList.size();
	}

	@Override
	public Object getItem(int position) {
		Log.e("0712构造方法", "getItem is called");
		return shopItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order and shift when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			Log.v("0712", "getView in UrgentAdapter,convertView==null  "+String.valueOf(position));
			convertView = inflater.inflate(R.layout.urgent_item, null);
			viewHolder = new ViewHolder();
			viewHolder.urgent_imageview = (ImageView)convertView.findViewById(R.id.urgent_imageview);
			viewHolder.urgent_name = (TextView)convertView.findViewById(R.id.urgent_name);
			viewHolder.urgent_address = (TextView)convertView.findViewById(R.id.urgent_address);
			viewHolder.urgent_distance = (TextView)convertView.findViewById(R.id.urgent_distance);
			viewHolder.urgent_star=(RatingBar) convertView.findViewById(R.id.urgent_star);
			viewHolder.urgent_onsite_text=(TextView) convertView.findViewById(R.id.urgent_onsite_text);
			viewHolder.urgent_price=(TextView) convertView.findViewById(R.id.urgent_price);
			viewHolder.labor_and_material_mark=(TextView)convertView.findViewById(R.id.labor_and_material_mark);
			
			// Keeping the holder as the tag lets the else branch skip the findViewById lookups for
			// reused rows.
			convertView.setTag(viewHolder);
		} else {
			Log.v("0712", "getView in UrgentAdapter,convertView!=null  "+String.valueOf(position));
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		MaintanceShopItem item = shopItemList.get(position);
		viewHolder.urgent_name.setText(item.getStoreBasic().getStoreName());
		viewHolder.urgent_address.setText(item.getStoreBasic().getStoreAddress());
		// The stored distance is parsed as an integer, cut by integer division by 10 and then
		// divided by 100.0, so "12345" gives 1234 and then "12.34Km"; a non-numeric value throws
		// NumberFormatException.
		String kilomiter = String.valueOf(Integer.parseInt(item.getStoreBasic().getStoreDistance())/10/100.0)+"Km";
		viewHolder.urgent_distance.setText(kilomiter);
		// Half steps let a stored rating such as "3.5" show as three and a half stars.
		viewHolder.urgent_star.setStepSize(0.5f);
		viewHolder.urgent_star.setRating(Float.parseFloat(item.getStoreBasic().getStoreStar()));
		// An on-site value of 1 hides the text and clears its drawables; any other value shows it.
		if(Integer.valueOf(item.getServiceBasic().getServiceOnsite())==1){
			viewHolder.urgent_onsite_text.setCompoundDrawables(null, null, null, null);
			viewHolder.urgent_onsite_text.setVisibility(View.INVISIBLE);
		}else{
			// A recycled row may come from a shop with the flag, so the text is shown again.
			viewHolder.urgent_onsite_text.setVisibility(View.VISIBLE);
		}
		String price;
		// Empty, "0" and "0.0" prices fall through to the negotiable label. Any other price is
		// parsed as a whole number of hundredths, so "1500" gives 15.0 and, with the appended
		// zero, "15.00".
		if(!item.getServiceBasic().getServicePrice().equals("") && !item.getServiceBasic().getServicePrice().equals("0") && !item.getServiceBasic().getServicePrice().equals("0.0")){
			int price_int = Integer.parseInt(item.getServiceBasic().getServicePrice());
			float price_float = price_int/100.0f;
			price = String.valueOf(price_float)+"0";
			viewHolder.urgent_price.setText(price);
			viewHolder.labor_and_material_mark.setVisibility(View.VISIBLE);
		}else{
			viewHolder.urgent_price.setText(mContect.getResources().getString(R.string.negotiable));
			viewHolder.labor_and_material_mark.setVisibility(View.INVISIBLE);
		}
		
		
		// The image is requested on every bind, so a reused row's ImageView is asked for the
		// current shop's image.
		asyncImageLoader.loadBitmap(item.getStoreBasic().getStoreImageUrl(), viewHolder.urgent_imageview);
		return convertView;
	}

	/**
	 * Holds a row's child views so that each inflated row looks them up only once.
	 */
	static class ViewHolder {
		private ImageView urgent_imageview;
		private TextView urgent_name;
		private TextView urgent_address;
		private TextView urgent_distance;
		private RatingBar urgent_star;
		private ImageView urgent_onsite;
		private TextView urgent_onsite_text;
		private TextView urgent_price;
		private TextView labor_and_material_mark;
	}

}
