/*
 * Drives the cashier (PayWebAct) through Alipay and WeChat Pay against a local API server with a
 * logged-in member. setUp registers this instance on the simple EventBus so that onPay records the
 * flag of each event tagged "pay". cashier sets App.payFromPage and opens PayWebAct on an order's
 * confirm URL, tapPay feeds a pay link to its web view client, and alipay carries the request
 * through AlipayPaymentAct and returns its result to the cashier. The tests then check toasts, the
 * recorded events, whether the cashier closes, which screen it opens and what the server stored.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.AppTestRunner;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.Screens;
import com.pelnevex.kdzj4android.TestKit;
import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.model.WxpayOrder;
import com.pelnevex.kdzj4android.server.LocalApiServer;
import com.pelnevex.kdzj4android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收银台：支付宝与微信支付（替身都回答未付款；一个测试把支付宝的回答改成已付款） */
@RunWith(AppTestRunner.class)
public class PaymentTest {
    private LocalApiServer server;
    private KMember member;
    private KdzjConfig config;
    /**
     * JUnit makes a new instance per test, so this starts empty each time; it keeps each "pay"
     * event's flag in arrival order, so Arrays.asList(false) means exactly one not-paid event.
     */
    private final List<Boolean> payEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestKit.server();
        // Registered before login, so any pay event posted later in the test is recorded.
        EventBus.getDefault().register(this);
        member = TestKit.loggedIn("13800000002", "123456");
        config = KdzjConfig.getInstance();
    }

    @Subscriber(tag = "pay")
    public void onPay(boolean paid) {
        payEvents.add(paid);
    }

    /** The cashier as OrderFragment (pay button, from the order list) or filterUrlToStart (booking) opens it. */
    private PayWebAct cashier(String orderId, PayFromPage from) {
        // Must be set before the activity starts, because the cashier's screen depends on it:
        // OrderPage shows 收银台, and OtherPage also shows 返回首页.
        App.getInstance().payFromPage = from;
        Intent intent = new Intent(App.getInstance(), PayWebAct.class);
        intent.putExtra("URL", config.M_CONFIRM_ORDER_URL + "/" + orderId);
        intent.putExtra(BaseAct.ARG_REVEAL_START_LOCATION, new int[]{100, 100});
        PayWebAct act = Robolectric.buildActivity(PayWebAct.class, intent).setup().get();
        // Gives the cashier's startup work time to run before a test taps a pay link.
        TestKit.settle(800);
        return act;
    }

    /** The cashier page's pay link, as the page calls it. */
    private static boolean tapPay(Activity act, String url) {
        WebView web = act.findViewById(R.id.webView);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * payType 1 leads to Alipay and 2 to WeChat Pay below; orderName is the URL-encoded line name,
     * which comes back decoded as the Alipay subject and body.
     */
    private String payLink(int payType, String orderId) {
        return config.M_ORDER_PAY_URL + "?payType=" + payType + "&payId=" + orderId
                + "&orderName=%E5%8D%83%E5%B2%9B%E6%B9%96";   // 千岛湖
    }

    /** Opens Alipay from the cashier and hands its answer back; paid: PayTask's answer turned to paid, in this test only. */
    private void alipay(PayWebAct cashier, String orderId, boolean paid) throws Exception {
        // The pay info is fetched from the server first, so the Alipay screen starts
        // asynchronously; peek waits for it and leaves it queued for the get that follows.
        assertTrue(tapPay(cashier, payLink(1, orderId)));
        TestKit.waitFor(() -> shadowOf(cashier).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(cashier).getNextStartedActivityForResult();
        assertEquals(272, started.requestCode);
        String order = started.intent.getSerializableExtra("ALIPAY_ORDER_EXTRA_NAME").toString();
        // The order string carries the server's payment number as out_trade_no and the amount 120
        // with two decimals, "120.00", as total_fee.
        assertTrue(order, order.contains("&out_trade_no=\"" + server.order(orderId).paymentNumber
                + "\"&subject=\"千岛湖\"&body=\"千岛湖\"&total_fee=\"120.00\""));
        // Built without setup so that the handler can be swapped before onCreate starts the
        // payment.
        ActivityController<AlipayPaymentAct> controller = Robolectric.buildActivity(AlipayPaymentAct.class, started.intent);
        AlipayPaymentAct pay = controller.get();
        if (paid) {
            // Wraps the private mHandler: each message's obj is replaced with a result string
            // reporting success before the original handler runs, so only this path sees a paid
            // answer.
            Field field = AlipayPaymentAct.class.getDeclaredField("mHandler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(pay);
            field.set(pay, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    msg.obj = "resultStatus={9000};result={success=\"true\"};memo={}";
                    handler.handleMessage(msg);
                }
            });
        }
        controller.setup();
        // AlipayPaymentAct finishes with RESULT_OK whether paid or not (both paths reach this
        // assertion); the outcome is carried in its result intent.
        TestKit.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Hands the payment screen's result intent to the cashier's onActivityResult for the
        // request started with started.intent.
        shadowOf(cashier).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
    }

    @Test
    public void alipayFromTheOrderListNotPaid() throws Exception {
        String id = server.addOrder(member.getID(), "3101", 2, 1, 120);
        PayWebAct cashier = cashier(id, PayFromPage.OrderPage);
        assertTrue(Screens.texts(cashier.getWindow().getDecorView()).contains("收银台"));
        alipay(cashier, id, false);
        // Not paid from the order list: a cancel toast, one false event, the cashier closes, and
        // the order keeps state 2 with no pay key for its payment number.
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(false), payEvents);
        assertTrue(cashier.isFinishing());
        assertEquals(2, server.order(id).State);
        assertNull(server.payKey(server.order(id).paymentNumber));
    }

    @Test
    public void alipayFromBookingNotPaidOpensOrdersAndReportsNotPaid() throws Exception {
        String id = server.addOrder(member.getID(), "3102", 2, 1, 120);
        PayWebAct cashier = cashier(id, PayFromPage.OtherPage);
        assertTrue(Screens.texts(cashier.getWindow().getDecorView()).contains("返回首页"));
        alipay(cashier, id, false);
        // From booking, a not-paid result opens the order list; the cashier closes only after a
        // delay, which settle(1100) waits out.
        assertEquals(OrderAct.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(false), payEvents);
        TestKit.settle(1100);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void alipayPaidSyncsWithTheServer() throws Exception {
        String id = server.addOrder(member.getID(), "3101", 2, 1, 120);
        PayWebAct cashier = cashier(id, PayFromPage.OrderPage);
        alipay(cashier, id, true);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The server sync after a paid result is asynchronous, so the true event is awaited before
        // the stored pay key is checked.
        TestKit.waitFor(() -> !payEvents.isEmpty());
        assertNotNull(server.payKey(server.order(id).paymentNumber));
        assertEquals(Arrays.asList(true), payEvents);
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void payInfoRefusedKeepsTheCashier() {
        // Added with state 4, so the server refuses the pay info: a toast shows, no payment screen
        // starts and the cashier stays open.
        String id = server.addOrder(member.getID(), "3101", 4, 1, 120);   // paid meanwhile on the site
        PayWebAct cashier = cashier(id, PayFromPage.OrderPage);
        assertTrue(tapPay(cashier, payLink(1, id)));
        TestKit.waitFor(() -> "订单当前不可支付".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(cashier).getNextStartedActivity());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void wechatPayAsksTheUnifiedOrderAndIsNotPaid() {
        String id = server.addOrder(member.getID(), "3101", 2, 1, 120.5);
        PayWebAct cashier = cashier(id, PayFromPage.OrderPage);
        assertTrue(tapPay(cashier, payLink(2, id)));
        TestKit.waitFor(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        Intent started = shadowOf(cashier).getNextStartedActivity();
        WxpayOrder order = (WxpayOrder) started.getSerializableExtra("WXPAY_ORDER_EXTRA_NAME");
        // 120.5 reaches WeChat Pay as total_fee 12050, the amount times 100.
        assertEquals(12050, order.getTotal_fee());
        assertEquals(server.order(id).paymentNumber, order.getOut_trade_no());

        // WxPaymentAct fails to get order info and finishes with a toast, while the cashier stays
        // open.
        WxPaymentAct pay = Robolectric.buildActivity(WxPaymentAct.class, started).setup().get();
        TestKit.waitFor(pay::isFinishing);
        assertEquals("获取订单信息失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void wechatPayResponseIsReportedNotPaid() {
        // A plain activity sends an empty PayReq through the WeChat API; the intent it starts is
        // then delivered to WXPayEntryActivity as the response.
        Activity wechatCaller = Robolectric.buildActivity(Activity.class).setup().get();
        WXAPIFactory.createWXAPI(wechatCaller, "app").sendReq(new PayReq());
        Intent response = shadowOf(wechatCaller).getNextStartedActivity();

        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, response).setup().get();
        // The response is reported as 支付失败, opens the order list and posts one false event; the
        // screen closes only after a delay.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderAct.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(false), payEvents);
        TestKit.settle(1100);
        assertTrue(result.isFinishing());

        // opened with no WeChat response: it stays, and its back button closes it
        WXPayEntryActivity plain = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(App.getInstance(), WXPayEntryActivity.class)).setup().get();
        assertFalse(plain.isFinishing());
        plain.findViewById(R.id.action_bar_left_imgbtn).performClick();
        assertTrue(plain.isFinishing());
    }
}
