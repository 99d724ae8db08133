/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib.SwipeBackLayout), written for this app;
 * it contains only the members the app calls. It keeps the settings; there is no swipe gesture.
 */
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

/** 滑动返回的容器（只保存设置） */
public class SwipeBackLayout extends FrameLayout {

    /** 从左边缘滑动 */
    public static final int EDGE_LEFT = 1;
    /** 从底边缘滑动 */
    public static final int EDGE_BOTTOM = 8;

    private int scrimColor;
    private int edgeFlags = EDGE_LEFT;
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /** 滑动时下层页面上的遮罩颜色 */
    public void setScrimColor(int color) {
        scrimColor = color;
    }

    /** 可以开始滑动的边缘 */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** 是否允许滑动返回 */
    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }
}
