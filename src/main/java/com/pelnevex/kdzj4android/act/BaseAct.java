/*
 * Base activity that the app's screens extend, bundling shared navigation, URL handling and UI
 * state helpers. Launch helpers put the last recorded touch point into the Intent, and
 * setupRevealBackground later reads it back to animate the new screen outward from that point,
 * while dispatchTouchEvent keeps the point current in the shared App object. filterUrlToStart
 * sends a URL to a matching activity, a login screen, a dialer or a generic web screen, and the
 * appendUrlWhere and appendApiUrlToken methods add app and user parameters to query strings. The
 * loading overlay, load-failure view, blocking progress dialog and pull-to-refresh layout are
 * found by fixed view ids and shown or hidden on demand.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.WriteSessionResult;
import com.pelnevex.kdzj4android.interfaces.ActionUrlCallBack;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.interfaces.WriteWebSessionCallBack;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.NetUtil;
import com.pelnevex.kdzj4android.util.PhoneInfoUtil;
import com.pelnevex.kdzj4android.util.StringUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.Utils;
import com.pelnevex.kdzj4android.view.KProgressDialog;
import com.pelnevex.kdzj4android.view.MetaballView;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;
import com.pelnevex.refreshviewcenter.orangegangsters.SwipyRefreshLayout;
import com.pelnevex.refreshviewcenter.orangegangsters.SwipyRefreshLayoutDirection;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.client.CookieStore;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 基本Activity
 */
