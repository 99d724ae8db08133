/*
 * Shows the strategy tab as a web page in a KWebView with pull-to-refresh. onRefresh loads
 * M_TARGET_URL through appendUrlWhere and stamps lastloadtime. Link clicks within 2 seconds of
 * that stamp go to filterActionUrl. Later clicks either switch tabs through MainTabActivity,
 * reload the target page, or go to filterUrlToStart. The first load reads the cache before the
 * network and reloads online once it finishes. Login changes reload the current page through
 * appendUrlWhere or removeUrlUid.
 */
package com.pelnevex.kdzj4android.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.interfaces.ActionUrlCallBack;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.NetUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.KWebViewClient;

import org.simple.eventbus.EventBus;

/**
 * 攻略
 */
public class Tab_Fragment_Target extends BaseFragment implements SwipeOnRefreshListener {

    private ImageButton backBtn;
    /**
     * 搜索框
     */
    private EditText evalEditText;
    private ImageButton searchBtn;
    private MainTabActivity mainTabActivity;


    private KWebView mWebView;
    private KWebViewClient webViewClient = new KWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(url);
            // The 2000 ms window is measured from lastloadtime, which onRefresh sets; inside it
            // the link goes to filterActionUrl, whose return value decides whether the WebView
            // also loads the URL itself.
            if ((System.currentTimeMillis() - lastloadtime) < 2000) {
                return filterActionUrl(url, new ActionUrlCallBack() {
                    @Override
                    public void onReceivedActionUrl(String actionUrl) {
                        mWebView.loadUrl(actionUrl);
                    }
                });
            } else {
                // A link matches a tab only when the link, lowercased and followed by
                // M_URL_PARAM_WHERE, equals that tab's configured URL exactly.
                String appUrl = url.toLowerCase() + config.M_URL_PARAM_WHERE;
                if (config.M_HOME_URL.equals(appUrl)) {
                    //返回首页
                    mainTabActivity.setCurrentFragment(0);
                } else if (config.M_PLAY_URL.equals(appUrl)) {
                    //玩嗨
                    mainTabActivity.setCurrentFragment(1);
                } else if (config.M_FIND_URL.equals(appUrl)) {
                    //发现
                    mainTabActivity.setCurrentFragment(2);
                } else if (config.M_TARGET_URL.equals(appUrl)) {
                    //攻略
                    mWebView.loadUrl(appendUrlWhere(url));
                } else {
                    filterUrlToStart(url);
                }
                // Returning true stops the WebView loading the link itself; every branch above has
                // already switched tab, loaded or passed on the URL.
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isLoadSuccess()) {
                hidenLoadFailView();
            }
            // initData sets LOAD_CACHE_ELSE_NETWORK, so the first page may come from cache; if
            // online, the mode switches to LOAD_DEFAULT and the page reloads, and that second
            // finish takes the else branch and stops the spinner.
            if (mWebView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                if (NetUtil.isConnectedFailShow(Tab_Fragment_Target.this.getActivity())) {
                    //有网络
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    mWebView.reload();
                } else {
                    // Offline, the cached page stays and only the refresh indicator is turned off;
                    // the cache mode is kept for later loads.
                    setRefreshing(false);
                }
            } else {
                setRefreshing(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failure view's click handler only turns the refresh state on, as initData does
            // for the first load.
            showLoadFailView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                }
            });
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        /** 取得相应的Fragment View */
        View view = inflater.inflate(R.layout.fragment_target, null);
        initStatusView(view);
        // initView must run before initData, which dereferences backBtn, searchBtn, evalEditText
        // and mWebView.
        initView(view);
        initData();
        initHiddenViews(view);
        return view;
    }


    private void initView(View view) {
        initSwipeRefreshLayout(view, this);
        backBtn = (ImageButton) view.findViewById(R.id.action_bar_left_imgbtn);
        evalEditText = (EditText) view.findViewById(R.id.action_bar_sarch);
        searchBtn = (ImageButton) view.findViewById(R.id.action_bar_right_imgbtn);
        mWebView = (KWebView) view.findViewById(R.id.webView);
    }


    private void initData() {
        backBtn.setVisibility(View.GONE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is appended URL-encoded; an empty box gives "?keyword=".
                String searchUrl = config.M_SEARCHRESULT_URL + "?keyword=" + Uri.encode(evalEditText.getText().toString().trim());
                app.hideKeyboard(getActivity());
                filterUrlToStart(searchUrl);
            }
        });
        // Set before the first load is triggered, so that load may be served from cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(webViewClient);
        // View.post runs setRefreshing on the UI thread after the view is attached, not during
        // onCreateView.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
        EventBus.getDefault().register(this);
        // The host activity must be a MainTabActivity or this cast throws ClassCastException.
        mainTabActivity = (MainTabActivity) getActivity();
        mainTabActivity.setStatusBarBlack(false);
    }

    @Override
    public void userLoginMethod(boolean login) {
        super.userLoginMethod(login);
        // getUrl() returns null before any page has loaded, and that null is passed on to
        // appendUrlWhere or removeUrlUid.
        String mUrl = null;
        if (login) {
            mUrl = appendUrlWhere(mWebView.getUrl());
        } else {
            mUrl = removeUrlUid(mWebView.getUrl());
        }
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onRefresh(SwipeMode mode) {
        // The mode is ignored: every refresh reloads the target home URL and restarts the 2-second
        // window.
        mWebView.loadUrl(appendUrlWhere(config.M_TARGET_URL));
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar style is reset each time this tab becomes visible again.
        if (!hidden) {
            mainTabActivity.setStatusBarBlack(false);
        }
    }
}
