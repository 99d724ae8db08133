/*
 * Exercises the order list screen against a local API server with a logged-in member. setUp makes
 * the server and member before each test, and openOrders starts OrderAct the way the My tab does,
 * then waits until tab 0 has rows. tab, list and row find an OrderFragment by its "type" argument
 * and build one list row from its adapter. Tests add orders on the server before calling
 * openOrders, then read rows as joined text through Screens.texts and click their buttons or the
 * state tabs.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.fragment.OrderFragment;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.server.LocalApiServer;
import com.pelnevex.refreshviewcenter.orangegangsters.SwipyRefreshLayoutDirection;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的订单：按状态分页的列表和每行的按钮 */
@RunWith(AppTestRunner.class)
public class OrderActTest {
    /**
     * Recreated in setUp for each test: orders are added under member's ID, and config gives the
     * URLs the row buttons are expected to open.
     */
    private LocalApiServer server;
    private KMember member;
    private KdzjConfig config;

    @Before
    public void setUp() throws Exception {
        server = TestKit.server();
        member = TestKit.loggedIn("13800000001", "123456");
        config = KdzjConfig.getInstance();
    }

    /** As Tab_Fragment_My opens it: startActFromLocation, with the reveal start point. */
    private OrderAct openOrders() {
        Intent intent = new Intent(App.getInstance(), OrderAct.class);
        // The reveal start location is the int pair the My tab passes, here the point (100, 100).
        intent.putExtra(BaseAct.ARG_REVEAL_START_LOCATION, new int[]{100, 100});
        OrderAct act = Robolectric.buildActivity(OrderAct.class, intent).setup().get();
        // setup() can return before the first page arrives, so this waits for tab 0 to list rows;
        // orders must be on the server before this call.
        TestKit.waitFor(() -> list(act, 0).getCount() > 0);
        return act;
    }

