/*
 * Shows coupons in two tabs, each a CouponFragment inside a ViewPager, with two header buttons and
 * an indicator that slides under the active tab. Button clicks only change the pager page. The
 * pager's page-selected callback then updates selectedStateResId, turns the active button's text
 * orange, moves the indicator and asks that page's fragment for its first refresh. The indicator
 * is half the screen wide and 3 dp tall, and the header, pager and indicator animate in when the
 * reveal background finishes.
 */
package com.pelnevex.kdzj4android.act;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.TabPagerAdapter;
import com.pelnevex.kdzj4android.fragment.CouponFragment;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.util.ArrayList;

/**
 * Description: 优惠券页面.
 */
public class CouponAct extends BaseAct {
    private View navHeaderView;
    private ImageButton backBtn;
    private TextView titleText;
    private View indicatorView;
    private Button unUseBtn;
    private Button alUseBtn;
    private ViewPager mViewpager;

    private TabPagerAdapter couponPagerAdapter;
    private CouponFragment fragmentUnUse;
    private CouponFragment fragmentAlUse;
    private ArrayList<Fragment> couponFragmentArrayList;

    /**
     * Id of the button whose tab is shown; it starts on unuse_btn and makes a click on the current
     * button do nothing.
     */
    private int selectedStateResId = R.id.unuse_btn;
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Screen width in pixels, read in onCreate before initView sizes the indicator from it.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coupon);
        setupRevealBackground(savedInstanceState);
        // Must be set before initView runs, because initView halves it for the indicator width.
        screenWidth = Utils.getScreenWidth(this);
        initStatusView();
        initView();
        initData();
    }

    private void initView() {
        navHeaderView = findViewById(R.id.nav_header_layout);
        indicatorView = findViewById(R.id.indicator_view);
        // Each tab takes half the width, e.g. a 540 px indicator on a 1080 px screen; the height
        // is 3 dp converted to pixels with the display metrics.
        int mWidth = screenWidth/2;
        int mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, mHeight);
        indicatorView.setLayoutParams(lp);

        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponAct.this.finish();
            }
        });

        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("优惠券");

        unUseBtn = (Button) findViewById(R.id.unuse_btn);
        unUseBtn.setOnClickListener(new stateViewOnClickListener());
        alUseBtn = (Button) findViewById(R.id.aluse_btn);
        alUseBtn.setOnClickListener(new stateViewOnClickListener());
        mViewpager = (ViewPager) findViewById(R.id.coupon_viewpager);
    }

    private void initData() {
        couponFragmentArrayList = new ArrayList<>();
        // Fragment order in the list matches page index: page 0 belongs to unuse_btn and page 1 to
        // aluse_btn, which the click listener and onPageSelected both rely on.
        fragmentUnUse = CouponFragment.newInstance(1);
        fragmentAlUse = CouponFragment.newInstance(2);
        couponFragmentArrayList.add(0, fragmentUnUse);
        couponFragmentArrayList.add(1, fragmentAlUse);

        couponPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), couponFragmentArrayList);
        // Leaves 10 dp of space between pages while swiping.
        mViewpager.setPageMargin(Utils.dpToPx(10));
        mViewpager.setAdapter(couponPagerAdapter);
        mViewpager.addOnPageChangeListener(new CouponPageChangeListener());
    }

    /**
     * displayType counts from 1 (page index + 1), and other values leave the header unchanged.
     * Type 2 moves the indicator to screenWidth / 2 * 1 with integer division, e.g. 540 px on a
     * 1080 px screen, and type 1 moves it back to 0, each over 300 ms.
     */
    private void setSelectItem(int displayType) {
        switch (displayType) {
            case 1:
                unUseBtn.setTextColor(getResources().getColor(R.color.holo_orange_dark));
                alUseBtn.setTextColor(getResources().getColor(R.color.white));
                ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 2 * 0).setDuration(300).start();
                break;
            case 2:
                unUseBtn.setTextColor(getResources().getColor(R.color.white));
                alUseBtn.setTextColor(getResources().getColor(R.color.holo_orange_dark));
                ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 2 * 1).setDuration(300).start();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores a click on the button already selected. Otherwise it records that button and
     * switches the page, leaving the colors and indicator to onPageSelected.
     */
    private class stateViewOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() != selectedStateResId) {
                switch (v.getId()) {
                    case R.id.unuse_btn:
                        selectedStateResId = R.id.unuse_btn;
                        mViewpager.setCurrentItem(0);
                        break;

                    case R.id.aluse_btn:
                        selectedStateResId = R.id.aluse_btn;
                        mViewpager.setCurrentItem(1);
                        break;
                }
            }
        }
    }

    private class CouponPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // keep the selected button in sync when the page is swiped
            selectedStateResId = position == 0 ? R.id.unuse_btn : R.id.aluse_btn;
            // Maps pages 0 and 1 to display types 1 and 2, then has the newly shown fragment do
            // its first refresh.
            setSelectItem(position + 1);
            ((CouponFragment)couponFragmentArrayList.get(position)).setFirstRefresh();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            navHeaderView.setTranslationY(-navHeaderView.getHeight());
            navHeaderView.setVisibility(View.VISIBLE);
            mViewpager.setAlpha(0);
            mViewpager.setVisibility(View.VISIBLE);
            indicatorView.setScaleX(0);

            navHeaderView.animate().translationY(0).setDuration(500).setInterpolator(decelerateInterpolator);
            mViewpager.animate().alpha(1).setDuration(500).setStartDelay(300)
                    .setInterpolator(decelerateInterpolator);
            indicatorView.animate().scaleX(1).setDuration(500).setStartDelay(500)
                    .setInterpolator(decelerateInterpolator).start();
        } else {
            navHeaderView.setVisibility(View.INVISIBLE);
            mViewpager.setVisibility(View.INVISIBLE);
        }
    }
}
