/*
 * Drives MainActivity and the screens it opens through Robolectric, checking the side menu rows,
 * the feedback form, the More list, the update download and the back-key exit prompt. Each test
 * starts the home screen with home() and opens a menu row with menu(). Where a screen starts
 * another activity, the test reads that intent with next() and passes it to start() for the target
 * screen. dialog() reads only the most recent AlertDialog, and answer() taps one of its buttons
 * and waits until that dialog closes. What the app sends over the network is checked on the
 * inherited server object, such as its stored feedbacks and version entries.
 */
package com.ralvario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.activity.CCActivity;
import com.ralvario.activity.MainActivity;
import com.ralvario.activity.MenuAboutUsActivity;
import com.ralvario.activity.MenuCoorperateActivity;
import com.ralvario.activity.MenuFeedBackActivity;
import com.ralvario.activity.PromotionListActivity;
import com.ralvario.activity.UpdateActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.service.UpdateService;
import com.ralvario.utils.MyCityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** Jobs of the side menu and the home screen: city, feedback, More, update, exit and home. */
public class SideMenuTest extends AppTestBase {

    /**
     * The condition is true from the start, so this call matters only for what waitFor does around
     * its check, such as letting queued main-thread work run before the test reads any view.
     */
    private MainActivity home() {
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> true);
        return main;
    }

    /**
     * Finds the fragment held in R.id.menu and returns its list; the cast throws if that fragment
     * is not a ListFragment.
     */
    private static ListView menuList(MainActivity main) {
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu)).getListView();
    }

    /** Opens the side menu with the title button and taps a row of it. */
    private static void menu(MainActivity main, int row) {
        // The title button opens the sliding menu, and the row is passed as both position and id
        // with no view. Rows used here are 0 for home, 2 for the My list, 3 for city choice, 5 for
        // the feedback form and 6 for the More list.
        main.findViewById(R.id.cc_back).performClick();
        menuList(main).performItemClick(null, row, row);
        waitFor(() -> true);
    }

    private static View content(MainActivity main) {
        return main.findViewById(R.id.content);
    }

    /**
     * Null when no AlertDialog has been shown in the current test, since Robolectric resets its
     * dialog tracking between tests; backOnHomeAsksToExit relies on this.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the latest dialog; its listener runs through the main looper. */
    private static void answer(int button) {
        // The dialog is captured before the click, so the wait checks this dialog and not one the
        // listener might open afterwards.
        AlertDialog d = dialog();
        d.getButton(button).performClick();
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void chooseServiceCity() {
        MainActivity main = home();
        // Row 3 starts CCActivity for a result, so the chosen city reaches the menu only after
        // that result is delivered back further down.
        menu(main, 3);
        Intent toCity = next(main);
        assertEquals(CCActivity.class.getName(), toCity.getComponent().getClassName());
        CCActivity cc = start(CCActivity.class, toCity);
        ListView list = cc.findViewById(R.id.city_list);
        // The list fills asynchronously: first the located-city section, then the cities opened
        // offline.
        waitFor(() -> texts(list).startsWith("当前定位城市\n杭州\n"));
        assertEquals("当前定位城市\n杭州\n线下开通城市\n杭州\n上海\n更多城市正在开通中，敬请期待...\n", texts(list));
        // Position 4 counts the header rows too: 0 is the located header, 1 the located city, 2
        // the open-cities header, 3 the first open city and 4 上海.
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("当前城市切换至:上海", ShadowToast.getTextOfLatestToast());
        assertTrue(cc.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cc).getResultCode());
        assertEquals("310100", MyCityManager.getInstance(main).getCurrentServCity().getCityCode());
        // Robolectric does not hand the finished activity's result back by itself, so it is
        // delivered to main by hand; the menu text changes only after this step.
        shadowOf(main).receiveResult(toCity, Activity.RESULT_OK, shadowOf(cc).getResultIntent());
        waitFor(() -> true);
        assertTrue(texts(menuList(main)).contains("上海" + main.getString(R.string.menu_city)));
    }

    @Test
    public void sendFeedback() {
        MainActivity main = home();
        // Row 5 swaps the feedback form into the home screen's content frame instead of starting
        // an activity, and it sets the title to left_8.
        menu(main, 5);
        assertEquals(View.VISIBLE, content(main).getVisibility());
        assertEquals(main.getString(R.string.left_8), ((TextView) main.findViewById(R.id.home_title)).getText().toString());
        ((EditText) main.findViewById(R.id.feedback_fb)).setText("洗车店太少");
        ((EditText) main.findViewById(R.id.feedback_num)).setText("13800000000");
        main.findViewById(R.id.feedback_btn).performClick();
        // Sending is asynchronous, and success shows only as this toast.
        waitFor(() -> main.getString(R.string.feed_back_success).equals(ShadowToast.getTextOfLatestToast()));
        // The first stored feedback carries the form's two fields under Suggestion and Contact.
        JSONObject stored = server.misc.feedbacks.get(0);
        assertEquals("洗车店太少", stored.optString("Suggestion"));
        assertEquals("13800000000", stored.optString("Contact"));
    }

    @Test
    public void menuHomeRowAndHomeButtonReturnHome() {
        MainActivity main = home();
        menu(main, 6);
        assertEquals(View.VISIBLE, content(main).getVisibility());
        // Row 0 hides the content frame, shows the logo again and also starts MainActivity itself,
        // as the next started intent shows.
        menu(main, 0);
        assertEquals(View.GONE, content(main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());
        assertEquals(MainActivity.class.getName(), next(main).getComponent().getClassName());

        // The bottom image button opens the promotion list, and that screen's home button finishes
        // it.
        main.findViewById(R.id.imageView_bottomh123).performClick();
        PromotionListActivity list = start(PromotionListActivity.class, next(main));
        list.homeButton.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        MainActivity main = home();
        menu(main, 5);
        // With the text field empty, the button shows a check dialog instead of sending.
        main.findViewById(R.id.feedback_btn).performClick();
        AlertDialog hint = dialog();
        assertEquals(main.getString(R.string.feed_back_check), shadowOf(hint).getMessage().toString());

        // The separate feedback activity applies the same check.
        MenuFeedBackActivity page = start(MenuFeedBackActivity.class, new Intent());
        page.findViewById(R.id.feedback_btn).performClick();
        // This shows that a new dialog was shown, rather than the first one being read again.
        assertNotSame(hint, dialog());
        assertEquals(main.getString(R.string.feed_back_check), shadowOf(dialog()).getMessage().toString());
        ((EditText) page.findViewById(R.id.feedback_fb)).setText("希望增加城市");
        page.findViewById(R.id.feedback_btn).performClick();
        waitFor(() -> main.getString(R.string.feed_back_success).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one feedback reached the server, so neither empty attempt sent anything.
        assertEquals(1, server.misc.feedbacks.size());
        assertEquals("希望增加城市", server.misc.feedbacks.get(0).optString("Suggestion"));
    }

    @Test
    public void morePagesCooperationAboutAndClearCache() throws Exception {
        MainActivity main = home();
        menu(main, 2);
        // Row 2 fills the content frame with a list under android.R.id.list; row 6 reuses that id,
        // so the list is looked up again after the switch.
        assertEquals("我的爱车\n我的收藏\n我的保养计划\n", texts(content(main).findViewById(android.R.id.list)));
        menu(main, 6);
        ListView rows = content(main).findViewById(android.R.id.list);
        assertEquals("商务合作\n关于我们\n清除缓存\n", texts(rows));

        // Row 0 of More starts the cooperation page. Its mail button sends ACTION_SEND with the
        // address in EXTRA_EMAIL, and its call button starts a tel: URI.
        rows.performItemClick(null, 0, 0);
        MenuCoorperateActivity coop = start(MenuCoorperateActivity.class, next(main));
        coop.findViewById(R.id.coop_email).performClick();
        Intent mail = next(coop);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("business@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        coop.findViewById(R.id.coop_call).performClick();
        assertEquals("tel:400-000-0000", next(coop).getDataString());
        coop.leftButton.performClick();
        waitFor(coop::isFinishing);

        rows.performItemClick(null, 1, 1);
        MenuAboutUsActivity about = start(MenuAboutUsActivity.class, next(main));
        // The about page shows the version name with a V: prefix.
        assertEquals("V:0.7", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        // A one-byte file is written under the cache directory's images folder so that confirming
        // the clear step has something to delete.
        File cached = new File(main.getCacheDir(), "images/picture");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});
        rows.performItemClick(null, 2, 2);
        // Tapping row 2 only asks for confirmation, and the deletion runs from the positive
        // button's listener.
        assertEquals("确定清除缓存?", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // A version entry with a higher code than the installed one makes the home screen offer an
        // update at start. The entry's file path is later joined to the server's base URL.
        server.misc.versions.put(new JSONObject().put("device", "Android").put("code", 8).put("name", "0.8")
                .put("file", "download/app-0.8.apk"));
        byte[] apk = "update package 0.8".getBytes(StandardCharsets.UTF_8);
        server.serveFile("download/app-0.8.apk", "application/vnd.android.package-archive", apk);
        // This is set before home() so that the update path finds external storage mounted when
        // the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = home();
        waitFor(() -> dialog() != null);
        assertEquals(main.getString(R.string.soft_update_info), shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts UpdateService with a HashMap extra whose url entry is the full
        // download address.
        Intent toService = shadowOf(main).getNextStartedService();
        assertEquals(server.baseUrl() + "download/app-0.8.apk",
                ((HashMap<?, ?>) toService.getSerializableExtra("HashMap")).get("url"));

        // Robolectric does not run started services, so the service is built here and started with
        // the same intent.
        UpdateService service = Robolectric.buildService(UpdateService.class, toService).create().get();
        service.onStartCommand(toService, 0, 1);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // During the download, notification 0 uses the progress-bar layout. When the download
        // ends, all notifications are gone and the service starts an activity with the file's URI.
        assertEquals(R.layout.update_progress_bar, shadowOf(nm).getNotification(0).contentView.getLayoutId());
        waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        // The downloaded file is named after the package and kept in the download folder of
        // external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "download/" + main.getPackageName());
        assertEquals(Uri.fromFile(file), shadowOf(service).getNextStartedActivity().getData());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // UpdateActivity shows the same progress bar on its own.
        assertNotNull(start(UpdateActivity.class, new Intent()).findViewById(R.id.update_progressBar));
    }

    @Test
    public void updateServiceRestartedWithoutItsDownloadStopsItself() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // A null intent, which is what a system restart of a sticky service passes, leaves the
        // service with no download, so it stops itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void backOnHomeAsksToExit() {
        MainActivity main = home();
        menu(main, 6);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press on a content page only returns home, with no dialog; the second
        // press, on the home screen, asks before exiting.
        main.dispatchKeyEvent(back);
        assertEquals(View.GONE, content(main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logo).getVisibility());
        assertNull(dialog());
        main.dispatchKeyEvent(back);
        assertEquals("确定要退出吗?", shadowOf(dialog()).getMessage().toString());
        // The negative button keeps the activity open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
    }
}
