/*
 * Builds the car wash and beauty category page: onCreate sets up the layout, back button and three
 * error views, then getJsonData reads the bundled carwash.json asset as GBK text, parses its
 * Content array into Category objects and passes them to initUIView. initUIView stacks one
 * fixed-height ListView per category inside the ScrollView. postRequest, which the error views'
 * retry calls, fetches the same list from the server with "get_type", rebuilds the scroll view on
 * Result 0 and shows an error view otherwise. mCategoryList is shared between loading and the
 * item-click listener, which forwards it with group and item indices to CarWashBeautyActivity.
 */
package com.ralvario.activity;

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

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.CarWashAdapter;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.Category;
import com.ralvario.modle.CategoryItem;
import com.ralvario.utils.MyCityManager;
import com.ralvario.views.ErrorView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  洗车美容列表页
 *
 */

public class CarWashingItemActivity extends NetWorkBaseActivity {
	TextView carWash;
	private LinearLayout mLayout;//父父窗口，用于显示错误页提示
	private ScrollView mScrollView;//scrollview父窗口
	/**
	 * Most recently loaded categories; the click listener sends this list to the next page, and
	 * each ListView's tag is an index into it, so it must be assigned before initUIView builds the
	 * lists.
	 */
	private ArrayList<Category> mCategoryList;
	ArrayList<CategoryItem> menuItems;
	private JSONObject dataJson = null;
	private String TAG = "com.android.sample";
	/**
	 * Collects the asset's text line by line; it starts empty and is only appended to.
	 */
	private String jsonText = new String();
	private InputStream inputStream = null;
	private BufferedReader reader = null;
	private String temp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化ui布局
		setContentView(R.layout.carwashing_item);
		mScrollView = (ScrollView) findViewById(R.id.carwash_scrollview);
		titleText.setText(R.string.title_car_washing);
		mLayout = (LinearLayout) findViewById(R.id.car_wash_layout);
		menuItems = new ArrayList<CategoryItem>();
		//对button进行设置
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//对错误页进行设置
		errowViewCase1=new ErrorView(this, null, myListener, "2",getResources().getString(R.string.hint_network),1);
		// All three error views share myListener, so tapping any of them detaches it and retries
		// postRequest; they are built before any load because both postRequest and its callback
		// add and remove them.
		errowViewCase3=new ErrorView(this, null, myListener, "2",getResources().getString(R.string.network_result_three),1);
		errowViewCase4=new ErrorView(this, null, myListener, "1",getResources().getString(R.string.network_result_four),1);
		// The first fill comes from the bundled asset, read synchronously on the main thread with
		// no network call.
		getJsonData();
	}

	@Override
	public void titleButtonPressed() {
		// Tapping the title returns the stacked lists to the top of the scroll view.
		mScrollView.scrollTo(0, 0);
	}
	
	ErrorView errowViewCase1;//没网页面
	ErrorView errowViewCase3;//网络请求三
	ErrorView errowViewCase4;//网络请求四
	
	public ErrorView.OnErrorClickListener myListener=new ErrorView.OnErrorClickListener() {
		
		@Override
		public void onErrorClick(ErrorView v, int requestCode) {
			// The tapped view is detached before retrying so it is not still shown while the new
			// request runs.
			mLayout.removeView(v);
			postRequest();
		}
	};
	
/**
 * All three error views are detached first: removeView ignores a view that is not attached, while
 * adding a view that already has a parent throws, so this keeps later addView calls valid.
 */
