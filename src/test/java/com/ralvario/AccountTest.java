/*
 * Drives the app's account screens through Robolectric against a stub server, checking screens,
 * toasts, SQLite rows and the server's user records. Helpers open the login screen from the home
 * screen's side menu, type into fields, click buttons, and take each started intent off the queue
 * to start the next screen. The verify helper chains login, register and code screens and is
 * shared by the register and reset-password tests. Server state is read and seeded through the
 * base class's server field, so a test seeds users before the screen that needs them acts.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvario.activity.LoginViewActivity;
import com.ralvario.activity.MainActivity;
import com.ralvario.activity.RegisterViewActivity;
import com.ralvario.activity.VertifyActivity;
import com.ralvario.android.cxd.Constands;
import com.ralvario.android.cxd.R;
import com.ralvario.db.CXDDatabaseHelper;
import com.ralvario.db.CarInDB;
import com.ralvario.db.RecordManager;
import com.ralvario.modle.CarItem;
import com.ralvario.stubserver.AccountApis;
import com.ralvario.utils.MyCarManager;
import com.ralvario.utils.MyUserManager;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: register, reset the password, log in (with its car sync) and log out. */
public class AccountTest extends AppTestBase {

    /**
     * Eleven digits, accepted by both screens' name checks; the tests use it wherever a valid
     * number is needed.
     */
    private static final String PHONE = "13812345678";

    /**
     * A default car that differs only in its id, so tests can match it by id locally and on the
     * server.
     */
    private static CarItem car(String id) {
        CarItem car = new CarItem().getDefaultCar();
        car.setCarId(id);
        return car;
    }

