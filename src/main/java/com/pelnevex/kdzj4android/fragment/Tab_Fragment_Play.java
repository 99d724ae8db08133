/*
 * Shows the play tab, titled 玩法, as a web page inside a pull-to-refresh KWebView, with a search
 * button that opens the search page. Refreshing loads the play URL with the where parameters and
 * records lastloadtime; the web client treats links in the following two seconds as action URLs.
 * Later links are matched against the tab URLs to switch MainTabActivity to tabs 0, 2 or 3, reload
 * here, or start a new activity. The first load comes from cache and is reloaded from the network
 * when a connection exists. The status bar is set non-black when the view is built and whenever
 * the tab is shown again.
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

public class Tab_Fragment_Play extends BaseFragment implements
        SwipeOnRefreshListener {

    private TextView titleView;
    private ImageButton searchBtn;

    private MainTabActivity mainTabActivity;

    private KWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_play, null);

        initStatusView(contentView);

        initView(contentView);

        initData();

        initHiddenViews(contentView);

        return contentView;
    }

    private void initView(View view) {

        initSwipeRefreshLayout(view, this);

        titleView = (TextView) view.findViewById(R.id.action_bar_title);

        searchBtn = (ImageButton) view.findViewById(R.id.action_bar_right_imgbtn);

        mWebView = (KWebView) view.findViewById(R.id.webView);
    }

    private void initData() {

        titleView.setText("玩法");

        // Cache-first only for the first load; onPageFinished switches to LOAD_DEFAULT once a
        // connection is found.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setWebViewClient(webViewClient);

        // 第一次进行加载
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAct.startUrlActFromLocation(config.M_SEARCHINDEX_URL, getActivity(), SearchIndexAct.class);
            }
        });

        EventBus.getDefault().register(this);

        mainTabActivity = (MainTabActivity) getActivity();
		// This tab always uses a non-black status bar; onHiddenChanged restores it each time the
		// tab reappears.
		mainTabActivity.setStatusBarBlack(false);
    }

    @Override
    public void userLoginMethod(boolean isLogin) {
        super.userLoginMethod(isLogin);

        String mUrl = null;
        // Reloads the current page with the where parameters after login, or with the uid removed
        // after logout.
        if (isLogin) {
            mUrl = appendUrlWhere(mWebView.getUrl());
        } else {
            mUrl = removeUrlUid(mWebView.getUrl());
        }

        mWebView.loadUrl(mUrl);
    }

    /******************* SwipeOnRefreshListener *******************/
    @Override
    public void onRefresh(SwipeMode rMode) {

        String mUrl = config.M_PLAY_URL;

        mUrl = appendUrlWhere(mUrl);

        mWebView.loadUrl(mUrl);

        // shouldOverrideUrlLoading treats navigations within 2000 ms of this time as action URLs.
        lastloadtime = System.currentTimeMillis();
    }

    private KWebViewClient webViewClient = new KWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean bReturn = true;

            LogUtil.d(url);

            // The filter's result becomes the return value, and any URL it passes to the callback
            // loads here; outside the window bReturn stays true so the WebView does not load the
            // link itself.
            if (System.currentTimeMillis() - lastloadtime < 2000) { // 如果过滤到了就直接加载，没有过滤到就先让刷新，刷新成功后再加载新的url

                bReturn = filterActionUrl(url, new ActionUrlCallBack() {
                    @Override
                    public void onReceivedActionUrl(String url) {
                        mWebView.loadUrl(url);
                    }
                });
            } else {
                // Lowercased and suffixed with the where parameter so it can equal a configured
                // tab URL: home goes to tab 0, play reloads here, find and target go to tabs 2 and
                // 3, anything else to filterUrlToStart.
                String fUrl = url.toLowerCase();
                fUrl = fUrl + config.M_URL_PARAM_WHERE;

                if (config.M_HOME_URL.equals(fUrl)) {

                    mainTabActivity.setCurrentFragment(0);

                } else if (config.M_PLAY_URL.equals(fUrl)) {

                    mWebView.loadUrl(appendUrlWhere(url));

                } else if (config.M_FIND_URL.equals(fUrl)) {

                    mainTabActivity.setCurrentFragment(2);

                } else if (config.M_TARGET_URL.equals(fUrl)) {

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

            /***
             * 加载失败被hidden掉的话 再重新加载成功要进行显示
             */
            if (isLoadSuccess()) {
                hidenLoadFailView();
            }

            // First finish after the cache-first load: offline, the cached page stays and the
            // spinner stops; online, the mode becomes LOAD_DEFAULT and reload fetches from the
            // network, so the next finish just stops the spinner.
            if (mWebView.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                if (!NetUtil.isConnectedFailShow(getActivity())) { // 联网控制失败
                    setRefreshing(false);
                } else {
                    mWebView.getSettings().setCacheMode(
                            WebSettings.LOAD_DEFAULT); // 加载正常
                    mWebView.reload();
                }

            } else {
                setRefreshing(false);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Tapping the failure view starts the refresh again.
            showLoadFailView(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRefreshing(true);
                }
            });
        }

    };
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if(!hidden){
    		mainTabActivity.setStatusBarBlack(false);;
    	}
    }

}
