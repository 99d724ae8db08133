/*
 * A loading indicator with four fixed dots and one dot that sweeps across and back, each fixed dot
 * growing as the moving dot passes it. A self-reposting Runnable advances the phase every frame
 * and redraws. updateAnimation starts or stops that loop from the attach, detach and visibility
 * callbacks, so frames are posted only while the view is attached and shown.
 */
package com.pelnevex.kdzj4android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：一排小球，一个小球来回移动，经过时旁边的小球变大；只在显示时动画
 */
public class MetaballView extends View {

    /** 固定小球个数 */
    private static final int DOT_COUNT = 4;
    /** 每帧间隔 ms */
    private static final int FRAME_DELAY = 40;
    /** 每帧移动的进度 */
    private static final float PHASE_STEP = 0.025f;

    private Paint paint;
    /** 移动小球的进度 0..2（0..1 向右，1..2 向左） */
    private float phase = 0f;
    /**
     * Prevents the frame Runnable from being posted twice, and lets a frame that is already
     * running stop itself once it is cleared.
     */
    private boolean running = false;

    private Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Each 40 ms frame adds 0.025, so one full sweep there and back (phase 0 to 2) takes
            // 80 frames, about 3.2 s.
            phase += PHASE_STEP;
            // Subtracting 2 instead of resetting to 0 keeps any leftover progress past 2.
            if (phase >= 2f) {
                phase -= 2f;
            }
            invalidate();
            // Re-posting from inside run keeps the loop going until running is cleared.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MetaballView(Context context) {
        this(context, null);
    }

    public MetaballView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetaballView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4FC3F7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 120 x 30 dp, which resolveSize adjusts to the parent's constraints.
        setMeasuredDimension(resolveSize((int) (120 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Dividing the width into DOT_COUNT + 1 gaps centres the fixed dots; a width of 300 gives
        // a spacing of 60 and dots at 60, 120, 180 and 240 past the left padding.
        float spacing = (float) width / (DOT_COUNT + 1);
        // The radius is capped at half the height and at a third of the spacing, so neighbouring
        // fixed dots stay apart even at full size.
        float radius = Math.min(height / 2f, spacing / 3f);
        float cy = getPaddingTop() + height / 2f;
        // Folds phase 0..2 into 0..1..0; for example, phase 1.5 gives progress 0.5.
        float progress = phase <= 1f ? phase : 2f - phase;
        // The moving dot runs from spacing / 2 to spacing / 2 + 4 * spacing; with a spacing of 60
        // that is 30 to 270, half a gap beyond each outer dot.
        float movingX = getPaddingLeft() + spacing / 2f + progress * spacing * DOT_COUNT;
        for (int i = 0; i < DOT_COUNT; i++) {
            // near is 1 when the moving dot is centred on a fixed dot and 0 at a full spacing or
            // more, so a fixed dot's radius ranges from 0.6 to 1.0 times radius.
            float x = getPaddingLeft() + spacing * (i + 1);
            // 移动小球越近，固定小球越大
            float near = Math.max(0f, 1f - Math.abs(movingX - x) / spacing);
            canvas.drawCircle(x, cy, radius * (0.6f + 0.4f * near), paint);
        }
        canvas.drawCircle(movingX, cy, radius * 0.8f, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    /** 显示并附着在窗口上时才动画 */
    private void updateAnimation() {
        // isShown also checks the ancestors' visibility, so a hidden parent stops the animation;
        // after detach the window token is null.
        boolean show = getWindowToken() != null && isShown();
        if (show && !running) {
            running = true;
            postDelayed(frame, FRAME_DELAY);
        } else if (!show && running) {
            running = false;
            // Removing the queued frame stops the loop. phase is kept, so the animation resumes
            // where it stopped.
            removeCallbacks(frame);
        }
    }
}
