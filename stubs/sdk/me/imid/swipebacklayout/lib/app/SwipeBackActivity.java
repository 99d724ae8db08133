/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.app.SwipeBackActivity), written for
 * this app; it contains only the members the app calls. A support FragmentActivity.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/** 可滑动返回的 Activity */
public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackLayout mSwipeBackLayout;

    /** 本页的滑动返回容器 */
    public SwipeBackLayout getSwipeBackLayout() {
        if (mSwipeBackLayout == null) {
            mSwipeBackLayout = new SwipeBackLayout(this);
        }
        return mSwipeBackLayout;
    }

    /** 滑出并关闭本页 */
    public void scrollToFinishActivity() {
        finish();
    }
}