    /**
     * Matches fragments by their "type" argument rather than by position in the fragment manager,
     * and throws AssertionError when no such tab fragment is attached.
     */
    private static OrderFragment tab(OrderAct act, int type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getInt("type") == type) {
                return (OrderFragment) f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static ListView list(OrderAct act, int type) {
        return (ListView) tab(act, type).getView().findViewById(R.id.fg_order_listview);
    }

    /**
     * Asks the adapter for a fresh view with a null convertView instead of reading a ListView
     * child, so rows outside the visible area, such as position 11, can be checked; call it again
     * after data changes to see the new state.
     */
    private static View row(OrderAct act, int type, int position) {
        ListView list = list(act, type);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tabsShowOrdersByStateTenAPage() {
        // Eleven 3101 orders at 100 to 110 plus one 3102 order at 99.5 make 12 rows: the first
        // page shows 10 and the pull-up fetches the other 2.
        for (int i = 0; i < 11; i++) {
            server.addOrder(member.getID(), "3101", 2, 1, 100 + i);
        }
        server.addOrder(member.getID(), "3102", 1, 2, 99.5);
        OrderAct act = openOrders();
        ListView all = list(act, 0);
        assertEquals(10, all.getCount());
        // The order added last (3102, ￥99.5) is row 0, and the first added (￥100) ends up as row
        // 11 after the second page.
        String first = Screens.texts(row(act, 0, 0));
        assertTrue(first, first.contains("千岛湖环湖一日自驾 | 实付： | ￥99.5 | 取消订单 | 详情"));

        // Calls the fragment's refresh handler directly with the BOTTOM direction instead of
        // dragging the list.
        tab(act, 0).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);   // pull up at the end of the list
        TestKit.waitFor(() -> all.getCount() == 12);
        String last = Screens.texts(row(act, 0, 11));
        assertTrue(last, last.contains("￥100 | 取消订单 | 详情 | 立即付款"));

        // The state tab views live in the activity; tab 1 lists only the 3102 order, which was
        // added with state 1.
        act.findViewById(R.id.view_state_unsure).performClick();
        TestKit.waitFor(() -> list(act, 1).getCount() == 1);
        assertTrue(Screens.texts(row(act, 1, 0)).contains("￥99.5"));
        act.findViewById(R.id.view_state_finish).performClick();
        // A fixed settle is used because the expected count is 0, which an unloaded list also
        // shows; the visible empty layout is what proves the load finished.
        TestKit.settle(500);
        assertEquals(0, list(act, 3).getCount());
        assertEquals(View.VISIBLE, tab(act, 3).getView().findViewById(R.id.load_empty_layout).getVisibility());
    }

    @Test
    public void rowButtonsOpenDetailPayAndTrip() {
        // hasOrderTrip is set on the server's order before openOrders, so the row is built with a
        // working trip button.
        String id = server.addOrder(member.getID(), "3101", 2, 1, 120);
        server.order(id).hasOrderTrip = true;
        OrderAct act = openOrders();
        // One row view serves all three clicks; each button starts its screen through act, so
        // getNextStartedActivity returns them in click order.
        View row = row(act, 0, 0);

        row.findViewById(R.id.detail_button).performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(OrderDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(config.M_ORDER_DETAIL_URL + "/" + id, detail.getStringExtra("URL"));

        row.findViewById(R.id.trip_button).performClick();
        Intent trip = shadowOf(act).getNextStartedActivity();
        assertEquals(OtherWebAct.class.getName(), trip.getComponent().getClassName());
        assertEquals(config.M_ORDER_TRIP_URL + "?orderid=" + id, trip.getStringExtra("URL"));

        // Preset to OtherPage so the assertion after the click shows that the pay button itself
        // switches payFromPage to OrderPage.
        App.getInstance().payFromPage = PayFromPage.OtherPage;
        row.findViewById(R.id.pay_button).performClick();
        Intent pay = shadowOf(act).getNextStartedActivity();
        assertEquals(PayWebAct.class.getName(), pay.getComponent().getClassName());
        assertEquals(config.M_CONFIRM_ORDER_URL + "/" + id, pay.getStringExtra("URL"));
        assertEquals(PayFromPage.OrderPage, App.getInstance().payFromPage);
        // The cashier is started from the pay intent to check the list route: its page is the
        // confirm URL with a query appended, and no 返回首页 shows.
        PayWebAct cashier = Robolectric.buildActivity(PayWebAct.class, pay).setup().get();
        TestKit.settle(800);
        String shown = Screens.texts(cashier.getWindow().getDecorView());
        assertTrue(shown, shown.contains("收银台 | [page " + config.M_CONFIRM_ORDER_URL + "/" + id + "?"));
        assertFalse(shown.contains("返回首页"));
    }

    @Test
    public void cancelWithAReasonShowsTheOrderCancelled() {
        String open = server.addOrder(member.getID(), "3101", 2, 1, 120);
        String paid = server.addOrder(member.getID(), "3102", 1, 1, 80);
        OrderAct act = openOrders();

        // Row 1 is the order added first (open) and row 0 the one added second (paid), since the
        // newest comes first.
        row(act, 0, 1).findViewById(R.id.cancel_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(3)).setChecked(true);   // 价格不合适
        dialog.findViewById(R.id.cancel_order_confirm_btn).performClick();
        // The cancel request finishes asynchronously, so the toast is awaited before the server's
        // state and the stored reason (remarks) are read.
        TestKit.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(99, server.order(open).State);
        assertEquals("价格不合适", server.order(open).remarks);
        // The row is rebuilt after the update; it must show 订单已取消 and no cancel button.
        TestKit.waitFor(() -> Screens.texts(row(act, 0, 1)).contains("订单已取消"));
        assertFalse(Screens.texts(row(act, 0, 1)).contains("取消订单 |"));

        // the order changed on the site meanwhile: the server refuses, the list stays
        server.order(paid).State = 4;
        row(act, 0, 0).findViewById(R.id.cancel_button).performClick();
        // No reason is checked this time; the server refuses because the state is now 4, a failure
        // toast shows and the order keeps state 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_order_confirm_btn).performClick();
        TestKit.waitFor(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.order(paid).State);
    }
}
