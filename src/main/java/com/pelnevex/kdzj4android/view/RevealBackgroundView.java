/*
 * Draws a white disc that grows from a given point until it covers the whole view, and then fills
 * the view with a white rectangle. startFromLocation drives a ValueAnimator whose updates store
 * the radius and request a redraw. onDraw picks the circle, the full rectangle or nothing from the
 * current state. Every state change goes through changeState, which notifies the listener only
 * when the state really differs.
 */
package com.pelnevex.kdzj4android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * 页面打开时的揭示背景：从触摸点画一个不断变大的圆直到铺满，完成后通知状态 2
 */
public class RevealBackgroundView extends View {

    /**
     * In this state onDraw draws nothing, so the view stays transparent until a fill begins.
     */
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /** 圆扩散时长 ms */
    private static final int FILL_TIME = 400;

    /** 状态变化监听 */
    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    private Paint fillPaint;
    /**
     * Only changeState writes this field, so no state is skipped or reported twice.
     */
    private int state = STATE_NOT_STARTED;
    private int startX;
    private int startY;
    /**
     * Written by the animator's update callback and read by onDraw; it is meaningful only while
     * the state is FILL_STARTED.
     */
    private int currentRadius;
    private ValueAnimator revealAnimator;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        this(context, null);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /** 从 xy 点开始扩散，结束（或被取消）时进入完成状态 */
    public void startFromLocation(int[] xy) {
        // The state changes before the animator exists, so the listener hears FILL_STARTED before
        // any frame is drawn; if the view is already in that state, no second notification is
        // sent.
        changeState(STATE_FILL_STARTED);
        startX = xy[0];
        startY = xy[1];
        // 半径扩到离该点最远的角
        int dx = Math.max(startX, getWidth() - startX);
        int dy = Math.max(startY, getHeight() - startY);
        // The radius reaches the farthest corner, rounded up. For example, on a 1080x1920 view
        // from (200,300): dx = max(200, 880) = 880, dy = max(300, 1620) = 1620, and sqrt(774400 +
        // 2624400) ≈ 1843.6 gives 1844. The values are widened to double before squaring.
        int endRadius = (int) Math.ceil(Math.sqrt((double) dx * dx + (double) dy * dy));
        revealAnimator = ValueAnimator.ofInt(0, endRadius);
        revealAnimator.setDuration(FILL_TIME);
        // With an accelerating curve the disc grows slowly at first and fastest near the end of
        // the 400 ms.
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        // onAnimationEnd also runs after cancel(), so a cancelled fill still ends in FINISHED.
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    /** 直接显示完成状态 */
    public void setToFinishedFrame() {
        // Cancelling a running fill calls the end listener, which already moves to FINISHED; the
        // changeState below then finds no change, so the listener is told only once.
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        changeState(STATE_FINISHED);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished, the whole view is painted, whatever the last radius was.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(startX, startY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // Repeated requests for the same state return here, so listeners never see duplicates.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }
}
