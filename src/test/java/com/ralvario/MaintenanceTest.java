/*
 * Exercises single-item quotes, maintenance packages, the saved plan and favourites against the
 * stub server. Most tests run as a logged-out user whose records live in the local database;
 * loggedInSaveReachesServer instead logs in so records go to the server account. Tests add a car
 * with addCar, open screens with start and follow started intents by starting them themselves;
 * tests without addCar run with the sample car, which cannot save. Helpers read what the app
 * leaves behind: RecordDBModel rows, ShadowToast texts, the per-car section lists and no-data
 * views, and thread stacks for polling threads. waitFor drives the main looper while server and
 * worker threads answer.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvario.activity.FundedMaintanceActivity;
import com.ralvario.activity.MenuFavoriteActivity;
import com.ralvario.activity.MenuMainTanceActivity;
import com.ralvario.activity.PackageActivity;
import com.ralvario.activity.PackageOneActivity;
import com.ralvario.activity.ProDetailsActivity;
import com.ralvario.activity.QuoteRowActivity;
import com.ralvario.activity.RecordActivity;
import com.ralvario.activity.RecordPackageTwoActivity;
import com.ralvario.activity.ServiceDetailActivity;
import com.ralvario.activity.ShopMainActivity;
import com.ralvario.activity.SingleActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordDBModel;
import com.ralvario.db.RecordManager;
import com.ralvario.location.LocationHelper;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.PackageItem;
import com.ralvario.modle.RecordItem;
import com.ralvario.modle.User;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvario.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Single-item quotes, maintenance packages, the maintenance plan and favourites (jobs F, G, H, I2–I3). */
public class MaintenanceTest extends AppTestBase {

    /**
     * The test's Application instance. It is cast to MyApplication so location can be started and
     * shadowed for popups and receivers.
     */
    private MyApplication app;

