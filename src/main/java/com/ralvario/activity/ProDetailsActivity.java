/*
 * Shows one product's details, fetched by a single "exclusive_detail" POST that onCreate starts
 * after reading productId from the launch extras. The response callback stores the first Content
 * entry in objMap and fills the views from it: shop label and logo, a two-column property grid,
 * image, price, rating, comment count and favourite state. The three click listeners read objMap
 * and return early while it is still null. They open the product URL in a browser, open the
 * comment screen (or login), and add or remove a favourite through RecordManager, whose callbacks
 * land in recordListener. favoriteState is shared by the callback, favListener, recordListener and
 * resetFAV.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.RecordItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on NetWorkBaseActivity for titleText and enableBackButton, and on the R.layout.pro_view
 * layout for every view id looked up in init.
 */
public class ProDetailsActivity extends NetWorkBaseActivity {

    public ImageView productImage, shop_image;
    private TextView parameter_hint, price_sign, favTv;

    Constands contangs;
    private ImageFetcher imageFetcher;
    private TextView name, price, text1, text2, ser_de_starC;
    private RatingBar star;
    private Button buy, favBut;
    private LinearLayout linearlayout_content;
    private RelativeLayout add_myfavourite;

    private TableLayout tablelayout;
    /**
     * Set from the response's GoodId and passed to the comment screen; it stays null until the
     * response arrives.
     */
    String ObjId;
    /**
     * productId is sent as GoodId in the request. ObjectSeller is read from the extras but not
     * used elsewhere here.
     */
    private String ObjectSeller, productId;
    /**
     * Holds the literal text "null" until the response replaces it with GoodSource. That text is
     * what the comment screen would get if GoodSource were missing.
     */
    String OjbectSource = "null";
    /**
     * 0 means not a favourite and 1 means a favourite. resetFAV draws only these two values, and
     * favListener acts only on them.
     */
    private int favoriteState;

    /**
     * First object of the response's Content array. Every listener and resetFAV reads from it, so
     * it must be set before they can do anything.
     */
    JSONObject objMap;
    String shopImage;
    String property;
    private TextView parameterHint;

    /**
     * Broadcast after a favourite is added or removed, so any receiver registered for this action
     * can reload its records.
     */
    private final String ACTION_NAME = "Refresh_record";

