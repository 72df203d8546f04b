/*
 * Robolectric tests that drive the accessories screens against the stub server. They cover the
 * part groups, a product list with its filters, paging and retries, keyword search, the product
 * detail with its sellers, a seller offer, and favourites kept in SQLite or on the server. Helpers
 * start a screen and wait until expected text shows, and alter wraps a server endpoint so a test
 * can change its answer or record requests. Most tests first add a car through MyCarManager.
 * Setting BaseUrl to port 1 makes requests fail until the stub server's address is restored.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvario.activity.AccessoriesActivity;
import com.ralvario.activity.AroundActivity;
import com.ralvario.activity.CarBrandActivity;
import com.ralvario.activity.ExclusiveAccessoriesActivity;
import com.ralvario.activity.FavoritesActivity;
import com.ralvario.activity.FittingDetailActivity;
import com.ralvario.activity.FittingInfoActivity;
import com.ralvario.activity.ProDetailsActivity;
import com.ralvario.activity.ProductSearchActionActivity;
import com.ralvario.activity.ProfessionalMaintenanceActivity;
import com.ralvario.activity.TyleChoseActivity;
import com.ralvario.activity.VinActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.R;
import com.ralvario.db.RecordManager;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.Fitting;
import com.ralvario.modle.FittingInfo;
import com.ralvario.modle.User;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;
import com.ralvario.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Exclusive accessories (D1–D5): part groups, product list, keyword search, detail, seller offer and its favourite. */
public class AccessoriesTest extends AppTestBase {

    /**
     * A dynamic proxy whose handler returns null for every call; all four listener methods return
     * void, so this ignores each callback.
     */
    private static final MyCarManager.MyCarListener NOOP = (MyCarManager.MyCarListener) Proxy.newProxyInstance(
            AccessoriesTest.class.getClassLoader(), new Class<?>[] {MyCarManager.MyCarListener.class}, (p, m, a) -> null);

    /** Puts a current non-sample car (the 307 with the given VIN and tyre size) in the garage as the app does. */
    private static CarItem addCar(User user, String series, String vin, String tyre) {
        // Starts from the sample car and gives it its own id, so getCurrentCar treats it as a real
        // garage car.
        CarItem car = new CarItem().getDefaultCar();
        car.setCarId("2014:07:01 10:00:00");
        car.setCarSeriersId(series);
        car.setCarVin(vin);
        car.setCarFrontWheelSize(tyre);
        car.setCarRearWheelSize(tyre);
        // With a null user, MyCarManager stores the car in SQLite; with a logged-in user, it goes
        // to the server.
        MyCarManager.getInstance(RuntimeEnvironment.getApplication()).insert(user, car, NOOP);
        return car;
    }

