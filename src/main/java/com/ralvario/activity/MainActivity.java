/*
 * Runs the app's home screen. A centre button stands for the current car, five buttons around it
 * open service screens, and a bottom button shows a promotion image loaded from the server.
 * Tapping the centre opens a panel (the "pan") that lets the user swap between up to three cars.
 * The car list held by MyCarManager is mirrored by the brand images drawCarA, drawCarB and
 * drawCarC, which must be swapped in step with the list. onCreate wires the views, starts
 * location, requests the promotion, sets up the sliding menu and, for a logged-in user, downloads
 * the car list. A polling thread then hands the located city to mHandler, which compares it with
 * the service cities.
 */
package com.ralvario.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.fragment.ContentFragment;
import com.ralvario.fragment.MenuFragment;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.CityItem;
import com.ralvario.utils.AsyncImageLoader;
import com.ralvario.utils.MyActivityManager;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.UpdateManager;
import com.ralvario.utils.imagefetcher.ImageDownloader;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
    /**
     * Set in initSlidingMenu to three quarters of the screen width. For example, a 1080 px wide
     * display gives 810. It is public static, so other classes can read it after this activity has
     * been created.
     */
    public static int menuWidth;
    public Button homeButton;
    private FrameLayout frameLayout;
    private TextView homeTitle;
    private ImageView logoImage;
    private LayoutInflater layoutInflater;

    /**
     * Takes a View so that it can act as a click handler. It only opens the brand picker, which
     * starts adding a new car.
     */
    public void addNewCar(View v){
        Intent it = new Intent();
        it.setClass(this, CarBrandActivity.class);
        startActivity(it);
    }
    /**
     * Also shaped as a click handler. It opens the car edit screen without passing any extras.
     */
    public void editMyCar(View v){
        Intent it = new Intent();
        it.setClass(this, EditMyCarActivity.class);
        startActivity(it);
    }

    /**
     * Puts the second car first. Needs at least two cars, because it reads index 1. The drawables
     * are swapped before setCarImageButton runs, so the centre now shows the former second car and
     * the left slot the former first. setCarImageButton only looks at the list size, so calling it
     * before the list entries are swapped gives the same images. The swap is made in place on the
     * list returned by the manager. The new first entry then becomes the current car.
     */
    public void secondCar(View v){
        ArrayList<CarItem> carList = MyCarManager.getInstance(this).getCarList();
        CarItem tempCar = carList.get(0);
        Drawable tempDR = drawCarA;
        drawCarA = drawCarB;
        drawCarB = tempDR;
        setCarImageButton(carList);
        carList.set(0,carList.get(1));
        carList.set(1, tempCar);
        
        hidePan();
        MyCarManager.getInstance(this).setCurrentCar(carList.get(0));
    }
    /**
     * Uses the car count to choose an action. Below three cars it opens the brand picker to add
     * one. At exactly three it swaps the first and third cars, images and list entries alike, as
     * secondCar does. With more than three it does nothing.
     */
    public void thirdOrAddCar(View v){ 
        ArrayList<CarItem> carList;
        if(MyCarManager.getInstance(this).getCarList().size()<3){
            Intent it = new Intent();
            it.setClass(this, CarBrandActivity.class);
            startActivity(it);
        }else if(MyCarManager.getInstance(this).getCarList().size()==3){
            carList = MyCarManager.getInstance(this).getCarList();
            Drawable tempDR = drawCarA;
            drawCarA = drawCarC;
            drawCarC = tempDR;
            setCarImageButton(carList);
            CarItem tempCar = carList.get(0);
            carList.set(0, carList.get(2));
            carList.set(2, tempCar);

            hidePan();
            MyCarManager.getInstance(this).setCurrentCar(carList.get(0));
        }

    }

    /**
     * Shows the promotion image. It shares the same click listener as the five service buttons and
     * opens the promotion list.
     */
    public ImageButton imageButtonBottom; 
    private ImageButton carLeft; 
    private ImageButton carRight; 
    public ImageButton buttonCenter; 
    public RelativeLayout expandLayout; 
    private LinearLayout expandDown;
    private View skin2;
    /**
     * Read only by mHandler for message 291.
     */
    private Drawable drawPromot;
    /**
     * Loaded in onCreate. It fills the right-hand slot when exactly two cars exist.
     */
    private static Drawable drawCross;
    /**
     * drawCarA, drawCarB and drawCarC hold the brand images of the cars at list positions 0, 1 and
     * 2. getDrawRes fills them, and they are swapped together with the list entries so that images
     * and cars stay aligned.
     */
    private Drawable drawCarA;
    private Drawable drawCarB;
    private Drawable drawCarC;
    /**
     * Shown on the centre button when the car list is empty.
     */
    public static Drawable drawNewCar;
    public String APP_ID = "YOUR_WECHAT_APP_ID";
    private final String ACTION_NAME = "Refresh_car"; 
    private String currentCarId;
    private String strURL; 
    private MyActivityManager manager = MyActivityManager.getActivityManager(this);

    private CarItem myCar; 
    private ImageDownloader mImageDownloader; 
    private CustomDialog mCustomDialog; 

    private AsyncImageLoader myAsyncImageLoader = new AsyncImageLoader(); 
    public Handler myHandler; 
    public int index; 
    private float centerX = 270.0f, centerY = 420.0f; 
    /**
     * True while the car panel is open. The centre button toggles the panel based on this flag,
     * and hidePan and the overlay click reset it.
     */
    private boolean panIsShowing =false;
    /**
     * Array positions follow buttonID: 0 up, 1 nw, 2 ne, 3 sw, 4 se. The older-API branch in
     * onCreate depends on 3 and 4 being sw and se.
     */
    private ImageButton[] imageButton = new ImageButton[5]; 
    private int[] buttonID = new int[]{ R.id.imageButton_up,R.id.imageButton_nw, 
            R.id.imageButton_ne,R.id.imageButton_sw,R.id.imageButton_se}; 
    private boolean hasCreated = false;
    public boolean isSampleCar; 

    /**
     * One listener serves the five service buttons, the bottom promotion button and the centre
     * button. Each id picks the target activity into the same intent. The centre button is handled
     * in place instead.
     */
    private View.OnClickListener onClickListenerImpl = new View.OnClickListener(){
        public void onClick(View v){
            Intent intent = new Intent(); 
            switch(v.getId()){
            case R.id.imageButton_up: 
                intent.setClass(MainActivity.this, AccessoriesActivity.class); 
                Log.v("getCurrentCar",MyCarManager.getInstance(MainActivity.this).getCurrentCar().getCarBrandId());
                break;
            case R.id.imageButton_nw: 
                intent.setClass(MainActivity.this, LaborAndMaterialsItemActivity.class); 
                break;
            case R.id.imageButton_ne: 
                intent.setClass(MainActivity.this, SingleActivity.class); 
                break;
            case R.id.imageButton_sw: 
                intent.setClass(MainActivity.this, CarWashingItemActivity.class); 
                break;
            case R.id.imageButton_se: 
                intent.setClass(MainActivity.this, SosItemActivity.class); 
                break;
            case R.id.imageView_bottomh123: 
                intent.setClass(MainActivity.this, PromotionListActivity.class); 
                break;
            case R.id.imageButton_center: 
                Log.v("expand", "*****button center*************************************"); 
                // The centre button toggles the panel. If the panel is open, it closes. If it is
                // closed and there are no cars, the brand picker opens. Otherwise the panel and
                // its dimming overlay fade in, and the slot images are refreshed for the current
                // list size.
                if(panIsShowing){
                    hidePan();
                }else{
                    if(MyCarManager.getInstance(MainActivity.this).getCarList().size()==0){

                        Intent it = new Intent();
                        it.setClass(MainActivity.this, CarBrandActivity.class);
                        startActivity(it);

                    }else{
                        expandLayout.setVisibility(View.VISIBLE);
                        skin2.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.expand_in);
                        expandLayout.startAnimation(anim); 

                        setCarImageButton(MyCarManager.getInstance(MainActivity.this).getCarList());
                    }
                    panIsShowing = true;
                }
                break;
            } 
            // The centre button's intent never gets a class, so it is not started. Every other id
            // launches its screen.
            if(v.getId()==R.id.imageButton_center){
            }else{
                startActivity(intent);
            }
        }
    }; 



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView. Otherwise Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.frame_content);
        // Wires the five service buttons in buttonID order to the shared listener.
        for(int i = 0; i < 5; i++){
            imageButton[i] = (ImageButton)findViewById(buttonID[i]); 
            imageButton[i].setOnClickListener(onClickListenerImpl); 
        }

        imageButtonBottom = (ImageButton)findViewById(R.id.imageView_bottomh123); 
        imageButtonBottom.setOnClickListener(onClickListenerImpl); 
        carLeft = (ImageButton)findViewById(R.id.imagebutton_left); 
        carRight = (ImageButton)findViewById(R.id.imagebutton_right); 
        // Both images are loaded here, before onResume's first setCarImageButton call can show
        // them.
        drawCross = this.getResources().getDrawable(R.drawable.pan_05);
        drawNewCar = this.getResources().getDrawable(R.drawable.home_07_20);

        //定义center按钮的响应事件
        buttonCenter = (ImageButton)findViewById(R.id.imageButton_center);
        buttonCenter.setOnClickListener(onClickListenerImpl);
        skin2 = findViewById(R.id.home_skin2);
        // Tapping the dim overlay closes the panel. It uses the same steps as hidePan: hide the
        // views, play expand_out, clear the flag.
        skin2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                expandLayout.setVisibility(View.GONE);
                skin2.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.expand_out);
                expandLayout.startAnimation(anim); 

                panIsShowing = false;
            }
        });
        // Below Honeycomb (API 11), the sw and se buttons get separate backgrounds.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            imageButton[4].setBackgroundResource(R.drawable.home_btn_se_23); 
            imageButton[3].setBackgroundResource(R.drawable.home_btn_sw_23);
        }

        expandLayout = (RelativeLayout)findViewById(R.id.home_expand); 
        expandDown = (LinearLayout)findViewById(R.id.home_expand_down); 
        // The panel starts closed, so the flag and the views agree from the start.
        expandLayout.setVisibility(View.GONE); 
        skin2.setVisibility(View.GONE);
        panIsShowing = false; 

        // Sets the custom title layout after the content view exists. The logo, title and back
        // button are then found inside it below.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar);
        setTitle("jordan is cool");
