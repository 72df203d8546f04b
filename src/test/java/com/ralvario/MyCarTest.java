/*
 * Robolectric tests that drive the my-car screens end to end: adding a car from the home screen,
 * listing, switching, deleting and editing cars, and choosing tyre sizes. Each test either seeds
 * cars into tbl_car through CarInDB and MyCarManager, or logs a user in against the stub server.
 * The helpers chain screens by hand. go builds the activity an intent names, take pulls the next
 * intent the app started, and returnTo hands a finished screen's result back to its caller. flow
 * records every screen go built so backHome can tear the stack down. startHome must run before
 * addCar or backHome, because both use the home controller it sets.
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
import android.database.Cursor;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.activity.CarLincenseActivity;
import com.ralvario.activity.DisplacementActivity;
import com.ralvario.activity.EditMyCarActivity;
import com.ralvario.activity.EnginNumActivity;
import com.ralvario.activity.MainActivity;
import com.ralvario.activity.MenuMyCarActivity;
import com.ralvario.activity.TyleChoseActivity;
import com.ralvario.activity.VehicleActivity;
import com.ralvario.activity.VinActivity;
import com.ralvario.activity.ZoneActivity;
import com.ralvario.activity.base.NetWorkBaseActivity;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.db.CXDDatabaseHelper;
import com.ralvario.db.CarInDB;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.User;
import com.ralvario.stubserver.AccountApis;
import com.ralvario.stubserver.StubServer;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** My car: add (brand → series → VIN → … → plate → engine number), list, switch, delete, edit, tyre sizes. */
public class MyCarTest extends AppTestBase {

    /**
     * Controllers of the screens go started, oldest first; backHome destroys them newest first and
     * empties the list.
     */
    private final List<ActivityController<?>> flow = new ArrayList<>();
    /**
     * Set only by startHome; addCar pauses it and backHome restarts it, so both fail on null
     * without startHome first.
     */
    private ActivityController<MainActivity> home;

    @Test
    public void addCarLoggedOutShowsOnHomeAndInMyCarsAfterRestart() throws Exception {
        // The home screen is built, then its centre button starts the add flow because the test
        // has no car yet.
        MainActivity main = startHome();
        main.findViewById(R.id.imageButton_center).performClick();   // no car yet: add one
        // After the VIN, two more list screens follow, and the rows containing the last two texts
        // are clicked; addCar returns the engine-number screen that comes after the plate screen.
        Activity engine = addCar("大众", "宝来", "LFV2A21K0D1234567", "FV7160BBMBG", "1.6L 自动豪华型");
        ((EditText) engine.findViewById(R.id.engin_input)).setText("EN123456");
        ((EditText) engine.findViewById(R.id.brand_input)).setText("DC7204X-REG");
        ((NetWorkBaseActivity) engine).orangeGoButton.performClick();
        // The brand_input text is saved as the register code of the only tbl_car row, which the
        // next line reads back.
        assertTrue(ShadowToast.showedToast("车辆添加成功!"));
        assertEquals("DC7204X-REG", new CarInDB().queryAll().get(0).getCarRegisterCode());
        backHome();
        // Once home restarts, its centre button shows the new car's brand image.
        assertEquals(R.drawable.carbrand_37, drawableOf(main, R.id.imageButton_center));

        String[] row = carRow();
        // The plate joins the province chosen on the zone grid to the typed "A12345". The engine
        // number is the one typed; the style id and tyre size come from the choices made in the
        // flow, not from typing.
        assertEquals("宝来|沪A12345|EN123456|5103|205/55 R16|LFV2A21K0D1234567", row[1]);
        // A restart: the logged-out user's cars come back from SQLite.
        forget(MyCarManager.class);
        // forget drops the singleton so getInstance builds a new manager, and clearing the static
        // list removes cars kept in memory. The list screen can then show the car only by reading
        // it from SQLite.
        MyCarManager.myCarList.clear();
        MenuMyCarActivity list = start(MenuMyCarActivity.class, new Intent());
        String shown = texts(list.findViewById(R.id.mycar_list));
        // Each list row shows the series name above the first ten characters of the row's stored
        // _id.
        assertTrue(shown, shown.contains("宝来\n" + row[0].substring(0, 10)));
    }

