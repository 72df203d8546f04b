/*
 * Shows the favorite records of the current car in a list, reloading them from RecordManager on
 * create, on each resume and whenever a "Refresh_record" broadcast arrives. A tap opens a detail
 * screen chosen by a marker inside the record name. A long press asks for confirmation, then
 * deletes through RecordManager, whose delete callback reloads the list. When the reload yields no
 * records, an ErrorView is added to the layout as the empty state.
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvario.activity.base.BaseActivity;
import com.ralvario.adapter.RecordFavorAdapter;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.modle.RecordItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.views.ErrorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的收藏
 */
public class FavoritesActivity extends BaseActivity{
    
    private ListView mListView;
    private LinearLayout favorite_layout;
    /**
     * The same list instance is handed to the adapter, so every reload clears and refills it in
     * place, and notifyDataSetChanged makes the adapter show the new contents.
     */
    private ArrayList<RecordItem> mList;
    private RecordFavorAdapter adapter;
    //定义的名字 是不能重复的
    private final String ACTION_NAME = "Refresh_record";
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
        mListView = (ListView) findViewById(R.id.favorite_list);
        favorite_layout = (LinearLayout) findViewById(R.id.favorite_layout);
        mListView.setOnItemClickListener(itemListener);
        mListView.setOnItemLongClickListener(longListener);
        // Registered here and unregistered in onDestroy, so refresh broadcasts are handled for the
        // activity's whole lifetime, including while it is paused or stopped.
        registerBoradcastReceiver();
        mList = new ArrayList<RecordItem>();
        adapter = new RecordFavorAdapter(FavoritesActivity.this, mList);
        mListView.setAdapter(adapter);
        // Runs last because it needs both mList and adapter; onResume then calls it again right
        // after creation.
        refreshUIView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        refreshUIView();
//      由于在 onCreate() 中注册的广播接收器一直存在, 所以不需要重写 onResume() 进行注册, 也不需要重写 onPause() 取消注册
        //统计时长
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPause(this);
    }
    
    /* 动态注册一个广播接收器 */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
    
    public void refreshUIView() {
        Log.v("check_refresh is called", "called");
        Log.e("check_listsize when ref", String.valueOf(mList.size()));
        // An earlier ErrorView is looked for only when the list was empty before this reload,
        // since that is when a previous call added one; findViewWithTag yields null when nothing
        // matches.
        if(mList.size() == 0) {
        	View view = favorite_layout.findViewWithTag("ErrorView");
        	if(view != null) favorite_layout.removeView(view);
        }
        mList.clear();
        // Favorites are loaded for the car returned by MyCarManager.
        mList.addAll(RecordManager.getInstance(FavoritesActivity.this).getFavoriteList( MyCarManager.getInstance(this).getCurrentCar()));
        Log.e("check_listsize after add", String.valueOf(mList.size()));
        if (mList.size() == 0) {
        	adapter.notifyDataSetChanged();
        	// The empty state shows the network_result_four string and uses myListener, whose
        	// click handler does nothing.
        	ErrorView myErrorView = new ErrorView(this, null, myListener, "1", getResources().getString(R.string.network_result_four), 1);
           	favorite_layout.addView(myErrorView);
        } else {
        	adapter.notifyDataSetChanged();
        }
            
    }
    
    /* 定义一个广播接收器 */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NAME)) {
                    refreshUIView();//刷新UI 
            }
        }
    };
    
    public  AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //服务且点击收藏列表的问题用ServiceId传给详情页去获取
            if(mList.get(position).getRecordName().indexOf("||service")!=-1){
                Bundle bundle=new Bundle();
                bundle.putString("ServiceId", mList.get(position).getRecordId());
                Intent it=new Intent();
                it.setClass(FavoritesActivity.this, ServiceDetailActivity.class);
                it.putExtras(bundle);    
                FavoritesActivity.this.startActivity(it);
            //配件且点击收藏列表的问题用productId传给详情页去获取
            }else if(mList.get(position).getRecordName().indexOf("||product")!=-1){
                Bundle bundle=new Bundle();
                bundle.putString("productId", mList.get(position).getRecordId());
                Intent it=new Intent();
                it.setClass(FavoritesActivity.this, ProDetailsActivity.class);
                it.putExtras(bundle);    
                FavoritesActivity.this.startActivity(it);
            }
            
            //评测且点击收藏列表的问题用productId传给详情页去获取
            else if(mList.get(position).getRecordName().indexOf("||object")!=-1){
                Bundle bundle=new Bundle();
                bundle.putString("productId", mList.get(position).getRecordId());
                Intent it=new Intent();
                it.setClass(FavoritesActivity.this, ProductDetailsActivity.class);
                it.putExtras(bundle);    
                FavoritesActivity.this.startActivity(it);
            }
        }
    };
    public AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
            AlertDialog.Builder  builder = new AlertDialog.Builder(FavoritesActivity.this);
            builder.setMessage(R.string.hint_delete_record);
            builder.setTitle(R.string.dialog_hint);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(R.string.dialog_sure_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion is requested for the current user from MyUserManager, while the
                    // list itself is loaded per car; the result comes back through
                    // recordListener.deleteMyRecordData.
                    RecordManager.getInstance(FavoritesActivity.this).deleteFavoriteList(MyUserManager.getInstance(FavoritesActivity.this).getCurrentUser(),mList.get(position),recordListener);
                }
            });
            builder.setNegativeButton(R.string.dialog_cancle_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };
    /**
     * Of the four callbacks only the delete one acts; the update, insert and get callbacks are
     * empty.
     */
    public  RecordManager.MyRecordListener recordListener=new RecordManager.MyRecordListener() {
        @Override
        public void updateMyRecordData(ArrayList<RecordItem> mList, boolean sucess) {
     
        }
        
        @Override
        public void insertMyRecordData(ArrayList<RecordItem> mList, boolean sucess) {
     
        }
        
        @Override
        public void getMyRecordData(ArrayList<RecordItem> mList, boolean sucess) {
     
        }
        
        @Override
        public void deleteMyRecordData(ArrayList<RecordItem> newlist, boolean sucess) {
            Toast.makeText(FavoritesActivity.this, R.string.delete_record_sucess, Toast.LENGTH_SHORT).show();
            mList.clear();
            mList.addAll(RecordManager.getInstance(FavoritesActivity.this).getFavoriteList(MyCarManager.getInstance(FavoritesActivity.this).getCurrentCar()));
            adapter.notifyDataSetChanged();
            if (mList.size()==0) {
            	ErrorView myErrorView = new ErrorView(FavoritesActivity.this, null, myListener, "1",  getResources().getString(R.string.network_result_four), 1);
            	favorite_layout.addView(myErrorView);
			}
        }
    };
    
	@Override
	protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	/**
	 * Click handler for the empty-state ErrorView; its body is empty, so clicks on it have no
	 * effect.
	 */
	public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
		};
	};
}
