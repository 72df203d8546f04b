/*
 * Shows the "My" page as a list of labels from Constands.myFragment_presidents and opens one
 * activity per tapped position. onCreateView sets MainActivity's title and inflates the list
 * layout, and onResume rebuilds the adapter each time the page returns to the foreground.
 * Positions 0–2 start MenuMyCarActivity, MenuFavoriteActivity and MenuMainTanceActivity.
 */
package com.ralvario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvario.activity.MainActivity;
import com.ralvario.activity.MenuFavoriteActivity;
import com.ralvario.activity.MenuMainTanceActivity;
import com.ralvario.activity.MenuMyCarActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.R;

public class MyFragment extends ListFragment {

	Constands constands;
	Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).setHomeTitle(inflater.getContext()
				.getResources().getString(R.string.menu_my));
		return inflater.inflate(R.layout.my_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// These positions must match the order of the labels in myFragment_presidents; any other
		// position is ignored.
		switch (position) {
		case 0:
			intent = new Intent(getActivity(), MenuMyCarActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(getActivity(), MenuFavoriteActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getActivity(), MenuMainTanceActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new Constands and adapter are built on every resume, so the list is rebuilt from
		// current data each time the page is shown.
		constands = new Constands();
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.my_item_row, R.id.my_name,
				constands.myFragment_presidents));
	}

}
