/*
 * Shows the user's saved cars in a list backed by MyCarManager and lets the user edit or delete
 * them. A tap makes the tapped car current in MyCarManager and opens EditMyCarActivity. A long
 * press asks for confirmation, shows a progress dialog and asks MyCarManager to delete the car,
 * with carListener handling the reply. The adapter keeps the list returned by getCarList() at
 * creation. After a delete, carListener refreshes the adapter and adds a no-data ErrorView once
 * the manager's list is empty.
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;

public class MenuMyCarActivity extends NetWorkBaseActivity{
	private MyCarAdapter adapter;
	private final String ACTION_NAME = "Refresh_car";
	
	private LinearLayout mLayout;
	private ListView mlistView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycar_fragment);
		
		enableBackButton();
		titleText.setText("我的爱车");
		
		// mLayout hosts the no-data view next to the list.
		mLayout = (LinearLayout) findViewById(R.id.mycar_layout);
		mlistView=(ListView)findViewById(R.id.mycar_list);
		mlistView.setOnItemLongClickListener(longListener);
		mlistView.setOnItemClickListener(mListener);
		
		// With no saved cars, a no-data ErrorView is added to the layout. The list still gets its
		// adapter below, so an empty list shows only this view.
		if(MyCarManager.getInstance(MenuMyCarActivity.this).getCarList().size()==0){
			ErrorView mView = new ErrorView(this, null,null , "1", getResources().getString(R.string.hint_nodata), 100);
			mLayout.addView(mView);
		}
		
		adapter=new MyCarAdapter(this,MyCarManager.getInstance(this).getCarList());
		mlistView.setAdapter(adapter);
	}
	
	
	/**
	 * Adapter over a list of CarItem. Each row shows the series name and the first ten characters
	 * of the car id, on a rounded background chosen by the row's position.
	 */
	public class MyCarAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;
		private Context context;
		private ArrayList<CarItem> menuItems;
	
		public MyCarAdapter(Context context,ArrayList<CarItem> menuItems){
			this.menuItems = menuItems;
			this.context=context;
			layoutInflater=LayoutInflater.from(context);
			notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return (menuItems==null ? 0 : menuItems.size());
		}

		@Override
		public Object getItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder =null;
			// A null convertView means no recycled row is available, so one is inflated and its
			// TextViews are cached in a ViewHolder tag. A recycled row reuses that holder.
			if (convertView == null){
				convertView = layoutInflater.inflate(R.layout.mycar_item_row, null);
				viewHolder = new ViewHolder();
				viewHolder.carBrandName = (TextView) convertView.findViewById(R.id.mycar_name);
				viewHolder.carId = (TextView) convertView.findViewById(R.id.mycar_id);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The background is picked by position so the list reads as one rounded group. With 3
			// cars, row 0 gets the top shape, row 2 the bottom shape and row 1 the middle shape; a
			// single car gets the shape rounded on all sides. It is set on every call because a
			// recycled row may carry another position's shape.
			if (getCount()>1) {
				if (position==0) {
					convertView.setBackgroundResource(R.drawable.drawable_custome_row_shape_top);
				}else if (position==getCount()-1) {
					convertView.setBackgroundResource(R.drawable.drawable_custome_row_shape_bottom);
				}else {
					convertView.setBackgroundResource(R.drawable.drawable_custome_row_shape);
				}
			}else if (getCount()<=1) {
				convertView.setBackgroundResource(R.drawable.drawable_custome_row_shape_all);
			}
			CarItem item = menuItems.get(position);
			viewHolder.carBrandName.setText(item.getCarSeriersName()); 
			// Only the first ten characters of the id are shown, so every car id must be at least
			// ten characters long.
			viewHolder.carId.setText(item.getCarId().substring(0, 10));
			Log.i("mycar", "carBrandName="+item.getCarSeriersName()+"  carId="+item.getCarId()+"  carId="+item.getCarId().substring(0, 10));
			return convertView;
		}
	}
	
	/**
	 * Holds a row's two TextViews so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView carBrandName; 
		private TextView carId; 
	}
	
	/**
	 * Tapping a row looks up the car by position in MyCarManager's list, makes it the current car
	 * and opens the editor.
	 */
	public AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CarItem myCar=MyCarManager.getInstance(MenuMyCarActivity.this).getCarList().get(position);
			MyCarManager.getInstance(MenuMyCarActivity.this).setCurrentCar(myCar);
			Intent intent = new Intent();
			intent.setClass(MenuMyCarActivity.this, EditMyCarActivity.class);
			startActivity(intent);
		}
	};

	
	public AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is copied to a final local so the dialog's button callback can still
			// use it after this method returns.
			final int index=position;
			AlertDialog.Builder builder = new AlertDialog.Builder(MenuMyCarActivity.this);
			builder.setMessage(R.string.dialog_delete_car);
			builder.setTitle(R.string.dialog_hint);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.dialog_sure_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog stays up until deleteMyCarData dismisses it.
					showProgressDialog();
					// The car to delete is looked up by position when the user confirms, and it is
					// sent together with the current user.
					MyCarManager.getInstance(MenuMyCarActivity.this).Delete(MyUserManager.getInstance(MenuMyCarActivity.this).getCurrentUser(),	
							MyCarManager.getInstance(MenuMyCarActivity.this).getCarList().get(index),
							carListener);

				}
			});
			builder.setNegativeButton(R.string.dialog_cancle_btn,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			// Returning true consumes the long press, so onItemClick does not also fire for this
			// touch.
			return true;
		}
	};
	
	/**
	 * Only deleteMyCarData reacts; the update, insert and get callbacks do nothing on this screen.
	 */
	public MyCarManager.MyCarListener carListener=new MyCarManager.MyCarListener() {
		@Override
		public void updateMyCarData(ArrayList<CarItem> carList, boolean sucess) { 
			
		} 
		@Override
		public void insertMyCarData(ArrayList<CarItem> carList, boolean sucess) {
			
		}
		@Override
		public void getMyCarData(ArrayList<CarItem> carList, boolean sucess) {
			
		}
		@Override
		public void deleteMyCarData(ArrayList<CarItem> carList, boolean sucess) {
			// The adapter redraws from its list, then the progress dialog opened by the delete
			// confirmation is closed.
			adapter.notifyDataSetChanged();
			dismissProgressDialog();
			// When cars remain, the first remaining one becomes current, so the deleted car is not
			// left as the current car.
			if (carList.size()>0) { 
				MyCarManager.getInstance(getActivity()).setCurrentCar(carList.get(0));
			} 
			
			// Emptiness is checked on the manager's list; once the last car is gone, the no-data
			// view is added.
			if(MyCarManager.getInstance(MenuMyCarActivity.this).getCarList().size()==0){
				ErrorView mView = new ErrorView(MenuMyCarActivity.this, null, null, "1", getResources().getString(R.string.hint_nodata), 100);
				mLayout.addView(mView);
			}
			
		}
		private Context getActivity() { 
			return null;
		}
	};
}
