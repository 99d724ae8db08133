/*
 * Tests the web tabs inside MainTabActivity. tab finds a tab fragment by class, load plays the
 * WebView engine's start, optional error and finish callbacks for the last loaded URL, pull
 * dispatches a downward drag, and idle advances the main looper by a given time. Robolectric's web
 * view renders nothing, so each page state the app reacts to is produced by load. The home test
 * follows the page load, the city picker and pull-to-refresh, then checks the picked city on the
 * Find tab; the Find test covers retrying a failed load and how tapped links are routed inside and
 * after the 2-second window.
 */
package com.pelnevex.kdzj4android.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.PlanDetailWebAct;
import com.pelnevex.kdzj4android.model.KMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web tabs: page load with the app's parameters, city picker, pull-to-refresh, retry and link routing. */
@RunWith(AppTestRunner.class)
public class WebTabTest {
    private final KdzjConfig config = KdzjConfig.getInstance();

    @Test
    public void homeLoadsItsPagePicksACityAndReloadsOnPull() {
        TestKit.server();
        KMember member = TestKit.loggedIn("13900000011", "secret11");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Tab_Fragment_Home home = tab(main, Tab_Fragment_Home.class);
        WebView web = home.getView().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(config.M_BASE_URL + "?") && page.contains("app=android")
                && page.contains("uid=" + member.getID()));

        // The first finished load makes the tab reload once; the second runs loadweek with the
        // coordinates of 上海, the city shown.
        load(web, false);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        load(web, false);
        assertEquals("javascript:loadweek(31.2363, 121.480237);", shadowOf(web).getLastLoadedUrl());
        TextView city = main.findViewById(R.id.action_bar_city);
        assertEquals("上海", city.getText().toString());

        city.performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ListView cities = picker.getContentView().findViewById(R.id.citys_listview);
        // Item 2 is 南京; picking it closes the popup, updates the label and App.locationResult, and
        // calls loadweek with its coordinates.
        cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);
        assertFalse(picker.isShowing());
        assertEquals("南京", city.getText().toString());
        assertEquals("javascript:loadweek(32.064792, 118.802962);", shadowOf(web).getLastLoadedUrl());
        assertEquals("南京", App.getInstance().locationResult.getCityName());

        // A pull reloads the original page URL, not the last javascript call.
        pull(main, home.getView().findViewById(R.id.swipeRefreshLayout));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // the picked city also reaches the Find page
        main.findViewById(R.id.tabitem_three).performClick();
        // Lets the tab switch's fragment transaction run before the fragment is looked up.
        idle(100);
        WebView find = tab(main, Tab_Fragment_Find.class).getView().findViewById(R.id.webView);
        // After two loads, Find calls AppLoadList with the picked city's coordinates and an empty
        // keyword.
        load(find, false);
        load(find, false);
        assertEquals("javascript:SearchDefault.AppLoadList('32.064792','118.802962','');", shadowOf(find).getLastLoadedUrl());
    }

    @Test
    public void findRetriesAFailedLoadAndRoutesTappedLinks() {
        TestKit.server();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        ShadowActivity screen = shadowOf(main);
        main.findViewById(R.id.tabitem_three).performClick();
        idle(100);
        Tab_Fragment_Find find = tab(main, Tab_Fragment_Find.class);
        WebView web = find.getView().findViewById(R.id.webView);
        View failed = find.getView().findViewById(R.id.load_fail_layout);

        // Two failing loads leave the fail layout visible and refreshing off; tapping it starts a
        // refresh, and a clean load then hides it and runs AppLoadList.
        load(web, true);
        load(web, true);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertFalse(find.isRefreshing());
        failed.performClick();
        assertTrue(find.isRefreshing());
        load(web, false);
        assertEquals(View.GONE, failed.getVisibility());
        assertFalse(find.isRefreshing());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:SearchDefault.AppLoadList("));

        // within 2 s of a load only a redirect action is followed, in this page
        WebViewClient client = shadowOf(web).getWebViewClient();
        String line = config.M_PLAN_DETAIL_URL + "3101";
        // A redirect action returns true and loads its url parameter in this web view, while a
        // login link in the same window starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, config.M_ACTION_REDIRECT + "?url=" + line));
        assertEquals(line, shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, config.M_MY_LOGIN_URL);
        assertNull(screen.getNextStartedActivity());

        // later, taps are routed: tab pages switch tabs, others open native screens
        TestKit.settle(2100);
        // The play topic switches tabs, seen as buttom_two becoming disabled; a line link opens
        // PlanDetailWebAct with the URL under PARAM_URL.
        client.shouldOverrideUrlLoading(web, config.M_BASE_URL + "/topic/play");
        assertFalse(main.findViewById(R.id.buttom_two).isEnabled());
        client.shouldOverrideUrlLoading(web, line);
        Intent detail = screen.getNextStartedActivity();
        assertEquals(PlanDetailWebAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(line, detail.getStringExtra(config.PARAM_URL));
        // a routed tap opens a new 2 s window; then the member centre link reaches the running
        // MainTabActivity (singleTask) and opens My
        TestKit.settle(2100);
        client.shouldOverrideUrlLoading(web, config.M_MY_CENTER);
        Intent my = screen.getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), my.getComponent().getClassName());
        // newIntent hands the started intent to the running activity as singleTask would, instead
        // of creating a second one; idle lets the switch to My finish.
        controller.newIntent(my);
        idle(100);
        assertFalse(main.findViewById(R.id.buttom_five).isEnabled());
        assertTrue(tab(main, Tab_Fragment_My.class).isVisible());
    }

    private static <T extends Fragment> T tab(MainTabActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** What the WebView engine reports for the last loaded page. */
    private static void load(WebView web, boolean fails) {
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        if (fails) {
            client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        }
        client.onPageFinished(web, url);
        idle(10);
    }

    /** A finger dragging down from the middle of the view. */
    private static void pull(MainTabActivity main, View layout) {
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + layout.getWidth() / 2f;
        float y = at[1] + layout.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] path = {y, y + 20, y + 80, y + 160, y + 160};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < path.length; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i], x, path[i], 0));
        }
        idle(10);
    }

    /**
     * Moves the main looper's clock forward, running posted tasks and any delayed ones that fall
     * due within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
