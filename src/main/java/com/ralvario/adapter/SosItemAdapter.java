/*
 * Shows one group of category items under a header row at position 0, mapping row n to list index
 * n-1. The header icon and title are chosen from the parent list's tag. The adapter reports a
 * single view type, so a recycled view may be of either kind, and getView checks the tag to
 * discard a mismatched one before binding. Item rows use a holder kept in the tag, and the last
 * row gets the bottom background with its divider hidden.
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

public class SosItemAdapter extends BaseAdapter {
	private ArrayList<CategoryItem> menuItems;

	private LayoutInflater layoutInflater;

	private Context context;

	public SosItemAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
	}

	public SosItemAdapter(Context context, ArrayList<CategoryItem> menuItems) {
		this.menuItems = menuItems;
		this.context = context;
		// Requires a non-null list, since size is called on it. The one-argument constructor
		// leaves it null, giving zero rows.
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
		// Valid only for item positions from 1; the header at position 0 has no item.
		return menuItems.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	private int fcSize24;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of the other kind (header without a tag, item row with a ViewHolder) is
		// not reused.
		if (convertView != null && (convertView.getTag() == null) != (position == 0)) {
			// For example, a tagged row view offered at position 0 compares false against true, so
			// it is dropped and a header is inflated instead.
			convertView = null;
		}
		if (position == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, null);
				ImageView image = (ImageView) convertView.findViewById(R.id.indicator_image);
				TextView text = (TextView) convertView.findViewById(R.id.name);
				// The parent's tag must hold an integer string. 0 and 1 pick the two header
				// variants; other values keep the layout's defaults.
				switch (Integer.parseInt(parent.getTag().toString())) {
				case 0:
					image.setImageDrawable(context.getResources().getDrawable(R.drawable.list_09));
					text.setText(context.getResources().getString(R.string.sos_title1));
					break;
				case 1:
					image.setImageDrawable(context.getResources().getDrawable(R.drawable.list_10));
					text.setText(context.getResources().getString(R.string.sos_title2));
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
			// With two items getCount is 3, so position 2 is the last row and gets the bottom
			// style.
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
