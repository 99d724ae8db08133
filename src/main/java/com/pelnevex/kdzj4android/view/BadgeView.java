/*
 * A small rounded TextView badge that hides itself whenever its text is empty, blank or "0", by
 * checking every setText call. setTargetView moves the badge onto another view: it joins the
 * target's FrameLayout parent, or wraps the target in a new FrameLayout that takes the target's
 * index and layout params. The default layout params place the badge top-right inside a
 * FrameLayout.
 */
package com.pelnevex.kdzj4android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：可盖在目标视图的右上角；文字为空或为 0 时隐藏
 */
public class BadgeView extends TextView {

    private boolean hideOnNull = true;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Params are set only when none came from XML, so layout attributes take priority.
        if (getLayoutParams() == null) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        }
        float density = getResources().getDisplayMetrics().density;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Padding and corner radius are in dp scaled by density. At density 2 this gives 10 px
        // left and right, 2 px top and bottom, and an 18 px corner radius.
        setPadding((int) (5 * density), (int) (1 * density), (int) (5 * density), (int) (1 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FFE84E40"));
        background.setCornerRadius(9 * density);
        setBackgroundDrawable(background);
        // 按初始文字决定是否显示
        setHideOnNull(true);
    }

    /** 文字为空或为 0 时是否隐藏 */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Re-applying the current text runs the visibility check again. init relies on this,
        // because a setText during the superclass constructor runs before field initialisers,
        // while hideOnNull is still false.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Trimming means " 0 " also hides the badge, but "00" or a negative count stays visible.
        if (hideOnNull && (text == null || TextUtils.isEmpty(text.toString().trim())
                || "0".equals(text.toString().trim()))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // super.setText still runs when the badge is hidden, so the text is kept for when it
        // becomes visible again.
        super.setText(text, type);
    }

    /** 显示数字 */
    public void setBadgeCount(int count) {
        // While hideOnNull is on, a count of 0 hides the badge.
        setText(String.valueOf(count));
    }

    /** 把角标盖在目标视图的右上角：目标不在 FrameLayout 里时，用一个 FrameLayout 包住它 */
    public void setTargetView(View target) {
        // Detaching first lets the badge move between targets; a null target just removes it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A target that has no parent yet leaves the badge detached.
        ViewParent parent = target.getParent();
        // Added last, the badge draws above the target.
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            // The index and params are captured before removal, so the wrapper takes the target's
            // exact place and layout rules in the parent.
            int index = parentGroup.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parentGroup.removeView(target);

            FrameLayout container = new FrameLayout(getContext());
            parentGroup.addView(container, index, targetParams);
            // The target fills the wrapper, and the badge, added after it, draws on top at its own
            // top-right position.
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
