/*
 * Robolectric tests of the booking and group-buy web screens and of how their WebViewClient routes
 * links. open builds a screen the way a link would, page reads the URL its WebView last loaded,
 * tap asks the client whether it takes a URL over (true), or lets the page load it (false), and
 * started checks and returns the next recorded intent. Each flow feeds the intent from one screen
 * into open for the next, so a chain of screens is built step by step. Timing rests on settle's
 * wall time.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.model.KMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 预订页（立即预订、订单提交）与团购预约页：加载页面，页面里的链接转到各自的界面 */
@RunWith(AppTestRunner.class)
public class BookingPagesTest {
    private final KdzjConfig config = KdzjConfig.getInstance();

    /** As filterUrlToStart opens a web screen: the URL and the reveal start point. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The reveal start point is an int array of x and y, here 100 and 100.
        intent.putExtra(BaseAct.ARG_REVEAL_START_LOCATION, new int[]{100, 100});
        T act = Robolectric.buildActivity(type, intent).setup().get();
        TestKit.settle(800);
        return act;
    }

    private static String page(Activity act) {
        return shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static boolean tap(Activity act, String url) {
        WebView web = act.findViewById(R.id.webView);
        // Calling the client directly means nothing really navigates; only its return value and
        // any intent it records are observed.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static Intent started(Activity act, Class<?> type) {
        // getNextStartedActivity takes the intent off the recorded list, so each one can be
        // checked only once.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void bookAsksLoginThenGoesToTheCashier() {
        TestKit.server();
        Intent intent = new Intent(App.getInstance(), OrderChooseAct.class);
        OrderChooseAct choose = open(OrderChooseAct.class, intent.putExtra("URL", config.M_CHOOSE_ORDER_URL + "/3101"));
        assertTrue(Screens.texts(choose.getWindow().getDecorView()).contains("立即预订"));
        // The loaded URL is the given one with a query string added after "?".
        assertTrue(page(choose).startsWith(config.M_CHOOSE_ORDER_URL + "/3101?"));
        assertFalse(tap(choose, page(choose)));   // the page's own load goes on

        // A create-order link starts OrderReserveWebAct instead of loading in the page.
        assertTrue(tap(choose, config.M_CREATE_ORDER_URL + "?ticketid=5"));
        OrderReserveWebAct reserve = open(OrderReserveWebAct.class, started(choose, OrderReserveWebAct.class));
        assertTrue(page(reserve).startsWith(config.M_CREATE_ORDER_URL + "?"));
        // No one is logged in here, since only the server was reset, so the URL carries no uid.
        assertFalse(page(reserve).contains("uid="));
        assertTrue(page(reserve).contains("IMEI="));   // the URL loads as built, not lowercased

        assertTrue(tap(reserve, config.M_MY_LOGIN_URL));
        ShadowActivity.IntentForResult login = shadowOf(reserve).getNextStartedActivityForResult();
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        // The member is saved as logged in before the result comes back, standing for a finished
        // login; RESULT_OK then makes the page reload with "&uid=" and the member's id at the end.
        KMember member = TestKit.loggedIn("13800000003", "123456");
        shadowOf(reserve).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(page(reserve), page(reserve).endsWith("&uid=" + member.getID()));

        // A confirm-order link starts the cashier screen, PayWebAct, and leaves the reserve screen
        // open.
        assertTrue(tap(reserve, config.M_CONFIRM_ORDER_URL + "/10002"));
        PayWebAct cashier = open(PayWebAct.class, started(reserve, PayWebAct.class));
        assertTrue(page(cashier).startsWith(config.M_CONFIRM_ORDER_URL + "/10002?"));
        assertTrue(Screens.texts(cashier.getWindow().getDecorView()).contains("收银台 | 返回首页"));
        assertFalse(reserve.isFinishing());
    }

    @Test
    public void groupBuyPageRoutesItsLinks() {
        TestKit.server();
        Intent intent = new Intent(App.getInstance(), GroupBuyPayAskAct.class);
        GroupBuyPayAskAct ask = open(GroupBuyPayAskAct.class, intent.putExtra("URL", config.M_GROUPBUYPAYASK_URL + "?id=7&code=Ab7"));
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("团购预约 | 返回首页"));
        // The loaded URL keeps the code parameter's case, Ab7.
        assertTrue(page(ask).startsWith(config.M_GROUPBUYPAYASK_URL + "?") && page(ask).contains("code=Ab7"));
        assertFalse(tap(ask, page(ask)));   // the page's own load goes on

        TestKit.settle(1300);   // links right after the load are the page's own
        assertTrue(tap(ask, config.M_PLAN_DETAIL_URL + "3101"));
        // The plan-detail link is passed on unchanged as the new screen's URL extra.
        assertEquals(config.M_PLAN_DETAIL_URL + "3101", started(ask, PlanDetailWebAct.class).getStringExtra("URL"));
        assertFalse(tap(ask, config.M_ORDER_DETAIL_URL + "/10002"));   // within 2 s of the last one: loads in the page
        assertNull(shadowOf(ask).getNextStartedActivity());
        TestKit.settle(2100);
        // After 2.1 s the same order-detail link is taken over and starts OrderAct; about 1100 ms
        // later the group-buy screen finishes.
        assertTrue(tap(ask, config.M_ORDER_DETAIL_URL + "/10002"));
        started(ask, OrderAct.class);
        TestKit.settle(1100);
        assertTrue(ask.isFinishing());
    }
}
