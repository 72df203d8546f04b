/*
 * Lists the maintenance records RecordManager keeps for the current car, and lets the user open or
 * delete them. refreshUIView reloads mList from RecordManager and adds an ErrorView when the list
 * is empty. It runs on create and whenever the "Refresh_record" broadcast arrives; the receiver is
 * registered in onCreate and unregistered in onDestroy. Deletes, single by long press or all from
 * the menu, go through RecordManager and report to recordListener, which reloads the list after a
 * success.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
 *
 * Name       : RecordActivity
 * Description:我的记录界面
 *
 */
public class RecordActivity extends BaseActivity {

    /**
     * Broadcast action that makes this screen reload its records.
     */
    private final String ACTION_NAME = "Refresh_record";
    private ListView mListView;
    private RecordFavorAdapter adapter;
    /**
     * Shared by reference with the adapter. Every reload clears and refills it in place, so the
     * adapter sees the change after notifyDataSetChanged.
     */
    private ArrayList<RecordItem> mList = new ArrayList<RecordItem>();
    private LinearLayout record_layout;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        mListView = (ListView) findViewById(R.id.record_list);
        record_layout = (LinearLayout) findViewById(R.id.record_layout);

        mListView.setOnItemClickListener(itemListener);
        mListView.setOnItemLongClickListener(longListener);

        registerBoradcastReceiver();

        adapter = new RecordFavorAdapter(RecordActivity.this, mList);
        mListView.setAdapter(adapter);
        refreshUIView();


    }



    //添加广播
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //刷新UI
    public void refreshUIView() {
        // Only an empty list can have left an error view, since both places that add one do so
        // only when the list is empty. One is looked up by the tag "ErrorView" and removed before
        // reloading.
        if (mList.size() == 0) {
            View view = record_layout.findViewWithTag("ErrorView");
            if (view != null)
                record_layout.removeView(view);
        }
        mList.clear();
        mList.addAll(RecordManager.getInstance(RecordActivity.this).getMaintanceList(MyCarManager.getInstance(RecordActivity.this).getCurrentCar()));

        // When empty, the error view is shown as well; the adapter is told either way.
        if (mList.size() == 0) {

            ErrorView view = new ErrorView(RecordActivity.this, null,
                    myListener, "1", getResources().getString(
                    R.string.network_result_four), 1);
            record_layout.addView(view);
        }
        adapter.notifyDataSetChanged();
    }


    //广播接收
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NAME)) {
                refreshUIView();
            }
        }
    };

    /**
     * Error clicks do nothing here, so the view only serves as a notice.
     */
    public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {
        @Override
        public void onErrorClick(ErrorView v, int requestCode) {
        }
    };

    public AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.v("dfdf", mList.get(position).getRecordType());
            // Records of any other type ignore the click. "single" records open the service detail
            // with empty store and goods ids, while "package" records pass just their record id.
            if (mList.get(position).getRecordType().equals("single")) {
                Bundle b = new Bundle();
                b.putString("ServiceId", mList.get(position).getRecordId());//替内容
                b.putString("StoreId", "");//默认为空
                b.putString("GoodId", "");//默认为空
                Intent it = new Intent();
                it.setClass(RecordActivity.this, ServiceDetailActivity.class);
                it.putExtras(b);
                startActivity(it);
            } else if (mList.get(position).getRecordType().equals("package")) {

                Bundle b = new Bundle();
                b.putString("RecordId", mList.get(position).getRecordId());//替内容
                Intent it = new Intent();
                it.setClass(RecordActivity.this, RecordPackageTwoActivity.class);
                it.putExtras(b);
                startActivity(it);

            }


        }

    };

    public AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RecordActivity.this);
            builder.setMessage(R.string.hint_delete_record);
            builder.setTitle(R.string.dialog_hint);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(R.string.dialog_sure_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The current user and the chosen record go to RecordManager, and the
                            // outcome comes back through recordListener.deleteMyRecordData.
                            RecordManager.getInstance(RecordActivity.this)
                                    .deleteMaintanceList(
                                            MyUserManager.getInstance(
                                                    RecordActivity.this)
                                                    .getCurrentUser(), mList
                                                    .get(position), recordListener);
                        }
                    });

            builder.setNegativeButton(R.string.dialog_cancle_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }

    };
    /**
     * Only the delete callback does any work. This screen reads records with the direct
     * getMaintanceList call and issues no updates, inserts or async reads.
     */
    public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {

        @Override
        public void updateMyRecordData(ArrayList<RecordItem> mRecordList,
                                       boolean sucess) {

        }

        @Override
        public void insertMyRecordData(ArrayList<RecordItem> mRecordList,
                                       boolean sucess) {

        }

        @Override
        public void getMyRecordData(ArrayList<RecordItem> mRecordList,
                                    boolean sucess) {

        }

        @Override
        public void deleteMyRecordData(ArrayList<RecordItem> mRecordList,
                                       boolean sucess) {
            // On failure RecordManager already shows why and nothing was deleted. The list is
            // reread from RecordManager rather than taken from mRecordList.
            if (!sucess) {
                return;
            }
            Toast.makeText(RecordActivity.this, R.string.delete_record_sucess, Toast.LENGTH_SHORT)
                    .show();
            mList.clear();
            mList.addAll(RecordManager.getInstance(RecordActivity.this).getMaintanceList(MyCarManager.getInstance(RecordActivity.this).getCurrentCar()));
            adapter.notifyDataSetChanged();
            // Once the list is empty after a delete, it gets the same no-data view that
            // refreshUIView uses.
            if (mList.size() == 0) {
                ErrorView view = new ErrorView(RecordActivity.this, null,
                        myListener, "1", getResources().getString(
                        R.string.network_result_four), 1);
                record_layout.addView(view);
            }
        }
    };


    // 创建菜单选项
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // "delete all" has id Menu.FIRST, which onOptionsItemSelected handles.
        menu.add(0, Menu.FIRST, 1, "删除全部记录");
        // Cancel (Menu.FIRST + 1) has no case in onOptionsItemSelected, so choosing it just closes
        // the menu.
        menu.add(0, Menu.FIRST + 1, 2, "取消");
        return super.onCreateOptionsMenu(menu);
    }

    // 菜单动作监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case Menu.FIRST:
                // Sends one delete per record. Each one reports through recordListener, which
                // reloads the list and shows a toast; a local delete reloads mList at once, so the
                // loop walks a copy.
                for (RecordItem record : new ArrayList<RecordItem>(mList)) {

                    RecordManager.getInstance(RecordActivity.this)
                            .deleteMaintanceList(
                                    MyUserManager.getInstance(
                                            RecordActivity.this)
                                            .getCurrentUser(), record, recordListener);
                }
                break;

            default:
                break;
        }
        // Returns true for every item, so the selection always counts as handled.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent session calls come in pairs: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(mBroadcastReceiver);
    }

}
