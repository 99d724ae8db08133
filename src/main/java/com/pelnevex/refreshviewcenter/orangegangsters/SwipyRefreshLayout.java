/*
 * Hosts one content view, which fills the padded area, and an indeterminate ProgressBar created
 * here that is drawn on top of it. The intercept and touch handlers watch vertical drags. Pulling
 * down while the content cannot scroll up, or pulling up while it cannot scroll down, starts a
 * drag if the configured direction allows that side. The drag distance sets dragFraction, and
 * layoutIndicator turns dragFraction into the indicator's distance from the top or bottom edge.
 * Releasing past triggerDistance calls startRefresh, which pins the indicator and tells the
 * listener; setRefreshing(false) hides it again, and touches are ignored while refreshing.
 */
package com.pelnevex.refreshviewcenter.orangegangsters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelnevex.kdzj4android.R;

/**
 * 上下两个方向的刷新控件：内容视图（列表或网页）铺满本控件，
 * 内容到顶时下拉（TOP）、到底时上拉（BOTTOM，方向允许时）触发刷新，刷新时显示一个小进度圈。
 */
public class SwipyRefreshLayout extends ViewGroup {

    /** 刷新监听 */
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** 进度圈直径 dp */
    private static final int INDICATOR_SIZE_DP = 36;
    /** 触发刷新的拖动距离 dp */
    private static final int TRIGGER_DISTANCE_DP = 64;
    /** 刷新时进度圈与边缘的默认距离 dp */
    private static final int DEFAULT_END_OFFSET_DP = 16;

    private ProgressBar progressView;
    private int indicatorSize;
    private int triggerDistance;
    private int touchSlop;

    private OnRefreshListener listener;
    /**
     * Which sides may trigger a refresh: TOP, BOTTOM or BOTH, as checked by allows.
     */
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private boolean refreshing = false;
    /** 当前进度圈所在一侧（TOP 或 BOTTOM） */
    private SwipyRefreshLayoutDirection indicatorSide = SwipyRefreshLayoutDirection.TOP;

    /** 进度圈起始和刷新时的位置（离所在边缘的距离） */
    private int startOffset;
    /**
     * Offsets are distances from the edge on the indicator's side. At dragFraction 0 the indicator
     * sits at startOffset, which defaults to minus its size so it is fully outside the view. At 1
     * it sits at endOffset.
     */
    private int endOffset;
    private boolean scaleIndicator = false;
    /** 当前拖动进度 0..1 */
    private float dragFraction = 0f;

    /** 为 null 时询问内容视图；否则强制“内容能否上滚”的答案 */
    private Boolean canScrollUp = null;

