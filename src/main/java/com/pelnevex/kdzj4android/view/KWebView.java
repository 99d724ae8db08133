/*
 * A WebView with JavaScript, DOM storage and database storage enabled that reports every scroll
 * change to an optional listener. It can also stop a surrounding pull-to-refresh from starting by
 * overriding the upward-scroll check.
 */
package com.pelnevex.kdzj4android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页控件：开启 JavaScript、DOM 存储和缓存，回调竖直滚动位置
 */
public class KWebView extends WebView {

    /** 滚动监听 */
    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollInterface scrollInterface;

    /** 是否支持外层下拉刷新（默认支持） */
    private boolean pullDownEnable = true;

    /**
     * Only this two-argument constructor is defined, so creating the view needs an AttributeSet.
     */
    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    /** 设置是否支持下拉刷新：支持时网页滚动到顶部即可下拉，不支持时外层不会开始下拉 */
    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
    }

    public void setScrollInterface(ScrollInterface scrollInterface) {
        this.scrollInterface = scrollInterface;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A negative direction asks whether the content can still scroll toward the top. With
        // pull-down enabled, scrollY 0 returns false so the parent may start a refresh, while
        // scrollY 120 returns true.
        if (direction < 0) {
            // 不支持下拉刷新时总是回答“还能上滚”，外层刷新控件就不会开始下拉
            return !pullDownEnable || getScrollY() > 0;
        }
        // Downward scroll checks keep the WebView's own answer.
        return super.canScrollVertically(direction);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the same positions as onScrollChanged, after the superclass has
        // handled the change.
        if (scrollInterface != null) {
            scrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }
}
