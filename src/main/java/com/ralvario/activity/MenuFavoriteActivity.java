/*
 * Builds a per-car list of favorite records and lets the user open or delete them. initUIView
 * reads the car list and, for each car, its favorites from RecordManager into mList, keeping mList
 * in the same order as carList. Each car with favorites gets a title and a fully expanded
 * ListView, all inside one layout placed in the scroll view. A tap opens a detail screen picked
 * from the record name, and a long press confirms and asks RecordManager to delete. A successful
 * delete callback clears the scroll view and calls initUIView again to redraw from the store.
 */
package com.ralvario.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.RecordFavorAdapter;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.RecordItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class MenuFavoriteActivity extends NetWorkBaseActivity{
	private LinearLayout myfavourite_layout;
	private ScrollView mScrollView;

	/**
	 * Holds one inner list per car, indexed like carList; empty lists are kept so a list's section
	 * tag can index both.
	 */
	private ArrayList<ArrayList<RecordItem>> mList = new ArrayList<ArrayList<RecordItem>>();
	private ArrayList<CarItem>  carList;
	final int padding = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favor_view);
        enableBackButton();
        titleText.setText("我的收藏");
        
        myfavourite_layout = (LinearLayout) findViewById(R.id.myfavourite_layout);
        
        mScrollView = (ScrollView) findViewById(R.id.my_favorite);
        initUIView();
	}

	public void initUIView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// The scroll view is shown only once some car has favorites; otherwise the no-data view is
		// added at the end. The one from an earlier rebuild goes first.
		ErrorView noDataView = new ErrorView(this, null, null, "1", getResources().getString(R.string.hint_nodata),100);
		myfavourite_layout.removeView(myfavourite_layout.findViewWithTag("ErrorView"));
		mScrollView.setVisibility(View.GONE);
		// Cleared before refilling so a rebuild after a delete does not append a second copy of
		// every car's records.
		mList.clear();
		carList = MyCarManager.getInstance(this).getCarList();
		int length = carList.size();
		for (int i = 0; i < length; i++) {
			ArrayList<RecordItem> item = RecordManager.getInstance(this)
					.getFavoriteList(carList.get(i));
			mList.add(item);
		}
		int count = mList.size();
		Log.i("TAG", "count="+count);
		LinearLayout mlayout = new LinearLayout(this);
		mlayout.setBackgroundColor(Color.TRANSPARENT);
		mlayout.setOrientation(LinearLayout.VERTICAL);
		mlayout.setPadding(8, 0, 8, 8);
		for (int i = 0; i < count; i++) {
			// one titled list per car that has favorites
			if (mList.get(i).size() != 0) {
				TextView textView = (TextView) inflater.inflate(
				R.layout.simple_textview, null);
				textView.setText(carList.get(i).getCarSeriersName());
				mlayout.addView(textView);
				ListView mListView = (ListView) inflater.inflate(
						R.layout.simple_listview, null);
				mListView.setOnItemClickListener(mListener);
				// The tag holds the section index i, which both listeners parse back to find the
				// pressed record in mList.
				mListView.setTag(i);
				mListView.setOnItemLongClickListener(longListener);
				mListView.setCacheColorHint(R.color.transparent);
				//android:divider="@null"
				mListView.setDivider(null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The list is made tall enough for all its rows so the outer scroll view does the
				// scrolling; for example, 3 favorites at a row height of 60 px give 180 px.
				params.height = mList.get(i).size()*inflater.getContext().getResources()
						.getDimensionPixelSize(R.dimen.shop_ser_height); 
				mListView.setLayoutParams(params);
				RecordFavorAdapter adapter = new RecordFavorAdapter(this, mList.get(i));
				mListView.setAdapter(adapter);
				mlayout.addView(mListView);
				// Any non-empty section makes the scroll view visible, and the check after the
				// loop uses that as the flag for whether there was anything to show.
				mScrollView.setVisibility(View.VISIBLE);
			}

		}
		// A ScrollView takes a single direct child, so the previous layout must be removed before
		// a rebuild, as the delete callback does.
		mScrollView.addView(mlayout);
		if (mScrollView.getVisibility() == View.GONE) {
			myfavourite_layout.addView(noDataView);
		}
	}

	/**
	 * Opens the detail screen for a tapped favorite. The marker checks run in order, so a name
	 * holding more than one marker goes to the first match, and a name with none of them does
	 * nothing.
	 */
	AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts rows within the section's own list, not across all sections.
			int section = Integer.parseInt(parent.getTag().toString());
			RecordItem item = mList.get(section).get(position);
			Log.i("TAG", "TYPE="+item.getRecordName());
			// the record name carries the kind of the favorite as a marker
			if(item.getRecordName().indexOf("||service")!=-1){
				Bundle b = new Bundle();
				b.putString("ServiceId", item.getRecordId());
				Intent it = new Intent();
				it.setClass(MenuFavoriteActivity.this, ServiceDetailActivity.class);
				it.putExtras(b);
				startActivity(it);
			}else if(item.getRecordName().indexOf("||product")!=-1){
				Bundle b = new Bundle();
				b.putString("productId", item.getRecordId());
				Intent it = new Intent();
				it.setClass(MenuFavoriteActivity.this, ProDetailsActivity.class);
				it.putExtras(b);
				startActivity(it);
			}else if(item.getRecordName().indexOf("||object")!=-1){
				// Objects open ProductDetailsActivity and products open ProDetailsActivity, but
				// both pass the id under the key productId.
				Bundle b = new Bundle();
				b.putString("productId", item.getRecordId());
				Intent it = new Intent();
				it.setClass(MenuFavoriteActivity.this, ProductDetailsActivity.class);
				it.putExtras(b);
				startActivity(it);
			}
		}
	};
	/**
	 * Asks for confirmation on a long press and then deletes the pressed record through
	 * RecordManager. Returning true consumes the press so the item click listener does not also
	 * fire.
	 */
	public AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int index, long id) {
			// Declared final so the dialog button's callback can read the section and row chosen
			// at press time.
			final int section = Integer.parseInt(parent.getTag().toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MenuFavoriteActivity.this);
			builder.setMessage(R.string.hint_delete_record);
			builder.setTitle(R.string.dialog_hint);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.dialog_sure_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							// The record is looked up in mList when the user confirms, and the
							// outcome arrives in recordListener.deleteMyRecordData.
							RecordManager.getInstance(MenuFavoriteActivity.this).deleteFavoriteList(
									MyUserManager.getInstance(
											MenuFavoriteActivity.this)
											.getCurrentUser(),
									mList.get(section).get(index),
									recordListener);
						}
					});
			builder.setNegativeButton(R.string.dialog_cancle_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			return true;
		}
	};
	
	/**
	 * Only the delete callback acts here; the update, insert and get callbacks are left empty.
	 */
	public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {
		
		@Override
		public void updateMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
			
		}
		
		@Override
		public void insertMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
			
		}
		
		@Override
		public void getMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
		
		}
		
		@Override
		public void deleteMyRecordData(ArrayList<RecordItem> list, boolean sucess) {
			// On failure RecordManager already shows why and nothing was deleted.
			if (!sucess) {
				return;
			}
			Toast.makeText(MenuFavoriteActivity.this, R.string.delete_record_sucess, Toast.LENGTH_SHORT).show();
			// The returned list is not read; the screen is rebuilt from the store instead.
			mScrollView.removeAllViews();
			initUIView();
		}
	};
}
