/*
 * Drives the labour-and-materials screens against the stub server from AppTestBase. category opens
 * the categories screen, taps a row and returns the intent that tap started. Robolectric only
 * records started activities, so each test then starts that intent itself and follows the chain to
 * the shop list and the offer. shops waits for the list's first page, choose works the filter
 * popups, and assertions read rendered text through rows and texts. The @Before method starts
 * location and stores a car before every test, so the screens run with a current car.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvario.activity.FittingInfoActivity;
import com.ralvario.activity.LaborAndMaterialsItemActivity;
import com.ralvario.activity.LaborAndMaterialsListActivity;
import com.ralvario.activity.LaborGoodsActivity;
import com.ralvario.activity.ShopMainActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.Fitting;
import com.ralvario.stubserver.StubServer;
import com.ralvario.utils.MyCarManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Repair with parts / labour and materials (E1–E3): categories, nearby shops for an item, a shop's offer. */
public class LaborTest extends AppTestBase {

    /**
     * Runs before each test. The car is inserted with a null user, and the listener is a proxy
     * whose every method returns null, so the insert's callbacks are ignored.
     */
    @Before
    public void locateAndAddCar() {
        ((MyApplication) RuntimeEnvironment.getApplication()).startBaiduLocation();
        // A current non-sample car (brand 37: the Peugeot-only shop 2 does not serve it), stored as
        // the app stores a logged-out user's car.
        CarItem car = new CarItem().getDefaultCar();
        car.setCarId("2014:07:01 10:00:00");
        car.setCarBrandId("37");
        MyCarManager.getInstance(RuntimeEnvironment.getApplication()).insert(null, car, (MyCarManager.MyCarListener)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MyCarManager.MyCarListener.class}, (p, m, a) -> null));
    }

    /** Opens the categories screen, waits for the server's count shown as expect, and taps a row. */
    private static Intent category(Intent start, int group, int row, String expect) {
        LaborAndMaterialsItemActivity a = start(LaborAndMaterialsItemActivity.class, start);
        ScrollView sv = a.findViewById(R.id.access_scrollview);
        // The scroll view fills asynchronously. expect is a category name and its count, which
        // texts puts on consecutive lines, so this also waits for the counts to arrive.
        waitFor(() -> sv.getChildCount() > 0 && texts(sv).contains(expect));
        ((ListView) ((ViewGroup) sv.getChildAt(0)).getChildAt(group)).performItemClick(null, row, row);
        // The caller starts the screen from this intent. It is null if the tap started nothing.
        return next(a);
    }

    /** The shop list opened on a category, once its n shops arrived. */
    private static ListView shops(LaborAndMaterialsListActivity a, int n) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView_laborList)).getRefreshableView();
        // The adapter counts two entries beyond the shops, so n shops show as n + 2. The tests
        // open the first listed shop at position 1, not 0.
        waitFor(() -> list.getAdapter().getCount() == n + 2);
        return list;
    }

    /** Opens a filter button's popup and picks entry n (circle n of the distance chooser, else row n). */
    private static void choose(Activity a, int button, int n) {
        a.findViewById(button).performClick();
        // Idles the main looper so the popup shown by the click exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (button == R.id.radio_1) {
            ((ViewGroup) menu.findViewById(R.id.chooser)).getChildAt(n).performClick();
            // Advances the main looper's clock by half a second so work the chooser posts with a
            // delay runs before the caller checks the list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } else {
            ((ListView) menu.findViewById(R.id.q_menu)).performItemClick(null, n, n);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoriesForCurrentCar() {
        // Group 0, row 1. The count 3 under the name must match the item.stores extra checked
        // below.
        Intent list = category(new Intent(), 0, 1, "更换机油滤清器\n3");
        assertEquals(LaborAndMaterialsListActivity.class.getName(), list.getComponent().getClassName());
        List<Fitting> data = (List<Fitting>) list.getSerializableExtra("Data");
        // Index points at the tapped fitting within the whole Data list.
        assertEquals("1101", data.get((Integer) list.getSerializableExtra("Index")).code);
        assertEquals("3", list.getStringExtra("item.stores"));
        // There is no Mark, because the categories screen was started with an empty intent.
        assertNull(list.getSerializableExtra("Mark"));
    }

    @Test
    public void nearbyShopsSortedByDistanceAndNextPage() {
        LaborAndMaterialsListActivity a = start(LaborAndMaterialsListActivity.class, category(new Intent(), 1, 1, "更换机油\n3"));
        ListView list = shops(a, 3);
        String r = rows(list);
        // Compares positions in the joined row text. This checks the nearest-first order and that
        // one shop the server knows is left out.
        assertTrue(r, r.indexOf("安捷养车") < r.indexOf("车博士") && r.indexOf("车博士") < r.indexOf("金桥汽修") && !r.contains("驰骋"));
        assertTrue(r.contains("1.47Km") && r.contains("8.86Km"));
        assertTrue(texts(a.findViewById(R.id.i_work)).contains("机油\n7个比价"));

        PullToRefreshListView ptr = a.findViewById(R.id.listView_laborList);
        // A released pull asks for page 2. The footer returns to its idle label once the answer
        // has been handled.
        pull(ptr, true);
        waitFor(() -> texts(ptr).contains("上拉加载更多"));
        // An unreleased pull only shows the footer, which now says no more data follows. The rows
        // stay as page 1 left them.
        pull(ptr, false);
        assertTrue(texts(ptr).contains("没有更多数据了"));
        assertEquals(r, rows(list));

        // The header opens the item's details, carrying the interwork id of the chosen fitting.
        a.findViewById(R.id.i_work).performClick();
        assertEquals(FittingInfoActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("201", next(a).getStringExtra("interworkId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headerBannerOfAServiceCategoryAndAnOfflinePullOpenAndSkipNothing() {
        // Before the list is started with this intent, the selected fitting inside its Data is
        // marked as a service.
        Intent start = category(new Intent(), 1, 1, "更换机油\n3");
        ((List<Fitting>) start.getSerializableExtra("Data")).get((Integer) start.getSerializableExtra("Index")).dbFrome = "service";
        LaborAndMaterialsListActivity a = start(LaborAndMaterialsListActivity.class, start);
        ListView list = shops(a, 3);
        // Pops the intent recorded by category, so next only sees what this screen starts.
        shadowOf(a).getNextStartedActivity();
        list.performItemClick(null, 0, 0);
        a.findViewById(R.id.i_work).performClick();
        // For a service item, neither a row nor the header starts anything.
        assertNull(next(a));

        // Goes offline and keeps the previous network info so it can be restored.
        NetworkInfo online = network(null);
        PullToRefreshListView ptr = a.findViewById(R.id.listView_laborList);
        pull(ptr, true);
        // Offline, the released pull ends at once with the footer back on its idle label.
        assertTrue(texts(ptr), texts(ptr).contains("上拉加载更多"));
        network(online);
        List<String> pages = new CopyOnWriteArrayList<>();
        // From here each list request is recorded by its Index and answered with a bare result
        // code.
        server.register("laborand_materials_list", f -> {
            pages.add(f.get("Index"));
            return StubServer.result(4);
        });
        pull(ptr, true);
        waitFor(() -> !pages.isEmpty());
        // The offline pull did not use up a page: the only request made asks for page 2.
        assertEquals("[2]", pages.toString());
    }

    @Test
    public void sortAndDistanceFilterReachTheServer() {
        LaborAndMaterialsListActivity a = start(LaborAndMaterialsListActivity.class, category(new Intent(), 1, 1, "更换机油\n3"));
        ListView list = shops(a, 3);
        // Entry 1 of the sort popup reorders the same three shops. The regex waits for the new
        // order.
        choose(a, R.id.radio_3, 1);
        waitFor(() -> rows(list).matches("(?s).*安捷养车.*金桥汽修.*车博士.*"));
        choose(a, R.id.radio_1, 0);
        // Circle 0 of the distance chooser leaves two shops. The one dropped is the last in the
        // distance order seen in the other test.
        shops(a, 2);
        assertTrue(rows(list).matches("(?s).*安捷养车.*车博士.*") && !rows(list).contains("金桥"));
    }

    @Test
    public void labourAndMaterialsOfferShowsBothPricesAndOpensShop() {
        // Started as ProfessionalMaintenanceActivity starts it: the Mark must reach the list and the offer.
        Intent start = new Intent().putExtra("Mark", Constands.Mark.LaborAndMaterial);
        // The Mark has to travel through the categories screen's intent into the list's intent.
        LaborAndMaterialsListActivity a = start(LaborAndMaterialsListActivity.class, category(start, 0, 1, "更换机油滤清器\n3"));
        ListView list = shops(a, 3);
        assertTrue(rows(list).startsWith("安捷养车"));
        // Position 1 is the first shop.
        list.performItemClick(null, 1, 1);
        LaborGoodsActivity g = start(LaborGoodsActivity.class, next(a));
        View page = g.findViewById(R.id.laborGoods_layout);
        waitFor(() -> texts(page).contains("安捷养车"));
        // The offer shows the total and the parts price, each label and amount on its own line.
        assertTrue(texts(page), texts(page).contains("总价：\n¥\n58.00\n配件价格：\n38.00\n"));

        g.findViewById(R.id.labor_phone).performClick();
        // Tapping the phone opens the dialer with the shop's number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, next(g).getAction());
        assertEquals("tel:0571-88880005", next(g).getDataString());
        g.findViewById(R.id.labor_mylayout).performClick();
        // Tapping the shop row opens the shop page by its stored id.
        assertEquals(ShopMainActivity.class.getName(), next(g).getComponent().getClassName());
        assertEquals("5", next(g).getStringExtra("StoredId"));
    }
}
