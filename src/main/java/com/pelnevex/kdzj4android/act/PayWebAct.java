/*
 * Hosts the checkout page in a web view and turns its pay links into native Alipay or WeChat
 * payment screens. onCreate reads the URL from the intent, but the page is loaded only once the
 * reveal animation reports it has finished; after that, webViewClient sends each intercepted link
 * to a native action or a manual reload. A payment link triggers an order-info request, whose
 * reply fills payOrder or wxpayOrder and starts the matching payment screen. An Alipay success
 * then goes through getPayKey and requestPaySuccess, which share the requestErrorTime failure
 * counter. turnPage then posts the outcome on the "pay" event topic and leaves in a way that
 * depends on app.payFromPage.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.OrderPayResult;
import com.pelnevex.kdzj4android.http.model.RequestPayResult;
import com.pelnevex.kdzj4android.model.AlipayOrder;
import com.pelnevex.kdzj4android.model.OrderPay;
import com.pelnevex.kdzj4android.model.WxpayOrder;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.StringUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class PayWebAct extends BaseAct {

    private KWebView mWebView;

    /**
     * Start URL taken from the config.PARAM_URL intent extra and passed through appendUrlWhere;
     * loadWebView syncs cookies for it and loads it.
     */
    private String LOAD_URL;

    private View actionBar;

    private ImageButton backBtn;

    private Button rightBtn;

    private TextView titleText;

    // 支付
    private AlipayOrder payOrder;
    /**
     * Built anew for each WeChat payment, whereas payOrder is created once in initView and reused,
     * so its body and trade number always hold the latest Alipay payment.
     */
    private WxpayOrder wxpayOrder;
    /**
     * Request code that onActivityResult matches to recognise the return from AlipayPaymentAct.
     */
    private final int REQUEST_CODE_ALIPAYMENT = 272;

    //订单请求的失败次数
    private int requestErrorTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        // When the network check fails nothing below runs, so the views, LOAD_URL and mWebView
        // stay null and no event registration happens.
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
            LOAD_URL = appendUrlWhere(LOAD_URL);

            initStatusView();

            initView();

            initHiddenViews();

            EventBus.getDefault().register(this);
            UMengStatisticsUtil.onEvent(this, getString(R.string.kdzj_pay));
            LogUtil.d("----------付款界面----------");
        }
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);

        backBtn.setVisibility(View.VISIBLE);
        // Tag "0" means the back button closes the screen; the NAV_URL branch of webViewClient
        // replaces it with a route taken from a link's fragment.
        backBtn.setTag("0");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns a null tag into the text "null" instead
                // of throwing.
                String route = "" + v.getTag();

                if ("0".equals(route)) {
                    finish();
                } else {
                    // Any other tag is handed to the page's appback function, escaped so it stays
                    // inside the single-quoted literal.
                    mWebView.loadUrl("javascript:appback('" + escapeJsString(route) + "');");
                }
            }
        });

        // The home shortcut is shown only when payment was not started from the order page.
        if (app.payFromPage != PayFromPage.OrderPage) {
            rightBtn = (Button) findViewById(R.id.action_bar_right_imgbtn);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("返回首页");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PayWebAct.this, MainTabActivity.class));
                }
            });
        }

        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("收银台");
        mWebView = (KWebView) findViewById(R.id.webView);
        CookieManager.getInstance().setAcceptCookie(true); // 支持写cookie

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);

        // The one Alipay order object: requestPayOrderInfo fills its amount and trade number, and
        // the pay-link handler fills its body.
        payOrder = new AlipayOrder();
    }


    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 根据支付id，请求订单的支付信息
     *
     * @param payId
     * @param payType
     */
    private void requestPayOrderInfo(final String payId, final int payType) {
        // The pay id is appended as given, and appendApiUrlToken adds the API token to the URL.
        String url = appendApiUrlToken(config.GET_PAY_ORDER_INFO_URL + "?id=" + payId);
        KHttpUtils.sendGet(url, new KRequestCallBack<OrderPayResult>() {
            @Override
            public void onSuccess(OrderPayResult result) {
                OrderPay orderPay = result.getData();
                // Success needs the success flag, non-null data and a non-empty ID; otherwise the
                // server message is shown and the checkout page reloaded.
                if (result.isSuccess() && result.getData() != null && !TextUtils.isEmpty(orderPay.getID())) {
                    LogUtil.d("requestPayOrderInfo", "result:" + result);
                    // A reply carrying a different pay id is treated as a failure.
                    if (payId.equals(orderPay.getID())) {
                        //支付宝支付
                        if (payType == 1) {
                            // Alipay takes the amount as a double in yuan, copied unchanged from
                            // the pay money.
                            payOrder.setTotal_fee(Double.valueOf(orderPay.getPayMoney()));
                            payOrder.setOut_trade_no(orderPay.getPaymentNumber());
                            Intent intent = new Intent(PayWebAct.this, AlipayPaymentAct.class);
                            intent.putExtra("ALIPAY_ORDER_EXTRA_NAME", payOrder);
                            // Started for a result so onActivityResult can pick up the Alipay
                            // outcome under REQUEST_CODE_ALIPAYMENT.
                            startActivityForResult(intent, REQUEST_CODE_ALIPAYMENT);
                        }
                        //微信支付
                        else if (payType == 2) {
                            // WeChat takes an integer amount in cents: a pay money of 12.5 gives
                            // 1250.0, and the int cast below drops any remaining fraction.
                            double money = Double.valueOf(orderPay.getPayMoney()) * 100;
                            wxpayOrder = new WxpayOrder();
                            wxpayOrder.setTotal_fee((int) money);

                            wxpayOrder.setOut_trade_no(orderPay.getPaymentNumber());                            //调用微信支付
                            Intent intent = new Intent(PayWebAct.this, WxPaymentAct.class);
                            intent.putExtra("WXPAY_ORDER_EXTRA_NAME", wxpayOrder);
                            // Started without a result, so no WeChat outcome comes back through
                            // onActivityResult.
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showLongMessage("获取订单信息失败，请稍后重试");
                        mWebView.reload();
                    }
                } else {
                    ToastUtil.showLongMessage(result.getMsg());
                    mWebView.reload();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtil.showLongMessage("获取订单信息失败，请稍后重试");
                // A network failure also reloads the checkout page so the user can pick a payment
                // again.
                mWebView.reload();
            }
        });
    }


    /***
     * 支付宝支付成功后，同步支付状态
     *
     * @param payId
     * @param tradeNoEncValue
     */
    private void requestPaySuccess(final String payId, final String tradeNoEncValue) {
        // Reports the trade as successful to the server, passing the key obtained by getPayKey.
        String url = appendApiUrlToken(config.M_PAYMENT_SYNC_STATE + "?out_trade_no="
                + payId + "&result=success" + "&tradeNoEncValue=" + tradeNoEncValue);
        KHttpUtils.sendGet(url, new KRequestCallBack<RequestPayResult>() {
            @Override
            public void onSuccess(RequestPayResult result) {
                LogUtil.d(result.toString());
                // Either server answer goes on to turnPage(true).
                if (result.isSuccess()) {
                    turnPage(true);
                } else {
                    turnPage(true);
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                // The counter is shared with getPayKey and only ever grows, so failures in both
                // calls add up toward the limit of three; for example one getPayKey failure plus
                // two here ends the retries.
                requestErrorTime++;
                if (requestErrorTime >= 3) {
                    turnPage(true);
                } else {
                    // Retries with payOrder's trade number, the same value the first call
                    // received.
                    requestPaySuccess(payOrder.getOut_trade_no(), tradeNoEncValue);
                }
            }
        });
    }

    /**
     * Fetches a key for the Alipay trade number; a non-empty key in the reply's data goes on to
     * requestPaySuccess, while an empty key or an unsuccessful reply ends with turnPage(true).
     */
    private void getPayKey(String tradeNo) {
        String url = appendApiUrlToken(config.M_PAYMENT_GETKEY + "?tradeNo=" + tradeNo);

        KHttpUtils.sendGet(url, new KRequestCallBack<RequestPayResult>() {
            @Override
            public void onSuccess(RequestPayResult result) {
                LogUtil.d(result.toString());
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.getData())) {
                        requestPaySuccess(payOrder.getOut_trade_no(), result.getData());
                    } else {
                        turnPage(true);
                    }
                } else {
                    turnPage(true);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                requestErrorTime++;
                if (requestErrorTime >= 3) {
                    turnPage(true);
                } else {
                    getPayKey(payOrder.getOut_trade_no());
                }
            }
        });
    }

    //支付结果返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result code leaves this page open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ALIPAYMENT:
                    // 支付成功
                    boolean isPayScus = data.getBooleanExtra("ALIPAY_IS_SUCS_EXTRA_NAME", false);
                    if (isPayScus) {
                        // A reported success is first confirmed with the server through getPayKey
                        // and requestPaySuccess, while a failure goes straight to turnPage(false).
                        getPayKey(payOrder.getOut_trade_no());
                    } else {
                        turnPage(isPayScus);
                    }
                    break;
            }
        }
    }

    /**
     * Outside the order page: opens OrderAct on tab 4, posts the result under "pay" and closes this
     * screen after 1000 ms. From the order page: posts the result and closes.
     */
    private void turnPage(boolean isPayScus) {
        dismissDialog();
        if (app.payFromPage != PayFromPage.OrderPage) {
            startActFromLocation(PayWebAct.this, OrderAct.class);
            EventBus.getDefault().post(isPayScus, "pay");
            EventBus.getDefault().post(4, "selectItem");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } else if (app.payFromPage == PayFromPage.OrderPage) {
            if (isPayScus) {
                EventBus.getDefault().post(true, "pay");
                finish();
            } else {
                EventBus.getDefault().post(false, "pay");
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the delayed ones, plays the slide-out transition.
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate skipped setup after a failed network check.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    private void loadWebView() {
        // Cookies for the URL are synced before the load starts, and the load time is recorded in
        // lastloadtime.
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        lastloadtime = System.currentTimeMillis();
    }

    /**
     * WebView 动画加载
     *
     * @param state 转场动画状态 2 进入动画状态 : actionBar 下滑显示，WebView 渐现显示
     */
    @Override
    public void onStateChange(int state) {

        super.onStateChange(state);

        // The page loads only at STATE_FINISHED; any other state hides both views while the reveal
        // runs.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // The action bar starts one full height above its place and slides to 0 while the web
            // view fades from 0 to 1, both over 500 ms.
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);

            mWebView.setAlpha(0F);
            mWebView.setVisibility(View.VISIBLE);

            actionBar.animate()
                    .translationY(0)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());

            mWebView.animate()
                    .alpha(1F)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());

            loadWebView(); // 延迟加载URL

        } else {
            actionBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * webChromeClient
     */
    private android.webkit.WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /***
     * 拦截支付、站内页面、电话及导航链接
     * webViewClient
     */
    private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.d(url);
            //根据支付id，获取订单支付信息
            if (url.toLowerCase().startsWith(config.M_ORDER_PAY_URL)) {
                HashMap<String, String> params = StringUtil.getUrlParams(url);
                if (params != null) {
                    final String payType = params.get("payType");
                    final String payId = params.get("payId");
                    final String orderName = params.get("orderName");

                    // Only payType "1" (Alipay) or "2" (WeChat), with both payId and orderName present,
                    // is taken over here. Other pay links fall through to the site-page handling below.
                    if (("1".equals(payType) || "2".equals(payType)) && !TextUtils.isEmpty(payId) && !TextUtils.isEmpty(orderName)) {
                        requestPayOrderInfo(payId, Integer.parseInt(payType));
                        // The order name arrives URL-encoded and is decoded into payOrder's body;
                        // returning true keeps the web view on the checkout page.
                        payOrder.setBody(URLDecoder.decode(orderName));
                        return true;
                    }
                }
            }
            // Site links are not left to the web view: each branch below opens a native screen,
            // closes this one, or loads the URL itself.
            if (url.toLowerCase().startsWith(config.M_BASE_URL)) {
                // The home page switches the main tabs to tab 0 and marks the payment as no longer
                // coming from the order page.
                if (url.toLowerCase().equals(config.M_BASE_URL + "/home/default")) {
                    EventBus.getDefault().post(0, "selectItem");
                    startActivity(new Intent(PayWebAct.this, MainTabActivity.class));
                    app.payFromPage = PayFromPage.OtherPage;
                } else if (url.toLowerCase().contains(config.M_BASE_URL + "/order/detail")) {
                    // Outside the order flow, OrderAct is opened on tab 4 and this screen closes
                    // after 1000 ms; from the order page it closes at once.
                    if (app.payFromPage != PayFromPage.OrderPage) {
                        EventBus.getDefault().post(4, "selectItem");
                        startActFromLocation(PayWebAct.this, OrderAct.class);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);

                    } else {
                        finish();
                    }
                } else {
                    // Success and error pages post the pay flag but still fall through to the
                    // manual load below.
                    if (url.toLowerCase().contains(config.M_BASE_URL + "/orderpayment/success")) { // 支付成功
                        EventBus.getDefault().post(true, "pay");
                    } else if (url.toLowerCase().contains(config.M_BASE_URL + "/orderpayment/error")) {
                        EventBus.getDefault().post(false, "pay");

                    } else if (url.toLowerCase().equals(config.M_MY_CENTER)) {
                        // The personal centre opens the main tabs on tab 4 and returns early, so
                        // it is never loaded here.
                        app.payFromPage = PayFromPage.OtherPage;
                        EventBus.getDefault().post(4, "selectItem");
                        startActivity(new Intent(PayWebAct.this, MainTabActivity.class));
                        return true;
                    }

                    // Each remaining site URL gets appendUrlWhere's additions and is loaded
                    // manually; here cookies are synced after the load call, the reverse of
                    // loadWebView.
                    String mUrl = appendUrlWhere(url);
                    mWebView.loadUrl(mUrl);
                    app.synCookies(mUrl);
                }

            } else if (url.toLowerCase().startsWith(config.TEL_FRONT_URI)) {
                // Telephone links go to filterUrlToStart and are not loaded in the web view.
                filterUrlToStart(url);

            } else if (url.contains(config.NAV_URL)) {
                // The text after the first '#' (up to any second one) becomes the back button's
                // route, so a link ending in "#list" makes back run appback('list'); a link with
                // no fragment restores closing.
                String[] strs = url.split("#");
                if (strs.length > 1) {
                    backBtn.setTag(strs[1]);
                } else {
                    backBtn.setTag("0");
                }
            } else {
                // Any other URL is left to the web view to load, after its cookies are synced.
                app.synCookies(url);
                return false;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The loading indicator covers each page load, from start until onPageFinished hides
            // it.
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hidenLoading();
        }
    };
}
