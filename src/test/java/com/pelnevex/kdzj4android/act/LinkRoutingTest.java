/*
 * Tests that tapping a link in a page starts the native screen its URL names, or starts nothing.
 * `open` and `start` build a web screen with Robolectric and fire its page-load callbacks. `tap`
 * then asks the web view's client whether it handles a URL. `later` first pushes `lastloadtime`
 * back by 3000 ms so the post-load guard lets the tap through, then takes the screen that was
 * started. `expect` checks the started class, its URL extra and its request code. The first test
 * walks many URLs through `OtherWebAct`, logged out and then logged in, and the second test drives
 * a table of URLs through the fragment behind the fourth main tab.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.fragment.BaseFragment;
import com.pelnevex.kdzj4android.fragment.Tab_Fragment_Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links tapped in a page open the native screen their URL names (BaseAct / BaseFragment filterUrlToStart). */
@RunWith(AppTestRunner.class)
public class LinkRoutingTest {

    /** The request code of a screen started without waiting for a result (-1), as the activity records it. */
    private static final int PLAIN = 0xffff;

    /**
     * Every URL below is built from this config's fields, so the tests follow whatever base and
     * paths it holds.
     */
    private final KdzjConfig c = KdzjConfig.getInstance();

    /** Opens a web screen as the app does (URL extra, reveal from the touch point) and lets its page load. */
    static <T extends Activity> T open(Class<T> screen, String url) {
        return start(screen, new Intent().putExtra("URL", url).putExtra(BaseAct.ARG_REVEAL_START_LOCATION, new int[]{10, 10}));
    }

    /** Starts the screen with the intent its caller sent; the pages it loads report loaded. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> screenOn = Robolectric.buildActivity(screen, intent).create();
        // The load callbacks fire right after `create`, so the screen goes through start and
        // resume with its page already reported loaded.
        shadowOf((WebView) screenOn.get().findViewById(R.id.webView)).performSuccessfulPageLoadClientCallbacks();
        screenOn.start().postCreate(null).resume().visible();
        idle();
        return screenOn.get();
    }

    /**
     * Moves the main looper one second ahead, so posted and delayed work due within that second
     * runs before the caller checks anything.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap on a link of the page in the web view: its client is asked whether to load the URL. */
    static boolean tap(View root, String url) {
        WebView web = root.findViewById(R.id.webView);
        // A true result means the client took the URL itself and the web view does not load it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return handled;
    }

    /** Taps url some seconds after the last load (the screens ignore links right after a load); what was started. */
    static IntentForResult later(BaseAct act, String url) {
        // Moving the last load 3 s into the past makes the tap count as coming well after the
        // load; without it the tap is swallowed, as checked further down.
        act.lastloadtime -= 3000;
        tap(act.getWindow().getDecorView(), url);
        // Returns null when nothing was started and removes the entry it returns, so each call
        // sees only what this tap started.
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private void expect(IntentForResult started, Class<?> screen, String urlExtra, int requestCode) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(urlExtra, started.intent.getStringExtra("URL"));
        // A plain `startActivity` is recorded with -1, and -1 & 0xffff gives 0xffff, which is
        // `PLAIN`; codes such as 10010 fit in 16 bits and pass through unchanged.
        assertEquals(requestCode, started.requestCode & 0xffff);
    }