    @Test
    public void addSecondCarAndSwitchToItOnHome() {
        // The seeded id doubles as the sort key for carRow and the list. Brand 43 and series 430
        // give the carbrand_43 image checked below.
        seedCar("2020:01:01 08:00:00", "43", "430", "雅阁", "6201", "8");
        MainActivity main = startHome();
        // With a car already present, the centre button opens a pan of cars whose "add" entry
        // starts the flow.
        main.findViewById(R.id.imageButton_center).performClick();   // opens the car pan
        byText(main.getWindow().getDecorView(), "添加爱车").performClick();
        Activity engine = addCar("标致", "标致408", "LH16DKBG5D0000001", "2.0L", "2.0L 自动豪华版");
        ((EditText) engine.findViewById(R.id.engin_input)).setText("EN408");
        ((NetWorkBaseActivity) engine).orangeGoButton.performClick();
        backHome();
        // The new car takes the centre button and the seeded car moves to the left one.
        assertEquals(R.drawable.carbrand_85, drawableOf(main, R.id.imageButton_center));
        assertEquals(R.drawable.carbrand_43, drawableOf(main, R.id.imagebutton_left));

        // Tapping the left button while the pan is open makes that car current and moves it to the
        // centre.
        main.findViewById(R.id.imageButton_center).performClick();
        main.findViewById(R.id.imagebutton_left).performClick();
        assertEquals(R.drawable.carbrand_43, drawableOf(main, R.id.imageButton_center));
        assertEquals("雅阁", MyCarManager.getInstance(main).getCurrentCar().getCarSeriersName());
    }

    @Test
    public void deleteCarInMyCars() {
        seedCar("2020:01:01 08:00:00", "43", "430", "雅阁", "6201", "8");
        seedCar("2021:01:01 08:00:00", "40", "410", "卡罗拉", "6101", "2");
        MenuMyCarActivity list = start(MenuMyCarActivity.class, new Intent());
        ListView lv = list.findViewById(R.id.mycar_list);
        // The list puts the newest car first, so child 0 is the 2021 row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);   // 卡罗拉, the newest
        // Deletion happens only after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting because the adapter's count changes only after the delete completes.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("雅阁", texts(lv.getAdapter().getView(0, null, lv)).split("\n")[0]);
        assertEquals(1, new CarInDB().queryAll().size());
        // With the current car deleted, the remaining car becomes current.
        assertEquals("雅阁", MyCarManager.getInstance(list).getCurrentCar().getCarSeriersName());
    }

    @Test
    public void editEngineNumberAndVin() {
        seedCar("2020:01:01 08:00:00", "85", "330", "标致307", "7780", "3");
        MenuMyCarActivity list = start(MenuMyCarActivity.class, new Intent());
        ListView lv = list.findViewById(R.id.mycar_list);
        // A plain item click opens the edit screen for that car, taken from the started intents.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        EditMyCarActivity edit = go(take());
        assertTrue(texts(edit.findViewById(R.id.edit_car_layout)).contains("标致307\n浙A88888"));

        edit.findViewById(R.id.engin_input).performClick();
        EnginNumActivity engine = go(take());
        ((EditText) engine.findViewById(R.id.engin_input)).setText("NEW-ENGINE");
        engine.orangeGoButton.performClick();
        // The engine screen's result goes to the edit screen, which shows the new number.
        returnTo(edit, engine);
        edit.findViewById(R.id.vin_input).performClick();
        VinActivity vin = go(take());
        ((EditText) vin.findViewById(R.id.vin_input)).setText("lh16ckaf900000009");
        vin.orangeGoButton.performClick();
        // Submitting a VIN also starts a style list. take consumes that intent so the next take
        // does not return it.
        take();   // the style list; the user goes back to the edit screen
        returnTo(edit, vin);
        // The VIN typed in lower case comes back upper-cased.
        assertEquals("LH16CKAF900000009", ((TextView) edit.findViewById(R.id.vin_input)).getText().toString());

        // Saving finishes the edit screen and updates the seeded row. Only the engine number and
        // VIN differ from the seed values.
        edit.orangeGoButton.performClick();
        assertTrue(edit.isFinishing());
        String[] row = carRow();
        assertEquals("标致307|浙A88888|NEW-ENGINE|7780|195/65 R15|LH16CKAF900000009", row[1]);
    }

