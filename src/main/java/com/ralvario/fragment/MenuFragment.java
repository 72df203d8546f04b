/*
 * Builds the slide-out side menu as a list of seven entries and dispatches each tap by list
 * position. A tap may swap a page into MainActivity, open a dialog or start another activity.
 * onCreateView creates the entries and the logo header, and onActivityCreated adds them in a fixed
 * order to a SlideMenuAdapter, so the switch in onListItemClick depends on that order. Login and
 * city selection start activities with request code 100; onActivityResult then updates the city
 * entry, hides the overlay frame, closes the sliding menu and refreshes the rows. The frame passed
 * to the constructor is shown or hidden around these transitions.
 */
package com.ralvario.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvario.activity.CCActivity;
import com.ralvario.activity.LoginViewActivity;
import com.ralvario.activity.MainActivity;
import com.ralvario.adapter.SlideMenuAdapter;
import com.ralvario.adapter.SlideMenuAdapter.MenuItem;
import com.ralvario.android.cxd.R;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.evmenex.WXEntryActivity;

import java.util.ArrayList;

public class MenuFragment extends ListFragment{
	private SlideMenuAdapter menuAdapter;
	private OnItemSelectedListener onItemSelectedListener;
	private MenuItem menu_shouYe, menu_login, menu_feedback, menu_my,
			menu_city, menu_weixin, menu_more;
	/**
	 * Last position handled by onListItemClick; the city entry sets it back to -1.
	 */
	private int index = -1;

	private LayoutInflater layoutInflater;
	private FrameLayout mFrameLayout = null;
	private MainActivity mActivity = null;

	public MenuFragment() {
	}
	
	public MenuFragment(ViewPager _viewPage, FrameLayout _frameLayout) {
		mActivity = (MainActivity) getActivity();
		mFrameLayout = _frameLayout;
		
		mFrameLayout.setOnClickListener(null);
	}
	
	public MenuItem getMenuCity() {
		return menu_city;
	}