    @Before
    public void locate() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Every test starts with location started. screensLeftBeforeAFixStopPolling then clears
        // LocationHelper's instance to run without a fix.
        app.startBaiduLocation();
    }

    @SuppressWarnings("unchecked")
    private static <T> T noop(Class<T> type) {
        // Each method of the proxy returns null, so listener callbacks are ignored.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> null);
    }

    /** A real (non-sample) car put in the garage as the app does. */
    private CarItem addCar(User user, String id, String series) {
        CarItem car = new CarItem().getDefaultCar();
        car.setCarId(id);
        car.setCarSeriersName(series);
        // Inserted through MyCarManager so the car is stored as the app stores it. A non-null user
        // also sends it to the server, which loggedInSaveReachesServer waits for.
        MyCarManager.getInstance(app).insert(user, car, noop(MyCarManager.MyCarListener.class));
        return car;
    }

    /**
     * Builds a record with empty prices and a work-hour price of 3000. The type decides which list
     * it joins; these tests use single, package and favorite.
     */
    private static RecordItem record(String carId, String id, String name, String type) {
        RecordItem r = new RecordItem();
        r.setCarId(carId);
        r.setRecordId(id);
        r.setRecordName(name);
        r.setRecordPrice("");
        r.setRecordOwnPrice("");
        r.setRecordWorkHourPrice("3000");
        r.setRecordType(type);
        return r;
    }

    /** The quote list of QuoteRowActivity once its first page arrived. */
    private static QuoteRowActivity.QuoteRowAdapter quotes(QuoteRowActivity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.quote_list)).getRefreshableView();
        // The list adapter is wrapped by the pull-to-refresh header and footer. Counting the quote
        // adapter inside leaves those entries out.
        QuoteRowActivity.QuoteRowAdapter ad = (QuoteRowActivity.QuoteRowAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> ad.getCount() > 0);
        return ad;
    }

    private static QuoteRowActivity openQuotes() {
        SingleActivity single = start(SingleActivity.class, new Intent());
        ScrollView sv = single.findViewById(R.id.access_scrollview);
        waitFor(() -> sv.getChildCount() > 0);
        ListView first = (ListView) ((ViewGroup) sv.getChildAt(0)).getChildAt(0);
        assertTrue(texts(sv).contains("发动机清洗"));
        // Position 1 of the first category list opens the quotes for that item. Saved record names
        // below begin with its name.
        first.performItemClick(null, 1, 1);
        Intent quote = next(single);
        assertEquals(QuoteRowActivity.class.getName(), quote.getComponent().getClassName());
        return start(QuoteRowActivity.class, quote);
    }

    /** Every list of a per-car screen (MenuMainTance / MenuFavorite), in section order. */
    private static List<ListView> sections(Activity a) {
        // Sections are the ListView children of the scroll view's content. Any other child is
        // skipped.
        ViewGroup content = (ViewGroup) ((ScrollView) a.findViewById(R.id.my_favorite)).getChildAt(0);
        List<ListView> l = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ListView) {
                l.add((ListView) content.getChildAt(i));
            }
        }
        return l;
    }

    /** Long-presses a row and confirms the dialog. */
    private static void deleteRow(ListView list, int position) {
        // Calls the long-click listener directly instead of sending touches. The confirmation it
        // shows is taken as the latest alert dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is always true makes waitFor idle the main looper once, so the
        // deletion's follow-up runs.
        waitFor(() -> true);
    }

    private static Intent tabIntent(FundedMaintanceActivity tabs) {
        // The content intent of the tab host's current tab spec. Robolectric does not start it.
        return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** How many no-data views a per-car screen (MenuMainTance / MenuFavorite) shows. */
    private static int noData(Activity a) {
        ViewGroup layout = a.findViewById(R.id.myfavourite_layout);
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only direct children of the layout tagged ErrorView are counted.
            n += "ErrorView".equals(layout.getChildAt(i).getTag()) ? 1 : 0;
        }
        return n;
    }

    /** Where the tab highlight of FundedMaintance ends its slide. */
    private static float slideEnd(FundedMaintanceActivity tabs) {
        View img = ((ViewGroup) tabs.findViewById(R.id.layout_bottom)).getChildAt(0);
        Animation a = img.getAnimation();
        // Initialising with the image's size and a start time of 0 lets the test read the
        // transformation at the animation's end without running it.
        a.initialize(img.getWidth(), img.getHeight(), 0, 0);
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation(a.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // The x translation of the final matrix is where the highlight comes to rest.
        return m[Matrix.MTRANS_X];
    }

    /** True while a location-polling thread of the screen runs. */
    private static boolean polling(Class<?> screen) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // A frame from the nested class newThread of the screen means one of its polling
                // threads is still alive.
                if (e.getClassName().equals(screen.getName() + "$newThread")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void quoteSavedToPlanSeenThenDeleted() {
        CarItem car = addCar(null, "2024:05:01 10:00:00", "我的307");
        QuoteRowActivity q = openQuotes();
        QuoteRowActivity.QuoteRowAdapter ad = quotes(q);
        // Builds the first row's view straight from the adapter, so its buttons can be clicked
        // without laying out the list.
        View row = ad.getView(0, null, null);
        String shop = ((TextView) row.findViewById(R.id.quote_title)).getText().toString();
        assertTrue(texts(row).contains("Km"));
        row.findViewById(R.id.quote_layout).performClick();
        assertEquals(ServiceDetailActivity.class.getName(), next(q).getComponent().getClassName());

        // Saving a quote stores one single record under the car, named after the item with the
        // row's shop in brackets.
        row.findViewById(R.id.btn_save_project).performClick();
        assertEquals("已保存到保养记录", toast());
        List<RecordItem> saved = new RecordDBModel().queryAll(car.getCarId(), "single");
        assertEquals(1, saved.size());
        assertEquals("发动机清洗(" + shop + ")", saved.get(0).getRecordName());

        MenuMainTanceActivity plan = start(MenuMainTanceActivity.class, new Intent());
        List<ListView> lists = sections(plan);
        // One section for the one car that has records.
        assertEquals(1, lists.size());
        assertTrue(texts(plan.findViewById(R.id.my_favorite)).contains("我的307"));
        assertTrue(rows(lists.get(0)).contains("发动机清洗(" + shop + ")"));
        // The list is sized rows x shop_ser_height: a taller row would be cut off.
        View shown = lists.get(0).getAdapter().getView(0, null, lists.get(0));
        // Measures the row at 480 px wide with unbounded height to get its natural height.
        shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(shown.getMeasuredHeight() <= lists.get(0).getLayoutParams().height);
        lists.get(0).performItemClick(null, 0, 0);
        // A plan row opens the service by the saved record's id.
        assertEquals(saved.get(0).getRecordId(), next(plan).getStringExtra("ServiceId"));

        // Deleting the last record removes its section and hides the scroll view.
        deleteRow(lists.get(0), 0);
        assertEquals("删除成功", toast());
        assertTrue(new RecordDBModel().queryAll(car.getCarId(), "single").isEmpty());
        assertTrue(sections(plan).isEmpty());
        assertEquals(View.GONE, plan.findViewById(R.id.my_favorite).getVisibility());
    }

    @Test
    public void categoryListScrolledKeepsHeaderAndRowsApart() {
        SingleActivity single = start(SingleActivity.class, new Intent());
        ScrollView sv = single.findViewById(R.id.access_scrollview);
        waitFor(() -> sv.getChildCount() > 0);
        ListView first = (ListView) ((ViewGroup) sv.getChildAt(0)).getChildAt(0);
        int last = first.getAdapter().getCount() - 1;
        // The last adapter entry's text. It is expected to be visible once the short list has
        // scrolled to its end.
        String lastRow = texts(first.getAdapter().getView(last, null, first));
        // A short list recycles: the header scrolls out at the top while rows come in below, and back.
        first.getLayoutParams().height = 150;
        first.requestLayout();
        // Waits for the new layout so scrolling works within the 150 px height.
        waitFor(() -> first.getHeight() == 150);
        // Scrolls down in last steps of 60 px, idling after each step so recycled rows are
        // rebound.
        for (int i = 0; i < last; i++) {
            first.scrollListBy(60);
            waitFor(() -> true);
        }
        assertTrue(texts(first).contains(lastRow));
        for (int i = 0; i < last; i++) {
            first.scrollListBy(-60);
            waitFor(() -> true);
        }
        // Back at the top, the first text is the header's, not a recycled row's.
        assertTrue(texts(first).startsWith("清洁养护\n"));
    }

    @Test
    public void quotesSortedByPriceThenPagedToTheEnd() {
        addCar(null, "2024:05:01 10:00:00", "我的307");
        QuoteRowActivity q = openQuotes();
        QuoteRowActivity.QuoteRowAdapter ad = quotes(q);
        // The server answers three quotes for page 1.
        waitFor(() -> ad.getCount() == 3);
        q.findViewById(R.id.radio_3).performClick();
        // The sort button shows its choices in a popup. Row 1 picks the lowest-price order, whose
        // label the button then shows.
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.q_menu);
        menu.performItemClick(null, 1, 1);
        assertEquals("价格最低", ((TextView) q.findViewById(R.id.radio_3)).getText().toString());
        waitFor(() -> ad.getCount() == 3);
        // Reads each price from a fresh row view. The list must be ascending, with the first and
        // last prices different.
        List<Double> prices = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            prices.add(Double.valueOf(((TextView) ad.getView(i, null, null).findViewById(R.id.quote_price)).getText().toString()));
        }
        List<Double> sorted = new ArrayList<>(prices);
        Collections.sort(sorted);
        assertEquals(sorted, prices);
        assertTrue(prices.get(0) < prices.get(2));

        // Pulling up past the last row asks for page 2, which the server no longer has.
        pull(q.findViewById(R.id.quote_list), true);
        // The app reports the missing page with a toast and keeps its three rows.
        waitFor(() -> "没有更多数据了".equals(toast()));
        assertEquals(3, ad.getCount());
    }

    @Test
    public void quotePagesJoinOnTheMainThreadAndPullsRecover() throws Exception {
        addCar(null, "2024:05:01 10:00:00", "我的307");
        // Fetches page 1 once straight from the server, to be replayed for every page below.
        JSONObject page = post("individual_maintenance", "City", "330100", "Type", "3001", "Index", "1",
                "Latitude", "30.2741", "Longitude", "120.1551", "SearchFilter", "distance", "Distance", "");
        assertEquals(3, page.getJSONArray("Content").length());
        // Every page answers the same three shops; once broken, later pages answer without a Result.
        boolean[] broken = {false};
        // Synchronized, because the server thread adds Index values while the test reads them.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Replaces the server's handler for this API. broken is a one-element array so the lambda
        // sees the test's later change.
        server.register("individual_maintenance", f -> {
            asked.add(f.get("Index"));
            // Once broken, any page other than 1 gets an empty object.
            return broken[0] && !"1".equals(f.get("Index")) ? new JSONObject() : page;
        });
        QuoteRowActivity q = openQuotes();
        QuoteRowActivity.QuoteRowAdapter ad = quotes(q);
        waitFor(() -> ad.getCount() == 3);
        PullToRefreshListView ptr = q.findViewById(R.id.quote_list);

        // Offline, a pull ends at once instead of spinning.
        NetworkInfo online = network(null);
        pull(ptr, true);
        // refreshing looks for the footer's loading text. False here means the pull ended without
        // a request.
        assertFalse(refreshing(ptr));
        network(online);

        // Page 2 is parsed on a worker; its rows join the list only on the main thread.
        pull(ptr, true);
        // Runs main-looper tasks one at a time, only while the footer still shows loading. The
        // list is therefore not idled past the moment the worker's result is posted.
        long end = System.currentTimeMillis() + 15000;
        while (refreshing(ptr)) {
            assertTrue(System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Gives the worker time to finish. A count still at 3 shows its rows were not added from
        // the worker thread.
        Thread.sleep(500);
        assertEquals(3, ad.getCount());
        // Only once waitFor idles the main looper do page 2's three rows join, for six.
        waitFor(() -> ad.getCount() == 6);

        // A broken later page stops pulling; a new sort order starts over and pulls again.
        broken[0] = true;
        pull(ptr, true);
        // The empty answer ends the pull with a network-failure toast.
        waitFor(() -> "网络连接失败".equals(toast()));
        q.findViewById(R.id.radio_3).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.q_menu);
        menu.performItemClick(null, 1, 1);
        // The new sort order reloads page 1, back to three rows.
        waitFor(() -> ad.getCount() == 3);
        // Clears the log so the next check sees only the pull made after the new order. That pull
        // must ask for page 2 again.
        asked.clear();
        pull(ptr, true);
        waitFor(() -> asked.contains("2"));
    }

    @Test
    public void packageShopsListedSavedAndOpenedFromPlan() {
        CarItem car = addCar(null, "2024:05:01 10:00:00", "我的307");
        // The tab host switches tabs; the test starts each tab's intent (Robolectric does not run them).
        FundedMaintanceActivity tabs = start(FundedMaintanceActivity.class, new Intent());
        tabs.findViewById(R.id.radio_feedback).performClick();
        // After the click, the highlight's slide ends at the button's left edge, within 2 px.
        assertEquals(tabs.findViewById(R.id.radio_feedback).getLeft(), slideEnd(tabs), 2);
        // The record tab is started before any saves, so it shows them only through its refresh.
        RecordActivity records = start(RecordActivity.class, tabIntent(tabs));
        tabs.findViewById(R.id.radio_news).performClick();
        PackageActivity packages = start(PackageActivity.class, tabIntent(tabs));
        ViewGroup root = packages.findViewById(R.id.root);
        // More than one child under root means the packages have arrived.
        waitFor(() -> root.getChildCount() > 1);
        assertTrue(texts(root).contains("小保养"));
        assertTrue(texts(root).contains("大保养"));
        // The first package's view button opens its shop list.
        root.getChildAt(0).findViewById(R.id.btn_view_package).performClick();
        Intent one = next(packages);
        assertEquals(PackageOneActivity.class.getName(), one.getComponent().getClassName());

        PackageOneActivity shops = start(PackageOneActivity.class, one);
        ListView list = shops.findViewById(R.id.package_detail_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        // Each shop row shows a distance.
        assertTrue(texts(row).contains("km"));
        row.findViewById(R.id.maintain_package_shop_name).performClick();
        assertEquals(ShopMainActivity.class.getName(), next(shops).getComponent().getClassName());
        row.findViewById(R.id.btn_favorite).performClick();
        assertEquals("已保存到保养记录", toast());
        // Saving a second shop adds a second package record under the same car.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_favorite).performClick();
        List<RecordItem> saved = new RecordDBModel().queryAll(car.getCarId(), "package");
        assertEquals(2, saved.size());
        // A package record id is three comma-separated parts: 1, then m with digits, then digits.
        assertTrue(saved.get(0).getRecordId().matches("1,m\\d+,\\d+"));

        // The record tab heard Refresh_record and lists the packages; a row opens the saved package.
        waitFor(() -> true);
        ListView recList = records.findViewById(R.id.record_list);
        assertTrue(rows(recList).contains(saved.get(0).getRecordName()));
        recList.performItemClick(null, 0, 0);
        Intent two = next(records);
        // The record opens its package detail by the saved record id.
        assertEquals(saved.get(0).getRecordId(), two.getStringExtra("RecordId"));
        RecordPackageTwoActivity detail = start(RecordPackageTwoActivity.class, two);
        ListView detailList = detail.findViewById(R.id.package_2_listview);
        waitFor(() -> detailList.getAdapter().getCount() > 0);
        // The first line of the detail's first row is part of the saved record's name.
        assertTrue(saved.get(0).getRecordName().contains(
                texts(detailList.getAdapter().getView(0, null, detailList)).split("\n")[0]));

        // "删除全部记录" empties the history.
        shadowOf(records).clickMenuItem(1);
        // Menu item 1 deletes every package record, both from the database and from the list.
        assertTrue(new RecordDBModel().queryAll(car.getCarId(), "package").isEmpty());
        assertEquals(0, recList.getAdapter().getCount());
    }

    @Test
    public void packageScreensShowErrorsAndRetry() throws Exception {
        addCar(null, "2024:05:01 10:00:00", "我的307");
        // Offline, each package screen offers a retry instead of staying blank.
        NetworkInfo online = network(null);
        PackageActivity packages = start(PackageActivity.class, new Intent());
        // Offline, PackageActivity shows its retry text as soon as it is set up.
        assertTrue(texts(packages.findViewById(R.id.root)).contains("网络不给力，点击重试"));
        PackageOneActivity shops = start(PackageOneActivity.class, new Intent().putExtra("package_item",
                new PackageItem(new JSONObject("{PackageId:'1',PackageNum:'2',PackageMinPrice:'0',PackageDetail:'',PackageName:'小保养'}"))));
        View shopsPage = shops.findViewById(R.id.package_one_layout);
        // The shop and saved-record screens add a view tagged ErrorView once their attempt fails.
        waitFor(() -> shopsPage.findViewWithTag("ErrorView") != null);
        RecordPackageTwoActivity saved = start(RecordPackageTwoActivity.class, new Intent().putExtra("RecordId", "m1"));
        View savedPage = saved.findViewById(R.id.package_2_layout);
        waitFor(() -> savedPage.findViewWithTag("ErrorView") != null);
        network(online);
        // The error view's retry button loads the shops once the network is back.
        shopsPage.findViewWithTag("ErrorView").findViewById(R.id.btn1).performClick();
        ListView list = shops.findViewById(R.id.package_detail_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);

        // An error code without Content shows its own view.
        server.register("maintenance", f -> StubServer.result(4));
        // result(4) answers with only a code. A newly started package screen then shows its
        // no-data text.
        packages = start(PackageActivity.class, new Intent());
        ViewGroup root = packages.findViewById(R.id.root);
        waitFor(() -> texts(root).contains("暂无相关数据"));
    }

    @Test
    public void recordTabFollowsRefreshUntilClosed() {
        CarItem car = addCar(null, "2024:05:01 10:00:00", "我的307");
        RecordItem r = record(car.getCarId(), "1,m1,s1", "小保养(店)", "package");
        RecordManager.getInstance(app).insertMaintanceList(null, r, noop(RecordManager.MyRecordListener.class));
        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup();
        ListView list = c.get().findViewById(R.id.record_list);
        // The one stored package record gives the one row.
        assertEquals(1, list.getCount());
        // The record goes elsewhere; on Refresh_record the list view learns that it is empty.
        RecordManager.getInstance(app).deleteMaintanceList(null, new RecordDBModel().queryAll(car.getCarId(), "package").get(0),
                noop(RecordManager.MyRecordListener.class));
        Intent refresh = new Intent("Refresh_record");
        // Delivers the broadcast straight to the first receiver registered for it, with the screen
        // as context.
        shadowOf(app).getReceiversForIntent(refresh).get(0).onReceive(c.get(), refresh);
        assertEquals(0, list.getCount());
        // Closed, the screen hears no more broadcasts.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("Refresh_record")).isEmpty());
        c.pause().stop().destroy();
        // After destroy, no receiver for Refresh_record remains.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("Refresh_record")).isEmpty());
    }

    @Test
    public void screensLeftBeforeAFixStopPolling() throws Exception {
        // No location fix arrives in this test.
        Field helper = LocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Clearing LocationHelper's static instance leaves both screens without a location, so
        // each starts polling for one.
        helper.set(null, null);
        Intent one = new Intent().putExtra("package_item",
                new PackageItem(new JSONObject("{PackageId:'1',PackageNum:'2',PackageMinPrice:'0',PackageDetail:'',PackageName:'小保养'}")));
        Intent two = new Intent().putExtra("RecordId", "m1");
        // Each screen must have a polling thread right after setup. After destroy, waitFor gives
        // that thread time to end.
        for (Intent i : new Intent[] {one, two}) {
            Class<? extends Activity> screen = i == one ? PackageOneActivity.class : RecordPackageTwoActivity.class;
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, i).setup();
            assertTrue(polling(screen));
            c.pause().stop().destroy();
            waitFor(() -> !polling(screen));
        }
    }

    @Test
    public void favouritesListedPerCarOpenedAndDeleted() {
        CarItem a = addCar(null, "2024:05:01 10:00:00", "车一");
        CarItem b = addCar(null, "2024:05:02 10:00:00", "车二");
        RecordManager rm = RecordManager.getInstance(app);
        // Three favourites over two cars. Each name carries its kind, service or product, after a
        // double bar.
        rm.insertFavoriteList(null, record(a.getCarId(), "s1", "普通洗车||service", "favorite"), noop(RecordManager.MyRecordListener.class));
        rm.insertFavoriteList(null, record(b.getCarId(), "p9", "机油||product", "favorite"), noop(RecordManager.MyRecordListener.class));
        rm.insertFavoriteList(null, record(b.getCarId(), "s2", "打蜡||service", "favorite"), noop(RecordManager.MyRecordListener.class));

        MenuFavoriteActivity fav = start(MenuFavoriteActivity.class, new Intent());
        List<ListView> lists = sections(fav);
        assertEquals(2, lists.size());
        assertEquals(0, noData(fav));
        String all = texts(fav.findViewById(R.id.my_favorite));
        // The later car's section comes first.
        assertTrue(all.indexOf("车二") < all.indexOf("车一"));
        ListView carB = lists.get(0);
        // Rows show the name without the kind suffix.
        assertTrue(rows(carB).startsWith("机油\n"));
        assertTrue(rows(carB).contains("打蜡\n"));
        assertFalse(rows(carB).contains("||"));
        // A product favourite opens product details by its id.
        carB.performItemClick(null, 0, 0);
        assertEquals(ProDetailsActivity.class.getName(), next(fav).getComponent().getClassName());
        assertEquals("p9", next(fav).getStringExtra("productId"));

        deleteRow(carB, 0);
        assertEquals("删除成功", toast());
        // Two favourites remain across both cars.
        assertEquals(2, new RecordDBModel().queryTypeAll("favorite").size());
        assertEquals(1, sections(fav).get(0).getAdapter().getCount());
        assertEquals(0, noData(fav));
        // The remaining service favourite opens service details by its id.
        sections(fav).get(0).performItemClick(null, 0, 0);
        assertEquals(ServiceDetailActivity.class.getName(), next(fav).getComponent().getClassName());
        assertEquals("s2", next(fav).getStringExtra("ServiceId"));
    }

    @Test
    public void planShowsZeroPricedItemAndNoDataOnlyWhenEmpty() {
        CarItem car = addCar(null, "2024:05:01 10:00:00", "我的307");
        RecordItem free = record(car.getCarId(), "s1", "发动机清洗(店一)", "single");
        // A work-hour price of 0.0 must still be shown as the package price rather than dropped.
        free.setRecordWorkHourPrice("0.0");
        RecordManager.getInstance(app).insertMaintanceList(null, free, noop(RecordManager.MyRecordListener.class));
        RecordManager.getInstance(app).insertMaintanceList(null, record(car.getCarId(), "s2", "打蜡(店二)", "single"),
                noop(RecordManager.MyRecordListener.class));
        MenuMainTanceActivity plan = start(MenuMainTanceActivity.class, new Intent());
        assertTrue(rows(sections(plan).get(0)).contains("套餐价格:0.0"));
        assertEquals(0, noData(plan));
        deleteRow(sections(plan).get(0), 0);
        // One record left keeps the no-data view away; it shows only after the last one goes.
        assertEquals(0, noData(plan));
        deleteRow(sections(plan).get(0), 0);
        assertEquals(1, noData(plan));
    }

    private JSONObject post(String api, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Builds a URL-encoded form from alternating names and values. An odd number of
            // strings throws ArrayIndexOutOfBoundsException on the missing value.
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Resolves to the base post(String, String), because Java prefers a non-varargs overload,
        // so this does not recurse.
        return post(api, body.toString());
    }

    @Test
    public void loggedInSaveReachesServer() throws Exception {
        String phone = "13800000001";
        // Registers the phone number, then verifies it with the code the stub server recorded for
        // it. The verification's Token logs the user in.
        post("registers", "UserName", phone, "PassWord", "secret1", "Ver_Type", "Send");
        JSONObject v = post("phone_verification", "UserName", phone, "PassWord", "secret1", "Ver_Type", "Send",
                "Ver_Code", server.codes.get(phone));
        User u = new User();
        u.setUserName(phone);
        u.setPassWord("secret1");
        u.setToken(v.getString("Token"));
        MyUserManager.getInstance(app).login(u);
        User user = MyUserManager.getInstance(app).getCurrentUser();
        addCar(user, "2024:05:01 10:00:00", "我的307");
        // With a logged-in user, the car goes to the server account.
        waitFor(() -> server.accounts.users.get(phone).cars.size() == 1);

        QuoteRowActivity q = openQuotes();
        quotes(q).getView(0, null, null).findViewById(R.id.btn_save_project).performClick();
        List<JSONObject> plan = server.accounts.users.get(phone).maintance;
        waitFor(() -> "已保存到保养记录".equals(toast()));
        // The logged-in save reaches the server's plan, with the car's id and the single type, and
        // the local database stays empty.
        assertEquals(1, plan.size());
        assertEquals("single", plan.get(0).getString("RecordType"));
        assertEquals("2024:05:01 10:00:00", plan.get(0).getString("CarId"));
        assertTrue(new RecordDBModel().queryTypeAll("single").isEmpty());

        MenuMainTanceActivity screen = start(MenuMainTanceActivity.class, new Intent());
        deleteRow(sections(screen).get(0), 0);
        // Deleting from the plan screen empties the server's plan.
        waitFor(() -> plan.isEmpty());
        waitFor(() -> "删除成功".equals(toast()));

        // A delete or save the server refuses is not reported as done.
        quotes(q).getView(0, null, null).findViewById(R.id.btn_save_project).performClick();
        waitFor(() -> plan.size() == 1 && "已保存到保养记录".equals(toast()));
        // From here synallmydata answers with code 1. The test requires that neither a delete nor
        // a save then reports success.
        server.register("synallmydata", f -> StubServer.result(1));
        // Resets toasts so showedToast only sees what follows.
        ShadowToast.reset();
        screen = start(MenuMainTanceActivity.class, new Intent());
        deleteRow(sections(screen).get(0), 0);
        waitFor(() -> "网络连接失败".equals(toast()));
        assertFalse(ShadowToast.showedToast("删除成功"));
        quotes(q).getView(0, null, null).findViewById(R.id.btn_save_project).performClick();
        // Waits for the save's toast, the second shown since the reset.
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        assertFalse(ShadowToast.showedToast("已保存到保养记录"));
        // The refused save left the server's plan with its one record.
        assertEquals(1, plan.size());
    }

    @Test
    public void sampleCarCannotSave() throws Exception {
        QuoteRowActivity q = openQuotes();
        quotes(q).getView(0, null, null).findViewById(R.id.btn_save_project).performClick();
        // With no car added only the sample car exists, so saving a quote is refused with a toast.
        assertEquals("没有添加爱车,还不能收藏哦亲", toast());

        PackageOneActivity shops = start(PackageOneActivity.class, new Intent().putExtra("package_item",
                new PackageItem(new JSONObject("{PackageId:'1',PackageNum:'2',PackageMinPrice:'0',PackageDetail:'',PackageName:'小保养'}"))));
        ListView list = shops.findViewById(R.id.package_detail_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Resets so the next toast read belongs to the package screen.
        ShadowToast.reset();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_favorite).performClick();
        assertEquals("没有添加爱车,还不能收藏哦亲", toast());
        // Neither refusal stored a record.
        assertTrue(new RecordDBModel().queryTypeAll("single").isEmpty());
        assertTrue(new RecordDBModel().queryTypeAll("package").isEmpty());
    }
}