    /** The home screen with the side menu's entry 1 tapped: the login screen it opens. */
    private static LoginViewActivity openLogin(MainActivity main) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // Clicks the row at position 1 with id 1; while logged out this row starts the login
        // screen, and the logout test clicks the same row once logged in.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        return start(LoginViewActivity.class, started(main));
    }

    /** Waits for the next screen the app starts and takes its intent off the queue. */
    private static Intent started(Activity a) {
        Intent[] it = new Intent[1];
        // The one-element array lets the lambda keep the intent it pulls, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null);
        return it[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void login(LoginViewActivity login, String phone, String password) {
        type(login, R.id.login_username_edit, phone);
        type(login, R.id.login_password_edit, password);
        login.findViewById(R.id.login_login_button).performClick();
    }

    /** From the login screen's button through the register screen to the code screen, code sent. */
    private VertifyActivity verify(LoginViewActivity login, int button, String phone, String password) {
        login.findViewById(button).performClick();
        // Each screen is started from the intent the previous one queued, so a wrong target would
        // fail here and not later.
        RegisterViewActivity reg = start(RegisterViewActivity.class, started(login));
        type(reg, R.id.reg_name_edit, phone);
        type(reg, R.id.reg_pass1_edit, password);
        type(reg, R.id.reg_pass2_edit, password);
        reg.findViewById(R.id.reg_reg_button).performClick();
        VertifyActivity v = start(VertifyActivity.class, started(reg));
        // Types the code the stub server recorded for this phone, so the check succeeds.
        type(v, R.id.engin_num, server.codes.get(phone));
        v.findViewById(R.id.vertify_button).performClick();
        Intent back = started(v);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The verify screen must return home with CLEAR_TOP set, clearing the screens opened above
        // the home screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(v.getString(R.string.yanzhen_done), toast());
        return v;
    }

    /** The token column of the user's row in SQLite, or null without a row. */
    private static String storedToken(String phone) {
        try (Cursor c = CXDDatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("select token from user where user_name=?", new String[] {phone})) {
            // Try-with-resources closes the cursor; an empty result gives null, unlike a blanked
            // token, which reads as an empty string.
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The login screen, noting the result set when it finished: the one a device hands back. */
    public static class ResultAtFinish extends LoginViewActivity {
        /**
         * Stays -1 until finish runs, so a screen that never finishes keeps -1.
         */
        int result = -1;

        @Override
        public void finish() {
            // Read before super.finish, capturing the result the screen set at the moment it
            // finished.
            result = shadowOf(this).getResultCode();
            super.finish();
        }
    }

    /** A touch on an empty spot of the screen. */
    private static MotionEvent touch() {
        // Down time and event time 0, action down at x 5 and y 5, no meta keys.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
    }

    @Test
    public void registerWithCodeThenLogInUploadingLocalCar() {
        // Stored locally before any login, so the later login has a car to upload, which is
        // checked on the server at the end.
        new CarInDB().add(car("2024:01:01 10:00:00"));
        MainActivity main = start(MainActivity.class, new Intent());
        verify(openLogin(main), R.id.login_goreg_button, PHONE, "abc123");
        // Registering stores a token in SQLite that the server maps back to the phone, so
        // registration also logs in.
        assertEquals(PHONE, server.accounts.userOfToken(storedToken(PHONE)));
        assertEquals("abc123", server.accounts.users.get(PHONE).password);

        ResultAtFinish login = start(ResultAtFinish.class, new Intent());
        login(login, PHONE, "abc123");
        waitFor(() -> "同步车辆信息成功".equals(toast()));
        assertTrue(login.isFinishing());
        // Finishing with result 100 is what the login screen sets after a successful login.
        assertEquals(100, login.result);
        assertEquals(PHONE, server.accounts.userOfToken(MyUserManager.getInstance(login).getToken()));
        assertTrue(server.accounts.users.get(PHONE).cars.containsKey("2024:01:01 10:00:00"));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsInAndDownloadsData() throws Exception {
        AccountApis.User user = new AccountApis.User();
        user.password = "old123";
        // Seeds a server-side car and a favorite record so the login after the reset has data to
        // download into local storage.
        user.cars.put("c1", car("c1").toJSONObject());
        user.favorites.add(new JSONObject("{CarId:'c1',RecordId:'S9',RecordName:'洗车',RecordPrice:'30',"
                + "RecordWorkHourPrice:'0',RecordOwnPrice:'0',RecordTime:'',RecordType:'favorite',RecordString:''}"));
        server.accounts.users.put(PHONE, user);
        MainActivity main = start(MainActivity.class, new Intent());
        LoginViewActivity first = openLogin(main);
        VertifyActivity v = verify(first, R.id.forget_btn, PHONE, "new456");
        // The forget button reaches the same code screen in reset mode, shown by its title.
        assertEquals(v.getString(R.string.reset_password), v.titleText.getText().toString());
        assertEquals("new456", user.password);

        LoginViewActivity login = start(LoginViewActivity.class, new Intent());
        login(login, PHONE, "old123");
        // The old password is refused with this message and the screen stays open for another try.
        waitFor(() -> login.getString(R.string.network_wrong_code).equals(toast()));
        assertFalse(login.isFinishing());
        login(login, PHONE, "new456");
        waitFor(() -> "登录成功".equals(toast()));
        assertTrue(login.isFinishing());
        assertEquals(100, shadowOf(login).getResultCode());
        // Both the car c1 and the favorite S9 seeded on the server now sit in the local managers.
        assertEquals("c1", MyCarManager.getInstance(login).getCarList().get(0).getCarId());
        assertEquals("S9", RecordManager.getInstance(login).getFavoriteList().get(0).getRecordId());
    }

    @Test
    public void logoutBlanksTokenAndDeletesLocalCars() {
        AccountApis.User user = new AccountApis.User();
        user.password = "abc123";
        server.accounts.users.put(PHONE, user);
        new CarInDB().add(car("2024:01:01 10:00:00"));
        MainActivity main = start(MainActivity.class, new Intent());
        login(openLogin(main), PHONE, "abc123");
        waitFor(() -> "同步车辆信息成功".equals(toast()));

        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // Logged in, the same menu row opens a confirm dialog instead of the login screen.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // An empty string, not null: logout blanks the token column and keeps the user's row.
        assertEquals("", storedToken(PHONE));
        assertFalse(MyUserManager.getInstance(main).isLogin());
        assertTrue(new CarInDB().queryAll().isEmpty());
        assertTrue(MyCarManager.getInstance(main).getCarList().isEmpty());
        // The menu shows the login entry again after logout.
        assertTrue(texts(menu).contains(main.getString(R.string.login)));
    }

    @Test
    public void inputChecksAndServerRefusalsShowTheirMessages() {
        LoginViewActivity login = start(LoginViewActivity.class, new Intent());
        login.onTouchEvent(touch());   // nothing focused: no keyboard to hide
        login(login, "14712345678", "abc123");
        assertEquals(login.getString(R.string.username_wrong), toast());
        // The phone now passes, so only the five-character password is refused.
        login(login, PHONE, "abc12");
        assertEquals(login.getString(R.string.password_wrong), toast());

        Intent i = new Intent().putExtra("FromKind", Constands.RegisterMark.JustRegister);
        RegisterViewActivity reg = start(RegisterViewActivity.class, i);
        reg.onTouchEvent(touch());
        // Each row is name, password, repeat: a ten-digit name, mismatched repeats, and a password
        // with a space; the messages below match by index.
        String[][] cases = {{"1381234567", "abc123", "abc123"}, {PHONE, "abc123", "abc124"}, {PHONE, "abc 12", "abc 12"}};
        int[] messages = {R.string.username_wrong, R.string.password_same, R.string.password_wrong};
        for (int k = 0; k < cases.length; k++) {
            type(reg, R.id.reg_name_edit, cases[k][0]);
            type(reg, R.id.reg_pass1_edit, cases[k][1]);
            type(reg, R.id.reg_pass2_edit, cases[k][2]);
            reg.findViewById(R.id.reg_reg_button).performClick();
            assertEquals(reg.getString(messages[k]), toast());
        }
        AccountApis.User user = new AccountApis.User();
        user.password = "abc123";
        // Seeded after the local checks, so the next attempt passes them and is refused only by
        // the server as taken.
        server.accounts.users.put(PHONE, user);
        // The name field still holds PHONE from the last case; only the passwords need valid
        // values.
        type(reg, R.id.reg_pass1_edit, "abc123");
        type(reg, R.id.reg_pass2_edit, "abc123");
        reg.findViewById(R.id.reg_reg_button).performClick();
        waitFor(() -> reg.getString(R.string.user_name_used).equals(toast()));
        assertNull(next(reg));

        // A fresh number; the passwords typed above remain, so this attempt reaches the code
        // screen.
        type(reg, R.id.reg_name_edit, "13912345678");
        reg.findViewById(R.id.reg_reg_button).performClick();
        VertifyActivity v = start(VertifyActivity.class, started(reg));
        v.findViewById(R.id.vertify_button).performClick();
        // An empty code is refused at once, before any server call, so no wait is needed.
        assertEquals(v.getString(R.string.input_vertify), toast());
        // Picks a code sure to differ from the recorded one: if the server holds 000000 it types
        // 111111, otherwise 000000.
        type(v, R.id.engin_num, "000000".equals(server.codes.get("13912345678")) ? "111111" : "000000");
        v.findViewById(R.id.vertify_button).performClick();
        waitFor(() -> v.getString(R.string.yanzhengma_wrong).equals(toast()));
        assertNull(next(v));
        // A wrong code leaves no user row, so no token was stored for this number.
        assertNull(storedToken("13912345678"));
    }
}
