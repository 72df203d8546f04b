/*
 * Shows chauffeur services near the user for the category passed in the intent. onCreate builds an
 * adapter over mList and three error views, then starts newThread, which polls LocationHelper
 * until a Baidu location exists and posts message 1 to mHandler. The handler stores latitude and
 * longitude as strings and calls doRequest, which posts "services" with the coordinates, category
 * code and city. On Result 0 a worker thread parses Content into ChauffeurItem objects and sends
 * them back as message 2 so the main thread appends them and refreshes; other outcomes show an
 * error view when the list is empty, or a toast otherwise. Each row's button opens a dialog of
 * phone numbers that starts a call.
 */
package com.ralvario.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.CategoryItem;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChauffeurActivity extends NetWorkBaseActivity {

	private ListView mListView;
	private ChauffeurAdapter menuAdapter;
	/**
	 * The same list object backs the adapter, and it is modified only in mHandler on the main
	 * thread.
	 */
	private ArrayList<ChauffeurItem> mList;
	private CategoryItem category;
	private RelativeLayout chauffeurLayout;
	/**
	 * Both coordinates stay null until message 1 arrives; doRequest sends whatever they hold.
	 */
	public String latitude = null;
	public String logitude = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chauffeur);
		mListView  = (ListView)findViewById(R.id.chauffeur_item_list);
		chauffeurLayout = (RelativeLayout)findViewById(R.id.chauffeur_layout);
		
		mList = new ArrayList<ChauffeurActivity.ChauffeurItem>();
		// The intent must carry "extra_category_selected"; its name becomes the title and its code
		// the Type parameter.
		category = (CategoryItem)this.getIntent().getParcelableExtra("extra_category_selected");
		titleText.setText(category.getName());
		enableBackButton();

		
		// Because the adapter keeps this very list, appending to mList and calling
		// notifyDataSetChanged is enough to refresh rows.
		menuAdapter = new ChauffeurAdapter(this,mList);
		mListView.setAdapter(menuAdapter);
		
		errowViewCase1=new ErrorView(this, null, myListener, "2",getResources().getString(R.string.hint_network),1);
		errowViewCase3=new ErrorView(this, null, myListener, "2",getResources().getString(R.string.network_result_three),1);
		errowViewCase4=new ErrorView(this, null, myListener, "1",getResources().getString(R.string.network_result_four),1);
		// Location polling runs off the main thread so waiting for a fix does not block the UI.
		new Thread(new newThread()).start();
		
	}
	
	// 轮询百度定位，拿到位置后通知mHandler发起请求
	public class newThread implements Runnable {

		/**
		 * Cleared once a location is found, so the loop stops after sending exactly one message.
		 */
		private boolean obtain = true;
		@Override
		public void run() {
			// Repeats until the helper returns a non-null location or the activity is finishing; an
			// exception only starts the next try.
			while (obtain && !isFinishing()) {
				try {
					BDLocation loc =LocationHelper.fromContext(ChauffeurActivity.this).getLocationFromBaiduLoc();
					if (loc!=null) {
						obtain=false;
						Message mesg = new Message();
						mesg.what = 1;
						mHandler.sendMessage(mesg);
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views and mList.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// what 1 means a location is ready, and what 2 carries the parsed items to append to
			// mList.
			switch (msg.what) {
			case 1:
				BDLocation loc = LocationHelper.fromContext(ChauffeurActivity.this)
				.getLocationFromBaiduLoc();
				// The location is read again from the helper and turned into decimal strings with
				// String.valueOf.
				latitude = String.valueOf(loc.getLatitude());
				logitude = String.valueOf(loc.getLongitude());
				doRequest();
				break;
			case 2:
				// Parsing runs on a worker thread; the items join the adapter's list here, on the
				// main thread, right before the adapter is notified.
				mList.addAll((ArrayList<ChauffeurItem>) msg.obj);
				menuAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void titleButtonPressed() {
		 // Jumping to row 3 before the smooth scroll keeps the animated distance short even from
		 // far down the list.
		 mListView.setSelection(3);
		 mListView.smoothScrollToPosition(0);
	}
	
	
	
	/**
	 * Non-static inner class; the adapter reads its public fields directly.
	 */
	public class ChauffeurItem{
		public String chauffeurId; //编号
		public String chauffeurArea;//服务区域
		public String chauffeurTime;//接单时间
		public String chauffeurPrice;//服务价格
		public String chauffeurTitle;//司机信息
		public String chauffeurRemark;//备注
		public String chauffeurComplanyName;//公司的名字
		public ArrayList<String> chauffeurPhoneNum;//公司电话号码
		public String chauffeurStatus;//热门标记
		
		
		/**
		 * Keeps the phone list non-null so callers can append without checking.
		 */
		public  ChauffeurItem() {
			this.chauffeurPhoneNum =new ArrayList<String>();
		}
		
		
		/**
		 * A missing key throws, so the caller can skip an entry that would show null fields.
		 */
		public ChauffeurItem(JSONObject info) throws JSONException {
			
				this.chauffeurId = info.getString("ChauffeurId");
				this.chauffeurArea = info.getString("ChauffeurArea");
				this.chauffeurTime = info.getString("ChauffeurTime");
				this.chauffeurPrice = info.getString("ChauffeurPrice");
				this.chauffeurTitle = info.getString("ChauffeurTitle");
				this.chauffeurRemark = info.getString("ChauffeurRemark");
				this.chauffeurComplanyName = info.getString("ChauffeurComplanyName");
				// Each number is kept as a string exactly as received.
				this.chauffeurPhoneNum =new ArrayList<String>();
				JSONArray array = info.getJSONArray("ChauffeurPhoneNum");
				int count = array.length();
				for (int i = 0; i < count; i++) {
					this.chauffeurPhoneNum.add(array.getString(i));
				}
				this.chauffeurStatus = info.getString("ChauffeurStatus");
			
		}

		public String getChauffeurId() {
			return chauffeurId;
		}

		public String getChauffeurArea() {
			return chauffeurArea;
		}

		public String getChauffeurTime() {
			return chauffeurTime;
		}

		public String getChauffeurPrice() {
			return chauffeurPrice;
		}

		public String getChauffeurTitle() {
			return chauffeurTitle;
		}

		public String getChauffeurRemark() {
			return chauffeurRemark;
		}

		public String getChauffeurComplanyName() {
			return chauffeurComplanyName;
		}

		public ArrayList<String> getChauffeurPhoneNum() {
			return chauffeurPhoneNum;
		}

		public String getChauffeurStatus() {
			return chauffeurStatus;
		}
		
	}
	
	
	
	/**
	 * The one-argument constructor leaves menuItems null, which getCount reports as 0 rows.
	 */
	public class ChauffeurAdapter extends BaseAdapter{
		
		private LayoutInflater layoutInflater;
		private Context context;
		private ArrayList<ChauffeurItem> menuItems;
		public ChauffeurAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.notifyDataSetInvalidated();
		}
		public ChauffeurAdapter(Context context,ArrayList<ChauffeurItem> menuItems) {
			this.menuItems = menuItems;
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			
			return menuItems==null?0:menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {	
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if (convertView == null) {
				// Inflated without a parent; the holder is stored in the tag so recycled rows skip
				// findViewById.
				convertView = layoutInflater.inflate(
						R.layout.chauffeur_item_row, null);

				viewHolder = new ViewHolder();
				//用ViewHolder来绑定xml的textView对象
				
				viewHolder.emergency_location=(TextView) convertView.findViewById(R.id.emergency_location);
				viewHolder.emergency_time=(TextView) convertView.findViewById(R.id.emergency_time);
				viewHolder.emergency_spend=(TextView) convertView.findViewById(R.id.emergency_price);
				viewHolder.emergency_title=(TextView) convertView.findViewById(R.id.emergency_title);
				viewHolder.emergency_remark=(TextView)convertView.findViewById(R.id.emergency_remark);
				viewHolder.emergency_complany_name=(TextView) convertView.findViewById(R.id.emergency_name);
				viewHolder.emergency_phone=(TextView) convertView.findViewById(R.id.emergency_phone);
				viewHolder.emergency_button=(Button) convertView.findViewById(R.id.emergency_button);
				convertView.setTag(viewHolder);
			} else {
				//如果convertView不为空，也就是说它有缓存，那么就不需要再次加载布局
				//直接设置viewHolder的对象
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind because a recycled row may have served another position.
			viewHolder.emergency_button.setTag(position);//拨打电话时用来找到对应项
			
			View.OnClickListener phoneListener =new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					// List.toString yields "[a, b]", and stripping the brackets gives "a, b";
					// splitting on commas produces one dialog entry per stored number.
					String phone = menuItems.get((Integer)v.getTag()).chauffeurPhoneNum.toString().replace("[", "").replace("]", "");
					
					new AlertDialog.Builder(ChauffeurActivity.this)
					.setTitle("拨打服务电话")
					.setItems(phone.split(","), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.v("Index", String.valueOf(which));
							// The picked entry has dashes removed before the tel: URI is built, so
							// "1-2" dials "12"; ACTION_CALL dials directly instead of opening the
							// dialer.
							String phone_num =phone.split(",")[which].replace("-","");
							Uri uri = Uri.parse("tel:"+phone_num);		       
							Intent intent = new Intent();
						    intent.setAction(Intent.ACTION_CALL);
						    intent.setData(uri);		
						    //把电话也传递过去
						    startActivity(intent); 
						}
					})
					.show();
					
					
       }
};
			
			ChauffeurItem item = menuItems.get(position);
		
			
			//把每个具体项对应在每个view上
			
            viewHolder.emergency_location.setText(item.chauffeurArea);
            viewHolder.emergency_time.setText(item.chauffeurTime);
            // The price passes through the application's killPrice before display.
            viewHolder.emergency_spend.setText(((MyApplication)getApplication()).killPrice(item.chauffeurPrice));
            viewHolder.emergency_title.setText(item.chauffeurTitle);
            viewHolder.emergency_remark.setText(item.chauffeurRemark);
            viewHolder.emergency_complany_name.setText(item.chauffeurComplanyName);
            //服务电话
            viewHolder.emergency_phone.setText(item.chauffeurPhoneNum.toString().replace("[", "").replace("]", ""));
           
			viewHolder.emergency_button.setOnClickListener(phoneListener);
			return convertView;
		}
		
	
		
	}
	
	
	//创建一个ViewHolder的对象
		class ViewHolder {
			/**
			 * Holds the row's views so each bind only sets text and listeners.
			 */
			private TextView emergency_location;//服务区域
			private TextView emergency_time;//接单时间
			private TextView emergency_spend;//服务价格
			private TextView emergency_title;//司机信息
			private TextView emergency_remark;//备注
			private TextView emergency_complany_name;//服务公司
			private TextView emergency_phone;//拨打服务电话
			private Button emergency_button;
		}
		
		ErrorView errowViewCase1;//没网页面
		ErrorView errowViewCase3;//网络请求三
		ErrorView errowViewCase4;//网络请求四
		
		public ErrorView.OnErrorClickListener myListener=new ErrorView.OnErrorClickListener() {
			
			@Override
			public void onErrorClick(ErrorView v, int requestCode) {
				// The tapped error view is detached before doRequest runs again.
				chauffeurLayout.removeView(v);
				doRequest();
			}
		};
		/**
		 * Removes all three error views first so none stays visible and any of them can be added
		 * again without already having a parent.
		 */
		public void doRequest() {
			
			//进行网络请求时候需要把三个错误页面移除
			chauffeurLayout.removeView(errowViewCase1);
			chauffeurLayout.removeView(errowViewCase3);
			chauffeurLayout.removeView(errowViewCase4);
			// When the network check fails no request is sent and no error view or toast appears.
			if(((MyApplication)getApplication()).CheckNetworkState()){
				showProgressDialog();
						
			
		  final List<NameValuePair> params = new ArrayList<NameValuePair>();
		  // Distance is sent empty and Index fixed at "0" on every request.
		  params.add(new BasicNameValuePair("Distance", ""));
		  params.add(new BasicNameValuePair("Index", "0"));
		  params.add(new BasicNameValuePair("Latitude", latitude));
		  params.add(new BasicNameValuePair("Longitude", logitude));
		  params.add(new BasicNameValuePair("Type", category.getCode()));
		 
		  params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		  params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		  Log.i("getdata", "latitude="+latitude+" logitude="+logitude+" category.getCode()" +category.getCode()+" Constands.UserAgentAndroid/0.7 city="+MyCityManager.getInstance(this).getCurrentServCity().getCityCode());
		  new HttpConnection().post("services", params, new HttpConnection.CallbackListener() {
		  
		  @Override
		  public void callBack(String result) {
			  
		  // Dismissed before any branch, so the dialog closes whatever the outcome.
		  dismissProgressDialog();
		  Log.v("chauffeur", result);
		  Log.v("Ralvario", "123456");
		  //2.如果result!="fail"的话:
		  if(result!="fail"){
			  //2.1解析返回的json
		        try {
		            // root is never reassigned, which lets the worker thread below read it.
		            JSONObject root = new JSONObject(result);
		            String http_result = root.getString("Result");
		            int result_int = Integer.parseInt(http_result);
		            switch (result_int) {
		            case 0:
		            	// Items are parsed into a new list, which what 2 appends to mList on the main
		            	// thread; existing entries stay.
		            	Thread newThread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								// A separate list keeps the worker from touching mList, which only
								// the main thread changes.
								ArrayList<ChauffeurItem> items = new ArrayList<ChauffeurItem>();
								try {
						            // 获取Content数组
						            JSONArray Content = root.getJSONArray("Content");
						            int count = Content.length();
						            Log.d("count", String.valueOf(count));
						            for(int i = 0; i<count; i++){
						            	// An entry missing a key is skipped so the rest of the page
						            	// still loads.
						            	try {
						            		items.add(new ChauffeurItem(Content.getJSONObject(i)));
						            	} catch (JSONException e) {
						            		e.printStackTrace();
						            	}
						                 }
						        } catch (JSONException e) {
						            e.printStackTrace();
						        }
								// The message is sent even when Content is missing, carrying an
								// empty or partial list, so the handler always runs.
								Message msg = new Message();
		            			msg.what = 2;
		            			msg.obj = items;
		            			mHandler.sendMessage(msg);
							}
						});
		            	newThread.start();
		            	break;
			            	
		                
		            case 1:
		            	// For codes 1, 3 and 4 an error view replaces the page only when no rows
		            	// exist; otherwise a toast leaves the loaded rows visible.
		            	if(mList.size()==0){
		        			chauffeurLayout.addView(errowViewCase1);
		        		}
		        		else{
		        			Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
		        		}
		                break;
		            case 3:
		            	if(mList.size()==0){
		            		chauffeurLayout.addView(errowViewCase3);
		            	}
		            	else{
		            		Toast.makeText(getApplicationContext(), R.string.network_result_three, Toast.LENGTH_SHORT).show();
		            	}
		            	break;
		            case 4:
		            	if(mList.size()==0){
		            		chauffeurLayout.addView(errowViewCase4);
		            	}
		            	else{
		            		// Code 4 with rows already shown reports that nothing more is
		            		// available.
		            		Toast.makeText(getApplicationContext(), R.string.network_nothingmore, Toast.LENGTH_SHORT).show();
		            	}
		            	break;
		          
		            default:
		            	
					}
		
		        } catch (JSONException e) {
		            e.printStackTrace();
		            // A response that fails to parse is handled like code 1.
		            if(mList.size()==0){
	        			chauffeurLayout.addView(errowViewCase1);
	        		}
	        		else{
	        			Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
	        		}

		        }
		}else{
			// A "fail" result is handled like code 1 as well.
			if(mList.size()==0){
				chauffeurLayout.addView(errowViewCase1);
			}
			else{
				Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
			}
		}
		}
	});
		
	}
	}
}