    @Test
    public void loggedInEditIsSavedOnlyWhenTheServerTakesIt() throws Exception {
        // The stub account is given one car, c7, with a buy time, so the edit below can be checked
        // to keep fields it does not show.
        String phone = "13900002222";
        AccountApis.User user = new AccountApis.User();
        user.password = "pw123456";
        CarItem own = new CarItem().getDefaultCar();
        own.setCarId("c7");
        own.setCarBuyTime("2019:05:01");
        user.cars.put("c7", own.toJSONObject());
        server.accounts.users.put(phone, user);
        // post also asserts that the login succeeded. The returned token makes the app's later
        // requests count as this user's.
        String token = post("logins", "UserName=" + phone + "&PassWord=pw123456").getString("Token");
        MyUserManager.getInstance(MyApplication.getInstance()).login(new User(phone, "pw123456", token));
        MyCarManager cars = MyCarManager.getInstance(MyApplication.getInstance());
        // down fetches the user's cars from the stub. The wait holds until the list fills, because
        // the edit screen needs a current car.
        cars.down(MyUserManager.getInstance(MyApplication.getInstance()).getCurrentUser(), null);
        waitFor(() -> !cars.getCarList().isEmpty());

        // An edit screen started without extras edits the current car, here c7.
        EditMyCarActivity edit = go(new Intent(MyApplication.getInstance(), EditMyCarActivity.class));
        ((EditText) edit.findViewById(R.id.engin_input)).setText("EN-SAVED");
        edit.orangeGoButton.performClick();
        waitFor(edit::isFinishing);
        JSONObject stored = user.cars.get("c7");
        // The server copy now has the new engine number and still has the original buy time.
        assertEquals("EN-SAVED 2019:05:01", stored.getString("CarEngineNumber") + " " + stored.getString("CarBuyTime"));

        // The server refuses the next save, then the phone is offline: the screen stays and says so.
        EditMyCarActivity again = go(new Intent(MyApplication.getInstance(), EditMyCarActivity.class));
        // Every sync now replies with Result 1. The screen shows network_failure and stays open
        // rather than finishing.
        server.register("synallmydata", f -> StubServer.result(1));
        again.orangeGoButton.performClick();
        waitFor(() -> again.getString(R.string.network_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        ShadowToast.reset();
        // With network set to null, the same toast appears before the next line without waiting,
        // and the screen again stays open.
        network(null);
        again.orangeGoButton.performClick();
        assertEquals(again.getString(R.string.network_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void chooseTyreSizes() {
        seedCar("2020:01:01 08:00:00", "85", "330", "标致307", "7780", "3");
        EditMyCarActivity edit = go(new Intent(MyApplication.getInstance(), EditMyCarActivity.class));
        // Tapping the wheel row opens the tyre picker.
        edit.findViewById(R.id.Real_wheel).performClick();
        TyleChoseActivity tyre = go(take());
        GridView front = tyre.findViewById(R.id.front_grid), rear = tyre.findViewById(R.id.real_grid);
        // The rear grid's adapter is set later, so the test waits for it before reading either
        // grid.
        waitFor(() -> rear.getAdapter() != null);
        assertEquals(2, front.getAdapter().getCount());
        // Position 1 of each grid holds "205/55 R16"; tapping its text view selects it.
        byText(front.getAdapter().getView(1, null, front), "205/55 R16").performClick();
        byText(rear.getAdapter().getView(1, null, rear), "205/55 R16").performClick();
        tyre.orangeGoButton.performClick();
        // The picker finishes with result code 2, which the edit screen receives through returnTo.
        assertEquals(2, shadowOf(tyre).getResultCode());
        returnTo(edit, tyre);
        assertEquals("205/55 R16", ((TextView) edit.findViewById(R.id.front_wheel)).getText().toString());
        edit.orangeGoButton.performClick();
        // The front size now sits in the fifth column, before the seeded VIN.
        assertTrue(carRow()[1].endsWith("|205/55 R16|LH16CKAF900000001"));
    }

    @Test
    public void loggedInUsersNewCarReachesServer() throws Exception {
        String phone = "13900001111";
        // A new user is registered and verified with the code the stub recorded, giving a real
        // token to sync with.
        post("registers", "UserName=" + phone + "&PassWord=pw123456&Ver_Type=Send");
        String token = post("phone_verification", "UserName=" + phone + "&Ver_Code=" + server.codes.get(phone))
                .getString("Token");
        MyUserManager.getInstance(MyApplication.getInstance()).login(new User(phone, "pw123456", token));
        MainActivity main = startHome();
        main.findViewById(R.id.imageButton_center).performClick();
        Activity engine = addCar("丰田", "卡罗拉", "LFMARE2C0D0000001");   // one style: straight to the plate
        ((EditText) engine.findViewById(R.id.engin_input)).setText("TY2013");
        ((NetWorkBaseActivity) engine).orangeGoButton.performClick();
        // For a logged-in user, saving shows the sync toast, and the car reaches the stub account
        // later.
        assertTrue(ShadowToast.showedToast("正在同步车辆信息..."));
        waitFor(() -> !server.accounts.users.get(phone).cars.isEmpty());
        // The account's only car carries the series, style id, plate and engine number from the
        // flow.
        JSONObject car = server.accounts.users.get(phone).cars.values().iterator().next();
        assertEquals("卡罗拉 6101 沪A12345 TY2013", car.getString("CarSeriersName") + " " + car.getString("CarStyleId")
                + " " + car.getString("CarLicense") + " " + car.getString("CarEngineNumber"));
    }

    @Test
    public void newCarWhoseUploadFailsIsAddedOnce() throws Exception {
        // Any token will do here, because every sync is refused on the next line.
        MyUserManager.getInstance(MyApplication.getInstance()).login(new User("13900003333", "pw123456", "t"));
        server.register("synallmydata", f -> StubServer.result(1));
        MainActivity main = startHome();
        main.findViewById(R.id.imageButton_center).performClick();
        Activity engine = addCar("丰田", "卡罗拉", "LFMARE2C0D0000001");
        ((EditText) engine.findViewById(R.id.engin_input)).setText("TY2013");
        ShadowToast.reset();
        ((NetWorkBaseActivity) engine).orangeGoButton.performClick();
        // Even when the upload fails, the home screen is started, so the car is kept on the phone.
        assertEquals(MainActivity.class.getName(), take().getComponent().getClassName());   // saved on the phone
        waitFor(() -> engine.getString(R.string.network_failure).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, nothing else was started, so a failed upload does not lead to
        // the car being added a second time.
        assertNull(shadowOf(MyApplication.getInstance()).peekNextStartedActivity());
    }

    @Test
    public void inputChecks() {
        CarItem car = new CarItem();
        car.setCarBrandId("85");
        car.setCarSeriersId("330");
        VinActivity vin = go(new Intent(MyApplication.getInstance(), VinActivity.class).putExtra("NewCar", car));
        EditText vinText = vin.findViewById(R.id.vin_input);
        // Each pair is an input and the name of the string resource its toast must show: empty,
        // too short, the wrong brand, and no server match.
        String[][] vins = {{"", "vin_input"}, {"LH16CKAF9", "vin_wrong"}, {"LFMARE2C0D0000001", "vin_brand_wrong"},
                {"LZZZZZZZ0D0000001", "notResult"}};
        for (String[] v : vins) {
            vinText.setText(v[0]);
            vin.orangeGoButton.performClick();
            // The name is turned into a resource id at run time, so a renamed resource fails here.
            String want = vin.getString(vin.getResources().getIdentifier(v[1], "string", vin.getPackageName()));
            waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        assertNull(next(vin));

        CarLincenseActivity plate = go(new Intent(vin, CarLincenseActivity.class).putExtra("NewCar", car));
        // A five-character plate and one starting with a digit both get the same hint.
        for (String p : new String[] {"A1234", "1A2345"}) {
            ((EditText) plate.findViewById(R.id.car_license_license)).setText(p);
            plate.orangeGoButton.performClick();
            assertEquals(plate.getString(R.string.license_error_hint), ShadowToast.getTextOfLatestToast());
        }
        assertNull(next(plate));

        EnginNumActivity engine = go(new Intent(plate, EnginNumActivity.class).putExtra("NewCar", car));
        engine.orangeGoButton.performClick();
        // An empty engine number is refused with the engin_input hint.
        assertEquals(engine.getString(R.string.engin_input), ShadowToast.getTextOfLatestToast());
        assertNull(next(engine));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));   // an empty spot, nothing focused
    }

    @Test
    public void carVinRepliesOfOneStyleOrWithoutContent() throws Exception {
        CarItem car = new CarItem();
        car.setCarBrandId("37");
        car.setCarSeriersId("210");
        car.setCarVin("LFV2A21K0D1234567");
        // One vehicle, one displacement and one style, with JumpCode 4, as the car_vin reply that
        // the displacement screen also receives as an extra.
        JSONObject oneStyle = StubServer.result(0).put("JumpCode", "4").put("Content", new JSONObject(
                "{Vehicle:[{VehicleId:'V2101',VehicleName:'宝来轿车',SerialName:'宝来'}],"
                + "Car_Displacement:[{DisplacementId:'2',DisplacementName:'1.6L 自然吸气'}],"
                + "Car_Style:[{StyleId:'5101',StyleName:'宝来 2013款 1.6L 手动时尚型'}]}"));
        server.register("car_vin", f -> oneStyle);
        Activity disp = go(new Intent(MyApplication.getInstance(), DisplacementActivity.class).putExtra("NewCar", car)
                .putExtra("Displacement", oneStyle.toString()));
        // With a single style, choosing the displacement skips the style list and goes straight to
        // the plate screen with style 5101 set.
        clickRow(disp, "1.6L");
        Intent plate = take();
        assertEquals(CarLincenseActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals("5101", ((CarItem) plate.getParcelableExtra("NewCar")).getCarStyleId());

        // An error reply with no Content still shows its message, on both list screens.
        server.register("car_vin", f -> StubServer.result(4));
        clickRow(disp, "1.6L");
        waitFor(() -> disp.getString(R.string.notResult).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        Activity vehicle = go(new Intent(disp, VehicleActivity.class).putExtra("NewCar", car)
                .putExtra("Vehicle", oneStyle.toString()));
        clickRow(vehicle, "宝来轿车");
        waitFor(() -> vehicle.getString(R.string.notResult).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private MainActivity startHome() {
        // setup runs the home activity through create, start and resume.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        return home.get();
    }

    /** Brand and series rows, the VIN, then a row of each list screen the server's JumpCode opens. */
    private Activity addCar(String brand, String series, String vin, String... rows) {
        // Home is paused and stopped as if covered by the add screens; backHome restarts it.
        home.pause().stop();
        // The started intents open, in order, the brand list, the series list and the VIN screen.
        Activity a = go(take());
        clickRow(a, brand);
        a = go(take());
        clickRow(a, series);
        a = go(take());
        ((EditText) a.findViewById(R.id.vin_input)).setText(vin);
        ((NetWorkBaseActivity) a).orangeGoButton.performClick();
        // Each extra row text is clicked on the next list screen the VIN reply led to.
        for (String row : rows) {
            a = go(take());
            clickRow(a, row);
        }
        CarLincenseActivity plate = go(take());
        plate.findViewById(R.id.province_btn).performClick();
        ZoneActivity zone = go(take());
        GridView grid = zone.findViewById(R.id.zone_grid);
        // Position 1 of the zone grid is clicked, and its result is passed back to the plate
        // screen.
        grid.performItemClick(null, 1, 1);   // 沪
        returnTo(plate, zone);
        ((EditText) plate.findViewById(R.id.car_license_license)).setText("A12345");
        plate.orangeGoButton.performClick();
        // An accepted plate starts the engine-number screen, which is returned.
        return go(take());
    }

    /** Starts the screen the intent names, as the app does, keeping it on the activity stack. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T go(Intent intent) {
        try {
            // A component name that no class matches becomes an AssertionError.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Sending the intent through a Parcel gives the new screen its own CarItem, so its
            // edits do not change the caller's object unless a result carries them back.
            Parcel p = Parcel.obtain();   // extras travel as a copy, as between screens on a device
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(p);
            p.recycle();
            // Without the activity's class loader, the CarItem extra could not be rebuilt from the
            // parcel.
            intent.setExtrasClassLoader(cls.getClassLoader());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            // Recorded so backHome can destroy it.
            flow.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the app started (Robolectric keeps one list for the whole app), once it started one. */
    private static Intent take() {
        // Peeking waits without consuming. getNext then removes the intent, so each started screen
        // is returned once.
        waitFor(() -> shadowOf(MyApplication.getInstance()).peekNextStartedActivity() != null);
        return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
    }

    /** The screen finished: its result goes back to the screen that started it. */
    private static void returnTo(Activity caller, Activity done) {
        // Robolectric matches the done screen's intent to the request that started it and delivers
        // its result code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The engine screen sent the user back to home (CLEAR_TOP): the screens above it close. */
    private void backHome() {
        Intent back = take();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Without CLEAR_TOP the screens above home would stay, so the test requires the flag
        // before closing them.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Destroyed newest first, as a stack clears.
        for (int i = flow.size() - 1; i >= 0; i--) {
            flow.get(i).pause().stop().destroy();
        }
        flow.clear();
        // Restarting and resuming home lets it redraw its car buttons from the manager.
        home.restart().resume();
    }

    /** Clicks the list row showing the text. */
    private static void clickRow(Activity a, String text) {
        // Uses the first ListView found in the window, searching depth first.
        ListView list = (ListView) find(a.getWindow().getDecorView(), ListView.class, null);
        // Rows often arrive with a later server reply, so it waits until there is more than just
        // the header rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        ListAdapter ad = list.getAdapter();
        // Header rows and disabled rows are skipped. Matching is by substring, so "1.6L" picks the
        // row "1.6L 自然吸气".
        for (int i = list.getHeaderViewsCount(); i < ad.getCount(); i++) {
            if (ad.isEnabled(i) && texts(ad.getView(i, null, list)).contains(text)) {
                // The position is passed as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not in the list of " + a.getClass().getSimpleName());
    }

    private static void forget(Class<?> singleton) throws Exception {
        // Clears the static field named "instance" so the next getInstance builds a new object.
        Field f = singleton.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static View byText(View root, String text) {
        return find(root, TextView.class, text);
    }

    private static View find(View v, Class<?> type, String text) {
        // When text is given, the match must be a TextView with exactly that text. The search is
        // depth first and returns the first match, or null.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int drawableOf(Activity a, int buttonId) {
        // The resource id the button's drawable was created from, so tests can compare it with
        // R.drawable values.
        return shadowOf(((ImageButton) a.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    /** A logged-out user's car, as the add flow stores it in tbl_car. */
    private static void seedCar(String id, String brand, String series, String seriesName, String style, String disp) {
        // Every seeded car shares the plate, "OLD" engine number, 195/65 R15 tyres and VIN, so
        // tests tell cars apart by id, brand, series and style.
        CarItem car = new CarItem();
        car.setCarId(id);
        car.setCarBrandId(brand);
        car.setCarBrandImageUrl("http://images.example/s/b_img/" + brand + ".png");
        car.setCarSeriersId(series);
        car.setCarSeriersName(seriesName);
        car.setCarStyleId(style);
        car.setCarDisplaceId(disp);
        car.setCarLicense("浙A88888");
        car.setCarEngineNumber("OLD");
        car.setCarFrontWheelSize("195/65 R15");
        car.setCarRearWheelSize("195/65 R15");
        car.setCarVin("LH16CKAF900000001");
        new CarInDB().add(car);
        // down with a null user reloads the manager's list from tbl_car, as for a logged-out user.
        MyCarManager.getInstance(MyApplication.getInstance()).down(null, null);
    }

    /** The newest tbl_car row: its id, and series|license|engine|style|front|vin. */
    private static String[] carRow() {
        // The ids are compared as strings, so "2021:..." sorts before "2020:..." in descending
        // order, putting the newest first.
        try (Cursor c = CXDDatabaseHelper.getInstance().getReadableDatabase().rawQuery("select _id, serier_name, license,"
                + " engine_no, style_id, front_wheel, vin from tbl_car order by _id desc", null)) {
            // Fails when tbl_car is empty.
            assertTrue(c.moveToFirst());
            // Columns 1 to 6 are joined with '|'. For example, the first add test gives
            // "宝来|沪A12345|EN123456|5103|205/55 R16|LFV2A21K0D1234567".
            StringBuilder sb = new StringBuilder(c.getString(1));
            for (int i = 2; i < 7; i++) {
                sb.append('|').append(c.getString(i));
            }
            return new String[] {c.getString(0), sb.toString()};
        }
    }

    /** A form posted to the server's own API, as the app posts it. */
    @Override
    protected JSONObject post(String api, String form) throws Exception {
        JSONObject reply = super.post(api, form);
        // Every post a test makes must succeed with Result "0", so a failed setup stops the test
        // right there.
        assertEquals("0", reply.getString("Result"));
        return reply;
    }
}
