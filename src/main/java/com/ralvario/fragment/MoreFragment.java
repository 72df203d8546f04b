/*
 * Shows the "More" page as a list of labels from Constands.moreFragment_presidents and reacts to
 * taps by position. onCreate sets the adapter once, and onCreateView sets MainActivity's title and
 * inflates the shared my_fragment layout. Positions 0 and 1 start the cooperate and about-us
 * activities; position 2 asks for confirmation before clearing the image cache.
 */
package com.ralvario.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvario.activity.MainActivity;
import com.ralvario.activity.MenuAboutUsActivity;
import com.ralvario.activity.MenuCoorperateActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.R;
import com.ralvario.utils.imagefetcher.ImageFetcher;

public class MoreFragment extends ListFragment{
	
	Constands constands;
	Intent intent ;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity)getActivity()).setHomeTitle(inflater.getContext().getResources().getString(R.string.menu_more));
		// This page reuses the my_fragment layout that MyFragment uses.
		return inflater.inflate(R.layout.my_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		constands = new Constands();
		// The adapter is set before the view exists; ListFragment keeps it and binds it once its
		// list view is created.
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.my_item_row, R.id.my_name, constands.moreFragment_presidents));
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// These positions must match the order of the labels in moreFragment_presidents.
		switch (position) {
		case 0:
			intent = new Intent(getActivity(),MenuCoorperateActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(getActivity(),MenuAboutUsActivity.class);
			startActivity(intent);
			break;
		case 2:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
			builder.setMessage("确定清除缓存?"); 
			builder.setTitle("车小弟提醒您");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			// Confirming clears the ImageFetcher cache, shows a toast and closes the sliding menu.
			builder.setPositiveButton("确认", 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							ImageFetcher.getInstance(getActivity()).clearCache();
							
							Toast.makeText(getActivity(), "缓存清除成功", Toast.LENGTH_LONG).show();
							
							((MainActivity)getActivity()).getSlidingMenu().toggle();
						} 
					}); 
			// Cancelling leaves the cache untouched but still closes the sliding menu.
			builder.setNegativeButton("取消", 
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss(); 
							((MainActivity)getActivity()).getSlidingMenu().toggle();
						} 
					}); 

			builder.create().show();
			
			break;

		default:
			break;
		}
		
		
	}

}