    /**
     * Filled only when GoodProperty is not empty. After padding it always holds an even number of
     * entries, so the two-column grid has no half-filled row.
     */
    private List<ItemProductProperty> mPropertyList;
    private GridView mGridForProductInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_view);


        titleText.setText("\u5546\u54c1\u8be6\u60c5");

        contangs = new Constands();
        // The extras bundle must be present, since getExtras() is dereferenced here without a
        // check.
        getIntent().getExtras().getString("productId");
        productId = getIntent().getExtras().getString("productId");
        ObjectSeller = getIntent().getExtras().getString("ObjectSeller");
        init();
        // The listeners are attached right after the request starts, but they read objMap, which
        // only the response sets, so they do nothing until it has arrived.
        networkRequest();
        // buy opens the product page, the content block opens comments, and both the favourite row
        // and its button share one toggle listener.
        buy.setOnClickListener(gotoShopListener);
        linearlayout_content.setOnClickListener(gotoCommentListener);
        add_myfavourite.setOnClickListener(favListener);
        favBut.setOnClickListener(favListener);

    }

    /**
     * Must run before any listener is attached or the response arrives, since every view field
     * used later is looked up here.
     */
    public void init() {
        productImage = (ImageView) findViewById(R.id.product_image);
        shop_image = (ImageView) findViewById(R.id.shop_image);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        buy = (Button) findViewById(R.id.buy);
        tablelayout = (TableLayout) findViewById(R.id.shop_intro_tablelayout);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        ser_de_starC = (TextView) findViewById(R.id.ser_de_starC);
        favTv = (TextView) findViewById(R.id.pro_favor);
        favBut = (Button) findViewById(R.id.pro_favorbut);
        star = (RatingBar) findViewById(R.id.ser_de_star);
        linearlayout_content = (LinearLayout) findViewById(R.id.linearlayout_content);
        add_myfavourite = (RelativeLayout) findViewById(R.id.add_myfavourite);
        parameter_hint = (TextView) findViewById(R.id.parameter_hint);
        price_sign = (TextView) findViewById(R.id.price_sign);
        enableBackButton();
    }

    /**
     * Builds an ACTION_VIEW intent from GoodUrl. Any exception, such as a missing GoodUrl key or
     * no app able to handle the URI, is caught and reported with a toast instead of crashing.
     */
    private View.OnClickListener gotoShopListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (objMap == null) {
                return;
            }
            try {
                Uri uri = Uri.parse(objMap.getString("GoodUrl"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "\u60a8\u7684\u624b\u673a\u4e2d\u6ca1\u6709\u5b89\u88c5\u6d4f\u89c8\u5668\uff0c\u8bf7\u5b89\u88c5\u540e\u518d\u8fdb\u884c\u64cd\u4f5c\uff01", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * ShopId is fixed at "0" and TargetType at "2" for product comments. If GoodId is missing, the
     * JSONException leaves the bundle partly filled and the screen still opens.
     */
    private View.OnClickListener gotoCommentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (objMap == null) {
                return;
            }
            Bundle bundle = new Bundle();
            try {

                bundle.putString("Commodity", objMap.getString("GoodId"));
                bundle.putString("ShopId", "0");
                bundle.putString("TargetType", "2");
                bundle.putString("OjbectSource", OjbectSource);
                bundle.putString("ObjId", ObjId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null token sends the user to login without the bundle, so after logging in they
            // must tap again to reach the comment screen.
            if (MyUserManager.getInstance(ProDetailsActivity.this).getToken() == null) {
                Intent it = new Intent();
                it.setClass(ProDetailsActivity.this, LoginViewActivity.class);
                startActivity(it);
            } else {
                Intent it = new Intent();
                it.putExtras(bundle);
                it.setClass(ProDetailsActivity.this, CommentActivity.class);
                startActivity(it);
            }

        }
    };

    /**
     * Redraws the favourite label and button from favoriteState, adding objMap's FavoriteNum in
     * brackets. It dereferences objMap, so callers only reach it after the response is in. Any
     * state other than 0 or 1 leaves the views unchanged.
     */
    private void resetFAV() {
        switch (favoriteState) {

            case 0: {
                try {
                    favTv.setText("\u6dfb\u52a0\u6536\u85cf" + "(" + objMap.getString("FavoriteNum") + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                favBut.setBackgroundResource(R.drawable.btn_fav);
                break;
            }

            case 1: {
                try {
                    favTv.setText("\u5df2\u6536\u85cf" + "(" + objMap.getString("FavoriteNum") + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                favBut.setBackgroundResource(R.drawable.btn_fav_hit);
                break;
            }

            default:
                break;
        }

    }

    /**
     * Receives RecordManager's results for the requests made in favListener. Only the insert and
     * delete callbacks do anything.
     */
    public RecordManager.MyRecordListener recordListener = new RecordManager.MyRecordListener() {

        @Override
        public void updateMyRecordData(ArrayList<RecordItem> RecordData, boolean success) {

        }

        @Override
        public void insertMyRecordData(ArrayList<RecordItem> RecordData, boolean success) {
            // A failed request (RecordManager has shown why) undoes the flip made on the tap.
            if (!success) {
                favoriteState = favoriteState == 1 ? 0 : 1;
                resetFAV();
                return;
            }
            // On success the new state already matches the screen, so only a toast and the refresh
            // broadcast are needed.
            Toast.makeText(ProDetailsActivity.this, R.string.save_favor_sucessed, Toast.LENGTH_SHORT)
                    .show();
            Intent mIntent = new Intent(ACTION_NAME);
            sendBroadcast(mIntent);
        }

        @Override
        public void getMyRecordData(ArrayList<RecordItem> RecordData, boolean success) {

        }

        // The success flag is not read, so this toast and broadcast follow every delete callback.
        @Override
        public void deleteMyRecordData(ArrayList<RecordItem> RecordData, boolean success) {

            Toast.makeText(ProDetailsActivity.this, R.string.cancel_favor_sucessed,
                    Toast.LENGTH_SHORT).show();
            Intent mIntent = new Intent(ACTION_NAME);
            sendBroadcast(mIntent);

        }
    };

    /**
     * Changes the state and redraws before RecordManager replies. A failed insert is rolled back
     * in recordListener.
     */
    private View.OnClickListener favListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 判断是否已经收藏，如果已收藏，则取消收藏，否则添加收藏
            if (MyCarManager.getInstance(ProDetailsActivity.this).getCurrentCar().isSampleCar()) {
                Toast toast = Toast.makeText(ProDetailsActivity.this, "\u6ca1\u6709\u6dfb\u52a0\u7231\u8f66,\u8fd8\u4e0d\u80fd\u6536\u85cf\u54e6\u4eb2",
                        300);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            if (objMap == null) {
                return;
            }
            if (favoriteState == 0) {
                favoriteState = 1;
                resetFAV();
                RecordItem item = new RecordItem();
                item.setCarId(MyCarManager.getInstance(ProDetailsActivity.this).getCurrentCar()
                        .getCarId());
                try {
                    item.setRecordId(objMap.getString("GoodId"));
                    // "||product" is appended to the name, which gives a stored favourite name
                    // such as "Tyre||product".
                    item.setRecordName(objMap.getString("GoodName") + "||" + "product");
                    item.setRecordPrice(objMap.getString("GoodPrice"));
                    item.setRecordOwnPrice("");
                    item.setRecordWorkHourPrice("");
                    item.setRecordType("favorite");
                    // Only the insert sets the record string, here to GoodSource. The delete
                    // request below sends an otherwise matching item without it.
                    item.setRecordString(objMap.getString("GoodSource"));
                    RecordManager.getInstance(ProDetailsActivity.this).insertFavoriteList(
                            MyUserManager.getInstance(ProDetailsActivity.this).getCurrentUser(),
                            item, recordListener);
                    Log.v("check isF==0", "aaa");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (favoriteState == 1) {
                favoriteState = 0;
                resetFAV();
                Log.v("check isF==1", "aaa");
                RecordItem item = new RecordItem();
                item.setCarId(MyCarManager.getInstance(ProDetailsActivity.this).getCurrentCar()
                        .getCarId());
                try {
                    item.setRecordId(objMap.getString("GoodId"));
                    item.setRecordName(objMap.getString("GoodName") + "||" + "product");
                    item.setRecordPrice(objMap.getString("GoodPrice"));
                    item.setRecordOwnPrice("");
                    item.setRecordWorkHourPrice("");
                    item.setRecordType("favorite");
                    RecordManager.getInstance(ProDetailsActivity.this).deleteFavoriteList(
                            MyUserManager.getInstance(ProDetailsActivity.this).getCurrentUser(),
                            item, recordListener);
                    Log.v("check isF==0", "aaa");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Starts the detail request with the product id, the Site extra, a fixed user-agent string,
     * the current car id and the user's token. The token is sent as an empty string when no user
     * is logged in.
     */
    public void networkRequest() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("GoodId", productId));
        params.add(new BasicNameValuePair("Site", getIntent().getStringExtra("Site")));
        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
        params.add(new BasicNameValuePair(
                "Token",
                MyUserManager.getInstance(ProDetailsActivity.this).getCurrentUser() == null ? "" :
                        MyUserManager.getInstance(ProDetailsActivity.this).getCurrentUser().getToken()));
        params.add(new BasicNameValuePair("CarId", MyCarManager.getInstance(this).getCurrentCar().getCarId()));

        // The dialog is started before the request is sent and is stopped first thing in the
        // callback, whatever the result.
        final CustomDialog aCustomDialog = new CustomDialog(this);
        aCustomDialog.onStart();
        HttpConnection aHttpConnection = new HttpConnection();
        aHttpConnection.post("exclusive_detail", params, new HttpConnection.CallbackListener() {

            @Override
            public void callBack(String result) {
                aCustomDialog.onStop();
                if (result != "fail") {
                    Log.v("exclusive_detail", result);
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        String json_result = object.getString("Result");
                        JSONArray content = object.getJSONArray("Content");
                        // Only Result "0" fills the screen. Any other code leaves every view as
                        // laid out and objMap null, so the listeners stay inactive.
                        switch (Integer.valueOf(json_result)) {
                            case 0:
                                objMap = content.getJSONObject(0);
                                Log.v("TAG111", "  GoodSource" + "-----" + objMap.getString("GoodSource"));
                                ObjId = objMap.getString("GoodId");
                                OjbectSource = objMap.getString("GoodSource");
                                // Only the first 7 entries of Shop_Name_en2 are compared, so
                                // Shop_Name_en2, ShopName2 and ShopDrawble2 must each hold at
                                // least 7 entries at matching indexes. If several entries match,
                                // the last one wins. A source none of them matches is shown as is.
                                shopImage = OjbectSource;
                                for (int i = 0; i < 7; i++)
                                    if (objMap.getString("GoodSource").equals(Constands.Shop_Name_en2[i])) {
                                        shopImage = Constands.ShopName2[i];
                                        shop_image.setBackgroundResource(Constands.ShopDrawble2[i]);
                                    }

                                // One specific shop name gets its own fixed wording in the three
                                // labels. Every other name, including an unmatched raw GoodSource,
                                // is inserted into the same text pattern.
                                if (shopImage.equals("1\u53f7\u5e97\u76f4\u8425")) {
                                    text1.setText("\u6b64\u5546\u54c1\u6765\u81ea" + "1\u53f7\u5e97" + "\u5546\u57ce");
                                    text2.setText("\u8be6\u60c5\u4ee5" + "1\u53f7\u5e97\u5546\u57ce" + "\u4e3a\u51c6");
                                    buy.setText("\u53bb" + "1\u53f7\u5e97\u8d2d\u4e70");

                                } else {
                                    text1.setText("\u6b64\u5546\u54c1\u6765\u81ea" + shopImage + "\u5546\u57ce");
                                    text2.setText("\u8be6\u60c5\u4ee5" + shopImage + "\u5546\u57ce\u4e3a\u51c6");
                                    buy.setText("\u53bb" + shopImage + "\u8d2d\u4e70");

                                }
                                // Reads the same first Content entry into a local variable, so the
                                // rest of this block does not use the field.
                                JSONObject objMap = content.getJSONObject(0);

                                // An empty GoodProperty skips the grid and leaves parameter_hint
                                // in its layout state.
                                if (!objMap.getString("GoodProperty").equals("")) {
                                    parameter_hint.setVisibility(View.VISIBLE);
                                    property = objMap.getString("GoodProperty");
                                    // Example: "a:1,b:2,c:3" splits into 3 entries, which is odd,
                                    // so ", : " is appended. The new split gives 4 entries, the
                                    // last being " : ", which becomes a blank key and value.
                                    String[] entries = property.split(",");
                                    Log.i("array1", "array1=" + entries.length);
                                    // 属性个数为奇数时补一个空项，使两列网格排满
                                    if (entries.length % 2 != 0) {
                                        property = objMap.getString("GoodProperty") + ", : ";
                                    }
                                    String[] paddedEntries = property.split(",");
                                    Log.i("new_array1", "new_array1=" + paddedEntries.length);
                                    mPropertyList = new ArrayList<ItemProductProperty>(paddedEntries.length);
                                    for (String string : paddedEntries) {
                                        // "Size:XL" gives key "Size" and value "XL". An entry
                                        // without a colon or with nothing after it gets an empty
                                        // value. Anything after a second colon is dropped. Entries
                                        // are not trimmed, so a space after a comma stays in the
                                        // key.
                                        String[] keyValue = string.split(":");
                                        ItemProductProperty item = new ItemProductProperty(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                                        mPropertyList.add(item);
                                    }
                                    // Each grid row is given a fixed height because the GridView
                                    // is placed inside a TableLayout and is sized here rather than
                                    // measured.
                                    int height = getResources().getDimensionPixelSize(R.dimen.grid_cell_height);
                                    int paddin_top = getResources().getDimensionPixelSize(R.dimen.shop_cell_height);
                                    LinearLayout linearLayout = new LinearLayout(ProDetailsActivity.this);
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    mGridForProductInfo = new GridView(ProDetailsActivity.this);
                                    mGridForProductInfo.setNumColumns(2);
                                    mGridForProductInfo.setSelector(android.R.color.transparent);
                                    ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Rounds up, so 4 entries give 2 rows and 5 would give 3. The
                                    // grid height is then rows times grid_cell_height, for example
                                    // 2 × that dimension.
                                    int rows = mPropertyList.size() / 2;
                                    rows += mPropertyList.size() % 2 == 0 ? 0 : 1;
                                    Log.i("rows", "rows==" + rows);
                                    gridParams.height = rows * height;
                                    mGridForProductInfo.setLayoutParams(gridParams);
                                    mGridForProductInfo
                                            .setAdapter(new ProductPropertyAdapter(ProDetailsActivity.this,
                                                    mPropertyList));
                                    linearLayout.addView(mGridForProductInfo);
                                    // The grid is added to the table on every successful response,
                                    // so each further call to networkRequest would add another
                                    // grid.
                                    tablelayout.addView(linearLayout);
                                }

                                imageFetcher = ImageFetcher.getInstance();
                                // The array has one slot and stays null when the URL list is
                                // empty, which the log line below then prints as null.
                                String[] Images = new String[1];
                                JSONArray array = objMap.getJSONArray("GoodImageUrl");
                                // Only the first image URL is shown. An empty GoodImageUrl array
                                // keeps the placeholder image.
                                if (array.length() > 0) {
                                    Images[0] = array.getString(0);
                                    imageFetcher.loadImage(Images[0], productImage);
                                }
                                name.setText(objMap.getString("GoodName"));
                                Log.v("TAG", "GoodImageUrl=" + Images[0]);

                                // An empty, "0" or "0.0" price hides the currency sign and shows
                                // the negotiable text. Any other value goes through
                                // MyApplication.killPrice before display.
                                if (objMap.getString("GoodPrice").equals("") || objMap.getString("GoodPrice").equals("0") || objMap.getString("GoodPrice").equals("0.0")) {
                                    price_sign.setVisibility(View.INVISIBLE);
                                    price.setText(getResources().getText(R.string.negotiable));
                                } else {
                                    price_sign.setVisibility(View.VISIBLE);
                                    String killedPrice = ((MyApplication) getApplicationContext())
                                            .killPrice(objMap.getString("GoodPrice"));
                                    price.setText(String.valueOf(killedPrice));
                                }
                                // An empty GoodStar keeps the bar's current rating. A non-empty
                                // value must parse as a float.
                                if (objMap.getString("GoodStar").length() > 0) {
                                    star.setRating(Float.parseFloat(objMap.getString("GoodStar")));
                                }
                                if (objMap.getString("GoodComment").length() > 0)
                                    ser_de_starC.setText("\u8bc4\u8bba" + "(" + objMap.getString("GoodComment") + ")");

                                // Without a token the favourite state comes from the local record
                                // store, keyed by the "favorite" type, the current car id and
                                // GoodId. With a token it comes from the server's IsFavorite
                                // field, which is expected to be "0" or "1".
                                if (MyUserManager.getInstance(ProDetailsActivity.this).getToken() == null) {
                                    if (RecordManager.getInstance(ProDetailsActivity.this)
                                            .dbContainTheRecord(
                                                    "favorite",
                                                    MyCarManager.getInstance(ProDetailsActivity.this)
                                                            .getCurrentCar().getCarId(),
                                                    objMap.getString("GoodId"))) {

                                        favoriteState = 1;// 已收藏
                                    } else {
                                        favoriteState = 0;// 未收藏
                                    }
                                } else {
                                    Log.i("pro", "isf------已登录");
                                    favoriteState = Integer.parseInt(objMap.getString("IsFavorite"));
                                }
                                Log.i("pro", "isf---" + favoriteState);
                                // objMap is set by now, so resetFAV can read FavoriteNum.
                                resetFAV();
                                break;

                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });

    }

    /**
     * Holds one key and value pair parsed from GoodProperty for a single grid cell.
     */
    static class ItemProductProperty {

        String key;
        String value;

        public ItemProductProperty(String key, String value) {
            super();
            this.key = key;
            this.value = value;
        }

    }

    /**
     * Feeds ItemProductProperty entries into the two-column grid. Each cell's rounded-corner
     * background is chosen so that the grid as a whole looks like one rounded block.
     */
    static class ProductPropertyAdapter extends ArrayAdapter<ItemProductProperty> {

        public ProductPropertyAdapter(Context context, List<ItemProductProperty> data) {
            // The layout and R.id.key are passed to ArrayAdapter, but getView below inflates and
            // fills the cells itself.
            super(context, R.layout.item_info_grid, R.id.key, data);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid offers one and inflates a new cell only when it
            // does not.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_info_grid, null);
            }
            ItemProductProperty item = getItem(position);
            TextView tvKey = (TextView) convertView.findViewById(R.id.key);
            TextView tvValue = (TextView) convertView.findViewById(R.id.value);
            tvKey.setText(item.key);
            tvValue.setText(item.value);
            // With more than two cells, positions 0 and 1 round the top corners, the last two
            // round the bottom, and the rest are square. Example with 6 cells: 0 and 1 are top, 4
            // and 5 are bottom, and 2 and 3 are square.
            if(getCount()>2){
                if(position==0){
                    convertView.setBackgroundResource(R.drawable.shape_left_top_round);
                }else if(position==1){
                    convertView.setBackgroundResource(R.drawable.shape_right_top_round);
                }else if(position==getCount()-1){
                    // Before Honeycomb the two bottom corner shapes are swapped between the last
                    // and second-to-last cell, so each still lands on its matching side.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                        convertView.setBackgroundResource(R.drawable.shape_left_bottom_round);
                    }else{
                        convertView.setBackgroundResource(R.drawable.shape_right_bottom_round);
                    }

                }else if(position==getCount()-2){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                        convertView.setBackgroundResource(R.drawable.shape_right_bottom_round);
                    }else{
                        convertView.setBackgroundResource(R.drawable.shape_left_bottom_round);
                    }
                }else{
                    convertView.setBackgroundResource(R.drawable.shape_no_round_white);
                }
            }else if(getCount()<=2){
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    convertView.setBackgroundResource(R.drawable.shape_left_bottom_round);
                    if(position==0){
                        convertView.setBackgroundResource(R.drawable.shape_left_all_round_23);
                    }else if(position==1){
                        convertView.setBackgroundResource(R.drawable.shape_right_all_round_23);
                    }
                }else{
                    if(position==0){
                        convertView.setBackgroundResource(R.drawable.shape_left_all_round);
                    }else if(position==1){
                        convertView.setBackgroundResource(R.drawable.shape_right_all_round);
                    }
                }
            }

            return convertView;
        }
    }

}
