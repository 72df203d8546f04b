/*
 * Renders a side menu whose entries carry a name, an icon flag and a selected flag.
 * setSelectedMenu moves the selection from the previously chosen entry to a new one and asks the
 * list to redraw. getView then paints the selected entry with the highlighted background. The
 * entry at position 1 ignores its own name and shows login or logout, depending on the user
 * manager's login state when the row is bound.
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
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;

public class SlideMenuAdapter extends BaseAdapter
{
	private ArrayList<MenuItem> menuItems;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Padding in pixels from the menu_padding dimension; it stays 0 with the one-argument
	 * constructor.
	 */
	private int customePadding;

	public SlideMenuAdapter(Context context)
	{
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
	}

	/**
	 * The entry currently marked selected, kept so the next selection can clear it.
	 */
	private MenuItem mSelectedMenu;

	public SlideMenuAdapter(Context context, ArrayList<MenuItem> menuItems)
	{
		this.menuItems = menuItems;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		notifyDataSetInvalidated();
		customePadding = (int) context.getResources().getDimension(R.dimen.menu_padding);
	}

	public int getCount()
	{
		return menuItems == null ? 0 : menuItems.size();
	}

	public Object getItem(int position)
	{
		return menuItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.slider_menu_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textViewMenuName = (TextView) convertView.findViewById(R.id.textView_menu_name);
			viewHolder.imageButtonSync = (ImageView) convertView.findViewById(R.id.imageView_sync);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MenuItem menuItem = (MenuItem) getItem(position);

		// The label is read from the user manager on every bind, so it follows login changes only
		// when the list redraws.
		if (position == 1)
		{
			// 是否已登录了
			if (MyUserManager.getInstance(context).isLogin())
			{
				viewHolder.textViewMenuName.setText(R.string.logout);
			} else
			{
				viewHolder.textViewMenuName.setText(R.string.login);
			}
		} else
		{
			viewHolder.textViewMenuName.setText(menuItem.getMenuName());
		}
		viewHolder.imageButtonSync.setVisibility(menuItem.isShowPicture() ? View.VISIBLE : View.GONE);

		if (menuItem.isSelected())
		{
			convertView.setBackgroundResource(R.drawable.bg_sidernav_hit);
		} else
		{
			convertView.setBackgroundResource(R.drawable.bg_sidernav);
		}

		// Applied after the background, because setting a background drawable that has its own
		// padding replaces the view's padding.
		convertView.setPadding(customePadding, customePadding, customePadding, customePadding);

		return convertView;
	}

	public void setSelectedMenu(MenuItem menuItem)
	{

		// Passing null clears the old entry's flag but keeps the reference and skips
		// notifyDataSetChanged, so the list is not redrawn for it.
		if (mSelectedMenu != null)
		{
			mSelectedMenu.setSelected(false);
		}
        if (menuItem != null)
        {
            mSelectedMenu = menuItem;
            mSelectedMenu.setSelected(true);
            notifyDataSetChanged();
        }
	}

	class ViewHolder
	{
		private TextView textViewMenuName;
		private ImageView imageButtonSync;
	}

	/**
	 * 菜单项
	 * 
	 */
	public static class MenuItem
	{
		/** 菜单名称 */
		private String menuName;

		/** 是否显示图标 */
		private boolean showPicture;

		/** 选中 */
		private boolean isSelected;

		/**
		 * 
		 * @param menuName 菜单名称
		 * @param showPicture 是否显示图片
		 */
		public MenuItem(String menuName, boolean showPicture)
		{
			this.menuName = menuName;
			this.showPicture = showPicture;
			// Entries start unselected. When selection goes only through setSelectedMenu, at most
			// one entry is selected at a time.
			this.isSelected = false;
		}

		public String getMenuName()
		{
			return menuName;
		}

		public void setMenuName(String menuName)
		{
			this.menuName = menuName;
		}

		public boolean isShowPicture()
		{
			return showPicture;
		}

		public void setShowPicture(boolean showPicture)
		{
			this.showPicture = showPicture;
		}

		/**
		 * 
		 * <p>
		 * Description: 设置是否选中
		 * </p>
		 * 
		 * @param isSelected boolean
		 */
		public void setSelected(boolean isSelected)
		{
			this.isSelected = isSelected;
		}

		/**
		 * 
		 * <p>
		 * Description: 当前item项是否选中
		 * </p>
		 * 
		 * @return boolean
		 */
		public boolean isSelected()
		{
			return isSelected;
		}

	}
}
