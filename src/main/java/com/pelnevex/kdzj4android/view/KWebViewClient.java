/*
 * Tracks whether the current page load reported an error: each page start sets the flag back to
 * success, and a reported error clears it.
 */
package com.pelnevex.kdzj4android.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 记录网页是否加载成功的 WebViewClient
 */
public class KWebViewClient extends WebViewClient {

    private boolean loadSuccess = false;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resetting at each start keeps an earlier failure from sticking to a later load.
        loadSuccess = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadSuccess = false;
    }

    /** 本次加载是否没有出错 */
    public boolean isLoadSuccess() {
        // During a load this reads true until an error arrives, so it is meaningful only after the
        // load has finished.
        return loadSuccess;
    }
}
