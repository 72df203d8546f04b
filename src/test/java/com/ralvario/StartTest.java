/*
 * Checks the start path: the splash screen moving to the home screen, the location thread ending
 * when the home screen is destroyed early, the side menu rows, and the offer to switch city. The
 * located city is supplied through the system properties baidu.city and baidu.citycode. clearCity
 * removes both after each test, so later tests see the default located city. Menu rows are
 * rendered straight from the adapter and matched against string resources.
 */
package com.ralvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ralvario.activity.MainActivity;
import com.ralvario.activity.RalvaRio;
import com.ralvario.android.cxd.R;
import com.ralvario.utils.MyCityManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The start: splash, home screen, side menu and the located-city check. */
public class StartTest extends AppTestBase {

    @After
    public void clearCity() {
        // System properties last for the whole JVM, so without this a located 上海 would carry over
        // into the tests that follow.
        System.clearProperty("baidu.city");
        System.clearProperty("baidu.citycode");
    }

    @Test
    public void launcherOpensHomeWhenNetworkIsUp() {
        RalvaRio splash = Robolectric.buildActivity(RalvaRio.class).setup().get();
        waitFor(() -> next(splash) != null);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        waitFor(splash::isFinishing);
    }

    @Test
    public void homeClosedBeforeACityIsLocatedStopsWaitingForIt() {
        // Creating and destroying the screen at once closes it before any location fix. The wait
        // passes only when no live thread has a MainActivity$LocationThread frame on its stack.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("MainActivity$LocationThread")));
    }

    @Test
    public void titleButtonOpensSideMenuWithItsEntries() {
        MainActivity main = start(MainActivity.class, new Intent());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.cc_back).performClick();
        waitFor(() -> main.getSlidingMenu().isMenuShowing());
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        // Each row view is built straight from the adapter with no convert view, so rows outside
        // the visible part are included too.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            rows.append(texts(menu.getAdapter().getView(i, null, menu)));
        }
        String shown = rows.toString();
        for (int id : new int[] {R.string.left_1, R.string.login, R.string.menu_my, R.string.menu_city,
                R.string.left_7, R.string.left_8, R.string.menu_more}) {
            assertTrue(shown, shown.contains(main.getString(id)));
        }
        assertTrue(shown, shown.contains("杭州"));
    }

    @Test
    public void locatedCityElsewhereOffersSwitch() {
        // A located 上海 differs from the default current city, so the home screen shows an
        // AlertDialog naming it.
        System.setProperty("baidu.city", "上海");
        System.setProperty("baidu.citycode", "310100");
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("上海"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("310100", MyCityManager.getInstance(main).getCurrentServCity().getCityCode());
        // After the positive button, the current city takes the located code and isShouldTold
        // returns 0.
        assertEquals(0, MyCityManager.getInstance(main).isShouldTold());
    }
}
