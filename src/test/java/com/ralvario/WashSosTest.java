/*
 * Drives the car-wash and SOS screens against the test server. These cover category screens built
 * as several ListViews inside one ScrollView, pull-to-refresh lists of shops and providers, filter
 * popups, the chauffeur list and the nearby-repair list. Helpers find the group lists (groups),
 * unwrap the ListView of a PullToRefreshListView (list), render every adapter row as text (rows)
 * and wait for a row count that includes header rows (rowsLoaded). Some tests hold a server answer
 * behind a CountDownLatch and then run the main looper one task at a time, checking that adapter
 * and ListView agree after every task.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.ralvario.activity.AroundActivity;
import com.ralvario.activity.CarWashBeautyActivity;
import com.ralvario.activity.CarWashingItemActivity;
import com.ralvario.activity.ChauffeurActivity;
import com.ralvario.activity.ServiceDetailActivity;
import com.ralvario.activity.ShopMainActivity;
import com.ralvario.activity.SosItemActivity;
import com.ralvario.activity.UrgentActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CategoryItem;
import com.ralvario.modle.MaintanceShopItem;
import com.ralvario.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Car wash and beauty, and SOS: categories, nearby shops and providers, designated driver, nearby repair (J1, J2, K1–K4). */
public class WashSosTest extends AppTestBase {

    /**
     * leavingBeforeALocationFixEndsThePollingAndSearchOpensMeanwhile stops location again at its
     * start to test the no-fix case.
     */
    @Before
    public void locate() {
        // MainActivity starts the location before any of these screens opens.
        ((MyApplication) RuntimeEnvironment.getApplication()).startBaiduLocation();
    }

    /** The ListViews of a "ScrollView of lists" screen, one per group. */
    private static ViewGroup groups(Activity a, int scrollId) {
        // The ScrollView is filled only after the data arrives, so the wait holds until its single
        // child, the container of the group lists, exists.
        ScrollView sv = a.findViewById(scrollId);
        waitFor(() -> sv.getChildCount() > 0);
        return (ViewGroup) sv.getChildAt(0);
    }

