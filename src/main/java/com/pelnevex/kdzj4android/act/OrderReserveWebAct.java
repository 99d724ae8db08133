/*
 * Shows the order-submission page in a KWebView and routes its navigations into the app. onCreate
 * reads the start url before building views, and only when netWorkCheck() passes; the first load
 * happens in onStateChange at STATE_FINISHED. shouldOverrideUrlLoading lets urls through while
 * finishing or inside the initial-load window and otherwise routes them. onActivityResult closes
 * the screen on any non-OK result and, for request 10010, reloads the page with the member id
 * appended; any payment result also closes the screen.
 */
package com.pelnevex.kdzj4android.act;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

/**
 * 订单提交
 */
public class OrderReserveWebAct extends com.pelnevex.kdzj4android.act.BaseAct {

    private android.webkit.WebChromeClient webChromeClient = new android.webkit.WebChromeClient() {
        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    /**
     * overrideLoading starts false. While finishing, every url is left to the WebView without
     * routing, and so is a url inside the 2000 ms window. Any other url returns true, which cancels
     * the WebView's own load.
     */
    private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            LogUtil.d(url);
            boolean overrideLoading = false;
            if (!isFinishing()) {
                if (LOAD_URL.contains(url)
                        && ((System.currentTimeMillis() - lastloadtime) < 2000)) {
                    // 距上次加载不足2秒时只同步cookie，交给WebView自行加载
                    app.synCookies(url);
                } else {
                    // The first '#' segment becomes the back button tag, or "0" when absent, and
                    // true keeps the WebView from loading the nav url.
                    if (url.contains(config.NAV_URL)) {
                        String[] strs = url.split("#");
                        if (strs.length > 1) {
                            backBtn.setTag(strs[1]);
                        } else {
                            backBtn.setTag("0");
                        }
                        overrideLoading = true;
                    } else {
                        // Every other url goes to filterUrlToStart and is not loaded by the
                        // WebView.
                        overrideLoading = true;
                        filterUrlToStart(url);
                    }
                }
            }
            return overrideLoading;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Loading indicator calls are skipped once the activity is finishing.
            if (!isFinishing()) {
                showLoading();
            }
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isFinishing()) {
                hidenLoading();
            }
        }
    };

    private android.widget.TextView titleText;
    private com.pelnevex.kdzj4android.view.KWebView mWebView;
    private android.widget.ImageButton backBtn;
    private android.view.View actionBar;

    private String LOAD_URL;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            // Read before the views are built, with appendUrlWhere applied to the extra
            // config.PARAM_URL.
            LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
            LOAD_URL = appendUrlWhere(LOAD_URL);
            initStatusView();
            initView();
            initHiddenViews();
            UMengStatisticsUtil.onEvent(this, getResources().getString(R.string.kdzj_reserve));
            LogUtil.d("----------订单提交界面----------");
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
        titleText.setText("订单提交");

        mWebView = (com.pelnevex.kdzj4android.view.KWebView) findViewById(R.id.webView);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-OK result, for any request code, finishes this screen before the switch is
        // reached.
        if (RESULT_OK != resultCode) {
            finish();
            return;
        }
        switch (requestCode) {
            case 10010: {
                if (app.loginMember != null) {
                    // With a logged-in member, "&uid=" and the id are appended to LOAD_URL itself,
                    // so later initial-url checks compare against the longer url and each further
                    // OK 10010 result appends again; with no member the url reloads unchanged.
                    LOAD_URL = LOAD_URL + "&uid=" + app.loginMember.getID();
                }
                app.synCookies(LOAD_URL);
                // This load does not stamp lastloadtime, so the 2000 ms window still counts from
                // loadWebView.
                mWebView.loadUrl(LOAD_URL);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);
        // Any payment result, success or not, closes this screen.
        finish();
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
     * lowercase hex digits, e.g. "#" becomes the escape 0023.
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
     * lastloadtime is stamped after loadUrl, starting the 2000 ms window checked in
     * shouldOverrideUrlLoading.
     */
    private void loadWebView() {
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        // Only STATE_FINISHED reveals the views and loads the page; other states keep them
        // invisible.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(android.view.View.VISIBLE);

            mWebView.setAlpha(0f);
            mWebView.setVisibility(android.view.View.VISIBLE);

            actionBar.animate()
                    .translationY(0f)
                    .setDuration(500)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator());
            // No start() call is needed; ViewPropertyAnimator begins the 500 ms fade on its own.
            mWebView.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator());
            loadWebView();
        } else {
            actionBar.setVisibility(android.view.View.INVISIBLE);
            mWebView.setVisibility(android.view.View.INVISIBLE);
        }
    }

}