public void postRequest(){
		
		//网络请求时,先把错误页面移除
		mLayout.removeView(errowViewCase1);
		mLayout.removeView(errowViewCase3);
		mLayout.removeView(errowViewCase4);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		  params.add(new BasicNameValuePair("TypeClass", "洗车/美容"));
		  params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
		  // The city code comes from the currently selected service city, so results follow the
		  // user's city choice.
		  params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
		  
		  //判断网络状态
		  if(((MyApplication)getApplication()).CheckNetworkState()){
		  // When the network check fails no request is sent and no error view is added, so the
		  // page keeps what it shows.
		  new HttpConnection().post("get_type", params,
		  new HttpConnection.CallbackListener() {
		 @Override
		 public void callBack(String httpResult) {
		 // The callback receives the text "fail" when the request did not succeed; that case shows
		 // the no-network view.
		 if(httpResult!="fail"){
		
		Log.i("TAG", "洗车美容11111-----------------------------------"+httpResult);
		        try {
		            JSONObject root = new JSONObject(httpResult);
		           String http_result=root.getString("Result");
		           // Result arrives as a string; 0 rebuilds the lists, 1, 3 and 4 each add their
		           // matching error view, and any other code changes nothing.
		           int result=Integer.parseInt(http_result);
		           switch (result) {
		            case 0:
		            	mCategoryList.clear();
                        // 获取Content数组
                        JSONArray Content = root.getJSONArray("Content");
                        int count = Content.length();
                        // An empty Content array returns early and leaves the current lists on
                        // screen.
                        if(count == 0){
                            return;
                        }else{
                        	mCategoryList = new ArrayList<Category>();
    		            	for(int i = 0; i<count; i++){
    		            		Category item = new Category(Content.getJSONObject(i));
    		            		 mCategoryList.add(item);
    		                 }
    		            	Log.i("TAG", "id=="+mCategoryList.get(0).getCode());
    		            	// A ScrollView may host only one direct child, so the old container
    		            	// must be removed before initUIView adds a new one.
    		            	mScrollView.removeAllViews();
    		            	initUIView(mCategoryList);
                        }
                        
                        break;
		            case 1:
		            	mLayout.addView(errowViewCase1);
                        break;
		            case 3:
						mLayout.addView(errowViewCase3);
		            	
		            	break;
		            case 4:
		            	mLayout.addView(errowViewCase4);
		            	
		            	break;
		          
		            default:
		            	
					}
		
		        } catch (JSONException e) {
		            e.printStackTrace();
		          // A malformed response is treated like a network failure.
		          mLayout.addView(errowViewCase1);

		        }
		 }else{
			//显示网络错误页面
				mLayout.addView(errowViewCase1);
		 }
		 }
		 });
		
		  }
		  }
	//添加ui
		public void initUIView(ArrayList<Category> info) {
		        int padding = (int) getResources().getDimension(
		                R.dimen.menu_padding);
		        int rowHeight = getResources().getDimensionPixelSize(
		                R.dimen.custome_row_height);
		        LayoutInflater inflater= LayoutInflater.from(CarWashingItemActivity.this);
		        int access_head=getResources().getDimensionPixelSize(
		                R.dimen.access_head);
		    	int gap = getResources().getDimensionPixelSize(
		               R.dimen.gap);
		        
		       
		        int count=info.size();
		       
		        	// With no categories nothing is added, leaving the ScrollView empty.
		        	if(count!=0){
		        		 LinearLayout mlayout = new LinearLayout(CarWashingItemActivity.this);
			             mlayout.setBackgroundColor(Color.TRANSPARENT);
			             mlayout.setOrientation(LinearLayout.VERTICAL);
			             mlayout.setPadding(padding, padding, padding, padding);
				        for(int i=0;i<count;i++){
				        	// Inflated without a parent, so layout parameters must be set
				        	// explicitly below.
				        	ListView	mListView=(ListView) inflater.inflate(R.layout.simple_listview, null);
				        	mListView.setCacheColorHint(0);
				        	mListView.setOnItemClickListener(mListener);//设置listview的点击事件
				            // The tag is the category index, read back in onItemClick to pick the
				            // group.
				            mListView.setTag(i);//跳转到baimei页面时需要知道已经点击了那一组的哪一项
				            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				            ViewGroup.LayoutParams.WRAP_CONTENT);
				            // The height fits every row so the list does not scroll inside the
				            // ScrollView; with 3 items, rowHeight 60, access_head 40 and gap 10 it
				            // is 3*60+40+10 = 230 px.
				            params.height=(info.get(i).getContent().size()*rowHeight)+access_head+gap;
				            mListView.setLayoutParams(params);
				            CarWashAdapter adapter =new CarWashAdapter(CarWashingItemActivity.this, info.get(i).getContent()) ;
				            mListView.setAdapter(adapter);
				            mlayout.addView(mListView);
				        }
				    mScrollView.addView(mlayout); 
		        }
		}
		
		// listview的点击事件，用来监听哪一个洗车/美容项被点击了
		private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//点击之后跳转到对应的洗车美容页面
				// 点击的是第一个组别，就返回
	            if (position!=0) {
	                // Position 0 does nothing; any other position maps to item index position − 1,
	                // so position 3 opens item 2 of the tapped group.
	                Bundle mBundle = new Bundle();
	                // 记录组别
	                int categoryId = Integer.parseInt(parent.getTag().toString());
	                // 记录被点击的洗车美容的具体项
	                int categoryItemid = position - 1;
	                // 把组别列表传入下一级页面
	                mBundle.putParcelableArrayList("extra_category_list", mCategoryList);
	                mBundle.putInt("categoryId",categoryId);
		    		Log.i("TAG", "1111点击了=="+categoryId);
	                mBundle.putInt("categoryItemid", categoryItemid);
		    		Log.i("TAG", "222点击了=="+categoryItemid);
		    		
	                // The next page gets the full list plus both indices, so it can locate the
	                // exact item itself.
	                openActivity(CarWashBeautyActivity.class, mBundle);
	            }
				
			}
		};
		/**
		 * Each step logs its own exception and moves on; the read loop checks reader for null.
		 */
		public void getJsonData(){
			try {
				inputStream = getAssets().open("carwash.json");
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG,"=========="+inputStream);
			}
			try {
				// The asset is decoded as GBK, so its bytes must be in that encoding for the
				// Chinese text to read correctly.
				reader = new BufferedReader(new InputStreamReader(inputStream, "gbk"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.d(TAG,"=========="+reader);
			}
			try {
				while (reader != null && (temp = reader.readLine()) != null) {
					// readLine drops line endings, so lines are joined with nothing between them.
					jsonText += temp;
					if (jsonText != null) {
						Log.d(TAG, "str is =========="+jsonText);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				dataJson = new JSONObject(jsonText);
				if (dataJson != null) {
					Log.d(TAG, "datajson is=========="+dataJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	 
			 
			 // Same Content parsing as postRequest's success branch, but without clearing the
			 // scroll view, which is still empty during onCreate.
			 try {
		            // 获取Content数组
		            JSONArray Content = dataJson.getJSONArray("Content");
		            int count = Content.length();
		            if(count == 0){
		                return;
		            }else{
		            	mCategoryList = new ArrayList<Category>();
		            	for(int i = 0; i<count; i++){
		            		Category item = new  Category(Content.getJSONObject(i));
		            		 mCategoryList.add(item);
		                 }
		            	Log.i("TAG", "id=="+mCategoryList.get(0).getCode());
		            	initUIView(mCategoryList);
		            	
		            }
		            
		            
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
   }
	
	
}
