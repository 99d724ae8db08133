/*
 * Shows a booking page in a KWebView and routes the page's navigations into the app. onCreate
 * builds the views and reads the start url only when netWorkCheck() passes, and the page itself is
 * first loaded from onStateChange once the reveal background reports STATE_FINISHED. loadWebView
 * stamps lastloadtime, which shouldOverrideUrlLoading uses to let the initial url through while
 * nav urls set the back button tag and other urls go to filterUrlToStart. The back button either
 * finishes the activity or calls the page's appback function with that tag, and every finished
 * page may show a one-time tip overlay.
 */
package com.pelnevex.kdzj4android.act;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import org.simple.eventbus.EventBus;

/**
 * 立即预订
 */
public class OrderChooseAct extends com.pelnevex.kdzj4android.act.BaseAct {

    /**
     * Only calls super, so the title bar keeps the fixed text set in initData.
     */
    private android.webkit.WebChromeClient webChromeClient = new android.webkit.WebChromeClient() {
        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    /**
     * Routes in-page navigations. Returning true cancels the WebView's own load and returning
     * false lets it load.
     */
    private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            LogUtil.d(url);
            boolean overrideLoading = true;
            // A url contained in LOAD_URL within 2000 ms of loadWebView() counts as the initial
            // load: cookies are synced and the WebView loads it.
            if (LOAD_URL.contains(url) && ((System.currentTimeMillis() - lastloadtime) < 2000)) {
                app.synCookies(url);
                overrideLoading = false;
            } else {
                // For a nav url the text after the first '#' (up to any second '#') becomes the
                // back button tag, e.g. "...#2" gives "2". With no fragment, or an empty one that
                // split drops, the tag resets to "0" so back closes the screen.
                if (url.contains(config.NAV_URL)) {
                    String[] strs = url.split("#");
                    if (strs.length > 1) {
                        backBtn.setTag(strs[1]);
                    } else {
                        backBtn.setTag("0");
                    }
                } else {
                    // Any other url goes to filterUrlToStart, and since overrideLoading stays true
                    // the WebView does not load it.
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
            // showTip runs after every page, and its saved flag keeps the overlay to a single
            // showing.
            hidenLoading();
            showTip();
        }
    };

    private android.widget.TextView titleText;
    private com.pelnevex.kdzj4android.view.KWebView mWebView;
    private android.widget.LinearLayout tipTopLayout;
    private android.widget.ImageView tipTopImageView;
    private android.widget.ImageView tipOrderImageView;
    private android.view.View actionBar;
    private android.widget.ImageButton backBtn;


    /**
     * Start url from the intent extra config.PARAM_URL after appendUrlWhere, used by loadWebView,
     * the initial-load check and showTip.
     */
    private String LOAD_URL;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        // If netWorkCheck() fails, no view is looked up and mWebView stays null, which is why
        // onDestroy checks it.
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            initStatusView();
            initView();
            initData();
        }
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        initHiddenViews();
        backBtn = (android.widget.ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        titleText = (android.widget.TextView) findViewById(R.id.action_bar_title);
        mWebView = (com.pelnevex.kdzj4android.view.KWebView) findViewById(R.id.webView);
        tipTopLayout = findViewById(R.id.tip_yzj_layout);
        tipTopImageView = findViewById(R.id.tip_yzj_top);
        tipOrderImageView = findViewById(R.id.tip_yzj_simple);
    }

    private void initData() {
        LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
        LOAD_URL = appendUrlWhere(LOAD_URL);
        backBtn.setVisibility(android.view.View.VISIBLE);
        // Tag "0" means back finishes the activity; nav urls replace it with their fragment.
        backBtn.setTag("0");
        backBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Concatenating with "" turns a null tag into "null", which is not "0" and so goes
                // to appback.
                String backTag = "" + v.getTag();
                if ("0".equals(backTag)) {
                    finish();
                } else {
                    mWebView.loadUrl("javascript:appback('" + toJsLiteral(backTag) + "');");
                }
            }
        });
        titleText.setText("立即预订");

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        EventBus.getDefault().register(this);
        UMengStatisticsUtil.onEvent(this, getResources().getString(R.string.kdzj_choose));
        LogUtil.d("----------立即预订界面----------");
    }

    private final String YZJORDERTIP_SP = "yzj_order_tip";

    private void showTip() {
        // Only applies when the start url contains "type=yzj".
        if (LOAD_URL.contains("type=yzj")) {
            tipOrderImageView.setImageResource(R.drawable.tip_yzj_order);
            // The flag is saved true as soon as the overlay is shown, so later pages and later
            // launches skip it.
            if (!SharedPreferenceUtils.getBooleanValue(this, YZJORDERTIP_SP, false)) {
                // From KitKat the top image is sized to app.statusHeight; on older versions it is
                // gone.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) tipTopImageView.getLayoutParams(); //取控件当前的布局参数
                    linearParams.height = app.statusHeight;
                    tipTopImageView.setLayoutParams(linearParams);
                    tipTopImageView.setVisibility(android.view.View.VISIBLE);
                } else {
                    tipTopImageView.setVisibility(android.view.View.GONE);
                }
                tipTopLayout.setVisibility(android.view.View.VISIBLE);
                SharedPreferenceUtils.saveBooleanValue(this, YZJORDERTIP_SP, true);
                tipTopLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        tipTopLayout.setVisibility(android.view.View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);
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
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Escapes a value for a single-quoted JavaScript string: ASCII letters and digits pass through
     * and every other char becomes a backslash-u escape of four lowercase hex digits, e.g. "a-b"
     * becomes a, the escape 002d, then b. An empty value gives an empty result.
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
     * lastloadtime is stamped after loadUrl; the 2000 ms initial-load window counts from here.
     */
    private void loadWebView() {
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // The action bar starts one height above its place and slides down over 500 ms while
            // the web view fades in; ViewPropertyAnimator begins both without an explicit start().
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(android.view.View.VISIBLE);

            mWebView.setAlpha(0f);
            mWebView.setVisibility(android.view.View.VISIBLE);

            actionBar.animate()
                    .translationY(0f)
                    .setDuration(500)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator());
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
