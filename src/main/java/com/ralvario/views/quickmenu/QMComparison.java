/*
 * Quick menu whose content is a single-choice list filled from the search_comparison string array.
 * A tap on a row closes the popup, then reports the row's position and text through the base
 * class's onMenuSelected.
 */
package com.ralvario.views.quickmenu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralvario.android.cxd.R;
import com.ralvario.views.CustomeListView;

import java.util.List;

public class QMComparison extends QuickMenu {
	public CustomeListView clv;
	public QMComparison(Context c) {
		super(c, R.layout.single_optionl_list);
		setupLayout();
	}
	
	void setupLayout() {
		clv = (CustomeListView) getContentView().findViewById(R.id.q_menu);
		clv.setMyItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is dismissed before the selection is passed on, so listeners see the
				// choice after hideMenu has been requested.
				hideMenu();
				QuickMenuItem menuItem = new QuickMenuItem();
				menuItem.position = position;
				// The title is the adapter item's toString at the tapped position, which for a
				// String source is the option text.
				menuItem.itemTitle = parent.getItemAtPosition(position).toString();
				onMenuSelected(menuItem);
			}
			
		});
		String[] options = getResources().getStringArray(R.array.search_comparison);
		setSingleChoiceItems(options);
	}
	
	/**
	 * Looks the list up again by id, which gives the same view clv holds; the index is then handed
	 * to setSelection after the source is replaced.
	 */
	public void setSingleChoiceItems(String[] items, int index) {
		final CustomeListView clv = (CustomeListView) getContentView().findViewById(R.id.q_menu);
		clv.setSource(items);
		clv.setCheckedBGRes(R.drawable.bg_filter_menu_hit_2);
		clv.setMyListSelecor(R.drawable.drawable_filter_menu_2);
		clv.setSelection(index);
	}
	
	public void setSingleChoiceItems(String[] items) {
		final CustomeListView clv = (CustomeListView) getContentView().findViewById(R.id.q_menu);
		clv.setSource(items);
		clv.setCheckedBGRes(R.drawable.bg_filter_menu_hit_2);
		clv.setMyListSelecor(R.drawable.drawable_filter_menu_2);
	}
	
	/**
	 * The pre-sized array is filled by toArray; an empty list gives an empty option array.
	 */
	public void setSingleChoiceItems(List<String> itemList) {
		String[] items = new String[itemList.size()];
		setSingleChoiceItems(itemList.toArray(items));
	}
}
