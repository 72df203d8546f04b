/*
 * Shows one group of category items under a header row at position 0, with row n stored at index
 * n-1 of the list. The header's icon and title are picked from the parent list's tag, parsed as an
 * integer. Two view types keep header and item views apart during recycling. The last item row
 * gets the bottom background and a hidden divider, while the other rows get the middle one.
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

public class SingleAdapter extends BaseAdapter {
	private ArrayList<CategoryItem> menuItems;

	private LayoutInflater layoutInflater;

	private Context context;

	public SingleAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
	}

	public SingleAdapter(Context context, ArrayList<CategoryItem> menuItems) {
		this.menuItems = menuItems;
		this.context = context;
		// Calls size on the list, so this constructor needs a non-null list. The one-argument
		// constructor leaves it null, and the adapter then shows no rows.
		Log.v("this.context", String.valueOf(menuItems.size()));
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
		fcSize24 = context.getResources().getDimensionPixelSize(R.dimen.fc_size_24);
	}

	// One extra row for the group header at position 0
	public int getCount() {
		return menuItems == null ? 0 : menuItems.size() + 1;
	}

	public Object getItem(int position) {
		// Positions shift by one for the header, so only positions from 1 map to items; position 0
		// has no item here.
		return menuItems.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	// The header and the item rows are different views, so each is recycled only as its own type.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	private int fcSize24;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				// The header is filled in only when it is first inflated. A recycled header is
				// returned unchanged, keeping the icon and title it was given.
				convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.indicator_image);
				TextView text = (TextView) convertView.findViewById(R.id.name);
				// The parent's tag must be set and hold an integer string, or toString or parseInt
				// throws. A value other than 0 or 1 leaves the layout's own icon and text.
				switch (Integer.parseInt(parent.getTag().toString())) {
				case 0:
					image.setImageDrawable(context.getResources().getDrawable(R.drawable.list_07));
					text.setText(context.getResources().getString(R.string.single_title1));
					break;
				case 1:
					image.setImageDrawable(context.getResources().getDrawable(R.drawable.list_08));
					text.setText(context.getResources().getString(R.string.single_title2));
					break;
				default:
					break;
				}
			}
		} else {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.sositemrow, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.itemtitle);
				viewHolder.number = (TextView) convertView.findViewById(R.id.stores_number);
				viewHolder.bottom_view = convertView.findViewById(R.id.bottom_view);
				viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CategoryItem item = menuItems.get(position - 1);
			viewHolder.name.setText(item.name);
			viewHolder.number.setVisibility(View.INVISIBLE);
			// For three items getCount is 4, so position 3, the third item, is the last row and
			// gets the bottom style.
			if (position == getCount() - 1) {
				viewHolder.bottom_view.setVisibility(View.GONE);
				viewHolder.relativeLayout.setBackgroundResource(R.drawable.null_bottom);
			} else {
				viewHolder.bottom_view.setVisibility(View.VISIBLE);
				viewHolder.relativeLayout.setBackgroundResource(R.drawable.null_middle);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView number;
		View bottom_view;
		RelativeLayout relativeLayout;
	}
}
