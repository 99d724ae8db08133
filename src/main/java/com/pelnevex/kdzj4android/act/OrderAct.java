/*
 * Shows orders in four tabs, backed by a ViewPager of OrderFragment pages created with indexes 0
 * to 3. A tab click only moves the pager; the page-change listener then moves the indicator,
 * recolors the tab texts and calls setFirstRefresh on the chosen fragment. Payment results arrive
 * through setIsPaySuccess, which reads the app-wide payFromPage; finish resets that value. The
 * header, pager and indicator stay hidden until the reveal background finishes, and then animate
 * in.
 */
package com.pelnevex.kdzj4android.act;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.TabPagerAdapter;
import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.fragment.OrderFragment;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class OrderAct extends BaseAct {
    private ImageButton backBtn;
    private TextView titleText;
    private TextView allStateBtn;
    private TextView unSurebBtn;
    private TextView unFinishBtn;
    private TextView finishBtn;
    private View indicatorView;
    private View navHeaderView;//头部布局
    private ViewPager mViewpager;
    private OrderFragment fragmentAll;
    private OrderFragment fragmentUnSure;
    private OrderFragment fragmentUnFinish;
    private OrderFragment fragmentFinish;
    /**
     * Pages are kept in tab order; index i here must match tab i in setSelectItem and in the click
     * listener.
     */
    private ArrayList<Fragment> orderFragmentArrayList;
    private TabPagerAdapter orderPagerAdapter;

    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Read once in onCreate before initView; the indicator's width and every tab offset are
     * quarters of this value.
     */
    private int screenWidth;
    /**
     * Id of the highlighted tab, starting at the first tab to match the pager's first page;
     * setSelectItem reads it as the previous tab before overwriting it.
     */
    private int selectedStateResId = R.id.view_state_all;
    /**
     * True between onResume and onPause; setIsPaySuccess uses it to decide whether to close this
     * screen.
     */
    private boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order);
        setupRevealBackground(savedInstanceState);
        screenWidth = Utils.getScreenWidth(this);
        initStatusView();
        initView();
        // initData must run after initView because it configures the mViewpager that initView
        // looks up.
        initData();
    }

    private void initView() {
        navHeaderView = findViewById(R.id.nav_header_layout);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.action_bar_title);
        titleText.setText("我的订单");
        //状态
        allStateBtn = (TextView) findViewById(R.id.view_state_all);
        allStateBtn.setOnClickListener(new stateViewOnClickListener());
        unSurebBtn = (TextView) findViewById(R.id.view_state_unsure);
        unSurebBtn.setOnClickListener(new stateViewOnClickListener());
        unFinishBtn = (TextView) findViewById(R.id.view_state_unfinish);
        unFinishBtn.setOnClickListener(new stateViewOnClickListener());
        finishBtn = (TextView) findViewById(R.id.view_state_finish);
        finishBtn.setOnClickListener(new stateViewOnClickListener());
        //初始化指示器
        indicatorView = findViewById(R.id.indicator_view);
        // One quarter of the screen per tab: a 1080 px screen gives a 270 px wide indicator, 3 dp
        // tall once converted to pixels.
        int indicatorWidth = screenWidth / 4;
        int indicatorheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams indicatorLP = new LinearLayout.LayoutParams(indicatorWidth, indicatorheight);
        indicatorView.setLayoutParams(indicatorLP);
        //viewpager
        mViewpager = (ViewPager) findViewById(R.id.order_viewpager);
    }

    private void initData() {
        EventBus.getDefault().register(this);
        //viewpager数据
        orderFragmentArrayList = new ArrayList<>();
        fragmentAll = OrderFragment.newInstance(0);
        fragmentUnSure = OrderFragment.newInstance(1);
        fragmentUnFinish = OrderFragment.newInstance(2);
        fragmentFinish = OrderFragment.newInstance(3);
        orderFragmentArrayList.add(0, fragmentAll);
        orderFragmentArrayList.add(1, fragmentUnSure);
        orderFragmentArrayList.add(2, fragmentUnFinish);
        orderFragmentArrayList.add(3, fragmentFinish);
        orderPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), orderFragmentArrayList);
        // With four pages, a limit of 3 keeps every other page attached, so all four fragments
        // stay alive while switching tabs.
        mViewpager.setOffscreenPageLimit(3);
        mViewpager.setPageMargin(Utils.dpToPx(10)); // 设置两个view之间的缝隙
        mViewpager.setAdapter(orderPagerAdapter);//设置适配器
        mViewpager.addOnPageChangeListener(new OrderPageChangeListener());
    }


    /**
     * 选中item
     */
    private void setSelectItem(int position) {
        // The previous tab is looked up before selectedStateResId changes, so it can be turned
        // white after the new tab is painted orange.
        TextView tempTextView = (TextView) findViewById(selectedStateResId);
        //指示器动画
        switch (position) {
            case 0:
                // The division runs first: with screenWidth 1081, position 3 moves to 1081 / 4 * 3
                // = 270 * 3 = 810 px.
                ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 0).setDuration(300).start();
                selectedStateResId = R.id.view_state_all;
                break;
            case 1:
                ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 1).setDuration(300).start();
                selectedStateResId = R.id.view_state_unsure;
                break;
            case 2:
                ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 2).setDuration(300).start();
                selectedStateResId = R.id.view_state_unfinish;
                break;
            case 3:
                ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 3).setDuration(300).start();
                selectedStateResId = R.id.view_state_finish;
                break;
        }
        TextView selectTextView = (TextView) findViewById(selectedStateResId);
        selectTextView.setTextColor(getResources().getColor(R.color.holo_orange_dark));
        if (tempTextView != null)
            tempTextView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);

        // When the payment started from another page, this screen ignores the result and closes
        // itself if it is in the background; otherwise a successful payment is posted under the
        // tag orderRefresh, and a failure does nothing.
        if (app.payFromPage != PayFromPage.OrderPage) {
            if (!isForeground) finish();
            return;
        }
        //当支付结果为true ,发布订单状态改变
        if (app.payFromPage == PayFromPage.OrderPage && isPaySuccess)
            EventBus.getDefault().post(true, "orderRefresh");
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
        UMengStatisticsUtil.onPause(this);
    }


    /**
     * 退出动画
     */
    @Override
    public void finish() {
        // Reset before super.finish() so that later checks of payFromPage, such as the one in
        // setIsPaySuccess, no longer see the order page.
        app.payFromPage = PayFromPage.OtherPage;
        super.finish();
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // The header starts one height above its place and slides down over 500 ms; the pager
            // fades in from 300 to 800 ms, and the indicator grows from zero width between 500 and
            // 1000 ms.
            navHeaderView.setTranslationY(-navHeaderView.getHeight());
            navHeaderView.setVisibility(View.VISIBLE);
            mViewpager.setAlpha(0f);
            mViewpager.setVisibility(View.VISIBLE);
            indicatorView.setScaleX(0);
            //操作头部布局
            navHeaderView.animate().translationY(0)
                    .setDuration(500)
                    .setInterpolator(decelerateInterpolator);
            mViewpager.animate().alpha(1).setDuration(500)
                    .setStartDelay(300)
                    .setInterpolator(decelerateInterpolator);
            indicatorView.animate().scaleX(1).setDuration(500).setStartDelay(500)
                    .setInterpolator(decelerateInterpolator).start();
        } else {
            // Other states keep the header and pager hidden; the indicator is not touched here.
            navHeaderView.setVisibility(View.INVISIBLE);
            mViewpager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * view点击
     */
    private class stateViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clicking the current tab does nothing; any other click only changes the pager page,
            // and onPageSelected then applies the highlight.
            if (view.getId() == selectedStateResId)
                return;
            switch (view.getId()) {
                case R.id.view_state_all:
                    mViewpager.setCurrentItem(0);
                    break;
                case R.id.view_state_unsure:
                    mViewpager.setCurrentItem(1);
                    break;
                case R.id.view_state_unfinish:
                    mViewpager.setCurrentItem(2);
                    break;
                case R.id.view_state_finish:
                    mViewpager.setCurrentItem(3);
                    break;
            }
        }
    }


    /**
     * viewpager 页码监听
     */
    private class OrderPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Moves the indicator and swaps the tab colors before calling setFirstRefresh on the
            // fragment at the same index.
            setSelectItem(position);
            ((OrderFragment) orderFragmentArrayList.get(position)).setFirstRefresh();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