    private static String rows(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Each row's texts are joined with spaces and closed by "|". A row showing "机油" and
            // "4" becomes "机油 4 |", with the trailing space coming from texts' last line break.
            sb.append(texts(l.getAdapter().getView(i, null, l)).replace('\n', ' ')).append("|");
        }
        return sb.toString();
    }

    /** Home's imageButton_up: the groups once the server's counts are shown. */
    private static ViewGroup groups(String expect) {
        AccessoriesActivity a = start(AccessoriesActivity.class, new Intent());
        ScrollView sv = a.findViewById(R.id.access_scrollview);
        // The expected text is a group label followed by its count, such as "机油\n4", so the wait
        // ends only once the server's counts are shown.
        waitFor(() -> texts(sv).contains(expect));
        // The scroll view's one child holds a ListView per group, in order: 保养配件, 油品/化学品, 轮胎, 电瓶.
        return (ViewGroup) sv.getChildAt(0);
    }

    /** Taps row `row` of group `group` and opens the product list it starts, once its first page is shown. */
    private static FittingInfoActivity products(int group, int row) {
        ListView l = (ListView) groups("机油\n4").getChildAt(group);
        // Row 0 of each group is its header, so row 1 is the group's first fitting.
        l.performItemClick(null, row, row);
        FittingInfoActivity f = start(FittingInfoActivity.class, next((Activity) l.getContext()));
        // More than two rows means the first answered page is in, not just the fixed rows around
        // it.
        waitFor(() -> list(f).getAdapter().getCount() > 2);
        return f;
    }

    /** The screen the app started last. */
    private static String started(Activity a) {
        return next(a).getComponent().getClassName();
    }

    /** The intent the tab host holds for its current tab (it starts that screen inside itself). */
    private static Intent tab(ExclusiveAccessoriesActivity tabs) {
        // The tab host starts each tab's screen inside itself, so tests read the tab's intent and
        // start that screen themselves.
        return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    private static ListView list(FittingInfoActivity f) {
        return ((PullToRefreshListView) f.findViewById(R.id.product_listview_fitting)).getRefreshableView();
    }

    /** Opens a filter of the top bar and picks the option with that title. */
    private static void choose(Activity a, int button, String title) {
        a.findViewById(button).performClick();
        // The filter menu is the latest popup window shown; its q_menu list holds the options.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.q_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // A missing option fails the test with every option the menu did list.
        throw new AssertionError(title + " not in " + rows(menu));
    }

    /** The seller offer o2 (g1 at 360buy) as FittingDetailActivity opens it, once it is shown. */
    private static ProDetailsActivity offer() {
        Intent it = new Intent().putExtra("productId", "o2").putExtra("Site", "360buy").putExtra("ObjectSeller", "京东自营");
        ProDetailsActivity p = start(ProDetailsActivity.class, it);
        // The label reads "收藏(" plus a count only after the offer's data has arrived, so taps made
        // after this wait act on loaded data.
        waitFor(() -> texts(p.findViewById(R.id.add_myfavourite)).contains("收藏("));
        return p;
    }

    /** Alters the server's own answer to a request. */
    private interface Change {
        JSONObject apply(Map<String, String> form, JSONObject answer) throws Exception;
    }

    /** Answers `api` as the server does, after `change` has altered its answer. */
    @SuppressWarnings("unchecked")
    private void alter(String api, Change change) throws Exception {
        // The server's own handler is taken from its private apis map by reflection.
        Field apis = StubServer.class.getDeclaredField("apis");
        apis.setAccessible(true);
        // This read happens before register, so the wrapper calls the server's handler and not
        // itself.
        StubServer.Api real = ((Map<String, StubServer.Api>) apis.get(server)).get(api);
        server.register(api, form -> change.apply(form, real.handle(form)));
    }

    /** The Index of every `api` request from now on, in order. */
    private List<String> indexes(String api) throws Exception {
        // A copy-on-write list, because the server thread appends while the test thread reads.
        List<String> seen = new CopyOnWriteArrayList<>();
        alter(api, (form, answer) -> {
            // Index is the page number the app asked for, so the list shows which pages were
            // requested and in what order.
            seen.add(form.get("Index"));
            return answer;
        });
        return seen;
    }

    /** Lets requests sent by now reach the server and their answers be handled. */
    private static void settle() throws Exception {
        // Half a second gives requests already sent time to reach the server before their answers
        // are handled.
        Thread.sleep(500);
        waitFor(() -> true);
    }

    @Test
    public void groupsForCarOpenTheirProductList() {
        // No car is added, so the counts are the ones the server gives for the sample car.
        ViewGroup g = groups("机油\n4");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            all.append(rows((ListView) g.getChildAt(i)));
        }
        assertEquals("保养配件 |机油滤清器 2 |空气滤清器 1 |空调滤清器 1 |刹车片 1 |油品/化学品 |机油 4 |刹车油 1 |防冻液 1 |"
                + "轮胎 |轮胎 2 |电瓶 |电瓶 2 |", all.toString());
        ListView oils = (ListView) g.getChildAt(1);
        // Row 1 of the second group is 机油. Its intent carries fitting code 201, tab index 0 and
        // the shown count as a string.
        oils.performItemClick(null, 1, 1);
        Intent it = next((Activity) oils.getContext());
        assertEquals(FittingInfoActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("201", ((Fitting) it.getParcelableExtra("extra_fitting")).code);
        assertEquals(0, it.getSerializableExtra("Index"));
        assertEquals("4", it.getStringExtra("item.stores"));
    }

    @Test
    public void groupsFromTheAssetUntilTheServerAnswersAndEmptyOnesGreyed() {
        // Nothing listens on port 1, so the groups come without counts, and the wait ends on the
        // last label alone.
        Constands.BaseUrl = "http://127.0.0.1:1/";
        assertEquals("保养配件 |机油滤清器 |空气滤清器 |空调滤清器 |刹车片 |", rows((ListView) groups("刹车片").getChildAt(0)));
        Constands.BaseUrl = server.baseUrl();
        // The server gives series 430 a count of zero for the air filter.
        addCar(null, "430", "", "");
        ListView filters = (ListView) groups("空气滤清器\n0").getChildAt(0);
        // A fitting with count 0 is disabled, and tapping it starts no screen.
        assertFalse(filters.getAdapter().isEnabled(2));
        filters.performItemClick(null, 2, 2);
        assertNull(next((Activity) filters.getContext()));
    }

    @Test
    public void groupWithoutFittingsShowsOnlyItsHeader() throws Exception {
        alter("exclusive_list", (form, answer) -> {
            // An empty fitting array for 电瓶 leaves that group with only its header row.
            answer.getJSONObject("Content").put("电瓶", new JSONArray());
            return answer;
        });
        ListView batteries = (ListView) groups("机油\n4").getChildAt(3);
        assertEquals("电瓶 |", rows(batteries));
        assertFalse(batteries.getAdapter().isEnabled(0));
    }

    @Test
    public void productListFilteredByBrandSortedByPriceAndItsNextPage() throws Exception {
        // Series 330 with a VIN and a tyre size lets the product list load without asking for more
        // car details.
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        FittingInfoActivity f = products(1, 1);
        ListView l = list(f);
        // Row 0 has no text, and the last row is the tap-for-more row.
        assertEquals("|嘉实多  极护 5W-40 全合成机油 4L 正品 包邮 最低 ¥ 359.00 3 |美孚  美孚1号 5W-30 全合成机油 4L 正品 最低 ¥ 449.00 2 |点击查看更多产品 |",
                rows(l));
        View banner = f.findViewById(R.id.i_work_fitting);
        assertTrue(texts(banner), banner.isShown() && texts(banner).startsWith("提供更换机油的商家\n"));
        banner.performClick();
        assertEquals("1201", next(f).getStringExtra("interworkId"));
        assertEquals(0, next(f).getSerializableExtra("Index"));
        // Tapping the tap-for-more row (row 3) grows the list to five rows.
        l.performItemClick(null, 3, 3);
        waitFor(() -> l.getAdapter().getCount() == 5);
        choose(f, R.id.radio_3, "价格从低到高");
        waitFor(() -> rows(l).startsWith("|道达尔"));
        // The regex drops everything from the double space to the end of each row, keeping only
        // brands: "|嘉实多  极护 … 3 |" becomes "|嘉实多". The leading "|" is the empty row 0.
        assertEquals("|道达尔壳牌嘉实多美孚", rows(l).replaceAll("  [^|]*\\|", ""));
        choose(f, R.id.radio_2, "嘉实多");
        waitFor(() -> l.getAdapter().getCount() == 2);
        assertTrue(rows(l).contains("嘉实多  极护"));
        assertEquals("嘉实多", ((TextView) f.findViewById(R.id.radio_2)).getText().toString());
        PullToRefreshListView ptr = f.findViewById(R.id.product_listview_fitting);
        // The pull-to-refresh listener is private; it is read by reflection to check that it was
        // removed once the last page was reached.
        Field refresh = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        refresh.setAccessible(true);
        pull(ptr, true);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, l.getAdapter().getCount());
        assertNull(refresh.get(ptr));
    }

    @Test
    public void productListRetriesPageOneAndPagesOnAfterAnOfflinePullAndAResume() throws Exception {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        List<String> seen = indexes("exclusive");
        ListView oils = (ListView) groups("机油\n4").getChildAt(1);
        oils.performItemClick(null, 1, 1);
        // This setting applies only to the screen built next; the group list was already loaded
        // from the stub server.
        Constands.BaseUrl = "http://127.0.0.1:1/";
        ActivityController<FittingInfoActivity> c = Robolectric.buildActivity(FittingInfoActivity.class,
                next((Activity) oils.getContext())).setup();
        FittingInfoActivity f = c.get();
        ViewGroup frame = f.findViewById(R.id.fitting_info_framelayout);
        // The first request fails, and the screen shows its error view with a retry button.
        waitFor(() -> frame.findViewWithTag("ErrorView") != null);
        Constands.BaseUrl = server.baseUrl();
        frame.findViewWithTag("ErrorView").findViewById(R.id.btn1).performClick();
        ListView l = list(f);
        waitFor(() -> l.getAdapter().getCount() > 2 || frame.findViewWithTag("ErrorView") != null);
        // The failed request never reached the server, so only the retry's page 1 is recorded.
        assertEquals("[1]", seen.toString());
        l.performItemClick(null, 3, 3);
        waitFor(() -> l.getAdapter().getCount() == 5);
        PullToRefreshListView ptr = f.findViewById(R.id.product_listview_fitting);
        NetworkInfo online = network(null);
        // With no network info, the pull ends at once without refreshing and sends nothing.
        pull(ptr, true);
        assertFalse(refreshing(ptr));
        network(online);
        pull(ptr, true);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()) && !refreshing(ptr));
        // The online pull gets the final page and ends with the no-more-data toast.
        assertEquals("[1, 1, 2]", seen.toString());
        // Pausing and resuming reloads page 1, the fourth recorded request. The list returns to
        // five rows, and the next pull asks for page 2 again.
        c.pause().resume();
        waitFor(() -> seen.size() == 4 && l.getAdapter().getCount() == 5);
        pull(ptr, true);
        waitFor(() -> seen.size() == 5 && !refreshing(ptr));
        assertEquals("[1, 1, 2, 1, 2]", seen.toString());
    }

    @Test
    public void siteMenuOpenedBeforeTheFirstAnswerListsTheSitesOnceItArrives() {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        ListView oils = (ListView) groups("机油\n4").getChildAt(1);
        oils.performItemClick(null, 1, 1);
        ActivityController<FittingInfoActivity> c = Robolectric.buildActivity(FittingInfoActivity.class,
                next((Activity) oils.getContext())).create();
        FittingInfoActivity f = c.get();
        // The site menu is opened after create but before the first answer.
        f.findViewById(R.id.radio_1).performClick();
        c.start().postCreate(null).resume().visible();
        waitFor(() -> list(f).getAdapter().getCount() > 2);
        // The menu must offer 京东商城 once the first answer has arrived, or choose fails.
        choose(f, R.id.radio_1, "京东商城");
        assertEquals("京东商城", ((TextView) f.findViewById(R.id.radio_1)).getText().toString());
    }

    @Test
    public void keywordSearchWithinCategory() {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        FittingInfoActivity f = products(1, 1);
        f.findViewById(R.id.radio_search).performClick();
        ProductSearchActionActivity s = start(ProductSearchActionActivity.class, next(f));
        EditText key = s.findViewById(R.id.input_search_key);
        shadowOf(s).setCurrentFocus(key);
        // An empty keyword sends nothing and asks the user for one.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字或返回列表", ShadowToast.getTextOfLatestToast());
        key.setText("5W-40");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView l = ((PullToRefreshListView) s.findViewById(R.id.listView_around)).getRefreshableView();
        waitFor(() -> l.getAdapter().getCount() == 3);
        // Search results have no empty first row, so row 2 is the third brand, 道达尔, and its
        // fitting id is g4.
        assertEquals("嘉实多壳牌道达尔", rows(l).replaceAll("  [^|]*\\|", ""));
        l.performItemClick(null, 2, 2);
        Intent it = next(s);
        assertEquals(FittingDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("g4", ((FittingInfo) it.getParcelableExtra("extra_fitting_info")).fittingId);
    }

    @Test
    public void keywordSearchAsksForEachPageOnce() throws Exception {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        FittingInfoActivity f = products(1, 1);
        f.findViewById(R.id.radio_search).performClick();
        ProductSearchActionActivity s = start(ProductSearchActionActivity.class, next(f));
        List<String> seen = indexes("exclusive");
        EditText key = s.findViewById(R.id.input_search_key);
        shadowOf(s).setCurrentFocus(key);
        key.setText("5W-40");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PullToRefreshListView ptr = s.findViewById(R.id.listView_around);
        ListView l = ptr.getRefreshableView();
        waitFor(() -> l.getAdapter().getCount() == 3);
        // Reporting the last of three rows as visible, followed by two idle scroll states, must
        // request page 2 only once.
        s.onScroll(l, 0, 3, 3);
        s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("[1, 2]", seen.toString());
        // Searching again restarts at page 1. The offline pull sends nothing, and the online one
        // sends page 2 once.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> l.getAdapter().getCount() == 3);
        NetworkInfo online = network(null);
        pull(ptr, true);
        assertFalse(refreshing(ptr));
        network(online);
        pull(ptr, true);
        waitFor(() -> !refreshing(ptr));
        settle();
        assertEquals("[1, 2, 1, 2]", seen.toString());
    }

    @Test
    public void productDetailComparesItsSellers() {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        FittingInfoActivity f = products(1, 1);
        list(f).performItemClick(null, 1, 1);
        FittingDetailActivity d = start(FittingDetailActivity.class, next(f));
        ViewGroup info = d.findViewById(R.id.scroll_view);
        waitFor(() -> info.getChildCount() > 0);
        assertEquals("嘉实多 极护 5W-40 全合成机油 4L", ((TextView) d.findViewById(R.id.tv_good_title)).getText().toString());
        // The first child of the info area holds the parameter grid and then the seller list.
        ListView sellers = (ListView) ((ViewGroup) info.getChildAt(0)).getChildAt(1);
        assertEquals("粘度\n5W-40\n容量\n4L\n类型\n全合成\n \n \n", texts(((ViewGroup) info.getChildAt(0)).getChildAt(0)));
        // The seller list opens with a summary row, then one row per seller from cheapest to
        // dearest.
        assertEquals("共3家商城在售 最低 ¥ 359.00 |京东自营 ￥359.00 |嘉实多官方旗舰店 ￥369.00 |1号店直营 ￥379.00 |", rows(sellers));
        assertEquals(R.drawable.icon_yihaodian, shadowOf(sellers.getAdapter().getView(3, null, sellers).findViewById(R.id.shop_img)
                .getBackground()).getCreatedFromResId());
        ((RadioButton) d.findViewById(R.id.rdo_product_desc)).setChecked(true);
        assertTrue(d.findViewById(R.id.tv_good_info).isShown());
        assertEquals("适合涡轮增压及自然吸气发动机。", ((TextView) d.findViewById(R.id.tv_good_info)).getText().toString());
        // Row 1 is the first seller: offer o2 at 360buy.
        sellers.performItemClick(null, 1, 1);
        Intent it = next(d);
        assertEquals(ProDetailsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("o2", it.getStringExtra("productId"));
        assertEquals("360buy", it.getStringExtra("Site"));
    }

    @Test
    public void detailTabsWorkBeforeItsDataAndAGoodWithoutPicturesIsShown() throws Exception {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        FittingInfo good = new FittingInfo();
        good.fittingId = "g1";
        good.fittingCode = "201";
        Intent it = new Intent().putExtra("extra_fitting_info", good);
        NetworkInfo online = network(null);
        FittingDetailActivity offline = start(FittingDetailActivity.class, it);
        ((RadioButton) offline.findViewById(R.id.rdo_brand_desc)).setChecked(true);
        assertTrue(offline.findViewById(R.id.tv_brand_info).isShown());
        assertFalse(offline.findViewById(R.id.scroll_view).isShown());
        network(online);
        alter("exclusive_info", (form, answer) -> {
            // An empty image array must not stop the detail from showing.
            answer.getJSONObject("Content").put("GoodImg", new JSONArray());
            return answer;
        });
        FittingDetailActivity d = start(FittingDetailActivity.class, it);
        ViewGroup info = d.findViewById(R.id.scroll_view);
        waitFor(() -> info.getChildCount() > 0);
        assertEquals("嘉实多 极护 5W-40 全合成机油 4L", ((TextView) d.findViewById(R.id.tv_good_title)).getText().toString());
    }

    @Test
    public void offerFavouritedLoggedOutIsFoundInFavourites() {
        CarItem car = addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        ProDetailsActivity p = offer();
        assertEquals("嘉实多 极护 5W-40 全合成机油 4L\n¥\n359.00\n评论(0)\n添加收藏(0)\n此商品来自京东商城\n详情以京东商城为准\n去京东购买\n",
                texts(p.getWindow().getDecorView()).replaceAll("(?s)^.*商品详情\n|商品参数.*$", ""));
        p.findViewById(R.id.buy).performClick();
        assertEquals("http://360buy.example/item/o2", next(p).getDataString());
        p.findViewById(R.id.pro_favorbut).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A favourite kept locally leaves the shown count at 0.
        assertEquals("已收藏(0)", ((TextView) p.findViewById(R.id.pro_favor)).getText().toString());
        // Logged out, the favourite is a SQLite record keyed by the current car's id and the offer
        // id.
        assertTrue(RecordManager.getInstance(p).dbContainTheRecord("favorite", car.getCarId(), "o2"));
        ExclusiveAccessoriesActivity tabs = start(ExclusiveAccessoriesActivity.class, new Intent());
        tabs.findViewById(R.id.radio_favorite).performClick();
        assertEquals("我的收藏", ((TextView) tabs.findViewById(R.id.title)).getText().toString());
        Activity fav = start(FavoritesActivity.class, tab(tabs));
        ListView l = fav.findViewById(R.id.favorite_list);
        assertTrue(rows(l), rows(l).startsWith("嘉实多 极护 5W-40 全合成机油 4L "));
        l.performItemClick(null, 0, 0);
        Intent it = next(fav);
        assertEquals(ProDetailsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("o2", it.getStringExtra("productId"));
    }

    @Test
    public void favouriteRemovedOnTheOfferEmptiesTheFavourites() {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        ProDetailsActivity p = offer();
        p.findViewById(R.id.pro_favorbut).performClick();
        Activity fav = start(FavoritesActivity.class, new Intent());
        ListView l = fav.findViewById(R.id.favorite_list);
        assertEquals(1, l.getCount());
        // The flag is held in an array so the anonymous observer can set it.
        boolean[] told = {false};
        l.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // The offer screen is still open, and a second tap on its button removes the favourite.
        p.findViewById(R.id.pro_favorbut).performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        waitFor(() -> texts(fav.findViewById(R.id.favorite_layout)).contains("暂无相关数据"));
        assertTrue("the list was told its rows are gone", told[0]);
        assertEquals(0, l.getCount());
    }

    @Test
    public void offerTapsWaitForItsDataAndAnOddOfferIsShown() throws Exception {
        addCar(null, "330", "LH16CKAF900000000", "195/65 R15");
        Constands.BaseUrl = "http://127.0.0.1:1/";
        ProDetailsActivity early = start(ProDetailsActivity.class, new Intent().putExtra("productId", "o2").putExtra("Site", "360buy"));
        // Neither tap starts a screen while the offer's data has not arrived.
        early.findViewById(R.id.linearlayout_content).performClick();
        early.findViewById(R.id.pro_favorbut).performClick();
        assertNull(next(early));
        Constands.BaseUrl = server.baseUrl();
        alter("exclusive_detail", (form, answer) -> {
            // Source jumei, a property list with an empty value and a key with no colon, and no
            // images. The empty value shows nothing, and the bare key is still listed.
            answer.getJSONArray("Content").getJSONObject(0).put("GoodSource", "jumei").put("GoodProperty", "粘度:5W-40,容量:,类型")
                    .put("GoodImageUrl", new JSONArray());
            return answer;
        });
        ProDetailsActivity p = offer();
        assertEquals("嘉实多 极护 5W-40 全合成机油 4L\n¥\n359.00\n评论(0)\n添加收藏(0)\n此商品来自jumei商城\n详情以jumei商城为准\n去jumei购买\n",
                texts(p.getWindow().getDecorView()).replaceAll("(?s)^.*商品详情\n|商品参数.*$", ""));
        assertTrue(texts(p.getWindow().getDecorView()).contains("粘度\n5W-40\n容量\n类型\n"));
    }

    @Test
    public void offerFavouritedLoggedInIsKeptByTheServer() throws Exception {
        String phone = "13800000007";
        post("registers", "UserName=" + phone + "&PassWord=abc123&Ver_Type=Send");
        // The verification code the stub server sent completes registration and returns the login
        // token.
        String token = post("phone_verification", "UserName=" + phone + "&PassWord=abc123&Ver_Type=Send&Ver_Code="
                + server.codes.get(phone)).getString("Token");
        User user = new User(phone, "abc123", token);
        MyUserManager.getInstance(RuntimeEnvironment.getApplication()).login(user);
        CarItem car = addCar(user, "330", "LH16CKAF900000000", "195/65 R15");
        // The server's favourites list for this user is live, so it reflects later additions and
        // removals.
        List<JSONObject> favs = server.accounts.users.get(phone).favorites;
        ProDetailsActivity p = offer();
        p.findViewById(R.id.add_myfavourite).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favs.size());
        // RecordName carries the title followed by "||product", and RecordString holds the site.
        assertEquals("o2 嘉实多 极护 5W-40 全合成机油 4L||product " + car.getCarId() + " 360buy", favs.get(0).getString("RecordId") + " "
                + favs.get(0).getString("RecordName") + " " + favs.get(0).getString("CarId") + " " + favs.get(0).getString("RecordString"));
        // Logged in, the favourite goes only to the server, not to SQLite.
        assertFalse(RecordManager.getInstance(p).dbContainTheRecord("favorite", car.getCarId(), "o2"));
        ProDetailsActivity again = offer();
        assertEquals("已收藏(1)", ((TextView) again.findViewById(R.id.pro_favor)).getText().toString());
        again.findViewById(R.id.pro_favorbut).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(favs.isEmpty());

        // A favourite the server refuses is not shown as saved.
        server.register("synallmydata", form -> StubServer.result(1));
        TextView label = again.findViewById(R.id.pro_favor);
        String unsaved = label.getText().toString();
        again.findViewById(R.id.pro_favorbut).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(unsaved, unsaved.startsWith("添加收藏"));
        // The refused favourite leaves the label exactly as it was before the tap.
        assertEquals(unsaved, label.getText().toString());
    }

    @Test
    public void partsListAsksForACarThenItsVinThenItsTyreSize() {
        ProDetailsActivity p = offer();
        p.findViewById(R.id.pro_favorbut).performClick();
        // With no car in the garage, favouriting is refused.
        assertEquals("没有添加爱车,还不能收藏哦亲", ShadowToast.getTextOfLatestToast());
        FittingInfoActivity f = products(1, 1);
        // Without a garage car, the list is for the sample car's series and warns that it may not
        // fit.
        assertEquals("以下配件适合   标致307   车系,但不一定适合您的车", ((TextView) f.findViewById(R.id.tip_top)).getText().toString());
        // Row 0 is the tip row; here it leads to picking a car.
        list(f).performItemClick(null, 0, 0);
        assertEquals(CarBrandActivity.class.getName(), started(f));

        // A car with neither VIN nor tyre size: the tyre list (group 2) sends both the tip and the
        // first tyre to the VIN screen, and the tyre tap also raises a dialog.
        CarItem car = addCar(null, "330", "", "");
        FittingInfoActivity tyres = products(2, 1);
        assertEquals("我要精确配置", ((TextView) tyres.findViewById(R.id.tip_bottom)).getText().toString());
        list(tyres).performItemClick(null, 0, 0);
        assertEquals(VinActivity.class.getName(), started(tyres));
        list(tyres).performItemClick(null, 1, 1);
        assertEquals("抱歉，需要知道您的具体车型！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(VinActivity.class.getName(), started(tyres));

        car.setCarVin("LH16CKAF900000000");
        // A null context keeps the stored one. The update reaches SQLite because the user is null.
        MyCarManager.getInstance(null).update(null, car, NOOP);
        FittingInfoActivity sized = products(2, 1);
        list(sized).performItemClick(null, 0, 0);
        // With a VIN but no tyre size, both taps lead to choosing a tyre size.
        assertEquals(TyleChoseActivity.class.getName(), started(sized));
        list(sized).performItemClick(null, 1, 1);
        assertEquals("抱歉，需要知道您的轮胎尺寸！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(TyleChoseActivity.class.getName(), started(sized));
    }

    @Test
    public void detailShowsNoDataThenNetworkFailure() {
        FittingInfo good = new FittingInfo();
        good.fittingId = "g99";
        good.fittingCode = "201";
        // The server has no data for g99, so the error view says there is none.
        FittingDetailActivity d = start(FittingDetailActivity.class, new Intent().putExtra("extra_fitting_info", good));
        ViewGroup page = d.findViewById(R.id.fd_mlayout);
        waitFor(() -> page.findViewWithTag("ErrorView") != null);
        assertTrue(texts(page).contains("暂无相关数据"));
        Constands.BaseUrl = "http://127.0.0.1:1/";
        page.findViewWithTag("ErrorView").findViewById(R.id.btn1).performClick();
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // A retry that fails removes the error view and shows the network-failure toast instead.
        assertNull(page.findViewWithTag("ErrorView"));
    }

    @Test
    public void tabScreenOpensAccessoriesMaintenanceAndFavourites() {
        ExclusiveAccessoriesActivity tabs = start(ExclusiveAccessoriesActivity.class, new Intent());
        assertEquals(AccessoriesActivity.class.getName(), tab(tabs).getComponent().getClassName());
        tabs.findViewById(R.id.radio_profession).performClick();
        assertEquals("专业维修", ((TextView) tabs.findViewById(R.id.title)).getText().toString());
        Activity pro = start(ProfessionalMaintenanceActivity.class, tab(tabs));
        ListView l = pro.findViewById(R.id.profession_list);
        assertEquals("专业维修 |带件维修 |包工包料 |周边汽修 |", rows(l));
        l.performItemClick(null, 1, 1);
        // Rows 1 and 2 open the same kind of screen and differ only in their Mark extra.
        assertEquals(Constands.Mark.MaintenanceWithPart, next(pro).getSerializableExtra("Mark"));
        l.performItemClick(null, 2, 2);
        assertEquals(Constands.Mark.LaborAndMaterial, next(pro).getSerializableExtra("Mark"));
        l.performItemClick(null, 3, 3);
        assertEquals(AroundActivity.class.getName(), started(pro));
    }

    @Test
    public void tabHighlightSlidesOneTabPerStep() {
        ExclusiveAccessoriesActivity tabs = start(ExclusiveAccessoriesActivity.class, new Intent());
        View slider = ((ViewGroup) tabs.findViewById(R.id.layout_bottom)).getChildAt(0);
        assertNotNull(((ImageView) slider).getDrawable());
        // The second tab's left edge is taken as one tab's width.
        int tab = tabs.findViewById(R.id.radio_profession).getLeft();
        assertTrue(tab > 0);
        tabs.findViewById(R.id.radio_favorite).performClick();
        Animation a = slider.getAnimation();
        a.initialize(slider.getWidth(), slider.getHeight(), 0, 0);
        Transformation t = new Transformation();
        // The animation is sampled at 0 ms and at 1000 ms, and the check expects the slide to be
        // finished by then.
        a.getTransformation(0, t);
        a.getTransformation(1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Moving from the first tab to the third is two steps: a second tab at 240 px puts the
        // slider at 480, within 2 px.
        assertEquals(2 * tab, m[Matrix.MTRANS_X], 2);
    }
}
