/*
 * Hosts a search web page whose URL comes from the launching intent, with a search box and four
 * sort tabs under the action bar. A tap on the search button or on any tab calls the page's
 * searchForApp script with the current location, the box text and two sort codes, type1 and type2,
 * which the tab listener keeps up to date. A sliding indicator a quarter of the screen wide marks
 * the selected tab. The driver and price tabs flip between two orders on repeated taps, shown by
 * an arrow icon. The page loads only after the reveal background finishes. Links other than the
 * load URL, when they arrive outside a 2000 ms window after a load, go to filterUrlToStart.
 */
package com.pelnevex.kdzj4android.act;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.model.LocationResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.KWebViewClient;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;

public class SearchWebAct extends BaseAct {

    private KWebView mWebView;
    /**
     * Read from the intent in onCreate before initView logs it. shouldOverrideUrlLoading compares
     * each requested URL against it.
     */
    private String LOAD_URL;
    private ImageButton backBtn;
    private EditText searchEdit;
    private ImageButton searchBtn;
    private TextView stateAutoText;
    private TextView stateHotText;
    private TextView stateDriveText;
    private TextView statePriceText;
    private View indicatorView;
    /**
     * Display width in pixels. It is split into four tab slots that give the indicator its width
     * and its offsets.
     */
    private int screenWidth;