//start location
MyApplication app = (MyApplication)getApplication(); 
// Location keeps running until onDestroy or the exit dialog stops it. LocationThread polls the
// result it produces.
app.startBaiduLocation(); 

setPromotImage(); 


//set Home Logo and title
logoImage = (ImageView)findViewById(R.id.logo);
homeTitle = (TextView)findViewById(R.id.home_title);  
homeButton = (Button)findViewById(R.id.cc_back); 
homeButton.setVisibility(View.VISIBLE); 
// The title-bar button slides the menu open with animation and hides the panel views.
homeButton.setOnClickListener(new View.OnClickListener(){

    @Override
    public void onClick(View v) {
        getSlidingMenu().showMenu(true);
        expandLayout.setVisibility(View.GONE);
        skin2.setVisibility(View.GONE);
    } 
}); 
        // Registers this activity with the activity manager. onDestroy pops it again.
        manager.pushActivity(this);
        
        frameLayout = (FrameLayout) this.findViewById(R.id.content); 
        // The content frame starts hidden. MenuFragment is given this frame, and the back key
        // hides it again whenever it is visible.
        this.frameLayout.setVisibility(View.GONE);

        // set the Behind View
        setBehindContentView(R.layout.frame_menu);
        // Puts the menu fragment and the content fragment into their containers in a single
        // transaction. Only after that is the sliding menu configured.
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        MenuFragment menuFragment = new MenuFragment(null, this.frameLayout);
        fragmentTransaction.replace(R.id.menu, menuFragment);
        fragmentTransaction.replace(R.id.content, new ContentFragment());
        fragmentTransaction.commit();
        initSlidingMenu();
        
        // Only for a logged-in user: shows the progress dialog and then downloads that user's
        // cars. mListener.getMyCarData refreshes the images and closes this dialog.
        if (MyUserManager.getInstance(this).isLogin()) {
            mCustomDialog = new CustomDialog(this);
            mCustomDialog.onStart();
            MyCarManager.getInstance(this).down(MyUserManager.getInstance(this).getCurrentUser(), mListener);
        }

        // Both calls run their network or polling work in the background, so onCreate returns
        // without waiting.
        checkUpdate();  
        checkLocation();
    } 
    
    @Override
    protected void onStart() {
        super.onStart();
    } 
    public void onPause(){ 
        super.onPause(); 
        // Reports the pause to the Umeng analytics agent. It pairs with the onResume call.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * Hides the views first and then plays the collapse animation on the hidden layout. It also
     * clears panIsShowing so that the next centre tap opens the panel again.
     */
    private void hidePan(){
        expandLayout.setVisibility(View.GONE);
        skin2.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.expand_out);
        expandLayout.startAnimation(anim);
        panIsShowing = false; 
    }

    @Override 
    public void onResume(){ 
        Log.v("0627","reResume called MainActivity");
        super.onResume(); 
        // The panel is closed on every return to this screen. The images are then rebuilt from the
        // list, because cars may have been added or edited in other screens. With an empty list,
        // the current car is left unchanged.
        hidePan(); 
        //设置center button里面的图片  
        ArrayList<CarItem> carList = MyCarManager.getInstance(this).getCarList(); 
        Log.v("0721","carList.size=="+String.valueOf(carList.size()));
        getDrawRes(carList); 
        setCarImageButton(carList); 
        if(carList.size()>0)
            MyCarManager.getInstance(this).setCurrentCar(carList.get(0)); 
        setHomeLogo();
        MobclickAgent.onResume(this);
    }
    /**
     * Chooses images only by list size. For example, two cars show A in the centre, B on the left
     * and the cross on the right, with the lower row visible. With zero or one car the lower row
     * is hidden. A size above three matches no case and leaves the buttons unchanged.
     */
    public void setCarImageButton(ArrayList<CarItem> carList){ 
        switch(carList.size()){
        case 0: 
            Log.v("0620","setCarImageButon case 0");
            buttonCenter.setImageDrawable(drawNewCar); 
            expandDown.setVisibility(View.GONE); 
            break; 
        case 1: 
            Log.v("0620","setCarImageButon case 1");
            buttonCenter.setImageDrawable(drawCarA); 
            expandDown.setVisibility(View.GONE); 
            break; 
        case 2: 
            Log.v("0620","setCarImageButon case 2");
            buttonCenter.setImageDrawable(drawCarA); 
            carLeft.setImageDrawable(drawCarB); 
            carRight.setImageDrawable(drawCross); 
            expandDown.setVisibility(View.VISIBLE); 
            break; 
        case 3: 
            Log.v("0620","setCarImageButon case 3");
            buttonCenter.setImageDrawable(drawCarA); 
            carLeft.setImageDrawable(drawCarB); 
            carRight.setImageDrawable(drawCarC); 
            expandDown.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Loads the brand image resource for each of the first three cars. Slots beyond the list size
     * keep their earlier drawables. setCarImageButton does not show them, because it switches on
     * the same size.
     */
    public void getDrawRes(ArrayList<CarItem> carList){ 
        Log.v("0620","getDrawRes called,listsize is--"+String.valueOf(carList.size())); 
        for(int i = 0; i < carList.size(); i++){
            Log.v("0620"+"循环",carList.get(i).getCarBrandName());
        }
        if(carList.size()>0){ 
            drawCarA = this.getResources().getDrawable(carList.get(0).getBrandImgId()); 
            if(carList.size()>1){
                drawCarB = this.getResources().getDrawable(carList.get(1).getBrandImgId()); 
                if(carList.size()>2){
                    drawCarC = this.getResources().getDrawable(carList.get(2).getBrandImgId()); 
                }
            }
        }
    }
    /**
     * Asks the server for the promotion list, but only when the network is up. On Result 0 the
     * image URL of the first promotion is downloaded into the bottom button. A "fail" reply or any
     * other Result code leaves the image unchanged. An empty PromotionList makes getJSONObject(0)
     * throw JSONException, which shows the JSON failure toast.
     */
    public void setPromotImage() { 
        Log.e("0609","setPromotImage");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Index", "1"));
        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
        if(((MyApplication) this.getApplication()).CheckNetworkState()){
        HttpConnection httpConnection = new HttpConnection();
        httpConnection.post("promotionlist",
                params,
                new HttpConnection.CallbackListener() {
                    public void callBack(String result) {
                        Log.v("result", result);
                        Log.v("Ralvario","123456"); 
                        if (!"fail".equals(result)) {
                            JSONObject object;
                            try {
                                object = new JSONObject(result);
                                String http_result = object.getString("Result");
                                switch (Integer.parseInt(http_result)) {
                                case 0: 
                                    Log.v("0620","解析成功");
                                    JSONArray array = object.getJSONObject("Content").getJSONArray("PromotionList");
                                    Log.d("count", String.valueOf(array.length()));
                                    PromotionListActivity.PromotionItem item = new PromotionListActivity.PromotionItem(array.getJSONObject(0));
                                    strURL = item.getPromotion_imageUrl(); 
                                    Log.v("0618","myAsyncImageLoader.loadBitmap");
                                    myAsyncImageLoader.downloadBitmap(strURL, new AsyncImageLoader.ImageCallback() {
                                        @Override
                                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                            imageButtonBottom.setImageBitmap(bitmap);
                                        }
                                    }); 

                                    break; 
                                default: 
                                    break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, R.string.json_failure,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        }
    }



    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initSlidingMenu() {
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        sm.setShadowWidth(display.widthPixels / 10);//阴影宽度
        sm.setShadowDrawable(R.drawable.shadow);//阴影图片
        sm.setBehindOffset(display.widthPixels * 1 / 4);//主页面剩余宽度

        menuWidth = display.widthPixels * 3 / 4;//侧滑宽度

        sm.setFadeDegree(0.35f);//淡入淡出

        sm.setTouchModeAbove(1);//设置触摸模式
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item opens or closes the sliding menu. Other items go to the default
        // handling.
        switch (item.getItemId()) {
        case android.R.id.home:
            toggle(); 
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the installed version code to the server. Result 0 means an update exists: the package
     * name and VersionUrl are passed to UpdateManager's notice dialog. Every exception is
     * swallowed, so a malformed reply shows nothing.
     */
    public void checkUpdate() {
        List<NameValuePair> params = new ArrayList<NameValuePair>(); 
        params.add(new BasicNameValuePair("VersionId", String.valueOf(getVersionCode())));
        params.add(new BasicNameValuePair("Devices", "Android"));
        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
        HttpConnection httpConnection = new HttpConnection();
        httpConnection.post("version", params, new HttpConnection.CallbackListener() {
            public void callBack(String result) {
                if (!"fail".equals(result)) {
                    Log.i("version", "version=" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        String http_result = object.getString("Result");
                        switch (Integer.parseInt(http_result)) {
                        case 0: 
                            HashMap<String, String> mHashMap = new HashMap<String, String>(); 
                            mHashMap.put("name", getPackageName());
                            mHashMap.put("url", object.getString("VersionUrl"));
                            Log.v("VersionUrl",object.getString("VersionUrl"));
                            UpdateManager manager = new UpdateManager(MainActivity.this);
                            manager.showNoticeDialog(mHashMap, MainActivity.this);
                            break;
                        default:
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 获取当前版本号
    private int getVersionCode() {
        // Stays 0 if the package lookup fails, so the server then receives version 0.
        int versionCode = 0; 
        try {
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.v("versionCode", String.valueOf(versionCode));
        return versionCode;
    }

    public void checkLocation(){
        // Polls on its own thread. The result reaches the user through mHandler, which was created
        // with the activity and so runs on the main thread.
        new Thread(new LocationThread()).start(); 
    }
    /**
     * This loops with no sleep until Baidu location reports a non-null city, then sends message 1
     * once and ends; it also ends once the activity is destroyed. Exceptions inside the loop are
     * dropped and polling continues.
     */
    public class LocationThread implements Runnable{
        /**
         * Cleared when a city is found, so at most one message is sent per thread.
         */
        private boolean obtain = true;

        @Override
        public void run() {
            // 轮询直到百度定位得到城市
            while(obtain && !isDestroyed()){
                try {
                    // Both checks are needed, because a location can exist before its city is
                    // known.
                    if(LocationHelper.fromContext(MainActivity.this).getLocationFromBaiduLoc()!=null){
                        if(LocationHelper.fromContext(MainActivity.this).getLocationFromBaiduLoc().getCity()!=null){
                            obtain = false; 
                            Message mesg = new Message(); 
                            mesg.what = 1; 
                            mHandler.sendMessage(mesg); 
                            Log.v("sendMessage hzorsh", "case 1"); 
                        }
                    }

                } catch (Exception e) {
                } 
            }
        }
    }

    /**
     * Only getMyCarData does any work. It reads the list from the manager, not from the callback
     * argument. It then closes the dialog made in onCreate, which exists because this listener is
     * only passed when a user is logged in.
     */
    public MyCarManager.MyCarListener mListener = new MyCarManager.MyCarListener() {

        @Override
        public void updateMyCarData(ArrayList<CarItem> carList, boolean sucess) {

        }

        @Override
        public void getMyCarData(ArrayList<CarItem> carList, boolean sucess) {
            ArrayList<CarItem> myCarList = MyCarManager.getInstance(MainActivity.this).getCarList();
            getDrawRes(myCarList); 
            setCarImageButton(myCarList); 
            mCustomDialog.onStop();
        }

        @Override
        public void deleteMyCarData(ArrayList<CarItem> carList, boolean sucess) {

        }

        @Override
        public void insertMyCarData(ArrayList<CarItem> carList, boolean sucess) {

        }

    }; 

    @Override
    protected void onDestroy() {
        // Once destroyed, isDestroyed turns true and LocationThread's loop ends. Location and the
        // manager entry are released here too.
        super.onDestroy();
        ((MyApplication) this.getApplication()).stopBaiduLocation();
        Log.v("task", "mainactivity destroyed");
        manager.popActivity(this);
    }

    /**
     * Message 291 sets the bottom image from drawPromot. Message 1, sent once by LocationThread,
     * checks the located city against the service cities.
     */
    private Handler mHandler = new Handler(){ 
        public void handleMessage(android.os.Message msg){
            switch(msg.what){ 
            case 291:
                imageButtonBottom.setImageDrawable(drawPromot);
                break;
            case 1: 
                BDLocation location = LocationHelper.fromContext(MainActivity.this).getLocationFromBaiduLoc(); 
                boolean contain = false; 
                // Compares city names with equals across the whole service-city list. contain
                // becomes true if any entry matches.
                for(int j = 0; j < MyCityManager.getInstance(MainActivity.this).getCityList().size(); j++){ 
                    if(location.getCity().equals(MyCityManager.getInstance(MainActivity.this).getCityList().get(j).getCityName())){ 
                        contain = true;
                    }
                } 
                if(contain){
                    Log.v("0725Main receive 1msg","contain in hz&sh");
                    // A located city that is in service is saved as the last-used city, whatever
                    // the user answers below.
                    CityItem locationCity = new CityItem(location.getCity(),location.getCityCode()); 
                    MyCityManager.getInstance(MainActivity.this).setLastUseCity(locationCity); 

                    // The dialog appears only when isShouldTold returns 1. It names the current
                    // service city and the located one. Both answers call setToldNoNeed.
                    if(MyCityManager.getInstance(MainActivity.this).isShouldTold()==1){ 
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this); 
                        builder.setMessage("车小弟发现您的位置发生变化，由" + 
                        		MyCityManager.getInstance(MainActivity.this).getCurrentServCity().getCityName() +
                                " 到 " + location.getCity()+ ",您是否要切换城市？"); 
                        builder.setTitle(R.string.soft_update_title); 
                        builder.setIcon(android.R.drawable.ic_dialog_alert); 
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() { 
                            public void onClick(DialogInterface dialog, int which) { 
                                dialog.dismiss(); 
                                MyCityManager.getInstance(MainActivity.this).setToldNoNeed(); 
                                // "Yes" searches the list again and makes the matching entry the
                                // current service city. If several entries share the name, the
                                // last one wins.
                                for(int i = 0; i < MyCityManager.getInstance(MainActivity.this).getCityList().size(); i++){ 
                                    if(location.getCity().equals(MyCityManager.getInstance(MainActivity.this).getCityList().get(i).getCityName())){ 
                                        MyCityManager.getInstance(MainActivity.this).setCurrentServCity(MyCityManager.getInstance(MainActivity.this).getCityList().get(i));
                                    }
                                }
                            } 
                        }); 
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() { 
                            public void onClick(DialogInterface dialog, int which) { 
                                dialog.dismiss(); 
                                MyCityManager.getInstance(MainActivity.this).setToldNoNeed(); 
                            }
                        }); 
                        builder.create().show(); 
                    }
                }else{
                    // The city is not in service, so the only button opens CCActivity with request
                    // code 1 for the user to pick a city.
                    Dialog d = 
                            (new AlertDialog.Builder(MainActivity.this)).setTitle(R.string.soft_update_title).setMessage("您当前定位城市为"+location.getCity()+",目前还未开放，请选择您想关注的城市吧！").setPositiveButton("好的", new DialogInterface.OnClickListener(){ 
                                @Override 
                                public void onClick(DialogInterface dialog, int which) { 
                                    Intent it = new Intent(); 
                                    it.setClass(MainActivity.this, CCActivity.class); 
                                    startActivityForResult(it, 1); 
                                } 
                    
                            }).create() ;
                    d.show(); 
                    
                }
                break; 
            }
        }
    }; 
    /**
     * Shows the logo and hides the text title. setHomeTitle does the reverse, so exactly one of
     * the two is visible after either call.
     */
    public void setHomeLogo(){
        homeTitle.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
    }
    public void setHomeTitle(String string){
        homeTitle.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
        homeTitle.setText(string);
    }
    /**
     * Back first closes the open content frame and restores the logo. Only when that frame is
     * hidden does it ask for confirmation to exit. The method returns false in every case.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(frameLayout.getVisibility()==View.VISIBLE){
                frameLayout.setVisibility(View.GONE); 
                setHomeLogo();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要退出吗?");
                builder.setTitle("提示");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("确认",
                        new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ((MyApplication) MainActivity.this
                                .getApplication()).stopBaiduLocation();
                        finish();
                        android.os.Process
                        .killProcess(android.os.Process
                                .myPid());
                        System.exit(0);
                    }
                });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } 
        }
        return false;
    }
}
