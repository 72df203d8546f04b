/*
 * Drives the promotion screens through their UI and checks both the requests they make to the
 * server and the WeChat request they build. openList opens the list from the main screen's bottom
 * bar and returns once its first page is shown. rows, pullUp, choose and find reach into that list
 * and into the share action sheet. The share tests read WXAPIFactory.lastRequest, a static that
 * noShareYet clears before every test, so a request left by an earlier test is never taken for
 * this one's. The test that rewires an API registers a handler on server and records each Index it
 * is asked for.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.evmenex.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralvario.activity.MainActivity;
import com.ralvario.activity.PromotionListActivity;
import com.ralvario.activity.PromotionWebActivity;
import com.ralvario.android.cxd.R;
import com.ralvario.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Promotions from the home banner, their pages, and sharing them or the app to WeChat. */
public class PromotionTest extends AppTestBase {

    @Before
    public void noShareYet() {
        // Cleared here because the cancel test asserts null, and that only proves nothing was sent
        // if the field starts empty.
        WXAPIFactory.lastRequest = null;
    }

    private PromotionListActivity openList() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.imageView_bottomh123).performClick();
        Intent list = next(main);
        // Checks that the click targets the list screen before starting it, so a wrong route fails
        // here and not later as a missing view.
        assertEquals(PromotionListActivity.class.getName(), list.getComponent().getClassName());
        PromotionListActivity a = start(PromotionListActivity.class, list);
        // Returning only once rows exist lets callers read item 0 or count the first page straight
        // away.
        waitFor(() -> rows(a).getAdapter().getCount() > 0);
        return a;
    }

    private static ListView rows(PromotionListActivity a) {
        // The pull-to-refresh wrapper holds the inner ListView, and its adapter is what the tests
        // count and click.
        return ((PullToRefreshBase<ListView>) a.findViewById(R.id.listView_around)).getRefreshableView();
    }

    /** Pulls the list up past its last row, as a user asks for the next page. */
    private static void pullUp(PromotionListActivity a) {
        pull(a.findViewById(R.id.listView_around), true);
    }

    /** Clicks the row of the showing action sheet that reads the text. */
    private static void choose(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) sheet.findViewById(android.R.id.content);
        // Searches the sheet's content depth-first; if no button carries exactly this text, find
        // returns null and the click throws.
        Button hit = find(rows, text);
        hit.performClick();
        waitFor(() -> true);
    }

    private static Button find(View v, String text) {
        // The match is on the whole label, not a prefix, so similar labels are told apart.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void listPagesUntilNoMore() throws Exception {
        PromotionListActivity a = openList();
        // The first page holds 10 rows. The first pull adds a second page, and the next pull only
        // brings the nothing-more toast, leaving the count where it was.
        assertEquals(10, rows(a).getAdapter().getCount());
        pullUp(a);
        waitFor(() -> rows(a).getAdapter().getCount() > 10);
        int all = rows(a).getAdapter().getCount();
        pullUp(a);
        waitFor(() -> a.getString(R.string.network_nothingmore).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all, rows(a).getAdapter().getCount());
    }

    @Test
    public void listOpenedOfflineOrFailedFirstLoadsThePage1Later() throws Exception {
        JSONObject page1 = post("promotionlist", "Index=1");
        List<String> asked = new CopyOnWriteArrayList<>();
        // The first request gets a failure (result 1) whatever its Index. After that, Index 1 gets
        // the real first page and any other Index gets result 4.
        server.register("promotionlist", f -> {
            asked.add(f.get("Index"));
            return asked.size() == 1 ? StubServer.result(1) : "1".equals(f.get("Index")) ? page1 : StubServer.result(4);
        });
        // network(null) takes the device offline and returns the previous state, which
        // network(online) restores before the pull.
        NetworkInfo online = network(null);
        PromotionListActivity a = start(PromotionListActivity.class, new Intent(RuntimeEnvironment.getApplication(), PromotionListActivity.class));
        network(online);
        pullUp(a);
        View frame = a.findViewById(R.id.pl_mlayout);
        waitFor(() -> frame.findViewWithTag("ErrorView") != null);
        frame.findViewWithTag("ErrorView").findViewById(R.id.btn1).performClick();
        waitFor(() -> rows(a).getAdapter().getCount() == 10);
        // Two requests reach the server in all. The pull after going back online asks for page 1
        // and gets the failure, which shows the error view. Its retry button asks for page 1 again
        // and gets the 10 rows, so asked is ["1","1"].
        assertEquals(List.of("1", "1"), asked);
    }

    @Test
    public void promotionPageLoadsAndSharesToMoments() throws Exception {
        PromotionListActivity list = openList();
        ListView lv = rows(list);
        // Read before the click, so the URL and name can later be compared with what the web
        // screen loads.
        PromotionListActivity.PromotionItem item = (PromotionListActivity.PromotionItem) lv.getAdapter().getItem(0);
        shadowOf(lv).performItemClick(0);
        PromotionWebActivity web = start(PromotionWebActivity.class, next(list));
        WebView page = (WebView) web.findViewById(R.id.promotion_web);
        assertEquals(item.getPromotion_url(), shadowOf(page).getLastLoadedUrl());
        // Fetches the same URL directly to check that the served page names the promotion, since
        // only the loaded URL is read from the WebView.
        try (InputStream in = new URL(item.getPromotion_url()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains(item.getPromotion_name()));
        }
        web.findViewById(R.id.right_button2).performClick();
        WXEntryActivity share = start(WXEntryActivity.class, next(web));
        // Entry 0 of send_wx_item picks the Moments scene (WXSceneTimeline), and entry 1, used in
        // the next test, picks the chat scene (WXSceneSession). The page is sent as a web-page
        // object that carries the promotion URL.
        choose(share.getResources().getStringArray(R.array.send_wx_item)[0]);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(item.getPromotion_url(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(share.isFinishing());
    }

    @Test
    public void appSharedToFriendFromMenuAndCancelSendsNothing() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.cc_back).performClick();
        // Item 4 of the side menu leads to the screen that shares the app.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(4);
        Intent fromMenu = next(main);
        WXEntryActivity share = start(WXEntryActivity.class, fromMenu);
        choose(share.getString(R.string.wx_cancel));
        assertNull(WXAPIFactory.lastRequest);
        assertTrue(share.isFinishing());

        // The same intent starts a second share screen, because the first one has finished after
        // the cancel.
        WXEntryActivity again = start(WXEntryActivity.class, fromMenu);
        choose(again.getResources().getStringArray(R.array.send_wx_item)[1]);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Sharing the app sends plain text from wx_text rather than a web page.
        assertEquals(again.getString(R.string.wx_text), ((WXTextObject) req.message.mediaObject).text);
    }
}
