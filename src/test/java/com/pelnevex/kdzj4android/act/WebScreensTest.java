/*
 * Tests the web screens (line detail, other pages, search index, search results, sorted search and
 * an offline start) by opening them with LinkRoutingTest's open, later and start helpers and then
 * feeding URLs, titles and clicks to their views and web view clients. page reads the last URL the
 * screen's web view loaded, which shows both page loads and the javascript: calls the screens
 * make. log and logged scan Robolectric's log for lines such as the share URL and "not shared"
 * messages, and shareAnswer replays a WeChat share response through WXEntryActivity. Each test
 * calls TestKit.server() first and logs in through TestKit.loggedIn where a member is needed.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.model.LocationResult;
import com.pelnevex.kdzj4android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.pelnevex.kdzj4android.act.LinkRoutingTest.idle;
import static com.pelnevex.kdzj4android.act.LinkRoutingTest.later;
import static com.pelnevex.kdzj4android.act.LinkRoutingTest.open;
import static com.pelnevex.kdzj4android.act.LinkRoutingTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Line detail, other pages, search and sharing: web screens driven through their views and web view clients. */
@RunWith(AppTestRunner.class)
public class WebScreensTest {

    /**
     * Its URL constants build both the pages opened and the strings expected back.
     */
    private final KdzjConfig c = KdzjConfig.getInstance();

    private static WebView web(Activity act) {
        return act.findViewById(R.id.webView);
    }

    private static String page(Activity act) {
        return shadowOf(web(act)).getLastLoadedUrl();
    }