    /**
     * Sort codes sent to searchForApp. type1 is 0 for auto, 2 for hot, 3 for driver and 4 for
     * price. type2 is the order, 1 or 0; driver and price flip it, and the other two tabs set it
     * to 0.
     */
    private int type1 = 0;
    private int type2 = 0;
    /**
     * Id of the highlighted tab. The tab listener reads it before updating it, so the old tab's
     * colour can be reset.
     */
    private int selectedStateResId = R.id.view_state_auto;
    private View actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        // When the check fails, no views are bound and mWebView stays null, which onDestroy guards
        // against.
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Fills dm with the default display's metrics, so screenWidth is known before initView
            // sizes the indicator from it.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            initStatusView();
            initView();
            initHiddenViews();
        }
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_search);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchBtn = (ImageButton) findViewById(R.id.action_bar_right_imgbtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reuses the current sort codes, so a new text search keeps the chosen tab and
                // order.
                performJSForSearch(searchEdit.getText().toString(), type1, type2);
            }
        });
        searchEdit = (EditText) findViewById(R.id.action_bar_sarch);

        stateAutoText = (TextView) findViewById(R.id.view_state_auto);
        stateAutoText.setOnClickListener(stateViewOnClickListener);
        stateHotText = (TextView) findViewById(R.id.view_state_hot);
        stateHotText.setOnClickListener(stateViewOnClickListener);
        stateDriveText = (TextView) findViewById(R.id.view_state_driver);
        stateDriveText.setOnClickListener(stateViewOnClickListener);
        // Driver and price start with tag 1. The tab listener reads this tag on each tap to choose
        // the next order.
        stateDriveText.setTag(1);
        statePriceText = (TextView) findViewById(R.id.view_state_price);
        statePriceText.setOnClickListener(stateViewOnClickListener);
        statePriceText.setTag(1);
        indicatorView = findViewById(R.id.indicator_view);
        // On a 1080 px wide screen, for example, the indicator is 270 px wide and 1 dp tall,
        // converted to pixels for the display's density.
        int indicatorWidth = screenWidth / 4;
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams indicatorLP = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
        indicatorView.setLayoutParams(indicatorLP);

        mWebView = (KWebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(webViewClient);
        LogUtil.d("载入地址：" + LOAD_URL);
    }

    private void performJSForSearch(String searchTxt, int sortType, int sortOrder) {
        LocationResult locationResult = app.locationResult;
        // Without a location fix, no script call is made. Coordinates go in as bare JS numbers and
        // the sort codes as ints, for example searchForApp(lat,lon,'text',3,1);.
        if (locationResult != null) {
            // 转义输入内容，避免破坏JS字符串
            StringBuilder jsStr = new StringBuilder("javascript:searchForApp(")
                    .append(locationResult.getLatitude())
                    .append(",")
                    .append(locationResult.getLongitude())
                    .append(",'")
                    .append(searchTxt.replace("\\", "\\\\").replace("'", "\\'"))
                    .append("',")
                    .append(sortType)
                    .append(",")
                    .append(sortOrder)
                    .append(");");
            LogUtil.d("调用JS:" + jsStr.toString());
            mWebView.loadUrl(jsStr.toString());
        }
    }

    /**
     * Restores the neutral sort icon on the driver tab without touching its tag, so coming back to
     * that tab continues the order flip from where it stopped.
     */
    private void recoveryDriverState() {
        Drawable right = getResources().getDrawable(R.drawable.ic_search_type);
        // setCompoundDrawables draws nothing useful without bounds, so they are set to the
        // drawable's minimum size.
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        stateDriveText.setCompoundDrawables(null, null, right, null);
    }

    /**
     * Same reset as recoveryDriverState, applied to the price tab; its tag is also kept.
     */
    private void recoveryPriceState() {
        Drawable right = getResources().getDrawable(R.drawable.ic_search_type);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        statePriceText.setCompoundDrawables(null, null, right, null);
    }

    /**
     * 当activity 获得焦点， 也就是说需要显示在顶端的时候调用这个函数
     */
    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
    }

    /**
     * 当这个 activity 在后台的时候，就调用这个函数
     */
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
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    private KWebViewClient webViewClient = new KWebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(url);
            // contains accepts any URL that is a substring of the load URL, such as the same
            // address with fewer query parameters. Within 2000 ms of the last load, any URL also
            // loads in place. Cookies are synced for it first, and returning false lets the web
            // view load it.
            if (LOAD_URL.contains(url) || System.currentTimeMillis() - lastloadtime < 2000) {
                //加载的LOAD_URL不调用过滤
                app.synCookies(url);
                return false;
            } else {
                // Other URLs go to filterUrlToStart and the web view stays put. Stamping
                // lastloadtime opens a 2000 ms window in which further URLs load in place.
                filterUrlToStart(url);
                lastloadtime = System.currentTimeMillis();
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hidenLoading();
            // The fail view is hidden only when isLoadSuccess reports success, so a page that hit
            // an error keeps its retry view after it finishes.
            if (isLoadSuccess()) {
                hidenLoadFailView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The retry tap reloads the web view's current page, not LOAD_URL.
            showLoadFailView(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mWebView.reload();
                }
            });
        }
    };

    /**
     * 手动调用
     * 加载页面
     */
    private void loadWebView() {
        //同步cookie
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        // Starts the 2000 ms window in which shouldOverrideUrlLoading lets any URL load in place.
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        if (RevealBackgroundView.STATE_FINISHED == state) {
            // The bar is raised by its own height, so the 500 ms translation slides it down while
            // the web view fades from alpha 0 to 1.
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            mWebView.setAlpha(0.0f);
            mWebView.setVisibility(View.VISIBLE);
            actionBar.animate().translationY(0.0f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());
            mWebView.animate().alpha(1.0f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());
            // The page loads only after the reveal finishes; in any other state both views stay
            // invisible.
            loadWebView();
        } else {
            actionBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    private View.OnClickListener stateViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TextView currentTv = (TextView) view;
            // Looked up before the switch changes selectedStateResId, so tv is the previously
            // highlighted tab.
            TextView tv = (TextView) findViewById(selectedStateResId);
            switch (view.getId()) {
                case R.id.view_state_auto:
                    // Each tab moves the indicator to its slot over 300 ms, at index times
                    // screenWidth / 4. The division happens first, so on 1080 px the slots are 0,
                    // 270, 540 and 810.
                    ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 0).setDuration(300).start();
                    selectedStateResId = R.id.view_state_auto;
                    type1 = 0;
                    type2 = 0;
                    // Auto and hot have no order, so both arrow icons go back to neutral.
                    recoveryDriverState();
                    recoveryPriceState();
                    break;
                case R.id.view_state_hot:
                    ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 1).setDuration(300).start();
                    selectedStateResId = R.id.view_state_hot;
                    type1 = 2;
                    type2 = 0;
                    recoveryDriverState();
                    recoveryPriceState();
                    break;
                case R.id.view_state_driver:
                    ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 2).setDuration(300).start();
                    selectedStateResId = R.id.view_state_driver;
                    type1 = 3;
                    // The tag is stored as an Integer but parsed through its string form. Tag 1,
                    // the start value, gives type2 0, an up arrow and tag 0. The next tap gives
                    // type2 1, a down arrow and tag 1, and so on.
                    int driver_sortType = Integer.valueOf("" + currentTv.getTag());
                    if (driver_sortType == 0) {
                        type2 = 1;
                        currentTv.setTag(1);
                        Drawable down = getResources().getDrawable(R.drawable.ic_search_type_down);
                        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                        currentTv.setCompoundDrawables(null, null, down, null);
                    } else {
                        type2 = 0;
                        currentTv.setTag(0);
                        Drawable up = getResources().getDrawable(R.drawable.ic_search_type_up);
                        up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                        currentTv.setCompoundDrawables(null, null, up, null);
                    }
                    // Only the other flippable tab's icon is reset; this tab keeps its new arrow.
                    recoveryPriceState();
                    break;
                case R.id.view_state_price:
                    ObjectAnimator.ofFloat(indicatorView, "translationX", screenWidth / 4 * 3).setDuration(300).start();
                    selectedStateResId = R.id.view_state_price;
                    type1 = 4;
                    int price_sortType = Integer.valueOf("" + currentTv.getTag());
                    if (price_sortType == 0) {
                        type2 = 1;
                        currentTv.setTag(1);
                        Drawable down = getResources().getDrawable(R.drawable.ic_search_type_down);
                        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                        currentTv.setCompoundDrawables(null, null, down, null);
                    } else {
                        type2 = 0;
                        currentTv.setTag(0);
                        Drawable up = getResources().getDrawable(R.drawable.ic_search_type_up);
                        up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
                        currentTv.setCompoundDrawables(null, null, up, null);
                    }
                    // Mirror of the driver case: the driver icon is reset while price keeps its
                    // arrow.
                    recoveryDriverState();
                    break;
            }
            ((TextView) view).setTextColor(getResources().getColor(R.color.holo_orange_dark));
            // Skipped when the same tab is tapped again, so a repeat tap on driver or price leaves
            // it orange.
            if (tv != null && tv != view) {
                tv.setTextColor(getResources().getColor(R.color.list_item_title));
            }
            // Every tab tap, including a repeat tap on the selected tab, sends a new search with
            // the updated codes and the current box text.
            performJSForSearch(searchEdit.getText().toString(), type1, type2);
        }
    };
}
