package com.ralvario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvario.android.cxd.Constands;
import com.ralvario.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh replacement server and fresh app singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Process-wide singletons of the app that would otherwise outlive the test's Application. */
    private static final String[] SINGLETONS = {
            "com.ralvario.db.CXDDatabaseHelper", "com.ralvario.db.RecordManager",
            "com.ralvario.utils.MyUserManager", "com.ralvario.utils.MyCarManager",
            "com.ralvario.utils.MyCityManager", "com.ralvario.utils.MyActivityManager",
            "com.ralvario.location.LocationHelper", "com.ralvario.utils.imagefetcher.ImageFetcher"};

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Constands.BaseUrl = server.baseUrl();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetSingletons();
    }

    private static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || f.getType().isPrimitive() || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                } else if (v instanceof Map) {
                    ((Map<?, ?>) v).clear();
                } else if (!Modifier.isFinal(m) && !(v instanceof String)) {
                    f.set(null, null);
                }
            }
        }
    }

    /** Posts a form to the server's own API, as the app posts it, and returns the parsed answer. */
    protected JSONObject post(String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, while the server and app threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Turns the device's network off (null) or back on (the info returned when it was turned off). */
    protected static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /**
     * Drags the list up past its end by a full footer, from its bottom row, so the touch lands on
     * the list whatever its height; with release it lets go, which asks for the next page.
     */
    protected static void pull(PullToRefreshListView v, boolean release) {
        ListView list = v.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float bottom = v.getHeight() - 1;
        float[] ys = {bottom, bottom - 50, bottom - 350, bottom - 350};
        for (int i = 0; i < (release ? 4 : 3); i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
        }
    }

    /** True while the list's footer says that the next page is loading. */
    protected static boolean refreshing(PullToRefreshListView v) {
        return texts(v).contains("正在加载...");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        return c.setup().get();
    }

    /** The activity the given one started last, or null. */
    protected static Intent next(Activity a) {
        return shadowOf(a).peekNextStartedActivity();
    }

    /** The texts of every row the list's adapter holds, one row after another. */
    protected static String rows(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Every visible text under the view, joined by newlines. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