    private static ListView list(Activity a, int id) {
        // Rows, header rows and item clicks all go through the inner ListView returned by
        // getRefreshableView.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Texts of the list's rows (header rows included), one row a line. */
    private static String rows(ListView l) {
        // Each row is built fresh with no convert view, so rows off screen count too. Newlines
        // inside a row become spaces so each row stays on one line.
        StringBuilder sb = new StringBuilder();
        Adapter ad = l.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            sb.append(texts(ad.getView(i, null, l)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** Waits until the list holds n data rows besides its header rows. */
    private static void rowsLoaded(ListView l, int headers, int n) {
        // For example, one header row and four shops give an adapter count of 5.
        waitFor(() -> l.getAdapter().getCount() == headers + n);
    }

    /** The popup a filter button opened. */
    private static View popup() {
        // Idling first lets the click's posted work show the popup; getLatestPopupWindow returns
        // the last popup shown anywhere in the app.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    /** Taps circle n of the distance popup (0 = km_2) and lets its slide end. */
    private static void chooseDistance(Activity a, int n) {
        // radio_1 is the distance button. The chooser's child at index n is tapped, so 0 is the
        // first circle.
        a.findViewById(R.id.radio_1).performClick();
        ViewGroup chooser = popup().findViewById(R.id.chooser);
        chooser.getChildAt(n).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks row `row` (0-based, below the head) of SOS group g and returns the intent it started. */
    private static Intent sosRow(SosItemActivity sos, int g, int row) {
        // Position 0 is the group's head row, so row 0 maps to position 1, the group's first item.
        ListView l = (ListView) groups(sos, R.id.access_scrollview).getChildAt(g);
        l.performItemClick(null, row + 1, row + 1);
        return shadowOf(sos).getNextStartedActivity();
    }

    @Test
    public void washCategoriesThenNearbyShopsAndNarrowerDistance() {
        CarWashingItemActivity wash = start(CarWashingItemActivity.class, new Intent());
        ViewGroup g = groups(wash, R.id.carwash_scrollview);
        // The first two group lists hold both category groups together with their items.
        String shown = rows((ListView) g.getChildAt(0)) + rows((ListView) g.getChildAt(1));
        assertTrue(shown, shown.contains("洗车") && shown.contains("普通洗车") && shown.contains("美容") && shown.contains("镀膜"));
        ((ListView) g.getChildAt(0)).performItemClick(null, 1, 1);
        // Position 1 of the first group list is the first item below that group's head.
        Intent i = next(wash);
        assertEquals(CarWashBeautyActivity.class.getName(), i.getComponent().getClassName());

        CarWashBeautyActivity shops = start(CarWashBeautyActivity.class, i);
        assertTrue(texts(shops.getWindow().getDecorView()).contains("普通洗车"));
        ListView l = list(shops, R.id.listView_CarWashing);
        // One header row plus four shops.
        rowsLoaded(l, 1, 4);
        String r = rows(l);
        // nearest first: 快车道 0.59 km, 安捷 1.47 km, 车博士 1.48 km, 西溪 7.21 km
        assertTrue(r, r.indexOf("快车道") < r.indexOf("安捷") && r.indexOf("车博士") < r.indexOf("西溪"));
        // The first distance circle drops the farthest shop, which leaves three.
        chooseDistance(shops, 0);
        rowsLoaded(l, 1, 3);
        assertEquals("2km", ((Button) shops.findViewById(R.id.radio_1)).getText().toString());
        assertTrue(!rows(l).contains("西溪"));

        // two-level category switch: group 美容 on the left, then its item 镀膜 on the right
        shops.findViewById(R.id.radio_2).performClick();
        // The category popup has two lists: cl_left picks a group and cl_right picks one of its
        // items. Here the list reloads after the right pick.
        View pop = popup();
        ((ListView) pop.findViewById(R.id.cl_left)).performItemClick(null, 1, 1);
        ((ListView) pop.findViewById(R.id.cl_right)).performItemClick(null, 2, 2);
        waitFor(() -> rows(l).contains("车博士") && !rows(l).contains("安捷"));
        // Three rows here means the header plus two shops.
        assertEquals(3, l.getAdapter().getCount());
        assertEquals("镀膜", shops.titleText.getText().toString());
        l.performItemClick(null, 1, 1);
        assertEquals(ServiceDetailActivity.class.getName(), next(shops).getComponent().getClassName());
        // The shop's service id is passed on as the ServiceId extra.
        assertEquals("123", next(shops).getStringExtra("ServiceId"));
    }

    @Test
    public void washLeftPickAloneKeepsTheQueryHeaderTapRecycledRowAndOfflinePull() throws Exception {
        CarWashingItemActivity wash = start(CarWashingItemActivity.class, new Intent());
        ((ListView) groups(wash, R.id.carwash_scrollview).getChildAt(0)).performItemClick(null, 2, 2);
        // Position 2 of the first group opens the shop list for that item, and its rows and title
        // are saved for the checks at the end.
        CarWashBeautyActivity shops = start(CarWashBeautyActivity.class, shadowOf(wash).getNextStartedActivity());
        ListView l = list(shops, R.id.listView_CarWashing);
        waitFor(() -> l.getAdapter().getCount() > 1);
        String shown = rows(l);
        String title = shops.titleText.getText().toString();

        // Position 0 is the header row, so tapping it starts nothing.
        l.performItemClick(null, 0, 0);
        assertNull(next(shops));

        // a row of a shop with the onsite flag, reused for a shop without it, shows the text again
        int on = 0, off = 0;
        // The loop keeps the last row with the onsite flag and the last row without it, and the
        // reuse check needs both to exist.
        for (int i = 1; i < l.getAdapter().getCount(); i++) {
            if ("1".equals(((MaintanceShopItem) l.getAdapter().getItem(i)).getServiceBasic().getServiceOnsite())) {
                on = i;
            } else {
                off = i;
            }
        }
        assertTrue(shown, on > 0 && off > 0);
        // A fresh view built for an onsite shop hides the onsite text. Passing that same view back
        // as the convert view for a shop without the flag must make the text visible again.
        View row = l.getAdapter().getView(on, null, l);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.urgent_onsite_text).getVisibility());
        l.getAdapter().getView(off, row, l);
        assertEquals(View.VISIBLE, row.findViewById(R.id.urgent_onsite_text).getVisibility());

        PullToRefreshListView ptr = shops.findViewById(R.id.listView_CarWashing);
        // Offline, a pull must end its refreshing state at once.
        assertFalse(pullOffline(ptr));

        // a left pick alone (美容) closed without a right pick leaves the query on 精致洗车
        shops.findViewById(R.id.radio_2).performClick();
        ((ListView) popup().findViewById(R.id.cl_left)).performItemClick(null, 1, 1);
        // Dismissing the popup after only a left pick must leave the earlier type and title in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        List<String> sent = new CopyOnWriteArrayList<>();
        // This registration replaces the services answer and records each request's Type and
        // Index. The next pull must ask for page 2 of the unchanged type.
        server.register("services", f -> {
            sent.add(f.get("Type") + " page " + f.get("Index"));
            return StubServer.result(4);
        });
        pull(ptr, true);
        waitFor(() -> !sent.isEmpty());
        assertEquals("[6002 page 2]", sent.toString());
        assertEquals(title, shops.titleText.getText().toString());
        // The rows shown are unchanged by the left pick and the reload.
        assertEquals(shown, rows(l));
    }

    /** Pulls while offline; true if the list is still refreshing afterwards. */
    private static boolean pullOffline(PullToRefreshListView v) {
        // network(null) returns the previous network info, which is restored after the pull so
        // later steps are online again.
        NetworkInfo online = network(null);
        pull(v, true);
        network(online);
        return refreshing(v);
    }

    @Test
    public void sosTypeProvidersAndTypeSwitch() {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        // Group 0, row 0 opens UrgentActivity for the first SOS type, whose name appears in the
        // screen texts.
        UrgentActivity urgent = start(UrgentActivity.class, sosRow(sos, 0, 0));
        assertTrue(texts(urgent.getWindow().getDecorView()).contains("拖车救援"));
        ListView l = list(urgent, R.id.listView_Urgent);
        rowsLoaded(l, 1, 2);
        String r = rows(l);
        // An indexOf above 0 places 车博士 after the header's line. Providers from the other city are
        // left out.
        assertTrue(r, r.indexOf("车博士") > 0 && r.indexOf("车博士") < r.indexOf("顺达道路救援") && !r.contains("沪上"));

        urgent.findViewById(R.id.radio_2).performClick();
        // Position 1 of the type popup picks another type; the button takes that type's name and
        // the list reloads.
        ListView types = popup().findViewById(R.id.q_menu);
        types.performItemClick(null, 1, 1);
        waitFor(() -> rows(l).contains("安捷"));
        assertEquals("搭电换胎", ((Button) urgent.findViewById(R.id.radio_2)).getText().toString());
        l.performItemClick(null, 1, 1);
        // The tapped provider's service id is passed on as ServiceId.
        assertEquals("105", next(urgent).getStringExtra("ServiceId"));
    }

    @Test
    public void sosRowsJoinOnTheMainThreadHeaderTapAndOfflinePull() throws Exception {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        Intent i = sosRow(sos, 0, 0);
        CategoryItem type = i.getParcelableExtra("extra_category_selected");
        // post returns the first-page answer for the same form fields the screen sends, with Index
        // starting at 1. That answer is then held, so it arrives while the test is stepping the
        // main looper.
        CountDownLatch held = hold(post("services", "Index=1&Distance=&City=330100&Latitude=30.2741&Longitude=120.1551&SearchFilter=distance&Type=" + type.getCode()));
        UrgentActivity urgent = start(UrgentActivity.class, i);
        ListView l = list(urgent, R.id.listView_Urgent);
        // Three rows means the header plus two providers.
        rowsShownOnMainThread(l, 3, held);
        l.performItemClick(null, 0, 0);
        assertNull(next(urgent));

        PullToRefreshListView ptr = urgent.findViewById(R.id.listView_Urgent);
        assertFalse(pullOffline(ptr));
        List<String> sent = new CopyOnWriteArrayList<>();
        server.register("services", f -> {
            sent.add(f.get("Index"));
            return StubServer.result(4);
        });
        // The pull asks for Index 2, the page after the one loaded, so the earlier offline pull
        // sent nothing and did not move the page on.
        pull(ptr, true);
        waitFor(() -> !sent.isEmpty());
        assertEquals("[2]", sent.toString());
    }

    /** Makes the server answer "services" with reply, but only once the returned latch is released. */
    private CountDownLatch hold(JSONObject reply) {
        // Each call makes a new latch with count 1, so a test's release affects only its own held
        // answer.
        CountDownLatch held = new CountDownLatch(1);
        server.register("services", f -> {
            // await blocks the server's handler thread, not the test thread, until countDown is
            // called.
            held.await();
            return reply;
        });
        return held;
    }

    /** Releases the held answer and waits until the list counts n rows, checking after each main-thread task that it knew of every row of its adapter. */
    private static void rowsShownOnMainThread(ListView l, int n, CountDownLatch held) throws InterruptedException {
        // The latch is released first, so the answer is already on its way while the loop runs.
        held.countDown();
        // The loop fails if the rows are not shown within 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (l.getCount() < n) {
            // runOneTask runs a single queued task, so the count check below follows every
            // main-thread task. With an idle looper the loop only sleeps 20 ms and checks again.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(20);
            // If the adapter's data changes without the list being notified, the ListView's count
            // lags behind the adapter's and this fails.
            assertEquals("rows changed without telling the list", l.getAdapter().getCount(), l.getCount());
            assertTrue("rows not shown in time", System.currentTimeMillis() < end);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unreachableServerShowsErrorViewWhoseTapReloadsTheFirstPage() throws Exception {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        CarWashingItemActivity wash = start(CarWashingItemActivity.class, new Intent());
        ((ListView) groups(wash, R.id.carwash_scrollview).getChildAt(0)).performItemClick(null, 1, 1);
        // Each entry holds the screen class, its intent, the frame that shows the error view, the
        // pull list id and the row count expected after the reload.
        Object[][] screens = {
                {UrgentActivity.class, sosRow(sos, 0, 0), R.id.urgent_list_layout, R.id.listView_Urgent, 2},
                {AroundActivity.class, sosRow(sos, 1, 0), R.id.around_layout, R.id.listView_around_pull, 7},
                {CarWashBeautyActivity.class, next(wash), R.id.cwb_mlayout, R.id.listView_CarWashing, 4}};
        // The port is kept so the server can start again on the address the app already uses.
        int port = server.getPort();
        for (Object[] s : screens) {
            // The server is stopped before each screen starts, so the first load fails and the
            // frame shows a view tagged ErrorView.
            server.stop();
            Activity a = start((Class<Activity>) s[0], (Intent) s[1]);
            ViewGroup frame = a.findViewById((Integer) s[2]);
            waitFor(() -> frame.findViewWithTag("ErrorView") != null);
            assertTrue(texts(frame).contains(a.getString(R.string.hint_network)));
            server = StubServer.start(port);
            // btn1 of the error view reloads the first page; the list must then hold the header
            // and its rows, with the error view gone.
            frame.findViewWithTag("ErrorView").findViewById(R.id.btn1).performClick();
            rowsLoaded(list(a, (Integer) s[3]), 1, (Integer) s[4]);
            assertNull(frame.findViewWithTag("ErrorView"));
        }
    }

    @Test
    public void chauffeurListAndCall() {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        ChauffeurActivity ch = start(ChauffeurActivity.class, sosRow(sos, 0, 2));
        ListView l = ch.findViewById(R.id.chauffeur_item_list);
        // This list has no header row, so the count is the number of entries alone.
        rowsLoaded(l, 0, 2);
        String r = rows(l);
        assertTrue(r, r.contains("杭州安驾代驾服务有限公司") && r.contains("0571-88886666") && r.contains("99.00")
                && !r.contains("上海"));
        // The emergency button opens a dialog listing numbers. Item 0 starts ACTION_CALL with that
        // number's digits only, with the dash removed.
        l.getAdapter().getView(0, null, l).findViewById(R.id.emergency_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getListView().performItemClick(null, 0, 0);
        Intent call = next(ch);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:057188886666", call.getDataString());
    }

    @Test
    public void chauffeurEntryMissingAKeyIsLeftOutAndRowsJoinOnTheMainThread() throws Exception {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        Intent i = sosRow(sos, 0, 2);
        CategoryItem type = i.getParcelableExtra("extra_category_selected");
        // This list's form differs from the urgent one: Index starts at 0 and no SearchFilter is
        // sent.
        JSONObject reply = post("services", "Index=0&Distance=&City=330100&Latitude=30.2741&Longitude=120.1551&Type=" + type.getCode());
        // Removing ChauffeurTitle from the first entry must drop that entry alone, which leaves
        // one row.
        reply.getJSONArray("Content").getJSONObject(0).remove("ChauffeurTitle");
        CountDownLatch held = hold(reply);
        ChauffeurActivity ch = start(ChauffeurActivity.class, i);
        ListView l = ch.findViewById(R.id.chauffeur_item_list);
        rowsShownOnMainThread(l, 1, held);
        String r = rows(l);
        assertEquals(r, 1, l.getAdapter().getCount());
        assertTrue(r, r.contains("杭州顺风代驾"));
    }

    @Test
    public void leavingBeforeALocationFixEndsThePollingAndSearchOpensMeanwhile() {
        ((MyApplication) RuntimeEnvironment.getApplication()).stopBaiduLocation(); // no fix arrives
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        CarWashingItemActivity wash = start(CarWashingItemActivity.class, new Intent());
        ((ListView) groups(wash, R.id.carwash_scrollview).getChildAt(0)).performItemClick(null, 1, 1);
        CarWashBeautyActivity shops = start(CarWashBeautyActivity.class, next(wash));
        // The search button works with no location fix and passes the shop list's type as the Type
        // extra.
        shops.findViewById(R.id.radio_search).performClick();
        assertEquals("6001", next(shops).getStringExtra("Type"));

        Activity[] screens = {shops, start(ChauffeurActivity.class, sosRow(sos, 0, 2)),
                start(UrgentActivity.class, sosRow(sos, 0, 0))};
        // Each open screen polls for a fix; after finish, its polling thread must end.
        for (Activity a : screens) {
            assertTrue(polls(a));
            a.finish();
            waitFor(() -> !polls(a));
        }
    }

    /** Whether a thread of the screen (its location polling) is still running. */
    private static boolean polls(Activity a) {
        // Scans every live thread's stack for a frame whose class name starts with the screen's
        // class name followed by $, the form of its inner classes. Any such frame counts as
        // polling.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(a.getClass().getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void nearbyRepairSortedOwnPartsAndNextPage() throws Exception {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        AroundActivity around = start(AroundActivity.class, sosRow(sos, 1, 0));
        ListView l = list(around, R.id.listView_around_pull);
        // the whole city the position lies in (no City is sent), nearest first; 西溪 repairs no Peugeot (the sample car)
        rowsLoaded(l, 1, 7);
        String r = rows(l);
        assertTrue(r, r.indexOf("快车道") < r.indexOf("安捷") && r.indexOf("安捷") < r.indexOf("车博士")
                && r.contains("金桥") && !r.contains("沪上") && !r.contains("申城") && !r.contains("西溪"));

        // radio_2 here toggles the own-parts filter in place with no popup, and its button text
        // changes to match.
        around.findViewById(R.id.radio_2).performClick();
        assertEquals("可自带件", ((Button) around.findViewById(R.id.radio_2)).getText().toString());
        rowsLoaded(l, 1, 5);
        r = rows(l);
        assertTrue(r, !r.contains("快车道") && r.indexOf("安捷") < r.indexOf("恒通"));
        l.performItemClick(null, 1, 1);
        assertEquals(ShopMainActivity.class.getName(), next(around).getComponent().getClassName());
        // Row 1 is the first shop below the header, and its id is passed on as the StoredId extra.
        assertEquals("5", next(around).getStringExtra("StoredId"));

        // Reset so that the wait sees only the toast from this pull.
        ShadowToast.reset();
        pull(around.findViewById(R.id.listView_around_pull), true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(around.getString(R.string.network_nothingmore), ShadowToast.getTextOfLatestToast());
        // After the last page, the count stays at the header plus five shops.
        assertEquals(6, l.getAdapter().getCount());
    }

    @Test
    public void nearbyRepairHeaderTapOfflinePullAndLatePage() throws Exception {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        AroundActivity around = start(AroundActivity.class, sosRow(sos, 1, 0));
        ListView l = list(around, R.id.listView_around_pull);
        rowsLoaded(l, 1, 7);
        // the blank header row above the shops opens nothing
        l.performItemClick(null, 0, 0);
        assertNull(next(around));

        // offline, the own-parts filter empties the list and a pull ends at once; back online a pull loads page 1
        NetworkInfo online = network(null);
        around.findViewById(R.id.radio_2).performClick();
        PullToRefreshListView ptr = around.findViewById(R.id.listView_around_pull);
        pull(ptr, true);
        // No loading text remains, so the offline pull ended without waiting on a request.
        assertTrue(texts(ptr), !texts(ptr).contains("正在加载..."));
        network(online);
        pull(ptr, true);
        rowsLoaded(l, 1, 5);

        // a next page still on its way when the filter is switched back joins neither list
        JSONObject page = post("bumpshop", "Index=1&Latitude=30.2741&Longitude=120.1551");
        int n = page.getJSONArray("Content").length();
        CountDownLatch held = new CountDownLatch(1);
        List<String> late = new CopyOnWriteArrayList<>();
        // Only the Index 2 request is held, and all others answer at once.
        server.register("bumpshop", f -> {
            if (f.get("Index").equals("2")) {
                held.await();
                late.add("sent");
            }
            return page;
        });
        // The pull asks for page 2 of the filtered list. Switching the filter off then reloads
        // page 1 with n rows while page 2 is still held.
        pull(ptr, true);
        around.findViewById(R.id.radio_2).performClick();
        rowsLoaded(l, 1, n);
        held.countDown();
        waitFor(() -> !late.isEmpty());
        // After the release, a one-second wait gives the late page time to arrive, and the count
        // must still be the header plus n.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1 + n, l.getAdapter().getCount());
    }

    @Test
    public void eachSosRowOpensTheScreenForItsOwnItem() {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        ViewGroup g = groups(sos, R.id.access_scrollview);
        assertTrue(texts(g).contains(sos.getString(R.string.sos_title1)) && texts(g).contains(sos.getString(R.string.sos_title2)));
        // The expected screen for each row of each group: group 0 has three items and group 1 has
        // one.
        Class<?>[][] screens = {{UrgentActivity.class, UrgentActivity.class, ChauffeurActivity.class},
                {AroundActivity.class}};
        for (int k = 0; k < screens.length; k++) {
            ListView l = (ListView) g.getChildAt(k);
            // Each group list holds its head row plus its items.
            assertEquals(screens[k].length + 1, l.getAdapter().getCount());
            for (int row = 0; row < screens[k].length; row++) {
                // Adapter item row+1 is the category that row shows, and the started intent must
                // carry the same category.
                CategoryItem shown = (CategoryItem) l.getAdapter().getItem(row + 1);
                Intent i = sosRow(sos, k, row);
                assertEquals(shown.getName(), screens[k][row].getName(), i.getComponent().getClassName());
                CategoryItem opened = i.getParcelableExtra("extra_category_selected");
                assertEquals(shown.getName(), opened.getName());
            }
        }
    }

    @Test
    public void groupHeaderAndItemRowViewsAreNotReusedForEachOther() {
        SosItemActivity sos = start(SosItemActivity.class, new Intent());
        CarWashingItemActivity wash = start(CarWashingItemActivity.class, new Intent());
        ListView[] lists = {(ListView) groups(sos, R.id.access_scrollview).getChildAt(0),
                (ListView) groups(wash, R.id.carwash_scrollview).getChildAt(0)};
        for (ListView l : lists) {
            Adapter ad = l.getAdapter();
            // Each view is built with no convert view and then passed as the convert view for the
            // other kind of row; the text must match the freshly built one.
            View head = ad.getView(0, null, l);
            View row = ad.getView(1, null, l);
            String headText = texts(head);
            String rowText = texts(row);
            // scrolling hands the header's view to an item row, and an item row's view to the header
            assertEquals(rowText, texts(ad.getView(1, head, l)));
            assertEquals(headText, texts(ad.getView(0, row, l)));
        }
    }
}
