/*
 * Exercises shop pages, service and product details, favourites, comments, keyword search and the
 * shop map through their activities against the test server. Every test starts Baidu location
 * first. login registers a phone number through the server's APIs, logs that user in and adds one
 * car to the car manager's static list; tests that skip it see the logged-out behaviour. Small
 * helpers build intents from key/value pairs, find the first view of a class in a tree, click
 * adapter rows and gather the texts of rows. The paging and retry tests register handlers that
 * record each Index asked for, so the order of requests can be compared after the UI steps.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvario.activity.BaseSearchActivity;
import com.ralvario.activity.CommentActivity;
import com.ralvario.activity.DialogActivity;
import com.ralvario.activity.LoginViewActivity;
import com.ralvario.activity.ProductDetailsActivity;
import com.ralvario.activity.ProductMainActivity;
import com.ralvario.activity.ServiceDetailActivity;
import com.ralvario.activity.ShopMainActivity;
import com.ralvario.activity.WriteCommentActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.location.BDMapActivity;
import com.ralvario.location.POI;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.User;
import com.ralvario.stubserver.StubServer;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;


/** Shops: the shop page, service and product details, favourites, comments, search and the map. */
public class ShopTest extends AppTestBase {

    /**
     * One number serves registration, verification and login, and server.codes is keyed by it so
     * the code the server sent can be read back.
     */
    private static final String PHONE = "13912345678";

    /** As MainActivity does at start: the screens below wait for a Baidu position. No user is logged in. */
    @Before
    public void locate() {
        ((MyApplication) RuntimeEnvironment.getApplication()).startBaiduLocation();
    }

    /** Registers through the server's APIs and logs in as LoginViewActivity does; gives the user a real car. */
    private User login() throws Exception {
        post("registers", "UserName=" + PHONE + "&PassWord=abc123&Ver_Type=Send");
        // Reuses the code that registration stored for PHONE; the Forget_Get verification returns
        // the Token that the User is built with.
        String token = post("phone_verification", "UserName=" + PHONE + "&PassWord=abc123&Ver_Type=Forget_Get&Ver_Code="
                + server.codes.get(PHONE)).getString("Token");
        User user = new User(PHONE, "abc123", token);
        MyUserManager.getInstance(RuntimeEnvironment.getApplication()).login(user);
        CarItem car = new CarItem().getDefaultCar();
        car.setCarId("car1");
        // Called only for its effect, so the manager is set up before its static myCarList gets
        // the car.
        MyCarManager.getInstance(RuntimeEnvironment.getApplication());
        MyCarManager.myCarList.add(car);
        return user;
    }