	/**
	 * Backing list for the adapter; the index of each entry is the position that onListItemClick
	 * switches on.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;

		menu_shouYe = new MenuItem(
				layoutInflater.getContext().getResources()
						.getString(R.string.left_1), false);
		menu_login = new MenuItem(layoutInflater.getContext().getResources()
				.getString(R.string.left_2), false);
		menu_my = new MenuItem(layoutInflater.getContext().getResources()
				.getString(R.string.menu_my), false);
		menu_city = new MenuItem(layoutInflater.getContext().getResources()
				.getString(R.string.menu_city), false);
		menu_weixin = new MenuItem(
				layoutInflater.getContext().getResources()
						.getString(R.string.left_7), false);
		menu_feedback = new MenuItem(layoutInflater.getContext()
				.getResources().getString(R.string.left_8), false);
		menu_more = new MenuItem(layoutInflater.getContext().getResources()
				.getString(R.string.menu_more), false);

		// The city entry reads as the current service city's name followed by the menu_city label.
		// onActivityResult rebuilds it the same way from the city returned by the picker.
		menu_city.setMenuName(MyCityManager.getInstance(getActivity())
				.getCurrentServCity().getCityName()
				+ layoutInflater.getContext().getResources()
						.getString(R.string.menu_city));

		View view = inflater.inflate(R.layout.menu_list, null);

		ImageView image = (ImageView) view.findViewById(R.id.imageViewX1);
		// The logo fills the menu width and keeps a 322:299 width-to-height ratio; for example, a
		// 644 px menu gives a 598 px tall image.
		image.setLayoutParams(new LinearLayout.LayoutParams(
				MainActivity.menuWidth, MainActivity.menuWidth * 299 / 322));
		image.setImageDrawable(getResources().getDrawable(R.drawable.logo_side));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This order fixes the positions 0–6 used by onListItemClick: home, login, my, city,
		// share, feedback, more.
		menuItems.add(menu_shouYe);
		menuItems.add(menu_login);
		menuItems.add(menu_my);
		menuItems.add(menu_city);
		menuItems.add(menu_weixin);
		menuItems.add(menu_feedback);
		menuItems.add(menu_more);
		menuAdapter = new SlideMenuAdapter(getActivity(), menuItems);
		setListAdapter(menuAdapter);
		// The home entry starts highlighted.
		menuAdapter.setSelectedMenu(menu_shouYe);
		// A transparent cache hint and background let the menu's own background show through,
		// including while the list scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {

		// The adapter marks the tapped entry as selected before the optional listener receives the
		// raw position.
		MenuItem item = (MenuItem) lv.getItemAtPosition(position);
		menuAdapter.setSelectedMenu(item);
		if (onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelect(position);
		}

		switch (position) {
		
		case 0:
			// The home entry hides the overlay, closes the menu, restores the home logo and then
			// starts MainActivity again.
			mFrameLayout.setVisibility(View.GONE);
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			((MainActivity) getActivity()).setHomeLogo();

			Intent intent = new Intent(getActivity(),MainActivity.class);
            startActivity(intent);
			break;
		case 1:
			index = 1;
			// A logged-in user gets a logout confirmation; otherwise the login screen opens with
			// request code 100, and its return is handled by onActivityResult.
			if (MyUserManager.getInstance(getActivity()).isLogin()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.dialog_logout);

				builder.setTitle(R.string.dialog_hint);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.dialog_sure_btn,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Logout clears the user, empties the car list and resets the
								// center button to the new-car image. MainActivity's car buttons
								// are then rebuilt from the now-empty list.
								MyUserManager.getInstance(mActivity).logout();
								MyCarManager.getInstance(getActivity()).getCarList().clear();
								((MainActivity)getActivity()).buttonCenter.setImageDrawable(MainActivity.drawNewCar);
								
								dialog.dismiss();
								// The rows are redrawn so the menu reflects the logged-out state.
								menuAdapter.notifyDataSetChanged();

								((MainActivity) getActivity())
										.setCarImageButton(
												MyCarManager
														.getInstance(
																getActivity())
														.getCarList());

								((MainActivity) getActivity()).getSlidingMenu()
								.toggle();

							}
						});
				builder.setNegativeButton(R.string.dialog_cancle_btn,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling keeps the user logged in and only closes the dialog
								// and the menu.
								dialog.dismiss();
								
								((MainActivity) getActivity()).getSlidingMenu()
								.toggle();
							}
						});
				builder.create().show();

			} else {

				Intent loginIntent = new Intent();
				loginIntent.setClass(getActivity(), LoginViewActivity.class);
				startActivityForResult(loginIntent, 100);

				getActivity().overridePendingTransition(R.anim.slide_up_in, 0);

			}
			break;
		case 2:
			index = 2;
			// The "my" page replaces whatever is in MainActivity's R.id.content container and is
			// tagged "my".
			mFrameLayout.setVisibility(View.VISIBLE);
			getActivity().overridePendingTransition(R.anim.push_left_in, 0);
			FragmentManager fragmentManager = ((MainActivity) getActivity())
					.getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(R.id.content, new MyFragment(), "my")
					.commit();
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case 3:
			index = -1;
			
			Intent cityIntent = new Intent();
			// The city picker is started with a fixed "city" extra. It shares request code 100
			// with login, and onActivityResult reads the chosen city back from the "city" extra
			// when the result is RESULT_OK.
			cityIntent.putExtra("city", "杭州");
			cityIntent.setClass(getActivity(), CCActivity.class);
			startActivityForResult(cityIntent, 100);

			break;
		case 4:
			index = 4;
			Intent shareIntent = new Intent();
			shareIntent.setClass(getActivity(), WXEntryActivity.class);
			startActivity(shareIntent);
			break;
		case 5:
			index = 5;
			mFrameLayout.setVisibility(View.INVISIBLE);
			// The feedback page replaces the content container under the tag "feecback"; the
			// overlay ends up visible before the menu closes.
			fragmentManager = ((MainActivity) getActivity())
					.getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(R.id.content, new FeedBackFragment(), "feecback")
					.commit();
			mFrameLayout.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		case 6:
			index = 6;
			mFrameLayout.setVisibility(View.VISIBLE);
			getActivity().overridePendingTransition(R.anim.push_left_in, 0);
			// The "more" page replaces the content container under the tag "more", like the "my"
			// entry.
			fragmentManager = ((MainActivity) getActivity())
					.getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(R.id.content, new MoreFragment(), "more")
					.commit();
			((MainActivity) getActivity()).getSlidingMenu().toggle();
			break;
		default:
			break;

		}

	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public interface OnItemSelectedListener {
		public void onItemSelect(int position);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both login and city selection return here under code 100, and the city name is only
		// rewritten on RESULT_OK.
		if (requestCode == 100) {
			Log.v("activityresult", "requestCode == 100");
			
			if (resultCode == Activity.RESULT_OK) {
				menu_city.setMenuName(data.getStringExtra("city") + layoutInflater.getContext().getResources().getString(R.string.menu_city));
			}
			
			
			// Whatever the result, the overlay is hidden, the menu is toggled and the rows are
			// refreshed, so cancelling the picker still closes the menu.
			mFrameLayout.setVisibility(View.GONE);
			((MainActivity) getActivity()).getSlidingMenu().toggle();
		
			menuAdapter.notifyDataSetChanged();
		}
	}

}
