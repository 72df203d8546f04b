/*
 * Shows a scrolling page of four accessory groups for the current car, and opens a detail screen
 * when a product in stock is tapped. onCreate starts three loads at once: the bundled
 * accessories.json, the bundled labor.json and, when the network is up, a POST to exclusive_list.
 * The asset read and a successful network reply both reach mHandler as message 2, which rebuilds
 * mList, adapterList and one fixed-height ListView per group, so whichever arrives last stays on
 * screen. labor.json is parsed on its own thread into mListInterWork, whose groups are passed
 * along by index when a row is tapped.
 */
package com.ralvario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.Fitting;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyCityManager;
import com.umeng.analytics.MobclickAgent;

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

public class AccessoriesActivity extends NetWorkBaseActivity {

    /**
     * Holds at most one child, the LinearLayout that initUIView builds. mHandler removes it before
     * each rebuild, and titleButtonPressed scrolls it back to the top.
     */
    private ScrollView mScrollView;
    /**
     * Only read when the request parameters are built. Nothing in this class assigns it after
     * construction, so it stays 0.
     */
    private int currentIndex = 0;
    /**
     * Groups in the order produceJsonObject reads the four Content keys. The index of a group here
     * is also the tag of its ListView and the index of its adapter in adapterList.
     */
    private ArrayList<ArrayList<Fitting>> mList = new ArrayList<ArrayList<Fitting>>();
    /**
     * Labor groups, read in the same key order as mList, so group i here lines up with group i
     * there. The list is only appended to, by the labor.json thread, and never cleared.
     */
    private ArrayList<ArrayList<Fitting>> mListInterWork = new ArrayList<ArrayList<Fitting>>();
    /**
     * adapterList.get(i) wraps mList.get(i). initAdapter rebuilds it whenever mList is refilled,
     * so the two sizes match.
     */
    private ArrayList<FittingAdapter> adapterList = new ArrayList<FittingAdapter>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById can find the scroll view. mScrollView must be
        // assigned before the loads start, because the handler writes into it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessories);
        titleText.setText("专属配件");
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All three loads run in parallel, and their order of completion is not fixed. The asset
        // message and the network message each fully replace what the other drew.
        mScrollView = (ScrollView) findViewById(R.id.access_scrollview);
        getJsonData();
        getJsonData2();
        networkRequest();
    }

    @Override
    public void titleButtonPressed() {
        // Scrolls the accessory groups back to the top when the title is pressed.
        mScrollView.scrollTo(0, 0);
    }

    @Override
    public void onBackPressed() {

        Log.i("TAG", "accessor-------");
        finish();
        super.onBackPressed();

    }

    /**
     * Does nothing without a network connection, so the asset data stays on screen. The current
     * car supplies brand, series, style, displacement and front and rear wheel sizes, and
     * MyCityManager supplies the service city code.
     */
    public void networkRequest() {
        if (((MyApplication) getApplication()).CheckNetworkState()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("BrandId", MyCarManager.getInstance(this).getCurrentCar().getCarBrandId()));
            params.add(new BasicNameValuePair("SerialId", MyCarManager.getInstance(this).getCurrentCar().getCarSeriersId()));
            params.add(new BasicNameValuePair("StyleId", MyCarManager.getInstance(this).getCurrentCar().getCarStyleId()));
            params.add(new BasicNameValuePair("DisplacementId", MyCarManager.getInstance(this).getCurrentCar().getCarDisplaceId()));
            params.add(new BasicNameValuePair("City", MyCityManager.getInstance(this).getCurrentServCity().getCityCode()));
            params.add(new BasicNameValuePair("Index", String.valueOf(currentIndex) + 1 + ""));
            params.add(new BasicNameValuePair("Mark", "Exclusive"));
            params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
            params.add(new BasicNameValuePair("Qltgg", MyCarManager.getInstance(this).getCurrentCar().getCarFrontWheelSize()));
            params.add(new BasicNameValuePair("Hltgg", MyCarManager.getInstance(this).getCurrentCar().getCarRearWheelSize()));
            Log.i("ACCESS", "params=" + params.toString());
            HttpConnection connection = new HttpConnection();
            // The reply goes through the same produceJsonObject as accessories.json. It must
            // therefore carry a Content object with the same four arrays.
            connection.post("exclusive_list", params, new HttpConnection.CallbackListener() {

                @Override
                public void callBack(String result) {
                    Log.i("ACCESS", "result=" + result);
                    if (result != "fail") {
                        try {
                            final JSONObject object = new JSONObject(result);
                            // Result arrives as a string and is parsed to an int. Only 0 forwards
                            // the reply, and any other code leaves the current groups showing.
                            String http_result = object.getString("Result");
                            switch (Integer.parseInt(http_result)) {
                                case 0:
                                    Thread thread = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Message msg = new Message();
                                            // what 2 makes mHandler replace the lists with this
                                            // reply and rebuild the views, all on the main thread,
                                            // so the asset thread and the UI never touch mList or
                                            // adapterList at the same time.
                                            msg.what = 2;
                                            msg.obj = object;
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                                    thread.start();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that has no Result, is only logged, and
                            // the screen is not changed.
                            e.printStackTrace();
                        }

                    }
                }

            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the Umeng analytics session for this activity.
        MobclickAgent.onPause(this);
    }

    /**
     * Parsed asset objects. They are written by the reading threads, and dataJson is also sent to
     * the handler.
     */
    private JSONObject dataJson = null;
    private JSONObject dataJson2 = null;
    private String TAG = "com.android.ling";
    private String line;
    private String line2;
    /**
     * Starts empty and collects every line of accessories.json. It is never reset, so a second
     * call to getJsonData would add the file's text to the end of the first.
     */
    private String jsonText = new String();
    private InputStream jsonFile = null;
    private BufferedReader reader = null;
    private String jsonText2 = new String();
    private InputStream jsonFile2 = null;
    private BufferedReader reader2 = null;

    /**
     * Created with no looper argument, so it runs on the thread that built the activity. The
     * reading threads post their JSON here so that the lists, adapters and views are only touched
     * from that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only message 2 is handled, and every other value is ignored.
            switch (msg.what) {
                case 2:
                    // Clearing first makes the parsed JSON in msg.obj replace the groups rather
                    // than add four more after them. initUIView adds a new LinearLayout on every
                    // call. Removing the old one first keeps the groups from being shown twice.
                    clearAllMyData();
                    // produceJsonObject also calls initAdapter. adapterList therefore has one
                    // adapter per new group before initUIView reads it by index.
                    produceJsonObject((JSONObject) msg.obj);
                    mScrollView.removeAllViews();
                    initUIView();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Reads accessories.json on a worker thread and hands it to the handler, which parses it into
     * the same shape the network reply has. Lines are joined without separators, which is enough
     * for JSON text.
     */
    public void getJsonData() {
        Thread newThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the asset cannot be opened, jsonFile stays null and only a log line
                    // records it.
                    jsonFile = getAssets().open("accessories.json");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "==========" + jsonFile);
                }

                try {
                    reader = new BufferedReader(new InputStreamReader(jsonFile, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d(TAG, "==========" + reader);
                }

                try {
                    // The null check covers the case where building the reader failed. Then no
                    // lines are read and jsonText stays empty.
                    while (reader != null && (line = reader.readLine()) != null) {
                        jsonText = jsonText + line;
                        if (jsonText != null) {
                            Log.d(TAG, "str is ==========" + jsonText);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // If the text does not parse, dataJson keeps its earlier value, which is null
                    // on the first call.
                    dataJson = new JSONObject(jsonText);
                    if (dataJson != null) {
                        Log.d(TAG, "datajson2 is==========" + dataJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same as the network path: the handler clears, parses, rebuilds the adapters and
                // redraws on the main thread.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = dataJson;
                mHandler.sendMessage(msg);
            }
        });
        newThread.start();
    }

    /**
     * All four arrays are fetched before any group is built, so a missing key adds no groups at
     * all. A bad item in a later array ends the parse, but the groups already added stay in mList.
     * initAdapter runs after the try block even when an exception was caught, so the adapters
     * always match the groups that were added.
     */
    public void produceJsonObject(JSONObject content) {
        JSONObject contentObject;
        try {
            contentObject = content.getJSONObject("Content");
            JSONArray contentA = contentObject.getJSONArray("保养配件");
            JSONArray contentB = contentObject.getJSONArray("油品/化学品");
            JSONArray contentC = contentObject.getJSONArray("轮胎");
            JSONArray contentD = contentObject.getJSONArray("电瓶");

            // Each item needs all five keys, because getString throws on a missing key. num
            // becomes stores, and showing is true only when Parameter is exactly "show"; "hide" or
            // "Show" give false.
            ArrayList<Fitting> mList1 = new ArrayList<Fitting>();
            int count1 = contentA.length();
            for (int i = 0; i < count1; i++) {
                JSONObject fittingObject = contentA.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList1.add(fitting);
            }
            // The groups are appended after whatever mList already holds. The handler calls
            // clearAllMyData first so that a second load does not end up with eight groups.
            mList.add(mList1);

            ArrayList<Fitting> mList2 = new ArrayList<Fitting>();
            int count2 = contentB.length();
            for (int i = 0; i < count2; i++) {
                JSONObject fittingObject = contentB.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList2.add(fitting);
            }
            mList.add(mList2);

            ArrayList<Fitting> mList3 = new ArrayList<Fitting>();
            int count3 = contentC.length();
            for (int i = 0; i < count3; i++) {
                JSONObject fittingObject = contentC.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList3.add(fitting);
            }
            mList.add(mList3);

            ArrayList<Fitting> mList4 = new ArrayList<Fitting>();
            int count4 = contentD.length();
            for (int i = 0; i < count4; i++) {
                JSONObject fittingObject = contentD.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList4.add(fitting);
            }
            mList.add(mList4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initAdapter();
    }


    /* adapter; position 0 is the group header, the rest are the fittings */
    static class FittingAdapter extends ArrayAdapter<Fitting> {
        /**
         * The row views and the current item are fields that each getView call overwrites. They
         * are working slots for a single call and hold no lasting state.
         */
        Context context;
        List<Fitting> data = null;
        ImageView arrow;
        Fitting item;
        View bottom_view;
        RelativeLayout relativeLayout;
        TextView tvName;
        TextView tvStoresNO;
        String html;
        String html2;
        String fmt;

        public FittingAdapter(Context context, List<Fitting> data) {
            // The same list goes to ArrayAdapter and into data. getItem therefore reads from the
            // same fittings that getCount and isEnabled use.
            super(context, R.layout.item_fitting, R.id.item_title, data);
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // One extra row for the header. For example, 3 fittings give 4 rows, and positions 1
            // to 3 show fittings 0 to 2.
            return data.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The header icon and title are set only when the view is first inflated. A
                // recycled header view keeps whatever it was given before.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item, null);
                    ImageView image = (ImageView) convertView.findViewById(R.id.indicator_image);
                    TextView text = (TextView) convertView.findViewById(R.id.name);
                    // The parent's tag is the group index that initUIView set on the ListView.
                    // Tags 0 to 3 choose the icon and title, and any other value leaves the
                    // layout's defaults.
                    switch (Integer.parseInt(parent.getTag().toString())) {
                        case 0:
                            image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.list_01));
                            text.setText(getContext().getResources().getString(R.string.access_title1));
                            break;
                        case 1:
                            image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.list_02));
                            text.setText(getContext().getResources().getString(R.string.access_title2));
                            break;
                        case 2:
                            image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.list_03));
                            text.setText(getContext().getResources().getString(R.string.access_title3));
                            break;
                        case 3:
                            image.setImageDrawable(getContext().getResources().getDrawable(R.drawable.list_11));
                            text.setText(getContext().getResources().getString(R.string.access_title4));
                            break;
                        default:
                            break;
                    }

                }
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fitting, null);
                }
                // Subtracts one to skip the header, so position 1 shows data.get(0).
                item = getItem(position - 1);
                // find views
                tvName = (TextView) convertView.findViewById(R.id.item_title);
                tvStoresNO = (TextView) convertView.findViewById(R.id.stores_number);
                arrow = (ImageView) convertView.findViewById(R.id.arrow);
                bottom_view = convertView.findViewById(R.id.bottom_view);
                relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

                // Only the exact string "0" counts as out of stock: the text is greyed and the
                // arrow hidden. Any other value, such as "00" or "000", is styled as in stock.
                if (item.stores.equals("0")) {

                    tvName.setTextColor(getContext().getResources().getColor(
                            R.color.no_click));
                    tvStoresNO.setTextColor(getContext().getResources().getColor(
                            R.color.no_click));
                    arrow.setVisibility(View.INVISIBLE);
                } else {

                    tvName.setTextColor(getContext().getResources().getColor(
                            R.color.old_color));
                    tvStoresNO.setTextColor(getContext().getResources().getColor(
                            R.color.orange_color));
                    arrow.setVisibility(View.VISIBLE);
                }
                // "000" keeps the in-stock styling but hides the number. "0" shows the number in
                // grey.
                if (item.stores.equals("000")) {
                    tvStoresNO.setVisibility(View.INVISIBLE);

                } else {
                    tvStoresNO.setVisibility(View.VISIBLE);

                }
                tvStoresNO.setText(item.stores);

                tvName.setText(item.name);
                // The last row is at position data.size(). For example, with 3 fittings position 3
                // drops the divider and takes the bottom background, and rows 1 and 2 take the
                // middle one.
                if (position == (getCount() - 1)) {
                    bottom_view.setVisibility(View.GONE);
                    relativeLayout.setBackgroundResource(R.drawable.null_bottom);
                } else {
                    bottom_view.setVisibility(View.VISIBLE);
                    relativeLayout.setBackgroundResource(R.drawable.null_middle);
                }
            }

            return convertView;
        }


        @Override
        public boolean isEnabled(int position) {
            // Position 0 is the header. It is mapped to the first fitting, so the header's enabled
            // state follows that fitting's stock. A group with no fittings has only its header.
            if (data.isEmpty()) {
                return false;
            }
            Fitting fitting = data.get(position - 1 < 0 ? 0 : position - 1);
            return !fitting.stores.equals("0");
        }

    }

    public void initAdapter() {
        // Clears first, so adapters from a previous load are not kept next to the new ones.
        // Adapter i is built on mList.get(i), which keeps the two lists aligned by index.
        adapterList.clear();
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            FittingAdapter adapter = new FittingAdapter(this, mList.get(i));
            adapterList.add(adapter);
        }
    }

    public void clearAllMyData() {
        // Clears only the display groups and their adapters. mListInterWork and the views in
        // mScrollView are left as they are.
        adapterList.clear();
        mList.clear();
    }

    public void notifyAllAdapterDataChanged() {
        // Asks every adapter to redraw from its current list without building any new views.
        int count = adapterList.size();
        for (int i = 0; i < count; i++) {
            adapterList.get(i).notifyDataSetChanged();
        }
    }

    /**
     * Needs adapterList to hold at least as many adapters as mList has groups. Each call adds a
     * new LinearLayout to mScrollView, so the old child must be removed first.
     */
    public void initUIView() {
        // getDimension returns a float, and the cast drops the fraction, so 12.7 px becomes 12.
        int padding = (int) AccessoriesActivity.this.getResources().getDimension(R.dimen.menu_padding);
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.access_cell);
        int headHeight = getResources().getDimensionPixelSize(R.dimen.access_head);
        int gap = getResources().getDimensionPixelSize(R.dimen.gap);

        LayoutInflater layif = LayoutInflater.from(this);
        LinearLayout mlayout = new LinearLayout(this);
        mlayout.setBackgroundColor(Color.TRANSPARENT);
        mlayout.setOrientation(LinearLayout.VERTICAL);
        mlayout.setPadding(padding, padding, padding, padding);
        int count = mList.size();
        Log.v("count", String.valueOf(count));

        for (int i = 0; i < count; i++) {

            ListView mListView = (ListView) layif.inflate(R.layout.simple_listview, null);

            mListView.setCacheColorHint(Color.TRANSPARENT);
            mListView.setOnItemClickListener(mListener);
            // The tag is how the adapter's header and mListener find which group this list shows.
            mListView.setTag(i);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // every row plus the header, so the list is not scrolled inside the ScrollView
            params.height = mList.get(i).size() * rowHeight + headHeight + gap;
            // For example, 3 fittings with rowHeight 48, headHeight 40 and gap 8 give 3*48 + 40 +
            // 8 = 192 px.
            mListView.setLayoutParams(params);
            mListView.setAdapter(adapterList.get(i));
            mlayout.addView(mListView);
        }
        mScrollView.addView(mlayout);
    }

    public void getJsonData2() {
        // Works like getJsonData but on labor.json. The parse also runs on this worker thread,
        // with no handler, so mListInterWork is filled off the main thread.
        Thread newThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    jsonFile2 = getAssets().open("labor.json");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "==========" + jsonFile2);
                }

                try {
                    // Fails only if "utf-8" is not a supported charset. In that case reader2 stays
                    // null and the loop below reads nothing.
                    reader2 = new BufferedReader(new InputStreamReader(jsonFile2, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d(TAG, "==========" + reader2);
                }

                try {
                    while (reader2 != null && (line2 = reader2.readLine()) != null) {
                        jsonText2 = jsonText2 + line2;
                        if (jsonText2 != null) {
                            Log.d(TAG, "str2 is ==========" + jsonText2);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // On a parse error dataJson2 keeps its earlier value. That value still goes to
                    // produceJsonObject2.
                    dataJson2 = new JSONObject(jsonText2);
                    if (dataJson2 != null) {
                        Log.d(TAG, "datajson2 is==========" + dataJson2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                produceJsonObject2(dataJson2);
            }

        });
        newThread.start();
    }

    /**
     * Uses the same keys and field mapping as produceJsonObject, but appends to mListInterWork and
     * builds no adapters. Since the list is never cleared, each call adds four more groups.
     */
    public void produceJsonObject2(JSONObject content) {
        JSONObject contentObject;
        try {
            contentObject = content.getJSONObject("Content");
            JSONArray contentA = contentObject.getJSONArray("保养配件");
            JSONArray contentB = contentObject.getJSONArray("油品/化学品");
            JSONArray contentC = contentObject.getJSONArray("轮胎");
            JSONArray contentD = contentObject.getJSONArray("电瓶");

            ArrayList<Fitting> mList1 = new ArrayList<Fitting>();
            int count1 = contentA.length();
            for (int i = 0; i < count1; i++) {
                JSONObject fittingObject = contentA.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList1.add(fitting);
            }
            mListInterWork.add(mList1);

            ArrayList<Fitting> mList2 = new ArrayList<Fitting>();
            int count2 = contentB.length();
            for (int i = 0; i < count2; i++) {
                JSONObject fittingObject = contentB.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList2.add(fitting);
            }
            mListInterWork.add(mList2);

            ArrayList<Fitting> mList3 = new ArrayList<Fitting>();
            int count3 = contentC.length();
            for (int i = 0; i < count3; i++) {
                JSONObject fittingObject = contentC.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList3.add(fitting);
            }
            mListInterWork.add(mList3);

            ArrayList<Fitting> mList4 = new ArrayList<Fitting>();
            int count4 = contentD.length();
            for (int i = 0; i < count4; i++) {
                JSONObject fittingObject = contentD.getJSONObject(i);
                Fitting fitting = new Fitting();
                fitting.name = fittingObject.getString("name");
                fitting.code = fittingObject.getString("code");
                fitting.stores = fittingObject.getString("num");
                fitting.dbFrome = fittingObject.getString("DateBbseFormat");
                fitting.showing = fittingObject.getString("Parameter").equals("show");
                mList4.add(fitting);
            }
            mListInterWork.add(mList4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves every group's ListView. The parent's tag tells it which group was
     * tapped.
     */
    private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reset on every tap, including taps on headers and on rows that open nothing.
            FittingInfoActivity.isRequest = false;
            // Position 0 is the group header, so it never opens a detail screen.
            if (position != 0) {
                // The tag gives the group, and position minus one gives the fitting. For example,
                // a tap at position 2 in the list tagged 1 reads mList.get(1).get(1).
                Fitting item = mList.get(Integer.parseInt(parent.getTag().toString())).get(position - 1);
                Log.v("fitting", String.valueOf(item.showing));
                Log.v("item.dbFrome", "item.dbFrome---" + item.dbFrome + "  code=" + item.stores);
                // Opens only fittings that are in stock and whose dbFrome is exactly "product".
                // Any other tap does nothing here.
                if (!item.stores.equals("0") && item.dbFrome.equals("product")) {

                    Intent itt = new Intent(AccessoriesActivity.this, FittingInfoActivity.class);
                    itt.putExtra("extra_fitting", item);
                    Bundle mBundle = new Bundle();
                    // Data is the whole group and Data2 is the labor group at the same index.
                    // Index is the fitting's place in the group. The lookup needs mListInterWork
                    // to already hold a group at that index.
                    mBundle.putSerializable("Data", mList.get(Integer.parseInt(parent.getTag().toString())));
                    mBundle.putSerializable("Data2", mListInterWork.get(Integer.parseInt(parent.getTag().toString())));
                    mBundle.putSerializable("Index", position - 1);
                    mBundle.putString("item.stores", item.stores);
                    itt.putExtras(mBundle);
                    startActivity(itt);
                }
            }
        }
    };

    /**
     * A callback type that hands over a chosen Fitting.
     */
    public static interface OnFittingItemSelectListener {

        public void onFittingItemSelected(Fitting item);
    }


}