    @Test
    public void pageLinksOpenTheirScreensInBranchOrder() {
        TestKit.server();
        OtherWebAct act = open(OtherWebAct.class, c.M_BASE_URL + "/topic/1");
        String line = c.M_PLAN_DETAIL_URL + "3101";
        // While logged out, both the login URL and the My URL start `LoginAct` for a result with
        // code 10010 and no URL extra.
        expect(later(act, c.M_MY_LOGIN_URL), LoginAct.class, null, 10010);
        expect(later(act, c.M_MY_URL), LoginAct.class, null, 10010);
        expect(later(act, c.M_MY_REG_URL), RegistAct.class, null, PLAIN);
        // The tapped URL writes '/goods/default' as '/Goods/Default', yet plan detail still opens
        // and receives the unchanged line URL.
        expect(later(act, line.replace("/goods/default", "/Goods/Default")), PlanDetailWebAct.class, line, PLAIN);
        for (String u : new String[]{c.M_CHOOSE_ORDER_URL + "?id=3101", c.M_ONEDAYCHOOSE_ORDER_URL + "?id=3101"}) {
            expect(later(act, u), OrderChooseAct.class, u, PLAIN);
        }
        expect(later(act, c.M_CREATE_ORDER_URL + "?id=1"), OrderReserveWebAct.class, c.M_CREATE_ORDER_URL + "?id=1", PLAIN);
        expect(later(act, c.M_CONFIRM_ORDER_URL + "/7"), PayWebAct.class, c.M_CONFIRM_ORDER_URL + "/7", PLAIN);
        expect(later(act, c.M_ORDER_DETAIL_URL + "?id=7#a"), OrderDetailAct.class, c.M_ORDER_DETAIL_URL + "?id=7#a", PLAIN);
        // Coupons and orders also start `LoginAct` while logged out, each with its own request
        // code.
        expect(later(act, c.M_MY_COUPON_URL), LoginAct.class, null, 10012);
        expect(later(act, c.M_MY_ORDER_URL), LoginAct.class, null, 10013);
        expect(later(act, c.M_SEARCHINDEX_URL), SearchIndexAct.class, null, PLAIN);
        String result = c.M_SEARCHRESULT_URL + "?keyword=a";
        expect(later(act, result), SearchResultAct.class, result, PLAIN);
        IntentForResult center = later(act, c.M_MY_CENTER);
        expect(center, MainTabActivity.class, null, PLAIN);
        assertEquals(4, center.intent.getIntExtra("SelectItem", -1));
        // A tel: link starts a screen whose data is the same tel: string.
        assertEquals("tel:4008001234", later(act, "tel:4008001234").intent.getDataString());
        // '/Topic/2' is forwarded as '/topic/2'.
        expect(later(act, c.M_BASE_URL + "/Topic/2"), OtherWebAct.class, c.M_BASE_URL + "/topic/2", PLAIN);
        expect(later(act, c.M_GROUPBUYPAYASK_URL), OtherWebAct.class, c.M_GROUPBUYPAYASK_URL, PLAIN);
        // a second link within the second after a load is swallowed
        assertTrue(tap(act.getWindow().getDecorView(), c.M_MY_REG_URL));
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        // Neither the home URL nor the redirect action starts anything.
        assertNull(later(act, "http://m.app-host.example/home/app"));
        assertNull(later(act, c.M_ACTION_REDIRECT + "?url=x"));

        // Once a member is logged in, coupons and orders open their own screens directly rather
        // than going through login.
        TestKit.loggedIn("13800000001", "123456");
        expect(later(act, c.M_MY_COUPON_URL), CouponAct.class, null, PLAIN);
        expect(later(act, c.M_MY_ORDER_URL), OrderAct.class, null, PLAIN);
        // The back action starts nothing and finishes the screen.
        assertNull(later(act, c.M_ACTION_BACK));
        assertTrue(act.isFinishing());
    }

    @Test
    public void tabPageLinksOpenTheirScreens() {
        TestKit.server();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Clicking the fourth tab makes `Tab_Fragment_Target` exist, so the loop below can find
        // it.
        main.findViewById(R.id.tabitem_four).performClick();
        idle();
        BaseFragment tab = null;
        // Keeps the last `Tab_Fragment_Target` in the fragment list; it stays null if none was
        // added.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof Tab_Fragment_Target ? (BaseFragment) f : tab;
        }
        String[][] table = {
                {c.M_MY_COUPON_URL, LoginAct.class.getName(), null},
                {c.M_GROUPBUYPAYASK_URL + "?id=9", GroupBuyPayAskAct.class.getName(), c.M_GROUPBUYPAYASK_URL + "?id=9"},
                {c.M_PLAN_DETAIL_URL + "3102", PlanDetailWebAct.class.getName(), c.M_PLAN_DETAIL_URL + "3102"},
                {c.M_MY_CENTER, MainTabActivity.class.getName(), null},
                {c.M_BASE_URL + "/topic/3", OtherWebAct.class.getName(), c.M_BASE_URL + "/topic/3"},
                {c.M_ACTION_BACK, null, null}};
        for (String[] row : table) {
            tab.lastloadtime -= 3000;
            tap(tab.getView(), row[0]);
            // The fragment starts screens through `main`, so the activity's shadow records them.
            IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            // The row's URL is the assertion message, so a failure names the link that routed
            // wrongly.
            assertEquals(row[0], row[1], started == null ? null : started.intent.getComponent().getClassName());
            assertEquals(row[0], row[2], started == null ? null : started.intent.getStringExtra("URL"));
            // The expected code is 0 when nothing should start, 10010 for `LoginAct` without a URL
            // extra, and `PLAIN` otherwise; for example the coupon row gives `LoginAct` and null,
            // so 10010, while the back row expects 0 and a missing start also maps to 0.
            assertEquals(row[1] == null ? 0 : row[2] == null && row[1].endsWith("LoginAct") ? 10010 : PLAIN,
                    started == null ? 0 : started.requestCode & 0xffff);
        }
    }
}
