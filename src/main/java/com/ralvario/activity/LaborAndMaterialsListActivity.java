/*
 * Shows a pull-to-refresh, paged list of shops for one category chosen from a category list passed
 * in the launching intent, and opens a shop's detail screen on tap. onCreate reads the intent
 * extras, builds the top quick-menu bar and starts a background thread that polls for a location.
 * When a location arrives, the handler stores it and sends the first request. Each later request
 * goes through networkRequest, which posts the car, city, location, filter, distance and category
 * to "laborand_materials_list" and then appends rows, fills the extra-item banner, or shows an
 * error view or toast. Menu picks reset paging and request again, and vertical scroll gestures
 * hide or show the menu bar and banner.
 */
package com.ralvario.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.adapter.UrgentAdapter;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.Fitting;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.ralvario.utils.imagefetcher.ImageFetcher;
import com.ralvario.views.ErrorView;
import com.ralvario.views.quickmenu.QMDistance;
import com.ralvario.views.quickmenu.QMSingleChoice;
import com.ralvario.views.quickmenu.QuickMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaborAndMaterialsListActivity extends NetWorkBaseActivity implements QuickMenu.MenuActionListener, SearchManager.OnDismissListener, GestureDetector.OnGestureListener {
    public static final String EXTRA_CATEGORY_ITEMS = "extra_category_item";
    public static final String EXTRA_CATEGORY_SELECTED = "extra_category_selected";

    /**
     * Banner for the response's ExtraItem block; its visibility is decided after each successful
     * response and again by onScroll and titleButtonPressed.
     */
    RelativeLayout i_work;
    ImageView interworking_img;
    TextView interworking_name, interworking_price, syntax_rmb, price_text, interworking_count;
    Constands contangs;
    private Constands.Mark currentMark;
    private LinearLayout topMenu;
    private PullToRefreshListView ptrView;
    private ListView mListView;
    private UrgentAdapter urgentAdapter;
    private ArrayList<MaintanceShopItem> mList = new ArrayList<MaintanceShopItem>();
    QuickMenu mQMDistance, mQMUrgent, mQMFilter;
    /**
     * One-based page number sent as "Index"; 0 means no page has been requested yet, so the next
     * networkRequest asks for page 1.
     */
    private int mCurrentIndex = 0;
    private boolean hasMoreData = true;
    private View loadMoreView;
    /**
     * Stay null until the location handler fills them, so a request sent before then carries null
     * coordinates.
     */
    public String latitude = null;
    public String logitude = null;
    public AdapterView.OnItemClickListener clickListener;
    private String mSelectedDistance;
    public String searchFilter = "Distance";
    ErrorView errowViewCase1, errowViewCase3, errowViewCase4;
    private Fitting mCategoryItem, selectedCategory;
    /**
     * When true, networkRequest empties the list before requesting; pull-to-refresh sets it false
     * for the duration of the call so the next page is appended instead.
     */
    private boolean canclean = true;
    private ArrayList<Fitting> array = new ArrayList<Fitting>();
    String interworkId;
    private FrameLayout laborListLayout;
    private int Index;
    private GestureDetector gd;
    /**
     * Store count from the last ExtraItem; 0 stops onScroll from toggling the menu bar and banner.
     */
    int extraStoreNum;
    JSONObject extraItem_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labor_and_materials_list);
        contangs = new Constands();
        // Every touch is also fed to this detector from dispatchTouchEvent, so onScroll sees drags
        // even when the list consumes them.
        gd = new GestureDetector(this); // 初始化手势检测类
        i_work = (RelativeLayout) findViewById(R.id.i_work);
        interworking_img = (ImageView) findViewById(R.id.interworking_img);
        interworking_name = (TextView) findViewById(R.id.interworking_name);
        interworking_count = (TextView) findViewById(R.id.interworking_count);
        interworking_price = (TextView) findViewById(R.id.all_price);
        syntax_rmb = (TextView) findViewById(R.id.syntax_rmb);
        price_text = (TextView) findViewById(R.id.price_text);

        topMenu = (LinearLayout) findViewById(R.id.radioGroup1);
        laborListLayout = (FrameLayout) findViewById(R.id.labor_list_layout);
        ptrView = (PullToRefreshListView) findViewById(R.id.listView_laborList);
        mListView = ptrView.getRefreshableView();
        // Empty 60-pixel header row at list position 0; it shifts every data row down by one,
        // which the click listener undoes with position - 1.
        LinearLayout headerRow = new LinearLayout(this);
        headerRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 60));
        mListView.addHeaderView(headerRow);

        ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            public void onRefresh() {
                // Clearing happens synchronously inside networkRequest before the post, so
                // restoring canclean right after the call does not affect the pending response.
                canclean = false;
                networkRequest();
                canclean = true;
            }
        });

        errowViewCase1 = new ErrorView(LaborAndMaterialsListActivity.this, null, myListener, "2", getResources().getString(R.string.hint_network), 1);
        errowViewCase3 = new ErrorView(LaborAndMaterialsListActivity.this, null, myListener, "2", getResources().getString(R.string.network_result_three), 1);
        errowViewCase4 = new ErrorView(LaborAndMaterialsListActivity.this, null, myListener, "1", getResources().getString(R.string.network_result_four), 1);
        enableBackButton();

        // The intent must carry "Data", "Mark" and "Index"; a missing Index fails when unboxed,
        // and setupTopMenu below relies on array and Index being set first.
        array = (ArrayList<Fitting>) getIntent().getSerializableExtra("Data");
        currentMark = (Constands.Mark) getIntent().getSerializableExtra("Mark");
        Index = (Integer) getIntent().getSerializableExtra("Index");

        selectedCategory = array.get(Index);
        titleText.setText(selectedCategory.name);
        setupTopMenu();

        mListView.setDivider(null);

        // The adapter must exist before the location thread starts, because the first request
        // clears the dataset through it.
        urgentAdapter = new UrgentAdapter(this, mList,mListView);
        mListView.setAdapter(urgentAdapter);

        clickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the empty header row and opens nothing.
                if (position == 0) {
                    return;
                }
                ((MyApplication) getApplicationContext()).setIsDisplay("no");
                Bundle b = new Bundle();
                // Position counts the header row, so a tap on position 3 reads mList.get(2).
                b.putString("StoreId", mList.get(position - 1).getStoreBasic().getStoreId().toString());
                // The service id may hold a goods id after a comma: "12,34" sends ServiceId "12"
                // and GoodId "34", while "12" sends GoodId "".
                String[] ids = mList.get(position - 1).getServiceBasic().getServiceId().split(",");
                b.putString("ServiceId", ids[0]);
                if (ids.length > 1) {
                    Log.v("length>1", "333333");
                    b.putString("GoodId", ids[1]);
                } else {
                    b.putString("GoodId", "");
                }
                b.putSerializable("Mark", currentMark);
                Intent it = new Intent();
                it.setClass(LaborAndMaterialsListActivity.this, LaborGoodsActivity.class);
                it.putExtras(b);
                startActivity(it);

            }
        };

        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        mListView.addFooterView(loadMoreView);
        loadMoreView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(clickListener);

        // Started last, once views and adapter are ready; the thread's message triggers the first
        // networkRequest.
        new Thread(new newThread()).start();
        i_work.setOnClickListener(interworking_listener);

    }

    /**
     * Runs on the main thread, so network calls and view updates triggered from the polling thread
     * happen here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.v("handleMessage", "handleMessage");
            switch (msg.what) {
                case 0:
                    // Loads the next page only while hasMoreData is true.
                    if (hasMoreData) {
                        networkRequest();
                    }
                    break;
                case 1:
                    // Reads the location again rather than using the one the polling thread found;
                    // only its latitude and longitude are kept, as strings.
                    BDLocation locc = LocationHelper.fromContext(LaborAndMaterialsListActivity.this).getLocationFromBaiduLoc();
                    latitude = String.valueOf(locc.getLatitude());
                    logitude = String.valueOf(locc.getLongitude());
                    networkRequest();
                    break;
            }
        }

    };
    public ErrorView.OnErrorClickListener myListener = new ErrorView.OnErrorClickListener() {

        @Override
        public void onErrorClick(ErrorView v, int requestCode) {
            // Removes the tapped error view before retrying; networkRequest also removes all
            // three, so they never stack.
            laborListLayout.removeView(v);
            networkRequest();
        }
    };

    /**
     * 维修保养浮动菜单
     */
    void setupTopMenu() {

        // Button labels come from titles_urgent, with the second label replaced by the selected
        // category. This requires every child of topMenu to be a Button and the array to have at least
        // as many entries as there are children.
        Fitting itemSelected = array.get(Index);
        // Shared by every button in the bar. Each tap re-registers the refresh listener and
        // release label, which restores paging after a result code 4 has turned pull-to-refresh
        // off.
        View.OnClickListener mClickLisener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptrView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    public void onRefresh() {
                        canclean = false;
                        networkRequest();
                        canclean = true;
                    }
                });
                ptrView.setReleaseLabel("松开即可刷新");
                switch (v.getId()) {
                // 距离
                    case R.id.radio_1:
                        // Menus are built on first tap and reused, so later taps keep the previous
                        // selection state.
                        if (mQMDistance == null) {
                            mQMDistance = new QMDistance(LaborAndMaterialsListActivity.this);
                            mQMDistance.setMenuActionListener(LaborAndMaterialsListActivity.this);
                        }
                        mQMDistance.showMenu(v);
                        break;
                    // 保养服务
                    case R.id.radio_2:
                        if (mQMUrgent == null) {
                            mQMUrgent = new QMSingleChoice(LaborAndMaterialsListActivity.this);
                            mQMUrgent.setMenuActionListener(LaborAndMaterialsListActivity.this);
                            // Menu entries follow the order of array, so a picked position indexes
                            // array directly in urgentItemChangedTo; the initial choice is the
                            // Index in effect when the menu is first built.
                            int N = array.size();
                            String[] items = new String[N];
                            for (int i = 0; i < N; i++) {
                                items[i] = array.get(i).name;
                            }
                            ((QMSingleChoice) mQMUrgent).setSingleChoiceItems(items, Index);
                        }
                        mQMUrgent.showMenu(v);
                        break;
                    case R.id.radio_3:
                        if (mQMFilter == null) {
                            mQMFilter = new QMSingleChoice(LaborAndMaterialsListActivity.this);
                            mQMFilter.setMenuActionListener(LaborAndMaterialsListActivity.this);
                            // 筛选
                            String[] items = getResources().getStringArray(R.array.search_options);
                            ((QMSingleChoice) mQMFilter).setSingleChoiceItems(items);
                        }
                        mQMFilter.showMenu(v);
                        break;
                    case R.id.radio_search:
                        // Hands the current distance, sort filter and category code to the search
                        // screen so its results use the same criteria.
                        Intent itt = new Intent(LaborAndMaterialsListActivity.this, BaseSearchActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("mSelectedDistance", mSelectedDistance);
                        mBundle.putSerializable("ownPieces", "2");
                        mBundle.putSerializable("searchFilter", searchFilter);
                        mBundle.putSerializable("interfaceName", "laborand_materials_list");
                        mBundle.putSerializable("Type", selectedCategory.code);
                        mBundle.putSerializable("FromKind", "0");
                        itt.putExtras(mBundle);
                        startActivity(itt);
                        break;
                    default:
                        break;
                }
            }
        };

        // A local copy of the resource array is changed, so only this screen's labels show the
        // category name.
        String[] localTitles = getResources().getStringArray(R.array.titles_urgent);
        localTitles[1] = itemSelected.name;

        int count = topMenu.getChildCount();
        for (int i = 0; i < count; i++) {
            Button v = (Button) topMenu.getChildAt(i);
            v.setOnClickListener(mClickLisener);
            v.setText(localTitles[i]);
        }

    }

    @Override
    public void onMenuDismiss(QuickMenu menu) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onMenuShown(QuickMenu menu) {

    }

    @Override
    public void onMenuSelected(QuickMenu menu, QuickMenu.QuickMenuItem item) {
        // Resets paging before any handler runs: networkRequest then increments the index to 1,
        // shows the progress dialog and, because canclean is true here, clears the old rows.
        mCurrentIndex = 0;
        hasMoreData = true;
        if (menu.equals(mQMDistance)) {
            distanceChangedTo(item.position);
        } else if (menu.equals(mQMUrgent)) {
            urgentItemChangedTo(item.position, item.itemTitle);
        } else if (menu.equals(mQMFilter)) {
            filterChangedTo(item.position, item.itemTitle);
        }
        networkRequest();

    }

    void distanceChangedTo(int distanceSelection) {
        // 距离选项的字符串资源是连续的
        final String distanceTitle = getString(R.string.km_2 + distanceSelection);
        final Button rb = (Button) findViewById(R.id.radio_1);
        rb.setText(distanceTitle);
        // The title is turned into meters: "5km" becomes "5000", "500m" becomes "500", and a title
        // with neither unit sends an empty distance.
        if (distanceTitle.indexOf("km") != -1) {
            mSelectedDistance = distanceTitle.replace("km", "000");
        } else if (distanceTitle.indexOf("m") != -1) {

            mSelectedDistance = distanceTitle.replace("m", "");

        } else {

            mSelectedDistance = "";
        }

    }

    void filterChangedTo(int position, String title) {
        Button rb = (Button) findViewById(R.id.radio_3);
        rb.setText(title);
        // Positions 4 and above leave searchFilter as it was.
        switch (position) {
            // 更近
            case 0:
                searchFilter = "distance";
                break;
            case 1:
                // 更低价
                searchFilter = "price";
                break;
            case 2:
                searchFilter = "star";
                break;
            case 3:
                searchFilter = "onsite_service";
                break;
            case 4:
            default:
                break;
        }
    }

    /**
     * selectedCategory and Index are kept in step so the next request and the search screen use
     * this category's code.
     */
    void urgentItemChangedTo(int position, String title) {
        mCategoryItem = array.get(position);
        Button rb = (Button) findViewById(R.id.radio_2);
        rb.setText(mCategoryItem.name);

        selectedCategory = array.get(position);
        Index = position;
        titleText.setText(mCategoryItem.name);
    }

    void dimWindowOnQAShowing(boolean on) {
        final View dimView = findViewById(R.id.dim_view);
        final Animation anim = AnimationUtils.loadAnimation(this, on ? R.anim.dim_in : R.anim.dim_out);
        // Fill-after keeps the end state of the dim animation; the view stays visible in both
        // directions, so the animation's final frame decides how it looks.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                dimView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dimView.setVisibility(View.VISIBLE);
            }
        });
        dimView.startAnimation(anim);
    }

    /**
     * Notifies the adapter right away so the list never shows rows that are no longer in mList.
     */
    private void clearDataset() {
        Log.i("CLEAR", "清除旧数据");
        mList.clear();
        urgentAdapter.notifyDataSetChanged();
    }

    public void networkRequest() {

        // Every request starts with no error view on screen; the response handler adds one back
        // only when the list is still empty.
        laborListLayout.removeView(errowViewCase1);
        laborListLayout.removeView(errowViewCase3);
        laborListLayout.removeView(errowViewCase4);

        // mCurrentIndex is a 1-based page number. It advances before the request is sent (and
        // goes back below when the device is offline).
        mCurrentIndex++;

        if (canclean == true) {
            clearDataset();
        }
        // The car ids come from the current car and the city from the current service city, so
        // both managers must have one set before a request.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
        params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
        params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
        params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
        params.add(new BasicNameValuePair("DisplacementId", MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
        params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
        params.add(new BasicNameValuePair("Latitude", latitude));
        params.add(new BasicNameValuePair("Longitude", logitude));

        // Any other mark sends no "Mark" parameter.
        if (currentMark == Constands.Mark.LaborAndMaterial) {

            params.add(new BasicNameValuePair("Mark", "LaborAndMaterials"));
        } else if (currentMark == Constands.Mark.MaintenanceWithPart) {

            params.add(new BasicNameValuePair("Mark", "MaintenanceWithParts"));
        }

        params.add(new BasicNameValuePair("SearchFilter", searchFilter));
        params.add(new BasicNameValuePair("Type", selectedCategory.code));
        params.add(new BasicNameValuePair("Distance", mSelectedDistance));
        params.add(new BasicNameValuePair("Index", String.valueOf(mCurrentIndex)));

        Log.i("params", "params=" + params.toString());

        // When offline, no request is sent and no error view is shown; the pull ends and the page
        // index goes back, so the next pull asks for the same page.
        if (((MyApplication) getApplication()).CheckNetworkState()) {
            // Only the first page shows the blocking dialog; later pages are loaded through the
            // pull gesture, whose own indicator is ended in the callback.
            if (mCurrentIndex == 1) {
                showProgressDialog();
            }

            new HttpConnection().post("laborand_materials_list", params, new HttpConnection.CallbackListener() {

                @Override
                public void callBack(String result) {

                    dismissProgressDialog();
                    // Both indicators are ended before the result is examined, so every outcome
                    // leaves the list interactive.
                    ptrView.onRefreshComplete();

                    Log.i("laborand_materials_list", "result=" + result);
                    // Anything other than the "fail" string goes to JSON parsing; a reply that is
                    // not valid JSON ends in the catch block below.
                    if (result != "fail") {
                        try {
                            Log.v("LaborAndMaterialsListActivity", result);
                            JSONObject object = new JSONObject(result);
                            String http_result = object.getString("Result");
                            // Result codes: 0 carries data, 1 and 3 are errors, and 4 means no
                            // data. Each non-zero code shows a full-screen error view when nothing
                            // is listed yet and otherwise leaves the listed rows in place.
                            switch (Integer.parseInt(http_result)) {
                                case 0:
                                    Log.v("json", "解析成功");

                                    JSONArray content = object.getJSONArray("Content");

                                    int count = content.length();
                                    Log.d("count", String.valueOf(count));

                                    for (int i = 0; i < count; i++) {
                                        MaintanceShopItem item = new MaintanceShopItem(content.getJSONObject(i));
                                        mList.add(item);
                                    }

                                    loadMoreView.setVisibility(View.GONE);

                                    // On pages after the first the list is nudged 50 pixels over
                                    // 100 ms, which brings the newly appended rows into view.
                                    if (mCurrentIndex > 1) {
                                        mListView.smoothScrollBy(50, 100);
                                    }
                                    urgentAdapter.notifyDataSetChanged();

                                    // The banner is filled after the rows are shown; if ExtraItem
                                    // or one of its keys is missing, the catch block runs with a
                                    // non-empty list and only a toast appears.
                                    extraItem_content = object.getJSONObject("ExtraItem");
                                    interworkId = extraItem_content.getString("ExtraId");
                                    Log.i("TAG222", "ExtraMinPrice" + extraItem_content.getString("ExtraMinPrice") + "  ExtraImageUrl=" + extraItem_content.getString("ExtraImageUrl") + "  ExtraStoreNum=" + extraItem_content.getString("ExtraStoreNum") + "  ExtraName=" + extraItem_content.getString("ExtraName"));
                                    ImageFetcher.getInstance().loadImage(extraItem_content.getString("ExtraImageUrl"), interworking_img);
                                    interworking_name.setText(extraItem_content.getString("ExtraName"));
                                    interworking_count.setText(extraItem_content.getString("ExtraStoreNum") +
                                            "个比价");

                                    extraStoreNum = Integer.parseInt(extraItem_content.getString("ExtraStoreNum"));
                                    Log.i("extraStoreNum", "extraStoreNum is ---" + extraStoreNum);
                                    // The banner is shown only when stores exist and the intent
                                    // lacks "interworking_is_show"; the two branches together
                                    // cover every case.
                                    if (extraStoreNum > 0 && getIntent().getStringExtra("interworking_is_show") == null) {
                                        i_work.setVisibility(View.VISIBLE);
                                    } else if (extraStoreNum == 0 || getIntent().getStringExtra("interworking_is_show") != null) {
                                        i_work.setVisibility(View.GONE);
                                    }
                                    // A zero or empty minimum price shows the "negotiable" text
                                    // and hides the currency label and price caption.
                                    if (extraItem_content.getString("ExtraMinPrice").equals("0.0") || extraItem_content.getString("ExtraMinPrice").equals("0") || extraItem_content.getString("ExtraMinPrice").equals("")) {
                                        interworking_price.setText(getResources().getText(R.string.negotiable));
                                        syntax_rmb.setVisibility(View.INVISIBLE);
                                        price_text.setVisibility(View.INVISIBLE);
                                    } else {
                                        // The price is parsed as an integer and divided by 100,
                                        // then "0" is appended: 1250 becomes 12.5 and is shown as
                                        // "12.50".
                                        int ip = Integer.parseInt(extraItem_content.getString("ExtraMinPrice"));
                                        float fp = ip / 100f;
                                        interworking_price.setText(String.valueOf(fp) + "0");
                                        syntax_rmb.setVisibility(View.VISIBLE);
                                        price_text.setVisibility(View.VISIBLE);

                                    }

                                    break;
                                case 1:
                                    Log.v("TAG", "11111");
                                    if (mList.size() == 0) {
                                        laborListLayout.addView(errowViewCase1);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 3:
                                    Log.v("TAG", "3333");
                                    if (mList.size() == 0) {
                                        laborListLayout.addView(errowViewCase3);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.network_result_three, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 4:
                                    Log.v("TAG", "444444");
                                    if (mList.size() == 0) {
                                        laborListLayout.addView(errowViewCase4);
                                    } else {
                                        // With rows already listed, code 4 turns off
                                        // pull-to-refresh and changes the label, ending paging
                                        // until a menu tap re-registers the listener.
                                        ptrView.setOnRefreshListener(null);
                                        ptrView.setReleaseLabel("没有更多数据了");
                                    }
                                    break;
                                default:
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mList.size() == 0) {
                                laborListLayout.addView(errowViewCase1);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.json_failure, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        if (mList.size() == 0) {
                            laborListLayout.addView(errowViewCase1);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_failure, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        } else {
            // Offline: no request and no error view. The pull ends and the page number goes back,
            // so the next pull asks for the same page.
            ptrView.onRefreshComplete();
            mCurrentIndex--;
        }
    }

    /**
     * Polls for a location with no pause between attempts, ignoring any exception, until a
     * non-null location comes back; it then posts what 1 once and stops.
     */
    public class newThread implements Runnable {

        private boolean obtain = true;

        @Override
        public void run() {

            while (obtain) {

                try {
                    // 获取百度经纬度；
                    BDLocation loc = LocationHelper.fromContext(LaborAndMaterialsListActivity.this).getLocationFromBaiduLoc();
                    if (loc != null) {
                        obtain = false;
                        Message mesg = new Message();
                        mesg.what = 1;
                        mHandler.sendMessage(mesg);
                    }

                } catch (Exception e) {

                }

            }

        }

    }


    /**
     * Opens the detail screen for the selected category with the last banner id, marking the
     * opened screen's popup hint as closed.
     */
    private View.OnClickListener interworking_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            // The selected category is attached before the source check, and that check returns
            // before anything is started.
            it.putExtra("extra_fitting", selectedCategory);
            // 是否是配件接口进来
            if (selectedCategory.dbFrome.equals("product")) {
                // 获取配件进来的
                it.setClass(LaborAndMaterialsListActivity.this, FittingInfoActivity.class);
                FittingInfoActivity.isRequest = false;
            } else {
                // Only a category from the product source has a screen to open.
                return;
            }
            Bundle mBundle = new Bundle();
            // 是否隐藏弹出提示窗口
            mBundle.putString("interworking_is_show", "close");
            mBundle.putSerializable("interworkId", interworkId);
            it.putExtras(mBundle);
            startActivity(it);

        }
    };


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 is the down event and e2 the current one, so y1 > y2 means the finger moved up the
        // screen.
        int y1 = (int) e1.getY();
        int y2 = (int) e2.getY();

        // The launching intent must carry "item.stores", because its value is compared without a
        // null check. When it is "000", there are no stores, or the hide flag is set, the bar and
        // banner are left as they are.
        if ((getIntent().getStringExtra("item.stores")).equals("000") || extraStoreNum == 0 || getIntent().getStringExtra("interworking_is_show") != null) {
        } else {
            if (y1 > y2) {
                // 向上
                topMenu.setVisibility(View.GONE);
                i_work.setVisibility(View.GONE);

            } else if (y1 < y2) {
                // 向下
                topMenu.setVisibility(View.VISIBLE);
                i_work.setVisibility(View.VISIBLE);
            }
        }

        // Returns false so the gesture is not consumed and the list keeps scrolling normally.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }



    @Override

    public boolean dispatchTouchEvent(MotionEvent event) {

        // TouchEvent dispatcher.

        gd.onTouchEvent(event);

        // The detector only observes; its result is ignored and the event always continues through
        // normal dispatch to the views.
        return super.dispatchTouchEvent(event);

    }



    @Override

    public boolean onTouchEvent(MotionEvent event) {

        Log.v("MY_TAG", "onTouchEvent");

        // Reached only for touches no view consumed; the detector has already seen them in
        // dispatchTouchEvent, so they are passed to it a second time.
        return gd.onTouchEvent(event);

    }

    @Override
    public void titleButtonPressed() {
        // Tapping the title restores the bar and banner that an upward drag may have hidden.
        topMenu.setVisibility(View.VISIBLE);
        i_work.setVisibility(View.VISIBLE);
        // Jumps to row 3 first so the smooth scroll back to the top covers only a few rows.
        mListView.setSelection(3);
        mListView.smoothScrollToPosition(0);

    }
}