public class BaseAct extends SwipeBackActivity implements RevealBackgroundView.OnStateChangeListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key for an int[2] of screen coordinates, written by the launch helpers and read
     * by setupRevealBackground.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    /**
     * Animations loaded once in onCreate and reused by showLoading and hidenLoading.
     */
    private Animation showAnim;
    private Animation dismissAnim;
    /**
     * The loading views stay null until initHiddenViews runs, which loadingIsShow triggers lazily.
     */
    private MetaballView loadingBall;
    private View loadingView;
    private View loadFailView;
    /**
     * Wall-clock milliseconds of the last navigation that filterUrlToStart completed; routes that
     * return early leave it unchanged.
     */
    public long lastloadtime;
    public App app;
    public KdzjConfig config;
    public SwipeBackLayout mSwipeBackLayout;
    /**
     * Blocking progress dialog built in onCreate, so showDialog must not be called before
     * onCreate.
     */
    private KProgressDialog alertDialog;

    //切换Activity背景动画
    public RevealBackgroundView vRevealBackground;

    //下拉刷新控件
    public SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Receives the forwarded pull-to-refresh callbacks after initSwipeRefreshLayout stores it.
     */
    private SwipeOnRefreshListener swipeOnRefreshListener;

    /**
     * Unlike the Activity overloads, this one keeps the default window transition because a plain
     * Context cannot override it.
     */
    public static void startActFromLocation(Context context, Intent intent) {
        intent.putExtra(ARG_REVEAL_START_LOCATION, App.getInstance().touchXY);
        context.startActivity(intent);
    }

    public static void startActFromLocation(Activity fromAct, Class<?> toAct) {

        // Passing a null bundle makes the three-argument overload skip putExtras.
        startActFromLocation(fromAct, toAct, null);

    }

    public static void startActFromLocation(Activity fromAct, Class<?> toAct, Bundle bundle) {
        Intent intent = new Intent(fromAct, toAct);
        // App.getInstance().touchXY holds the last ACTION_DOWN point recorded by
        // dispatchTouchEvent, so the new screen's reveal starts where the user tapped.
        intent.putExtra(ARG_REVEAL_START_LOCATION, App.getInstance().touchXY);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fromAct.startActivity(intent);
        // Turning off the system transition leaves the reveal background as the only visible
        // animation.
        fromAct.overridePendingTransition(0, 0);
    }

    public static void startActFromLocationForResult(Activity fromAct, Class<?> toAct, int requestCode) {
        startActFromLocationForResult(fromAct, toAct, null, requestCode);
    }

    /**
     * Same as startActFromLocation, but the result comes back to fromAct's onActivityResult under
     * requestCode.
     */
    public static void startActFromLocationForResult(Activity fromAct, Class<?> toAct, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fromAct, toAct);
        intent.putExtra(ARG_REVEAL_START_LOCATION, App.getInstance().touchXY);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fromAct.startActivityForResult(intent, requestCode);
        fromAct.overridePendingTransition(0, 0);
    }

    public static void startUrlActFromLocation(String url, Activity fromAct, Class<?> toAct) {
        Bundle bundle = new Bundle();
        // Stores the URL under the shared PARAM_URL key, the same key startUrlAct and the target
        // screens use.
        bundle.putString(KdzjConfig.getInstance().PARAM_URL, url);
        startActFromLocation(fromAct, toAct, bundle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The swipe-back layout from the superclass is set up in super.onCreate, so it has to run
        // before getSwipeBackLayout.
        super.onCreate(savedInstanceState);

        app = App.getInstance();
        config = KdzjConfig.getInstance();

        alertDialog = new KProgressDialog(this);
        // The dialog can be closed only through dismissDialog, not by touching outside it or
        // pressing back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        showAnim = AnimationUtils.loadAnimation(this, R.anim.progress_dialog_show);
        dismissAnim = AnimationUtils.loadAnimation(this, R.anim.progress_dialog_dismiss);

        mSwipeBackLayout = getSwipeBackLayout();
        // A transparent scrim keeps the screen below uncovered while swiping; only a swipe from
        // the left edge starts a back gesture.
        mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    /**
     * 判断网络，并配置网络失败提示
     */
    public boolean netWorkCheck() {
        // When there is no connection, NetUtil shows its own failure message and this activity
        // closes itself, so callers should return at once on false.
        if (!NetUtil.isConnectedFailShow(this)) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back runs the swipe-back slide-out animation instead of a plain finish.
        scrollToFinishActivity();
    }

    /**
     * 初始化状态栏
     */
    public void initStatusView() {
        // Translucent status bars exist from KitKat on, so older devices keep the normal layout
        // and the placeholder stays as the layout defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View actionbartop = findViewById(R.id.actionbar_topview);
            if (actionbartop != null) {
                // The cast requires actionbar_topview's parent to be a LinearLayout; a different
                // parent throws ClassCastException.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) actionbartop.getLayoutParams();
                // Sizing the placeholder to the status bar height pushes the content below the
                // translucent bar.
                linearParams.height = app.statusHeight;
                actionbartop.setLayoutParams(linearParams);
                actionbartop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 给url加些参数
     */
    public String appendUrlWhere(String url) {

        // A null URL gives an empty string rather than an exception.
        if (url == null) {
            return "";
        }

        String returnUrl = "";

        // The part before the first '?' is kept, and the query is rebuilt from the parsed map. For
        // example "p?a=1" keeps "p?", while "p" becomes "p?".
        String[] strs = url.split("\\?");

        if (strs.length > 1) {
            returnUrl = url.substring(0, url.indexOf("?") + 1);
        } else {
            returnUrl = url + "?";
        }

        HashMap<String, String> urlMap = StringUtil.getUrlParams(url);

        // channel and uid are filled in only when missing or empty, but app is always forced to
        // "android".
        if (TextUtils.isEmpty(urlMap.get("channel"))) {
            urlMap.put("channel", config.getChannelName());
        }
        if (TextUtils.isEmpty(urlMap.get("app")) || !urlMap.get("app").equals("android")) {
            urlMap.put("app", "android");
        }

        if (app.loginMember != null && TextUtils.isEmpty(urlMap.get("uid"))) {
            urlMap.put("uid", app.loginMember.getID());
        }

        // Device identifiers are always written, so any existing IMEI or AndroidID1 value is
        // replaced.
        urlMap.put("IMEI", PhoneInfoUtil.getIMEI(this));
        urlMap.put("AndroidID1", PhoneInfoUtil.getAndroidId(this));

        Set<Map.Entry<String, String>> set = urlMap.entrySet();
        // Pairs are appended in HashMap iteration order, not in the order of the original query,
        // and keys and values are joined as given.
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String mKey = entry.getKey().toString();
            returnUrl += "&" + mKey + "=" + entry.getValue().toString();
        }

        if (urlMap.size() > 0) {
            // Drops the '&' in front of the first pair, e.g. "p?&a=1&app=android" becomes
            // "p?a=1&app=android". Path and values keep their case.
            returnUrl = returnUrl.replace("?&", "?");
        } else {
            // With no pairs at all, the added '?' is removed so the bare path is returned.
            returnUrl = returnUrl.replace("?", "");
        }
        return returnUrl;
    }

    /**
     * 给Api连接加token参数
     */
    public String appendApiUrlToken(String url) {

        // Null gives an empty string, as in appendUrlWhere.
        if (url == null) {
            return "";
        }

        String returnUrl = "";

        // Splits off the path the same way appendUrlWhere does before the query is rebuilt.
        String[] strs = url.split("\\?");

        if (strs.length > 1) {
            returnUrl = url.substring(0, url.indexOf("?") + 1);
        } else {
            returnUrl = url + "?";
        }

        HashMap<String, String> urlMap = StringUtil.getUrlParams(url);

        // token and memberid are added only when available, while channel and app are always
        // overwritten.
        if(!TextUtils.isEmpty(app.token)){
            urlMap.put("token", app.token);
        }
        if(app.loginMember != null){
            urlMap.put("memberid", app.loginMember.getID());
        }
        urlMap.put("channel", config.getChannelName());
        urlMap.put("app", "android");

        Set<Map.Entry<String, String>> set = urlMap.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String mKey = entry.getKey().toString();
            // The loop writes every pair with a leading '&', which the replace below removes after
            // the '?'.
            returnUrl += "&" + mKey + "=" + entry.getValue().toString();
        }

        if (urlMap.size() > 0) {
            // The whole string is lowercased here, path and all parameter values included, so
            // callers get a fully lowercased URL.
            returnUrl = returnUrl.replace("?&", "?").toLowerCase();
        } else {
            returnUrl = returnUrl.replace("?", "").toLowerCase();
        }
        return returnUrl;
    }

    /**
     * 根据Url启动Activity
     */
    public void startUrlAct(String url, Class<?> toAct) {
        // Passes the URL under config.PARAM_URL and slides the new screen in from the right.
        Intent intent = new Intent(this, toAct);
        intent.putExtra(config.PARAM_URL, url);
        startActivity(intent);
        overridePendingTransition(R.anim.window_right_in, R.anim.window_left_out);
    }

    /**
     * 根据Url跳转页面
     */
    public void filterUrlToStart(String url, ActionUrlCallBack actionUrlCallBack) {

        // Matching runs on the lowercased URL, and that lowercased form is what gets forwarded to
        // the target screens.
        url = url.toLowerCase();
        Intent intent;
        // Branches are checked in order and the first match wins, so a URL containing several
        // route fragments goes to the earliest one.
        if (url.contains(config.M_MY_LOGIN_URL) || url.equals(config.M_MY_URL)) {
            //登录页
            intent = new Intent(this, LoginAct.class);

            // Each login route uses its own request code (10010, 10012, 10013), so
            // onActivityResult can tell which route asked for login.
            startActivityForResult(intent, 10010);
            overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);

        } else if (url.contains(config.M_MY_REG_URL)) {
            //注册页

            intent = new Intent(this, RegistAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.window_right_in, R.anim.window_left_out);

        } else if(url.contains(config.M_PLAN_DETAIL_URL)){//路线详情
            BaseAct.startUrlActFromLocation(url, this, PlanDetailWebAct.class);
        } else if(url.contains(config.M_CHOOSE_ORDER_URL) || url.contains(config.M_ONEDAYCHOOSE_ORDER_URL)){
            //到选择订单类型页
            BaseAct.startUrlActFromLocation(url, this, OrderChooseAct.class);
        } else if (url.contains(config.M_CREATE_ORDER_URL)) {//创建订单页
            BaseAct.startUrlActFromLocation(url, this, OrderReserveWebAct.class);
        } else if (url.contains(config.M_CONFIRM_ORDER_URL)) {//确认订单页--去支付
            BaseAct.startUrlActFromLocation(url, this, PayWebAct.class);
        } else if(url.contains(config.M_ORDER_DETAIL_URL)){//我的订单详情页
            BaseAct.startUrlActFromLocation(url, this, OrderDetailAct.class);
        } else if (url.contains(config.M_MY_COUPON_URL)) {
            // Coupons and orders require a logged-in member; without one the login screen opens
            // instead.
            if (app.loginMember == null) {
                //登录页
                intent = new Intent(this, LoginAct.class);

                startActivityForResult(intent, 10012);
                overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);
            } else {
                BaseAct.startActFromLocation(this, CouponAct.class);
            }
        } else if (url.contains(config.M_MY_ORDER_URL)) {
            if (app.loginMember == null) {
                //登录页
                intent = new Intent(this, LoginAct.class);

                startActivityForResult(intent, 10013);
                overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);
            } else {
                BaseAct.startActFromLocation(this, OrderAct.class);
            }
        } else if (url.contains(config.M_SEARCHINDEX_URL)) {
            //搜索页
            BaseAct.startActFromLocation(this, SearchIndexAct.class);
        } else if (url.contains(config.M_SEARCHRESULT_URL)) {
            //搜索结果页
            BaseAct.startUrlActFromLocation(url,this, SearchResultAct.class);
        } else if (url.startsWith(config.BASE_ACTION_URL)) {

            // URLs under BASE_ACTION_URL are app commands rather than pages: the back command
            // closes this screen, and any other command goes to the callback if one was given.
            // This branch returns before lastloadtime is updated.
            if (url.equals(config.M_ACTION_BACK)) {
                finish();
            } else {
                if (actionUrlCallBack != null) {
                    actionUrlCallBack.onReceivedActionUrl(url);
                }
            }
            return;

        } else if (url.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnevex.kdzj4android") || url.equals("http://m.app-host.example/home/app")) {

            //下载页不做跳转
            return;

        } else if (url.equals(config.M_MY_CENTER)) {

            intent = new Intent(this, MainTabActivity.class);
            // Index 4 picks a tab in MainTabActivity for the member center.
            intent.putExtra(MainTabActivity.SELECT_ITEM, 4);
            startActivity(intent);
            overridePendingTransition(R.anim.window_right_in, R.anim.window_left_out);

        } else if (url.startsWith(config.TEL_FRONT_URI)) {
            // Telephone URIs open the dialer with the number filled in, without placing the call.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        } else {

            // Any URL no earlier branch matched opens in the generic web screen.
            BaseAct.startUrlActFromLocation(url, this, OtherWebAct.class);

        }

        // Reached only by branches that started something, so it records when the last navigation
        // happened.
        lastloadtime = System.currentTimeMillis();
    }

    public void filterUrlToStart(String url) {

        // Without a callback, action URLs other than back are ignored.
        filterUrlToStart(url, null);

    }

    /**
     * 手动写入Session
     */
    public void writeWebSeesion(String memberId, final WriteWebSessionCallBack callBack) {

        // Posts memberId with app=android to the session-write endpoint.
        KRequestParams params = new KRequestParams();
        params.addParameter("memberId", memberId);
        params.addParameter("app", "android");

        KHttpUtils.sendPost(config.M_SESSION_WRITE, params, new KRequestCallBack<WriteSessionResult>() {
            @Override
            public void onSuccess(WriteSessionResult response) {
                // A null callback is allowed; the request still runs and its cookies are still
                // saved.
                if (callBack != null) {
                    if (response.isSuccess()) {
                        callBack.writeSuccess();
                    } else {
                        callBack.writeFail(response.getMsg());
                    }
                }
            }

            @Override
            public void onResponseCookieStore(CookieStore cookieStore) {
                super.onResponseCookieStore(cookieStore);
                // Session cookies from the response are saved through the config whether or not
                // the result later reports success.
                config.saveSeesionCookie(cookieStore);
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callBack != null) {
                    callBack.writeFail(errorMsg);
                }
            }
        });

    }

    /**
     * The layout must contain loading_view, loading_ball and load_fail_layout, otherwise
     * setVisibility fails on null; all three start hidden.
     */
    public void initHiddenViews() {

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        loadingBall = (MetaballView) findViewById(R.id.loading_ball);
        loadingBall.setVisibility(View.GONE);
        loadFailView = findViewById(R.id.load_fail_layout);
        loadFailView.setVisibility(View.GONE);

    }

    /**
     * 显示或者隐藏隐藏视图
     */
    public void showLoading() {
        // loadingIsShow creates the view references on first use, so showLoading works without
        // calling initHiddenViews first.
        if (!loadingIsShow()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(showAnim);
            loadingBall.setVisibility(View.VISIBLE);
        }
    }

    public void hidenLoading() {
        // Visibility is set to GONE only when the dismiss animation ends, so during it
        // loadingIsShow still returns true and a showLoading call then does nothing.
        if (loadingIsShow()) {

            // The shared dismiss animation gets a new listener on each call, replacing the
            // previous one.
            dismissAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingView.setVisibility(View.GONE);
                    loadingBall.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            loadingView.startAnimation(dismissAnim);
        }
    }

    public boolean loadingIsShow() {
        if (loadingView != null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        } else {
            // Finds and hides the views on first call; this call still returns false.
            initHiddenViews();
        }
        return false;
    }

    /**
     * Needs initHiddenViews to have run, directly or through loadingIsShow, because
     * loadFailViewIsShow does not look the view up itself.
     */
    public void showLoadFailView(View.OnClickListener onClickListener) {
        if (!loadFailViewIsShow()) {
            loadFailView.setVisibility(View.VISIBLE);
            // The click listener is set only when the view becomes visible; while it is already
            // shown a new listener is ignored.
            loadFailView.setOnClickListener(onClickListener);
        }
    }

    public void hidenLoadFailView() {
        if (loadFailViewIsShow()) {
            loadFailView.setVisibility(View.GONE);
        }
    }

    public boolean loadFailViewIsShow() {
        if (loadFailView != null) {
            if (loadFailView.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        } else {
            // Unlike loadingIsShow, this method only shows a toast and does not initialize the
            // views.
            ToastUtil.showLongMessage("视图未初始化");
        }
        return false;
    }

    /**
     * 配置dialog
     */
    public void showDialog() {
        // Closing any open dialog first means at most one is showing, even when showDialog is
        // called twice.
        dismissDialog();
        alertDialog.showAnimation();
    }

    /**
     * 配置dialog
     */
    public void showDialog(String title) {
        dismissDialog();
        alertDialog.show(title);
    }

    public void dismissDialog() {
        // The null check covers calls made before onCreate has built the dialog.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away.
        dismissDialog();
        super.onDestroy();
        // Unregisters this activity from the default EventBus so it stops getting tagged events
        // after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Default EventBus handlers for the tags login, pay, comment and share only write a log line;
     * subclasses override them to react.
     */
    @Subscriber(tag = "login")
    public void userLoginMethod(boolean isLoginin) {
        LogUtil.d("userLoginMethod:" + isLoginin);
    }

    @Subscriber(tag = "pay")
    public void setIsPaySuccess(boolean isPaySuccess) {
        LogUtils.d("isPaySuccess:" + isPaySuccess);
    }


    @Subscriber(tag = "comment")
    public void commentRefresh(boolean isCommentSuccess) {
        LogUtil.d("commentRefresh:");
    }

    @Subscriber(tag = "share")
    public void shareComplete(boolean isSuccess) {
        LogUtil.d("shareComplete:" + isSuccess);
    }


    public void setupRevealBackground(Bundle savedInstanceState) {
        // The reveal runs only when the Intent carries a start point, as the startActFromLocation
        // helpers provide.
        final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
        if (startingLocation != null) {
            if (vRevealBackground == null)
                vRevealBackground = new RevealBackgroundView(this);
            if (getRootViewGroup() != null) {
                // Index 0 puts the reveal view behind the existing content of
                // android.R.id.content.
                getRootViewGroup().addView(vRevealBackground, 0);
                vRevealBackground.setOnStateChangeListener(this);
                if (savedInstanceState == null) {
                    // On a fresh start the animation waits for the first pre-draw, when the view
                    // has its size. The listener removes itself so it fires once, and returning
                    // true lets that frame draw.
                    vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(
                                            this);
                                    vRevealBackground.startFromLocation(startingLocation);
                                    return true;
                                }
                            });
                } else {
                    // After recreation, for example after rotation, the reveal is skipped and
                    // jumps straight to its finished state.
                    vRevealBackground.setToFinishedFrame();
                }
            }
        }
    }

    @Override
    public void onStateChange(int state) {
    }


    private ViewGroup getRootViewGroup() {
        return (ViewGroup) findViewById(android.R.id.content);
    }


    /**
     * 记录触摸位置，用于页面切换动画的起点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is recorded, storing the press point in the shared App.touchXY used by
        // the launch helpers.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            app.touchXY[0] = (int) ev.getRawX();
            // Y is shifted by the status bar height so it matches content coordinates. For
            // example, a raw y of 500 with a 75 px status bar stores 425.
            app.touchXY[1] = (int) ev.getRawY() - Utils.getStatusBarHeight(this);
        }

        // The event is always passed on, so recording the touch never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化下拉刷新
     */
    public void initSwipeRefreshLayout(SwipeOnRefreshListener onRefreshListener) {

        swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Without the swipeRefreshLayout id, only a toast is shown and the refresh helpers below
        // do nothing.
        if (swipeRefreshLayout == null) {
            ToastUtil.showShortMessage("请在XML布局文件中添加刷新控件");
        } else {
            // Set the colors used in the progress animation
            swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
            // This activity listens to the layout itself and forwards directions to the given
            // listener through onRefresh.
            swipeRefreshLayout.setOnRefreshListener(this);

            swipeOnRefreshListener = onRefreshListener;

            // Pull-down refresh is the starting mode.
            setSwipeMode(SwipeMode.TOP);
        }

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (swipeOnRefreshListener != null) {
            // Only TOP and BOTTOM are mapped; any other direction is ignored.
            switch (direction) {
                case TOP:
                    swipeOnRefreshListener.onRefresh(SwipeMode.TOP);
                    break;
                case BOTTOM:
                    swipeOnRefreshListener.onRefresh(SwipeMode.BOTTOM);
                    break;
            }
        }
    }

    /**
     * 设置刷新模式
     */
    public void setSwipeMode(SwipeMode mode) {
        // Does nothing when initSwipeRefreshLayout has not found a layout.
        if (swipeRefreshLayout != null) {
            switch (mode) {
                case BOTH:
                    swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    break;
                case TOP:
                    swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    break;
                case BOTTOM:
                    swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                    break;
            }

        }
    }

    /**
     * 设置刷新数据
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {

            if (refreshing) {
                // Starting a refresh always switches back to pull-down mode, so a mode of BOTTOM
                // or BOTH is reset to TOP; stopping one leaves the mode as it is.
                setSwipeMode(SwipeMode.TOP);
            }

            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * 获取是否刷新数据
     */
    public boolean isRefreshing() {
        // Reports false when there is no refresh layout.
        return swipeRefreshLayout == null ? false : swipeRefreshLayout.isRefreshing();
    }


    /**
     * 得到分享标题
     */
    public String getShareTitle(String url) {

        // The prefix check is case-insensitive on the URL side because the URL is lowercased;
        // order-YZJ and engagement-theme pages get the invitation title, and every other page gets
        // the general slogan. The URL must not be null.
        if (url.toLowerCase().startsWith(config.M_ORDER_YZJ_URL) || url.toLowerCase().startsWith(config.M_BASE_URL + "/order/engagementtheme")) {
            return "好友约您一起自驾游";
        }

        return "快点自驾，不一样的周边自驾游！";
    }

    /**
     * 得到分享内容
     */
    public String getShareContent(String url) {

        // Uses the same page test as getShareTitle; other pages get an empty string, so callers
        // must handle empty share text.
        if (url.toLowerCase().startsWith(config.M_ORDER_YZJ_URL) || url.toLowerCase().startsWith(config.M_BASE_URL + "/order/engagementtheme")) {
            return "和好友一起去周边游山玩水吧";
        }

        return "";
    }

}