    private static Intent extras(Class<?> cls, String... kv) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), cls);
        // kv holds keys and values in turn, so ("StoredId","2") becomes one string extra. An odd
        // count makes kv[i + 1] run past the end and throw.
        for (int i = 0; i < kv.length; i += 2) {
            it.putExtra(kv[i], kv[i + 1]);
        }
        return it;
    }

    /** The first view of the class under v, or null. */
    private static <T extends View> T find(View v, Class<T> cls) {
        // Pre-order and depth-first: v itself is tested before its children, and the first hit in
        // child order wins.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The texts of the list's rows as its adapter draws them. */
    private static void clickRow(ListView l, int pos) {
        // Clicks row pos. The adapter draws that row's view fresh, and pos is passed as both the
        // position and the row id.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of every list under v that is given room to show them. */
    private static String allRows(View v) {
        // A layout height above 0 means a fixed size. Lists sized MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2), and any view that is not a list, add no rows here, though their
        // children are still searched.
        String r = v instanceof ListView && v.getLayoutParams().height > 0 ? rows((ListView) v) : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            r += allRows(((ViewGroup) v).getChildAt(i));
        }
        return r;
    }

    @Test
    public void shopPageShowsInfoServicesProductsAndComments() {
        ShopMainActivity shop = start(ShopMainActivity.class, extras(ShopMainActivity.class, "StoredId", "2"));
        View box = shop.findViewById(R.id.box);
        // The address appears once the shop reply is drawn, so the checks that follow can read the
        // page without waiting again.
        waitFor(() -> texts(box).contains("延安路300号"));
        assertEquals("驰骋标致专修", text(shop, R.id.shop_main_name));
        assertTrue(texts(box).contains("0571-88880002"));
        assertTrue(texts(box).contains("钣金喷漆"));
        // The service tab's label starts with "服务(" and carries a count after it.
        assertTrue(text(shop, R.id.shop_radio_service).startsWith("服务("));

        shop.findViewById(R.id.shop_radio_service).performClick();
        waitFor(() -> find(box, ListView.class) != null);
        // The row texts serve as the failure message, so a mismatch shows what the list held.
        assertTrue(rows(find(box, ListView.class)), rows(find(box, ListView.class)).contains("刹车"));
        clickRow(find(box, ListView.class), 0);
        Intent detail = next(shop);
        assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 of the service tab opens service 132; row 0 of the product tab below opens product
        // 805.
        assertEquals("132", detail.getStringExtra("ServiceId"));

        shop.findViewById(R.id.shop_radio_product).performClick();
        waitFor(() -> find(box, ListView.class) != null);
        // The price symbol and the amount come out as separate lines of the row text.
        assertTrue(rows(find(box, ListView.class)).contains("¥\n218.00"));
        clickRow(find(box, ListView.class), 0);
        Intent product = next(shop);
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("805", product.getStringExtra("productId"));

        shop.findViewById(R.id.shop_radio_comment).performClick();
        waitFor(() -> find(box, ListView.class) != null);
        assertTrue(rows(find(box, ListView.class)).contains("标致专修确实专业"));

        // badges "1,3": the second one (带件维修) opens its explanation page
        shop.findViewById(R.id.image_visited).performClick();
        Intent badge = next(shop);
        // The badge id travels under the extra key "1234".
        assertEquals("3", badge.getStringExtra("1234"));
        DialogActivity dialog = start(DialogActivity.class, badge);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("允许您自带配件"));
    }

    @Test
    public void shopTabsLoadAfterOfflineOrWhenChosenAgainBeforeTheirReply() throws Exception {
        JSONObject reply = post("merchants", "ShopId=2&Latitude=30.2741&Longitude=120.1551");
        // Dropping StoreScope from the stored reply leaves the page without the scope text that
        // the first test found.
        reply.getJSONArray("Content").getJSONObject(0).getJSONObject("StoreBasic").remove("StoreScope");
        server.register("merchants", f -> reply);
        ShopMainActivity shop = start(ShopMainActivity.class, extras(ShopMainActivity.class, "StoredId", "2"));
        View box = shop.findViewById(R.id.box);
        waitFor(() -> texts(box).contains("延安路300号"));
        assertFalse(texts(box).contains("钣金喷漆"));

        // The service tab is chosen while offline and then left, so it has no data yet. Each pass
        // of the loop then opens a tab, leaves it before its reply and opens it again, and must
        // still end up with a list.
        NetworkInfo online = network(null);
        shop.findViewById(R.id.shop_radio_service).performClick();
        shop.findViewById(R.id.shop_radio_intro).performClick();
        network(online);
        for (int tab : new int[] {R.id.shop_radio_service, R.id.shop_radio_product, R.id.shop_radio_comment}) {
            shop.findViewById(tab).performClick();
            shop.findViewById(R.id.shop_radio_intro).performClick();
            shop.findViewById(tab).performClick();
            waitFor(() -> find(box, ListView.class) != null);
        }
        // After the loop, switching back to the service and product tabs shows their rows with no
        // wait, so a tab that has loaded keeps its data.
        assertTrue(rows(find(box, ListView.class)).contains("标致专修确实专业"));
        shop.findViewById(R.id.shop_radio_service).performClick();
        assertTrue(rows(find(box, ListView.class)).contains("刹车"));
        shop.findViewById(R.id.shop_radio_product).performClick();
        assertTrue(rows(find(box, ListView.class)).contains("¥\n218.00"));
    }

    @Test
    public void productShopPageWithoutShopDataLoadsItsTabsAfterOfflineOrWhenChosenAgain() throws Exception {
        // Result 0 with an empty Content array gives the product page no shop data.
        server.register("merchants", f -> StubServer.result(0).put("Content", new JSONArray()));
        JSONObject products = post("shop_product", "ShopId=2");
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks on the latch, so every tab click below happens before any product
        // reply arrives; countDown then releases the held requests.
        server.register("shop_product", f -> {
            answer.await();
            return products;
        });
        ProductMainActivity page = start(ProductMainActivity.class, extras(ProductMainActivity.class, "StoredId", "2"));
        // Once the intro tab is checked, the page is ready for tab clicks.
        waitFor(() -> ((RadioButton) page.findViewById(R.id.shop_radio_intro)).isChecked());

        // Service is chosen while offline, then product, service and product again while the
        // product reply is held; both tabs must still fill once it arrives.
        NetworkInfo online = network(null);
        page.findViewById(R.id.shop_radio_service).performClick();
        network(online);
        page.findViewById(R.id.shop_radio_product).performClick();
        page.findViewById(R.id.shop_radio_service).performClick();
        page.findViewById(R.id.shop_radio_product).performClick();
        answer.countDown();
        View box = page.findViewById(R.id.box_product);
        waitFor(() -> allRows(box).contains("218.00"));
        page.findViewById(R.id.shop_radio_service).performClick();
        waitFor(() -> allRows(box).contains("刹车"));
    }

    @Test
    public void callingAndMapOfTheShop() {
        ShopMainActivity shop = start(ShopMainActivity.class, extras(ShopMainActivity.class, "StoredId", "2"));
        // Waits for the phone row to exist before clicking it.
        waitFor(() -> shop.findViewById(R.id.list_complany_phone) != null);
        shop.findViewById(R.id.list_complany_phone).performClick();
        Intent dial = next(shop);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the shop's phone as a tel: URI. ACTION_DIAL opens the dialer
        // without placing the call.
        assertEquals("tel:0571-88880002", dial.getDataString());

        shop.findViewById(R.id.list_complany_name).performClick();
        Intent map = next(shop);
        assertEquals(BDMapActivity.class.getName(), map.getComponent().getClassName());
        BDMapActivity mapScreen = start(BDMapActivity.class, map);
        // The map screen draws its POIs as rows, and here one row holds the shop's name and
        // address.
        String poi = rows((ListView) mapScreen.findViewById(R.id.bmapView));
        assertEquals("驰骋标致专修\n杭州市上城区延安路300号\n", poi);
        // The same shop arrives as a POI in the extra_pois list, and its coordinates are checked
        // to within 1e-6 degrees.
        POI point = map.<POI>getParcelableArrayListExtra("extra_pois").get(0);
        assertEquals(30.2583, point.getLatitude(), 1e-6);
        assertEquals(120.1647, point.getLongitude(), 1e-6);
    }

    @Test
    public void serviceDetailIsFavouritedAndUnfavourited() throws Exception {
        User user = login();
        ServiceDetailActivity d = start(ServiceDetailActivity.class, extras(ServiceDetailActivity.class, "ServiceId", "132"));
        // An empty name means the detail reply has not been drawn yet.
        waitFor(() -> text(d, R.id.ser_de_sername).length() > 0);
        assertEquals("发动机清洗", text(d, R.id.ser_de_sername));
        assertEquals("160.00", text(d, R.id.ser_de_price));
        assertEquals("驰骋标致专修", text(d, R.id.ser_de_storename));
        assertEquals("添加收藏(0)", text(d, R.id.ser_de_favorC));
        d.findViewById(R.id.add_myfavourite).performClick();
        // The label flips to the kept text at once, before the server answers, and keeps the count
        // of 0 it loaded with.
        assertEquals("已收藏(0)", text(d, R.id.ser_de_favorC));
        waitFor(() -> d.getString(R.string.save_favor_sucessed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.accounts.isFavorite(user.getToken(), "132"));

        // opened again: the server says it is kept; the tap removes it
        ServiceDetailActivity again = start(ServiceDetailActivity.class, extras(ServiceDetailActivity.class, "ServiceId", "132"));
        // A fresh screen reads the kept state and a count of 1 from the server.
        waitFor(() -> "已收藏(1)".equals(text(again, R.id.ser_de_favorC)));
        again.findViewById(R.id.ser_de_favbtn).performClick();
        waitFor(() -> d.getString(R.string.cancel_favor_sucessed).equals(ShadowToast.getTextOfLatestToast()));
        // After the removal, the label returns to the add text but keeps the count of 1 it loaded
        // with.
        assertEquals("添加收藏(1)", text(again, R.id.ser_de_favorC));
        assertFalse(server.accounts.isFavorite(user.getToken(), "132"));
    }

    @Test
    public void detailsIgnoreEarlyTapsShowTheServicePriceAndUndoAFailedFavourite() throws Exception {
        login();
        // While offline neither detail screen loads. The favourite taps and the shop row tap must
        // then do nothing: no activity starts and no toast appears.
        NetworkInfo online = network(null);
        ServiceDetailActivity d = start(ServiceDetailActivity.class, extras(ServiceDetailActivity.class, "ServiceId", "132"));
        d.findViewById(R.id.add_myfavourite).performClick();
        ProductDetailsActivity p = start(ProductDetailsActivity.class, extras(ProductDetailsActivity.class, "productId", "807"));
        p.findViewById(R.id.add_myfavourite).performClick();
        p.findViewById(R.id.shop_content_linearlayout).performClick();
        assertNull(next(p));
        assertNull(ShadowToast.getTextOfLatestToast());

        // a service whose price differs from its work-hour fee
        network(online);
        JSONObject reply = post("goods_detail", "ServiceId=132");
        // ServicePrice is given in hundredths, so 18000 shows as 180.00. ser_de_gsf keeps the
        // 160.00 from the unchanged part of the reply.
        reply.getJSONObject("Content").put("ServicePrice", "18000");
        server.register("goods_detail", f -> reply);
        ServiceDetailActivity loaded = start(ServiceDetailActivity.class, extras(ServiceDetailActivity.class, "ServiceId", "132"));
        waitFor(() -> text(loaded, R.id.ser_de_sername).length() > 0);
        assertEquals("180.00", text(loaded, R.id.ser_de_price));
        assertEquals("160.00", text(loaded, R.id.ser_de_gsf));

        // Making synallmydata return result 1 fails the favourite save. The screen shows
        // network_failure and puts the label back to the add text with its count of 0.
        server.register("synallmydata", f -> StubServer.result(1));
        loaded.findViewById(R.id.add_myfavourite).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(loaded.getString(R.string.network_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("添加收藏(0)", text(loaded, R.id.ser_de_favorC));
    }

    @Test
    public void productDetailAndTheSampleCarCannotKeepFavourites() {
        // There is no login here, so the favourite tap only shows the no-car toast and leaves the
        // count at 0.
        ProductDetailsActivity p = start(ProductDetailsActivity.class, extras(ProductDetailsActivity.class, "productId", "807"));
        waitFor(() -> text(p, R.id.ser_de_sername).length() > 0);
        assertEquals("博世 前刹车片 标致307适用", text(p, R.id.ser_de_sername));
        assertEquals("¥218.00", text(p, R.id.ser_de_price));
        assertEquals("0571-88880002", text(p, R.id.ser_de_phone));
        // The product's attributes are drawn in a GridView inside the intro table.
        String grid = rows(find(p.findViewById(R.id.shop_intro_tablelayout), GridView.class));
        assertTrue(grid, grid.contains("位置") && grid.contains("陶瓷"));

        p.findViewById(R.id.add_myfavourite).performClick();
        assertEquals("没有添加爱车,还不能收藏哦亲", ShadowToast.getTextOfLatestToast());
        assertEquals("添加收藏(0)", text(p, R.id.ser_de_favorC));
    }

    @Test
    public void writtenCommentIsListed() throws Exception {
        login();
        ServiceDetailActivity d = start(ServiceDetailActivity.class, extras(ServiceDetailActivity.class, "ServiceId", "132"));
        waitFor(() -> text(d, R.id.ser_de_sername).length() > 0);
        d.findViewById(R.id.add_comment).performClick();
        CommentActivity list = start(CommentActivity.class, next(d));
        ListView lv = (ListView) list.findViewById(R.id.listView_comment);
        waitFor(() -> rows(lv).contains("发动机清洗后怠速平稳多了"));
        int before = lv.getAdapter().getCount();

        list.findViewById(R.id.right_button2).performClick();
        // The list starts the writer for a result. The recorded intent is used both to start the
        // writer and, later, to hand its result back.
        ShadowActivity.IntentForResult toWrite = shadowOf(list).getNextStartedActivityForResult();
        WriteCommentActivity write = start(WriteCommentActivity.class, toWrite.intent);
        ((RatingBar) write.findViewById(R.id.ratingbar_default)).setRating(4f);
        ((EditText) write.findViewById(R.id.edittext_content)).setText("师傅很耐心，清洗后油耗也降了一点。");
        write.findViewById(R.id.right_button).performClick();
        waitFor(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
        write.findViewById(R.id.left_button_1).performClick();
        // Delivers the writer's result code and intent to the list as a return would, and the new
        // comment then appears in the list.
        shadowOf(list).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        waitFor(() -> rows(lv).contains("师傅很耐心"));
        assertEquals(before + 1, lv.getAdapter().getCount());
        // The new comment is listed above the older one.
        assertTrue(rows(lv).indexOf("师傅很耐心") < rows(lv).indexOf("发动机清洗后怠速平稳多了"));
    }

    @Test
    public void commentNeedsLoginRatingAndElevenTo150Characters() throws Exception {
        ServiceDetailActivity d = start(ServiceDetailActivity.class, extras(ServiceDetailActivity.class, "ServiceId", "132"));
        waitFor(() -> text(d, R.id.ser_de_sername).length() > 0);
        d.findViewById(R.id.add_comment).performClick();
        // While logged out, the comment button opens the login screen instead of the writer.
        assertEquals(LoginViewActivity.class.getName(), next(d).getComponent().getClassName());

        login();
        WriteCommentActivity w = start(WriteCommentActivity.class, extras(WriteCommentActivity.class, "Commodity", "132",
                "ShopId", "2", "TargetType", "3", "OjbectSource", "null", "ObjId", "132"));
        EditText text = (EditText) w.findViewById(R.id.edittext_content);
        text.setText("十一个字的评论内容正好");
        w.findViewById(R.id.right_button).performClick();
        // Text of a valid length is still refused while no rating is set.
        assertEquals("请对商品或服务打分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((RatingBar) w.findViewById(R.id.ratingbar_default)).setRating(2f);
        // The first string has 10 characters, one too few. The second is 151 copies of one
        // character, one too many. Anything from 11 to 150 passes.
        for (String bad : new String[] {"十个字的评论内容正好", new String(new char[151]).replace('\0', '好')}) {
            // Cleared so that each check reads the dialog from this submit, not the previous one.
            ShadowAlertDialog.reset();
            text.setText(bad);
            w.findViewById(R.id.right_button).performClick();
            assertEquals("您所输入的评论字数过少或过多", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        ShadowAlertDialog.reset();
        text.setText("十一个字的评论内容正好");
        w.findViewById(R.id.right_button).performClick();
        waitFor(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // A null here proves that the valid submit raised no alert.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Reads the comments back through the API to check the text and the star value, which is
        // stored as "2.0" for a rating of 2.
        JSONObject listed = post("shop_commentary", "CommentType=Service&ShopId=132");
        assertEquals("十一个字的评论内容正好", listed.getJSONArray("Content").getJSONObject(0).getString("CommentContent"));
        assertEquals("2.0", listed.getJSONArray("Content").getJSONObject(0).getString("CommentStar"));
    }

    @Test
    public void keywordSearchOpensAShop() {
        BaseSearchActivity search = start(BaseSearchActivity.class, extras(BaseSearchActivity.class, "interfaceName", "bumpshop",
                "Type", "", "FromKind", "6", "mSelectedDistance", "", "ownPieces", "2", "searchFilter", ""));
        EditText key = (EditText) search.findViewById(R.id.input_search_key);
        key.requestFocus();
        shadowOf(search).setCurrentFocus(key);
        // Input made only of spaces counts as no key.
        key.setText("  ");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字或返回列表", ShadowToast.getTextOfLatestToast());

        key.setText("延安路");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = find(search.findViewById(R.id.listView_around), ListView.class);
        waitFor(() -> rows(list).contains("驰骋标致专修"));
        // The key filters the shops, so a shop that does not match is left out.
        assertFalse(rows(list).contains("车博士"));
        // The first data row comes after any header rows.
        clickRow(list, list.getHeaderViewsCount());
        Intent shop = next(search);
        assertEquals(ShopMainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("StoredId"));
    }

    /** The search screen as the shop lists open it, with its search submitted for the key. */
    private static BaseSearchActivity searchFor(BaseSearchActivity search, String key) {
        // Null opens a fresh search screen. An existing one is reused, so a second search restarts
        // its paging.
        if (search == null) {
            search = start(BaseSearchActivity.class, extras(BaseSearchActivity.class, "interfaceName", "bumpshop",
                    "Type", "", "FromKind", "6", "mSelectedDistance", "", "ownPieces", "2", "searchFilter", ""));
        }
        EditText field = (EditText) search.findViewById(R.id.input_search_key);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field);
        field.setText(key);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** Drags the search results up past their end by a full footer and lets go, as a user asks for the next page. */
    private static void pullSearchList(BaseSearchActivity search) {
        PullToRefreshListView v = (PullToRefreshListView) search.findViewById(R.id.listView_around);
        // Selecting the last row puts the list at its end, where an upward drag asks for more
        // instead of scrolling.
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at y 300, moves to 250, then to 0, and lifts: a drag of 300 pixels
        // upward. All four events share the down time t.
        float[] ys = {300, 250, 0, 0};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
        }
    }

    /** The search API answers page 1 (all shops) and then no more; failFirst makes its first answer a failure. */
    private List<String> searchPagesAsked(boolean failFirst) throws Exception {
        JSONObject page1 = post("bumpshop", "Index=1");
        List<String> asked = new CopyOnWriteArrayList<>();
        server.register("bumpshop", f -> {
            asked.add(f.get("Index"));
            // With failFirst, the first request fails whatever its Index. After that, Index 1 gets
            // the real first page and any other Index gets result 4, which ends paging with the
            // nothing-more toast.
            return failFirst && asked.size() == 1 ? StubServer.result(1) : "1".equals(f.get("Index")) ? page1 : StubServer.result(4);
        });
        return asked;
    }

    @Test
    public void searchAsksOnePagePerPullAndPagesAgainAfterANewSearch() throws Exception {
        List<String> asked = searchPagesAsked(false);
        BaseSearchActivity search = searchFor(null, "汽修");
        ListView list = find(search.findViewById(R.id.listView_around), ListView.class);
        waitFor(() -> list.getAdapter().getCount() > 0);
        pullSearchList(search);
        waitFor(() -> search.getString(R.string.network_nothingmore).equals(ShadowToast.getTextOfLatestToast()));

        searchFor(search, "汽修");
        // The new search asks for page 1 again and its pull asks for page 2, so asked becomes
        // ["1","2","1","2"]: paging restarted instead of going on to page 3.
        waitFor(() -> asked.size() >= 3 && list.getAdapter().getCount() > 0);
        pullSearchList(search);
        waitFor(() -> asked.size() >= 4);
        assertEquals(List.of("1", "2", "1", "2"), asked);
    }

    @Test
    public void searchRetryAndOfflinePullAskTheSamePageAgain() throws Exception {
        List<String> asked = searchPagesAsked(true);
        BaseSearchActivity search = searchFor(null, "汽修");
        View results = search.findViewById(R.id.search_layout);
        // The first reply fails, which shows the error view; its retry button asks for page 1
        // again and gets rows.
        waitFor(() -> results.findViewWithTag("ErrorView") != null);
        results.findViewWithTag("ErrorView").findViewById(R.id.btn1).performClick();
        ListView list = find(results, ListView.class);
        waitFor(() -> list.getAdapter().getCount() > 0);

        NetworkInfo online = network(null);
        pullSearchList(search);
        // Offline, the pull sends nothing and the footer still shows its pull-up prompt. The pull
        // made once back online asks for page 2, so asked is ["1","1","2"].
        assertTrue(texts(search.findViewById(R.id.listView_around)).contains("上拉加载更多"));
        network(online);
        pullSearchList(search);
        waitFor(() -> asked.size() >= 3);
        assertEquals(List.of("1", "1", "2"), asked);
    }

    @Test
    public void searchClosedBeforeAPositionStopsWaitingForIt() {
        ((MyApplication) RuntimeEnvironment.getApplication()).stopBaiduLocation();
        BaseSearchActivity search = searchFor(null, "汽修");
        search.cancelSearch(null);
        // Passes once no live thread's stack mentions BaseSearchActivity$newThread, meaning the
        // cancel ended the waiting thread.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("BaseSearchActivity$newThread")));
    }
}