    /**
     * The Y of the last ACTION_DOWN; each drag distance is measured from it.
     */
    private float downY;
    private boolean beingDragged = false;
    /**
     * The side chosen when the drag started; it stays fixed until the next drag, even if the
     * finger reverses.
     */
    private SwipyRefreshLayoutDirection dragDirection;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 this gives a 72 px indicator, a 128 px trigger distance and a 32 px end
        // offset.
        indicatorSize = (int) (INDICATOR_SIZE_DP * density);
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * density);
        startOffset = -indicatorSize;
        endOffset = (int) (DEFAULT_END_OFFSET_DP * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
            direction = SwipyRefreshLayoutDirection.getFromInt(
                    a.getInt(R.styleable.SwipyRefreshLayout_direction, 0));
            a.recycle();
        }

        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.GONE);
        // The indicator is added in the constructor, before any child inflated from XML, so it
        // normally sits at index 0. getTarget skips it by identity.
        addView(progressView, new LayoutParams(indicatorSize, indicatorSize));
        // 进度圈画在内容视图之上
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 进度圈颜色，取第一个颜色 */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds == null || colorResIds.length == 0) {
            return;
        }
        Drawable drawable = progressView.getIndeterminateDrawable();
        if (drawable != null) {
            // Mutating first gives this progress bar its own drawable state, so the colour filter
            // stays on this bar.
            drawable = drawable.mutate();
            drawable.setColorFilter(getResources().getColor(colorResIds[0]), PorterDuff.Mode.SRC_IN);
            progressView.setIndeterminateDrawable(drawable);
        }
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    /**
     * 设置进度圈位置
     *
     * @param scale 拖动时是否缩放进度圈
     * @param start 拖动开始时进度圈离边缘的距离
     * @param end   刷新时进度圈离边缘的距离
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        this.scaleIndicator = scale;
        this.startOffset = start;
        this.endOffset = end;
        // Relayouts at once so the new offsets show without waiting for a layout pass.
        layoutIndicator();
    }

    /** 强制内容视图“能否上滚”的判断（false：总能下拉刷新） */
    public void setCanScrollUp(boolean canScrollUp) {
        // This overrides only the upward check; canChildScrollDown still asks the content view.
        this.canScrollUp = canScrollUp;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 代码开启刷新时也通知监听（方向为 TOP，即重新加载第一页）；关闭时收起进度圈
     */
    public void setRefreshing(boolean refreshing) {
        // Returning on an unchanged value keeps a repeated setRefreshing(true) from calling the
        // listener again.
        if (refreshing == this.refreshing) {
            return;
        }
        if (refreshing) {
            startRefresh(SwipyRefreshLayoutDirection.TOP);
        } else {
            this.refreshing = false;
            hideIndicator();
        }
    }

    private void startRefresh(SwipyRefreshLayoutDirection side) {
        refreshing = true;
        beingDragged = false;
        indicatorSide = side;
        // A refresh pins the indicator at endOffset at full scale, whatever the drag reached.
        dragFraction = 1f;
        progressView.setScaleX(1f);
        progressView.setScaleY(1f);
        progressView.setVisibility(View.VISIBLE);
        layoutIndicator();
        if (listener != null) {
            // The listener runs synchronously, after the indicator is already visible and laid
            // out.
            listener.onRefresh(side);
        }
    }

    private void hideIndicator() {
        // The indicator goes back to startOffset and is hidden. Its scale is left as the drag set
        // it.
        dragFraction = 0f;
        progressView.setVisibility(View.GONE);
        layoutIndicator();
    }

    /**
     * Returns the first child that is not the indicator, or null when there is none; touch
     * handling is then skipped entirely.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressView) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        if (canScrollUp != null) {
            return canScrollUp;
        }
        return canScroll(getTarget(), -1);
    }

    private boolean canChildScrollDown() {
        return canScroll(getTarget(), 1);
    }

    /** 视图自身或其可见的子视图能否沿该方向滚动 */
    private static boolean canScroll(View view, int dir) {
        // Invisible and gone views count as unable to scroll.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(dir)) {
            return true;
        }
        // A container that does not scroll itself still counts as scrollable if any visible
        // descendant does; this is checked depth-first.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean allows(SwipyRefreshLayoutDirection side) {
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == side;
    }

    /** 根据拖动距离判断是否开始拖动 */
    private void checkStartDrag(float y) {
        // Screen Y grows downward, so a positive dy means the finger moved down, which is a pull
        // from the top. Only one branch can match, because the two conditions need opposite signs.
        float dy = y - downY;
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !canChildScrollUp()) {
            beingDragged = true;
            dragDirection = SwipyRefreshLayoutDirection.TOP;
        } else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !canChildScrollDown()) {
            beingDragged = true;
            dragDirection = SwipyRefreshLayoutDirection.BOTTOM;
        }
        // The indicator becomes visible as soon as a drag starts, still at startOffset, until the
        // first layout from a move.
        if (beingDragged) {
            indicatorSide = dragDirection;
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private float dragDistance(float y) {
        float dy = y - downY;
        float distance = dragDirection == SwipyRefreshLayoutDirection.TOP ? dy : -dy;
        // The slop is subtracted so progress starts at 0 when the drag begins. With a 16 px slop
        // and a 128 px trigger, a finger 80 px down gives a distance of 64 and a dragFraction of
        // 0.5. A move back past the start clamps to 0.
        return Math.max(0f, distance - touchSlop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, gestures pass straight to the content.
        if (!isEnabled() || refreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Once a drag is detected the gesture is stolen, so the following moves arrive in
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                beingDragged = false;
                // Claiming the down event keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkStartDrag(ev.getY());
                }
                if (beingDragged) {
                    // For example, with endOffset 32 and startOffset -72, a fraction of 0.5 puts
                    // the indicator at -72 + 104 × 0.5 = -20 px from its edge.
                    dragFraction = Math.min(1f, dragDistance(ev.getY()) / triggerDistance);
                    if (scaleIndicator) {
                        progressView.setScaleX(dragFraction);
                        progressView.setScaleY(dragFraction);
                    }
                    layoutIndicator();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    // The release compares the raw distance, not the clamped fraction, with
                    // triggerDistance.
                    if (dragDistance(ev.getY()) >= triggerDistance) {
                        startRefresh(dragDirection);
                    } else {
                        hideIndicator();
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    hideIndicator();
                }
                return false;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's own size comes from the parent's specs; the content is then forced to
        // exactly that size minus padding, clamped at 0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        progressView.measure(MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
        }
        layoutIndicator();
    }

    /** 按拖动进度放置进度圈：顶部时离上边缘，底部时离下边缘 */
    private void layoutIndicator() {
        // On the bottom side the offset is taken from the bottom edge. With a 72 px indicator at
        // offset -20, top = height - 72 + 20, so 20 px of it lies below the view.
        int offset = (int) (startOffset + (endOffset - startOffset) * dragFraction);
        int left = (getWidth() - indicatorSize) / 2;
        int top = indicatorSide == SwipyRefreshLayoutDirection.BOTTOM
                ? getHeight() - indicatorSize - offset : offset;
        progressView.layout(left, top, left + indicatorSize, top + indicatorSize);
    }

    /**
     * Moves the indicator to the last drawing slot and shifts the others forward. With two
     * children and the indicator at index 0, slot 0 draws child 1 and slot 1 draws child 0.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int index = indexOfChild(progressView);
        if (index < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return index;
        }
        return i >= index ? i + 1 : i;
    }
}
