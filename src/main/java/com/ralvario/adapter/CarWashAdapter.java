/*
 * Adapter for a list of CategoryItem entries preceded by a single header row, so adapter position
 * p shows menu item p-1. The parent view's tag chooses the header's icon and title, and item rows
 * keep a holder in the view tag. The header view has no tag, which is how a recycled view of the
 * wrong kind is detected and dropped. The last item row gets a bottom background without the
 * divider, and the others get a middle background with it.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvario.android.cxd.R;
import com.ralvario.modle.CategoryItem;

import java.util.ArrayList;

public class CarWashAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<CategoryItem> menuItems;
	private LayoutInflater layoutInflater;
	private int fcSize24;

	/**
	 * Leaves menuItems null, so getCount reports no rows, not even the header.
	 */
	public CarWashAdapter(Context context){
		this.context = context;
		this.layoutInflater =LayoutInflater.from(context);
		notifyDataSetInvalidated();
	}
	
	public CarWashAdapter(Context context, ArrayList<CategoryItem> menuItems) {
		this.menuItems = menuItems;
		this.context = context;
		// Calls size() on menuItems, so this constructor needs a non-null list.
		Log.v("this.context",String.valueOf(menuItems.size()));
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
		fcSize24 = context.getResources().getDimensionPixelSize(R.dimen.fc_size_24);
	}

	@Override
	public int getCount() {
		// One extra row for the header: three items give a count of 4, an empty list gives 1
		// (header only), and a null list gives 0.
		return menuItems==null?0:menuItems.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position p maps to index p-1, so only positions 1 and up name an item.
		return menuItems.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view of the other kind (header without a tag, item row with a ViewHolder) is
		// not reused.
		if (convertView != null && (convertView.getTag() == null) != (position == 0)) {
			convertView = null;
		}
		if(position == 0){
			// The header is configured only when it is inflated; a reused header keeps its earlier
			// icon and title.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
				ImageView image = (ImageView)convertView.findViewById(R.id.indicator_image);
				TextView text = (TextView) convertView.findViewById(R.id.name);
					// The parent's tag must print as an integer: 0 picks list_05 with the first
					// title, 1 picks list_06 with the second, and any other number leaves the
					// layout's defaults.
					switch(Integer.parseInt(parent.getTag().toString())){
					case 0:
						image.setImageDrawable(context.getResources().getDrawable(R.drawable.list_05));
						text.setText(context.getResources().getString(R.string.car_wasth_title1));
						break;
			
					case 1:
						image.setImageDrawable(context.getResources().getDrawable(R.drawable.list_06));
						text.setText(context.getResources().getString(R.string.car_wasth_title2));
						break;
			
					}
			}
			return convertView;
		}
		
		final ViewHolder viewHolder;
		if(convertView==null){

			convertView= layoutInflater.inflate(R.layout.sositemrow, null);
			viewHolder = new ViewHolder();
	
			viewHolder.name = (TextView) convertView.findViewById(R.id.itemtitle);
			viewHolder.number = (TextView)convertView.findViewById(R.id.stores_number);
			viewHolder.bottom_view = convertView.findViewById(R.id.bottom_view);
			viewHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CategoryItem item = menuItems.get(position - 1 );
		
		viewHolder.name.setText(item.name); 
		// INVISIBLE hides the store count but keeps its space in the row.
		viewHolder.number.setVisibility(View.INVISIBLE);
		// With three items getCount is 4, so position 3 is the last row and gets the bottom
		// background with no divider, while positions 1 and 2 get the middle background.
		if(position == getCount()-1){
			viewHolder.bottom_view.setVisibility(View.GONE);
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.null_bottom);
		}else{
			viewHolder.bottom_view.setVisibility(View.VISIBLE);
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.null_middle);
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView name;
		private TextView number;
		View bottom_view;
		RelativeLayout relativeLayout;
	}
}
