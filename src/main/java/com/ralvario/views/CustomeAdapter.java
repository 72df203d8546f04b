/*
 * String array adapter that highlights one row. getView binds each item's text, gives the row at
 * index selection the checked background, and gives every other row the list selector background.
 * setSelection stores the index and calls notifyDataSetChanged, so visible rows are rebound with
 * the new highlight.
 */
package com.ralvario.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvario.android.cxd.R;

class CustomeAdapter extends ArrayAdapter<String> {
	private int mCheckedBGRes = R.drawable.drawable_filter_menu;
	/**
	 * Starts at 0, so the first row is highlighted until setSelection is called.
	 */
	private int selection;
	private int mListSelector = R.drawable.drawable_custome_row_shape;

	public CustomeAdapter(Context context, String[] data) {
		super(context, R.layout.custome_item_layout, R.id.item, data);
	}

	/**
	 * No redraw is requested here; the new resource appears the next time getView binds a row.
	 */
	public void setMyListSelecor(int resId) {
		mListSelector = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.custome_item_layout, null);
			convertView.setBackgroundResource(mListSelector);
		}
		String item = getItem(position);
		TextView itemText = (TextView) convertView.findViewById(R.id.item);
		itemText.setText(item);
		if (position == selection) {
			convertView.setBackgroundResource(mCheckedBGRes);
		} else {
			convertView.setBackgroundResource(mListSelector);
		}
		return convertView;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
		notifyDataSetChanged();
	}

	/**
	 * Like setMyListSelecor, this triggers no redraw; the new background shows on the next rebind.
	 */
	public void setCheckedBGRes(int resId) {
		this.mCheckedBGRes = resId;
	}
}
