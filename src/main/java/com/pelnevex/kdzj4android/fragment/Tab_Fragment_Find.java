/*
 * Shows one main tab as a web page in a KWebView inside a swipe-refresh layout. A pull-down loads
 * M_FIND_URL, with appendUrlWhere applied, and records lastloadtime. The first page load reads
 * from cache. When the network check passes, onPageFinished switches to LOAD_DEFAULT and reloads.
 * A finish in network mode passes the device location to the page's JavaScript. Link clicks within
 * 2000 ms of a refresh go to filterActionUrl. Later clicks switch MainTabActivity tabs, reload
 * this page or go to filterUrlToStart. Login changes reload the current url with or without its
 * uid.
 */
package com.pelnevex.kdzj4android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.SearchIndexAct;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.interfaces.ActionUrlCallBack;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.NetUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.KWebViewClient;

import org.simple.eventbus.EventBus;

public class Tab_Fragment_Find extends BaseFragment implements SwipeOnRefreshListener {
    
    private TextView titleView;
    private ImageButton searchBtn;
    private KWebView mWebView;
    private MainTabActivity mainTabActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_find, null);
        initStatusView(contentView);//加载状态栏高度
        initView(contentView);
        initHiddenViews(contentView);
        initData();
        return contentView;
    }
    private void initView(View v) {
        // Sets up the swipe layout with this fragment as listener before the views it holds are
        // looked up.
        initSwipeRefreshLayout(v, this);
        titleView = (TextView) v.findViewById(R.id.action_bar_title);
        searchBtn = (ImageButton) v.findViewById(R.id.action_bar_right_imgbtn);
        mWebView = (KWebView) v.findViewById(R.id.webView);
    }

    private void initData() {
        titleView.setText("自驾精选");
        // Cache-first only for the first load; onPageFinished switches to LOAD_DEFAULT once the
        // network check passes.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setWebViewClient(webViewClient);
        // Posted so the spinner starts after the WebView is attached.
        mWebView.post(new Runnable() {//加载
            @Override
            public void run() {
                setRefreshing(true);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAct.startUrlActFromLocation(config.M_SEARCHINDEX_URL,getActivity(), SearchIndexAct.class);
            }
        });
        EventBus.getDefault().register(this);
        // Casts the host activity, so this fragment works only inside MainTabActivity; any other
        // host throws ClassCastException here.
        mainTabActivity = (MainTabActivity) getActivity();
        mainTabActivity.setStatusBarBlack(false);
    }

    @Override
    public void userLoginMethod(boolean isLogin) {
        super.userLoginMethod(isLogin);
        String mUrl;
        if(isLogin){
            mUrl = appendUrlWhere(mWebView.getUrl());
        }else{
            mUrl = removeUrlUid(mWebView.getUrl());
        }
        mWebView.loadUrl(mUrl);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies setStatusBarBlack(false) whenever this tab becomes visible again.
        if(!hidden){
            mainTabActivity.setStatusBarBlack(false);
        }
    }
    @Override
    public void onRefresh(SwipeMode swipeMode) {
        mWebView.loadUrl(appendUrlWhere(config.M_FIND_URL));
        // Read by shouldOverrideUrlLoading to tell navigation soon after a refresh from later link
        // clicks.
        lastloadtime = System.currentTimeMillis();
    }
    private KWebViewClient webViewClient = new KWebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.d(url);
            boolean bReturn = true;
            // Within 2000 ms of the last refresh, filterActionUrl's return value decides whether
            // the WebView skips its own loading, and any action url it reports is loaded here.
            // After that window bReturn stays true, so the WebView never loads a clicked url
            // itself.
            if((System.currentTimeMillis()-lastloadtime) < 2000){
               bReturn = filterActionUrl(url, new ActionUrlCallBack() {
                    @Override
                    public void onReceivedActionUrl(String actionUrl) {
                        mWebView.loadUrl(actionUrl);
                    }
                });
            }else{
                // Matching needs the lowercased url plus M_URL_PARAM_WHERE to equal a config url
                // exactly. Home goes to tab 0, play to tab 1 and target to tab 3, the find url
                // reloads in place, and anything else goes to filterUrlToStart.
                String appUrl = url.toLowerCase() + config.M_URL_PARAM_WHERE;
                if (config.M_HOME_URL.equals(appUrl)) {
                    mainTabActivity.setCurrentFragment(0);
                } else if (config.M_PLAY_URL.equals(appUrl)) {
                    mainTabActivity.setCurrentFragment(1);
                } else if (config.M_FIND_URL.equals(appUrl)) {
                    mWebView.loadUrl(appendUrlWhere(url));
                } else if (config.M_TARGET_URL.equals(appUrl)) {
                    mainTabActivity.setCurrentFragment(3);
                } else {
                    filterUrlToStart(url);
                }
            }
            return bReturn;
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
            // A finish in cache mode switches to LOAD_DEFAULT and reloads when isConnectedFailShow
            // returns true; the mode then stays LOAD_DEFAULT for later loads. Otherwise only the
            // spinner stops and the cached page stays.
            if (mWebView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                if(NetUtil.isConnectedFailShow(getActivity())){
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
                    mWebView.reload();
                }else{
                    setRefreshing(false);
                }
            }else{
                setRefreshing(false);
                // In network mode, calls SearchDefault.AppLoadList with latitude first, then
                // longitude, then an empty string. When app.locationResult is null, the fixed
                // numbers below stand in for the location.
                double longitude,latitude;
                if (app.locationResult == null){
                     longitude = 121.480237;
                     latitude = 31.2363;
                }else{
                     longitude = app.locationResult.getLongitude();
                     latitude = app.locationResult.getLatitude();
                }
                mWebView.loadUrl("javascript:SearchDefault.AppLoadList('" + latitude + "','"+ longitude + "','');");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The retry button on the failure view only restarts the refreshing spinner.
            showLoadFailView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                }
            });
        }
    };
}
