/*
 * Shows search results in a web page whose URL comes from the launching intent, and fills the
 * action bar's search box with that URL's keyword parameter. Setup runs only when the network
 * check passes. The page loads only after the reveal background reports it has finished; the
 * action bar then slides in and the web view fades in. On the first finished load of that URL, and
 * on each tap of the search button, the page's SearchDefault.AppLoadList script is called with a
 * latitude, a longitude and escaped search text. Link taps never navigate the web view: navigation
 * links retarget the back button, and other links go to filterUrlToStart.
 */
package com.pelnevex.kdzj4android.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.StringUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.net.URLDecoder;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class SearchResultAct extends BaseAct {

    private KWebView mWebView;
    /**
     * Intent URL after appendUrlWhere; onPageFinished compares the finished URL with it to decide
     * whether to send the initial search.
     */
    private String LOAD_URL;
    private EditText evalEditText;
    private String keyword = "";
    private ImageButton backBtn;
    private ImageButton searchBtn;
    /**
     * Cleared after the first AppLoadList call from onPageFinished, so later finishes of the same
     * URL, such as a reload, don't repeat that search.
     */
    private boolean isFirst = true;
    private View actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_searchresult);
        // When the check fails, no views are bound and mWebView stays null, which is why onDestroy
        // tests it before destroying.
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            initStatusView();
            initView();
            initData();
        }
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_searchresult);
        initHiddenViews();
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        evalEditText = (EditText) findViewById(R.id.action_bar_sarch);
        searchBtn = (ImageButton) findViewById(R.id.action_bar_right_imgbtn);
        mWebView = (KWebView) findViewById(R.id.webView);
    }

    private void initData() {
        LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
        // onPageFinished matches against this form.
        LOAD_URL = appendUrlWhere(LOAD_URL);
        HashMap<String, String> urlMap = StringUtil.getUrlParams(LOAD_URL);
        // A missing or empty keyword parameter leaves keyword as the empty string. If decoding
        // throws, the exception is only printed and keyword keeps its earlier value.
        if (!TextUtils.isEmpty(urlMap.get("keyword"))) {
            try {
                keyword = URLDecoder.decode(urlMap.get("keyword"), "utf-8");
                evalEditText.setText(keyword);
                // Puts the cursor after the prefilled keyword, so typing continues at the end.
                evalEditText.setSelection(keyword.length());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        backBtn.setVisibility(View.VISIBLE);
        // Tag "0" means a plain close. shouldOverrideUrlLoading replaces it with the fragment of a
        // navigation link, and the click handler reads it back.
        backBtn.setTag("0");
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tag = "" + v.getTag();
                // Any other tag is passed to the page's appback. Backslashes are doubled before
                // quotes are escaped, so a'b\ becomes a\'b\\ and the backslash added for the quote
                // is not doubled again.
                if ("0".equals(tag)) {
                    // 默认的上一步，关闭页面
                    finish();
                } else {
                    // JS自定义的上一步，调用JS中的方法
                    mWebView.loadUrl("javascript:appback('" + tag.replace("\\", "\\\\").replace("'", "\\'") + "');");
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                double lat, lon;
                // Without a location fix, fixed fallback coordinates are sent in place of a real
                // position.
                if (app.locationResult == null) {
                    lat = 31.2363;
                    lon = 121.480237;
                } else {
                    lat = app.locationResult.getLatitude();
                    lon = app.locationResult.getLongitude();
                }
                // Coordinates are wrapped in quotes, so the page receives them as strings, not
                // numbers.
                StringBuilder jsStr = new StringBuilder("javascript:SearchDefault.AppLoadList('" + lat + "','" + lon + "','");
                // 转义输入内容，避免破坏JS字符串
                jsStr.append(evalEditText.getText().toString().trim().replace("\\", "\\\\").replace("'", "\\'")).append("');");
                mWebView.loadUrl(jsStr.toString());
                app.hideKeyboard(SearchResultAct.this);
            }
        });

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        EventBus.getDefault().register(this);
        LogUtil.d("----------搜索结果页----------");
    }

    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);
        // Any payment result reported to this screen closes it once the base handling has run.
        finish();
    }

    /**
     * 当activity 获得焦点， 也就是说需要显示在顶端的时候调用这个函数
     */
    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    /**
     * 当这个 activity 在后台的时候，就调用这个函数
     */
    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every close, including the back button's, uses the
        // left-in/right-out animation.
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

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(url);
            // A URL arriving within 2000 ms of loadWebView is ignored. After that window, NAV_URL
            // links retarget the back button and all others go to filterUrlToStart. Returning true
            // in every case keeps the web view from navigating by itself.
            if (System.currentTimeMillis() - lastloadtime >= 2000) {
                if (url.contains(config.NAV_URL)) {
                    // The text after the first '#' becomes the back tag: NAV_URL#list sets "list",
                    // so the next back tap calls appback('list'). A link without a fragment resets
                    // the tag to "0", meaning close.
                    String[] strs = url.split("#");
                    if (strs.length > 1) {
                        backBtn.setTag(strs[1]);
                    } else {
                        backBtn.setTag("0");
                    }
                } else {
                    filterUrlToStart(url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (LOAD_URL.equals(url) && isFirst) {
                double lat, lon;
                if (app.locationResult == null) {
                    lat = 31.2363;
                    lon = 121.480237;
                } else {
                    lat = app.locationResult.getLatitude();
                    lon = app.locationResult.getLongitude();
                }
                // Same script call as the search button, but using the keyword decoded from the
                // intent URL instead of the box text.
                mWebView.loadUrl("javascript:SearchDefault.AppLoadList('" + lat + "','" + lon + "','"
                        + keyword.replace("\\", "\\\\").replace("'", "\\'") + "');");
                isFirst = false;
            }
            hidenLoading();
        }
    };

    /**
     * 手动调用
     * 加载页面
     */
    private void loadWebView() {
        //同步cookie
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        // Starts the 2000 ms window during which shouldOverrideUrlLoading ignores incoming URLs.
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // The bar is raised by its own height, so the 500 ms translation slides it down into
            // place while the web view fades from alpha 0 to 1.
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            mWebView.setAlpha(0.0f);
            mWebView.setVisibility(View.VISIBLE);
            actionBar.animate().translationY(0.0f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());
            mWebView.animate().alpha(1.0f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());
            // The page loads only once the reveal finishes; in any other state both views stay
            // invisible.
            loadWebView();
        } else {
            actionBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }
}
