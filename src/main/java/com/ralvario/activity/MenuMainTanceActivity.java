/*
 * Lists each car's maintenance plan records and lets the user open or delete them. initUIView
 * fills mList from RecordManager with one list per entry of the car list, in the same order, so
 * the section tag on each ListView indexes both lists. Cars with records get a title and a
 * ListView sized to show every row, all in one layout inside the scroll view. A tap opens either a
 * single-service screen or a package screen by record type. A long press confirms and asks
 * RecordManager to delete, and the success callback clears the scroll view and rebuilds it.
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
public class MenuMainTanceActivity extends NetWorkBaseActivity{
	private LinearLayout myfavourite_layout;
	private ScrollView mScrollView;

	/**
	 * Parallel to carList: entry i holds car i's maintenance records and is empty when that car
	 * has none.
	 */
	private ArrayList<ArrayList<RecordItem>> mList = new ArrayList<ArrayList<RecordItem>>();
	private ArrayList<CarItem> carList;
	final int padding = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.my_favor_view);
        enableBackButton();
        titleText.setText("我的保养计划");
        
        myfavourite_layout = (LinearLayout) findViewById(R.id.myfavourite_layout);
        
        mScrollView = (ScrollView) findViewById(R.id.my_favorite);
        initUIView();
	}

	public void initUIView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		
		ErrorView mView = new ErrorView(this, null, null, "1", getResources().getString(R.string.hint_nodata),100);
		// The scroll view is shown only once some car has records; otherwise the no-data view is
		// added at the end. The one from an earlier rebuild goes first.
		myfavourite_layout.removeView(myfavourite_layout.findViewWithTag("ErrorView"));
		mScrollView.setVisibility(View.GONE);
		
	
		carList = MyCarManager.getInstance(this).getCarList();
		// Emptied before refilling so a rebuild after a delete starts from the stored records
		// only.
		mList.clear();
		int length  = carList.size();
		for(int i = 0;i<length;i++){
			ArrayList<RecordItem> item = RecordManager.getInstance(this).getMaintanceList(carList.get(i));
			Log.v("item.length", String.valueOf(item.size()));
			mList.add(item);
		}
		int count = mList.size();
		LinearLayout mlayout = new LinearLayout(this);
		mlayout.setBackgroundColor(Color.TRANSPARENT);
		mlayout.setOrientation(LinearLayout.VERTICAL);
		// Side and bottom padding come from the padding field, 10 px.
		mlayout.setPadding(padding, 0, padding, padding);
		for (int i = 0; i < count; i++) {
				// one titled list per car that has maintenance records
				if (mList.get(i).size() != 0) {
					TextView textView = (TextView) inflater.inflate(
					R.layout.simple_textview, null);
					textView.setText(carList.get(i).getCarSeriersName());
					mlayout.addView(textView);
					ListView mListView = (ListView) inflater.inflate(
							R.layout.simple_listview, null);
					mListView.setOnItemClickListener(mListener);
					// The section index lets both listeners find the pressed row's record in
					// mList.
					mListView.setTag(i);
					mListView.setOnItemLongClickListener(longListener);
					mListView.setCacheColorHint(R.color.transparent);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The height equals the row count times the row height so the whole list is
					// laid out at once inside the scroll view; for example, 4 records at 50 px per
					// row give 200 px.
					params.height = mList.get(i).size()*inflater.getContext().getResources()
							.getDimensionPixelSize(R.dimen.shop_ser_height); 
					mListView.setLayoutParams(params);
					RecordFavorAdapter adapter = new RecordFavorAdapter(this,
							mList.get(i));
					mListView.setAdapter(adapter);
					mlayout.addView(mListView);
					// The visibility doubles as the found-anything flag checked after the loop.
					mScrollView.setVisibility(View.VISIBLE);
				}

			
		}
		// A ScrollView takes one direct child, so any earlier layout has to be removed before this
		// runs again, and the delete callback does so.
		mScrollView.addView(mlayout);
		if (mScrollView.getVisibility() == View.GONE) {
			myfavourite_layout.addView(mView);
		}
	}

	/**
	 * Records of type single open ServiceDetailActivity with empty store and goods ids; every
	 * other type opens RecordPackageTwoActivity with the record id.
	 */
	AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int section = Integer.parseInt(parent.getTag().toString());
			RecordItem item = mList.get(section).get(position);
			if(item.getRecordType().equals("single")){
				Bundle b = new Bundle();
				b.putString("ServiceId", item.getRecordId());
				b.putString("StoreId", "");
				b.putString("GoodId", "");
				Intent it = new Intent();
				it.setClass(MenuMainTanceActivity.this, ServiceDetailActivity.class);
				it.putExtras(b);
				startActivity(it);
			}else{
				Bundle b = new Bundle();
				b.putString("RecordId", item.getRecordId());
				Intent it = new Intent();
				it.setClass(MenuMainTanceActivity.this, RecordPackageTwoActivity.class);
				it.putExtras(b);
				startActivity(it);
			}
			
			
		}
	};
	/**
	 * Confirms a long-press delete, and returning true consumes the press so no item click
	 * follows.
	 */
	public AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int index, long id) {
			// Declared final so the dialog callback can use the section and row from the press.
			final int section = Integer.parseInt(parent.getTag().toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MenuMainTanceActivity.this);
			builder.setMessage(R.string.hint_delete_record);
			builder.setTitle(R.string.dialog_hint);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.dialog_sure_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							// The record is read from mList when the user confirms, and the
							// outcome comes back through recordListener.
							RecordManager.getInstance(MenuMainTanceActivity.this).deleteMaintanceList(
									MyUserManager.getInstance(
											MenuMainTanceActivity.this)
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
	 * Only deleteMyRecordData reacts here; the other callbacks are empty.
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
			Toast.makeText(MenuMainTanceActivity.this, R.string.delete_record_sucess, Toast.LENGTH_SHORT).show();
			// The returned list is not read; the screen is rebuilt from the store instead.
			mScrollView.removeAllViews();
			initUIView();
		}
	};
}
