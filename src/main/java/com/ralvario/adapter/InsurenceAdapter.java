/*
 * Shows insurance companies as rows of name, phone number and icon. Each row reads an Insurence
 * record, which holds the two strings and a drawable resource id.
 */
package com.ralvario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvario.android.cxd.R;

import java.util.ArrayList;

public class InsurenceAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;// 由构造函数传入
	private ArrayList<Insurence> menuItems;
	private Context context;

	/**
	 * No list is set, so this adapter shows no rows.
	 */
	public InsurenceAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();

	}

	public InsurenceAdapter(Context context, ArrayList<Insurence> menuItems) {
		this.menuItems = menuItems;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return menuItems == null ? 0 : menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are cached in a ViewHolder tag; a recycled row reads
		// that holder back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.insurence_menu_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.complany_name);
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.complany_phone);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.insurence_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Insurence item = menuItems.get(position);
		// The private fields are read directly, which is allowed because ViewHolder and Insurence
		// are nested in this adapter.
		viewHolder.name.setText(item.complanyName);

		viewHolder.phone.setText(item.complanyPhone);
		// phoneImage is used as a drawable resource id, so it must name an existing drawable.
		viewHolder.image.setImageResource(item.phoneImage);
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView phone;
		private ImageView image;

	}

	/**
	 * Holds one company's name, phone and icon id. The setters can change a record after the
	 * adapter has it, but a row shows the change only when it is bound again.
	 */
	public static class Insurence {
		private String complanyName;
		private String complanyPhone;
		private int phoneImage;

		public Insurence(String complanyName, String complanyPhone,
				int phoneImage) {
			this.complanyName = complanyName;
			this.complanyPhone = complanyPhone;
			this.phoneImage = phoneImage;
		}

		public void setComplanyName(String complanyName) {
			this.complanyName = complanyName;
		}

		public String getComplanyName() {
			return complanyName;
		}

		public String getComplanyPhone() {
			return complanyPhone;
		}

		public void setComplanyPhone(String complanyPhone) {
			this.complanyPhone = complanyPhone;
		}

		public int getPhoneImage() {
			return phoneImage;
		}

		public void setPhoneImage(int phoneImage) {
			this.phoneImage = phoneImage;
		}
	}

}
