/*
 * Shows an order's detail page in a KWebView and turns its navigations into app actions. onCreate
 * sets up the back button, the WebViewClient and the start url only when netWorkCheck() passes,
 * and the page loads once the reveal background reports STATE_FINISHED. shouldOverrideUrlLoading
 * records in app.payFromPage which page a payment starts from, which setIsPaySuccess later reads
 * to decide between finishing and reloading. Review links open AddCommentAct with request code
 * 110, and an OK result from it closes this screen.
 */
package com.pelnevex.kdzj4android.act;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

/**
 * 订单详情
 */
public class OrderDetailAct extends com.pelnevex.kdzj4android.act.BaseAct {

    private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            LogUtil.d(url);
            // overrideLoading stays true on every path except an empty review id, so even the
            // initial url that skips routing is not loaded by the WebView itself.
            boolean overrideLoading = true;
            // Routing is skipped only when appendUrlWhere(url) equals LOAD_URL exactly within 2000
            // ms of loadWebView().
            if (!LOAD_URL.equals(appendUrlWhere(url))
                    || ((System.currentTimeMillis() - lastloadtime) >= 2000)) {
                // The segment after the first '#' becomes the back button tag, e.g. "...#5" gives
                // "5"; with no fragment it resets to "0".
                if (url.contains(config.NAV_URL)) {
                    String[] strs = url.split("#");
                    if (strs.length > 1) {
                        backBtn.setTag(strs[1]);
                    } else {
                        backBtn.setTag("0");
                    }
                } else {
                    // Matching runs on a lowercased copy, so config.M_CONFIRM_ORDER_URL and
                    // M_PLAN_DETAIL_URL match in any case; a match only sets app.payFromPage and
                    // the url still goes on to filterUrlToStart.
                    String lowerUrl = url.toLowerCase();
                    if (lowerUrl.contains(config.M_CONFIRM_ORDER_URL)) {
                        app.payFromPage = com.pelnevex.kdzj4android.emum.PayFromPage.OrderPage;
                    } else if (lowerUrl.contains(config.M_PLAN_DETAIL_URL)) {
                        app.payFromPage = com.pelnevex.kdzj4android.emum.PayFromPage.OtherPage;
                    } else if (lowerUrl.endsWith("#travel-reviews")) {
                        // 跳转到订单评论
                        String orderID = lowerUrl.substring(lowerUrl.indexOf("id=") + 3, lowerUrl.indexOf("#"));
                        // The id is read from the lowercased url between "id=" and the first '#',
                        // e.g. "...?id=42#travel-reviews" gives "42"; an empty id returns false
                        // and lets the WebView load the url.
                        if (android.text.TextUtils.isEmpty(orderID)) {
                            return false;
                        }
                        android.os.Bundle bundle = new android.os.Bundle();
                        bundle.putString("orderID", orderID);
                        // Request code 110 is matched in onActivityResult.
                        com.pelnevex.kdzj4android.act.BaseAct.startActFromLocationForResult(OrderDetailAct.this, AddCommentAct.class, bundle, 110);
                        return overrideLoading;
                    }
                    filterUrlToStart(url);
                }
            }
            return overrideLoading;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            hidenLoading();
        }
    };

    private android.widget.TextView titleText;
    private com.pelnevex.kdzj4android.view.KWebView mWebView;
    private android.view.View actionBar;
    private android.widget.ImageButton backBtn;

    private String LOAD_URL;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            initStatusView();
            initView();
            // Nothing is loaded here; the first load waits for onStateChange.
            initHiddenViews();
        }
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        backBtn = (android.widget.ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(android.view.View.VISIBLE);
        backBtn.setTag("0");
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String backTag = "" + v.getTag();
                if ("0".equals(backTag)) {
                    finish();
                } else {
                    mWebView.loadUrl("javascript:appback('" + toJsLiteral(backTag) + "');");
                }
            }
        });
        titleText = (android.widget.TextView) findViewById(R.id.action_bar_title);
        titleText.setText("订单详情");

        mWebView = (com.pelnevex.kdzj4android.view.KWebView) findViewById(R.id.webView);

        // 允许WebView接收cookie
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        mWebView.setWebViewClient(webViewClient);

        // Start url from config.PARAM_URL after appendUrlWhere; shouldOverrideUrlLoading compares
        // it with appendUrlWhere(url).
        LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
        LOAD_URL = appendUrlWhere(LOAD_URL);
        EventBus.getDefault().register(this);
    }


    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);
        // Any page other than OrderPage closes the screen whatever the result; OrderPage with
        // success reloads the web view, and OrderPage with failure does nothing.
        if (app.payFromPage != com.pelnevex.kdzj4android.emum.PayFromPage.OrderPage) {
            finish();
        } else if (app.payFromPage == com.pelnevex.kdzj4android.emum.PayFromPage.OrderPage && isPaySuccess) {
            mWebView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and only code 110, the comment screen, closes this one.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case 110:
                    finish();
                    break;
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
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when netWorkCheck() failed in onCreate.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * ASCII letters and digits pass through; every other char becomes a backslash-u escape of four
     * lowercase hex digits, so the tag cannot end the single-quoted JavaScript string in the back
     * button handler.
     */
    private static String toJsLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Stamping lastloadtime after loadUrl opens the 2000 ms window used by the initial-url check.
     */
    private void loadWebView() {
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        // Only STATE_FINISHED reveals and animates the views and loads the page; other states keep
        // them invisible.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(android.view.View.VISIBLE);

            mWebView.setAlpha(0f);
            mWebView.setVisibility(android.view.View.VISIBLE);

            actionBar.animate()
                    .translationY(0f)
                    .setDuration(500)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator());
            // Both animations last 500 ms with deceleration; this one calls start() explicitly.
            mWebView.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator())
                    .start();
            loadWebView();
        } else {
            actionBar.setVisibility(android.view.View.INVISIBLE);
            mWebView.setVisibility(android.view.View.INVISIBLE);
        }
    }

}