    /** The latest log line (the app's and the stand-ins') that contains text, or "". */
    private static String log(String text) {
        // found is overwritten on every match, so the last matching line in the whole log wins:
        // after two shares, log("分享URL：") returns the second; with no match it stays "".
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            found = item.msg.contains(text) ? item.msg : found;
        }
        return found;
    }

    private static boolean logged(String text) {
        return !log(text).isEmpty();
    }

    /**
     * The anonymous BaseResp sets errCode in an instance initializer; WXEntryActivity must finish
     * after handling it, and idle runs the queued work so the answer reaches the open detail
     * screen.
     */
    private static void shareAnswer(int code) {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wx.onResp(new BaseResp() {
            { errCode = code; }

            @Override
            public int getType() {
                return 2;
            }
        });
        assertTrue(wx.isFinishing());
        idle();
    }

    @Test
    public void lineDetailLoadsShowsTipOnceAndShares() {
        TestKit.server();
        KMember me = TestKit.loggedIn("13800000002", "123456");
        // The detail page gets query parameters appended, among them app=android and uid set to
        // the member's ID in lower case.
        PlanDetailWebAct act = open(PlanDetailWebAct.class, c.M_PLAN_DETAIL_URL + "3101");
        assertTrue(page(act).startsWith(c.M_PLAN_DETAIL_URL + "3101?"));
        assertTrue(page(act).contains("app=android") && page(act).contains("uid=" + me.getID().toLowerCase()));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tip_yzj_layout).getVisibility());

        act.findViewById(R.id.action_bar_shared_img).performClick();
        // Sharing first requests line info from the API, whose logged call must carry the line id,
        // the token in lower case, memberid, app and channel; the share then fails with 分享失败 and
        // the line title is logged as not shared.
        TestKit.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        String api = log("/api/line/lineinfo?");
        for (String p : new String[]{"id=3101", "token=" + App.getInstance().token.toLowerCase(), "memberid=", "app=android", "channel="}) {
            assertTrue(api, api.contains(p));
        }
        assertTrue(logged("not shared: 莫干山民宿两日自驾游"));
        // The share URL uses the member ID as is for shareid, while the page URL's uid is
        // lowercased.
        assertEquals("分享URL：" + c.M_PLAN_DETAIL_URL + "3101?shareid=" + me.getID(), log("分享URL："));
        // An error code leaves the page alone; only ERR_OK makes the detail page run
        // ShareCallBack().
        shareAnswer(-1);
        assertFalse(page(act).startsWith("javascript:ShareCallBack"));
        shareAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("javascript:ShareCallBack();", page(act));

        PlanDetailWebAct again = open(PlanDetailWebAct.class, c.M_PLAN_DETAIL_URL + "3999");
        assertEquals(View.GONE, again.findViewById(R.id.tip_yzj_layout).getVisibility());
        // For a line the server does not know, the share uses the title the chrome client
        // received.
        shadowOf(web(again)).getWebChromeClient().onReceivedTitle(web(again), "没有的线路");
        again.findViewById(R.id.action_bar_shared_img).performClick();
        TestKit.waitFor(() -> logged("not shared: 没有的线路"));
    }

    @Test
    public void lineDetailCallsNavigatesAndBooksAfterLogin() {
        TestKit.server();
        PlanDetailWebAct act = open(PlanDetailWebAct.class, c.M_PLAN_DETAIL_URL + "3101");
        // later hands a URL to the screen's web view client and returns the activity it started; a
        // tel: link becomes a dial intent.
        assertEquals(Intent.ACTION_DIAL, later(act, "tel:4008001234").intent.getAction());

        LocationResult here = new LocationResult();
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        // The start point comes from App.locationResult, so it is set before the navigation link;
        // MapNavAct shows it as the start and the link's endlat and endlng as the destination.
        App.getInstance().locationResult = here;
        Intent nav = later(act, c.BASE_ACTION_URL + "bdmap?endlat=30.5&endlng=120.125").intent;
        Activity map = Robolectric.buildActivity(MapNavAct.class, nav).setup().get();
        assertTrue(Screens.texts(map.getWindow().getDecorView()).contains("出发点 (31.25, 121.5) → 目的地 (30.5, 120.125)"));
        // An empty endlat ends in a route-planning toast instead of a map screen.
        later(act, c.BASE_ACTION_URL + "bdmap?endlat=&endlng=120.1");
        assertEquals("线路规划失败", ShadowToast.getTextOfLatestToast());

        String book = c.M_CHOOSE_ORDER_URL + "?id=3101";
        // Booking while logged out starts LoginAct for a result; once a member is logged in and
        // RESULT_OK returns, OrderChooseAct opens with the booking URL and the page is reloaded
        // with the new uid.
        IntentForResult login = later(act, book);
        assertEquals(LoginAct.class.getName(), login.intent.getComponent().getClassName());
        KMember me = TestKit.loggedIn("13800000003", "123456");
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent choose = shadowOf(act).getNextStartedActivity();
        assertEquals(OrderChooseAct.class.getName(), choose.getComponent().getClassName());
        assertEquals(book, choose.getStringExtra("URL"));
        assertTrue(page(act).contains("uid=" + me.getID()));
    }

    @Test
    public void otherPageLoadsAndRunsItsActionUrls() {
        TestKit.server();
        KMember me = TestKit.loggedIn("13800000004", "123456");
        // detail is opened first so the back-refresh action from act can be seen to reload it.
        OtherWebAct detail = open(OtherWebAct.class, c.M_ORDER_YZJ_DETAIL_URL + "?id=5");
        OtherWebAct act = open(OtherWebAct.class, c.M_ORDER_YZJ_URL + "?from=Tab");
        assertTrue(page(act).startsWith(c.M_ORDER_YZJ_URL + "?") && page(act).contains("from=Tab"));
        assertTrue(page(act).contains("channel=") && page(act).contains("uid=" + me.getID().toLowerCase()));
        // The action bar shows the page title without its "- 快点自驾" suffix.
        shadowOf(web(act)).getWebChromeClient().onReceivedTitle(web(act), "自驾管理- 快点自驾");
        assertEquals("自驾管理", ((TextView) act.findViewById(R.id.action_bar_title)).getText().toString());

        // With no path, the share uses the default text and a URL with shareid in lower case and
        // no app parameter; with "#/goods/default/3102" the shared URL becomes M_BASE_URL plus
        // that path.
        later(act, c.M_ACTION_SHARE_URL);
        TestKit.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("not shared: 和好友一起去周边游山玩水吧"));
        String shared = log("分享URL：");
        assertTrue(shared, shared.contains("shareid=" + me.getID().toLowerCase()) && !shared.contains("app="));
        later(act, c.M_ACTION_SHARE_URL + "#/goods/default/3102");
        assertEquals("分享URL：" + c.M_BASE_URL + "/goods/default/3102", log("分享URL："));

        // Read before the action so the assertion proves exactly one reload of the earlier screen.
        int reloads = shadowOf(web(detail)).getReloadInvocations();
        later(act, c.M_ACTION_BACKREFRESH);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertEquals(reloads + 1, shadowOf(web(detail)).getReloadInvocations());
    }

    @Test
    public void searchTextReachesThePageAndResultsOpen() {
        TestKit.server();
        // With no location, the result page's search call gets the coordinates 31.2363 and
        // 121.480237.
        App.getInstance().locationResult = null;
        SearchIndexAct index = open(SearchIndexAct.class, c.M_SEARCHINDEX_URL);
        assertTrue(page(index).startsWith(c.M_SEARCHINDEX_URL + "?") && page(index).contains("app=android"));
        ((EditText) index.findViewById(R.id.action_bar_sarch)).setText(" 莫干山 ");
        index.findViewById(R.id.action_bar_right_imgbtn).performClick();
        assertEquals("javascript:goSearch('莫干山');", page(index));

        // The result link carries the keyword URL-encoded; SearchResultAct decodes it into its
        // search box and passes it to AppLoadList.
        Intent results = later(index, c.M_SEARCHRESULT_URL + "?keyword=%E8%8E%AB%E5%B9%B2%E5%B1%B1").intent;
        SearchResultAct result = start(SearchResultAct.class, results);
        assertEquals("莫干山", ((EditText) result.findViewById(R.id.action_bar_sarch)).getText().toString());
        assertEquals("javascript:SearchDefault.AppLoadList('31.2363','121.480237','莫干山');", page(result));
        assertEquals(PlanDetailWebAct.class.getName(),
                later(result, c.M_PLAN_DETAIL_URL + "3101").intent.getComponent().getClassName());
    }

    @Test
    public void searchWebSortTabsSearchWithTheirOrder() {
        TestKit.server();
        LocationResult here = new LocationResult();
        here.setLatitude(30.25);
        here.setLongitude(120.5);
        App.getInstance().locationResult = here;
        SearchWebAct act = open(SearchWebAct.class, c.M_SEARCHRESULT_URL + "?app=android");
        // SearchWebAct loads the given URL unchanged, with no parameters added.
        assertEquals(c.M_SEARCHRESULT_URL + "?app=android", page(act));
        ((EditText) act.findViewById(R.id.action_bar_sarch)).setText("湖");
        // Tapping price twice passes 4 and flips the last argument from 0 to 1, colouring the tab
        // orange; the hot tab passes 2 with 0 and restores price's colour, and a later search
        // keeps hot's arguments.
        TextView price = act.findViewById(R.id.view_state_price);
        price.performClick();
        assertEquals("javascript:searchForApp(30.25,120.5,'湖',4,0);", page(act));
        price.performClick();
        assertEquals("javascript:searchForApp(30.25,120.5,'湖',4,1);", page(act));
        int orange = act.getResources().getColor(R.color.holo_orange_dark);
        assertEquals(orange, price.getCurrentTextColor());
        act.findViewById(R.id.view_state_hot).performClick();
        assertEquals("javascript:searchForApp(30.25,120.5,'湖',2,0);", page(act));
        assertEquals(act.getResources().getColor(R.color.list_item_title), price.getCurrentTextColor());
        ((EditText) act.findViewById(R.id.action_bar_sarch)).setText("山");
        act.findViewById(R.id.action_bar_right_imgbtn).performClick();
        assertEquals("javascript:searchForApp(30.25,120.5,'山',2,0);", page(act));
    }

    @Test
    public void lineAndPayScreensOpenedOfflineCloseWithoutCrash() {
        TestKit.server();
        ConnectivityManager net = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; both screens finish during setup,
        // and pause, stop and destroy must then run without throwing.
        shadowOf(net).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : Arrays.asList(PlanDetailWebAct.class, PayWebAct.class)) {
            Intent intent = new Intent().putExtra("URL", c.M_PLAN_DETAIL_URL + "3101");
            ActivityController<? extends Activity> offline = Robolectric.buildActivity(screen, intent).setup();
            assertTrue(offline.get().isFinishing());
            offline.pause().stop().destroy();
        }
    }
}
