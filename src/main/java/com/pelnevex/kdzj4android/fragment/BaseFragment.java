/*
 * Base fragment that supplies subclasses with a fade-animated loading overlay, a load-failure
 * overlay, a progress dialog and pull-to-refresh wiring. It also routes web URLs to app screens
 * and appends channel, device and login parameters to URLs. The app and config singletons, the
 * dialog and the animations are set in onCreateView, so subclasses must run it before the other
 * helpers. The overlay methods need initHiddenViews first, and the refresh methods need
 * initSwipeRefreshLayout first. Refresh gestures arrive through onRefresh and are forwarded to the
 * subclass listener as a SwipeMode.
 */
package com.pelnevex.kdzj4android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pelnevex.kdzj4android.App;
import com.pelnevex.kdzj4android.KdzjConfig;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.CouponAct;
import com.pelnevex.kdzj4android.act.GroupBuyPayAskAct;
import com.pelnevex.kdzj4android.act.LoginAct;
import com.pelnevex.kdzj4android.act.MainTabActivity;
import com.pelnevex.kdzj4android.act.OrderAct;
import com.pelnevex.kdzj4android.act.OrderChooseAct;
import com.pelnevex.kdzj4android.act.OrderDetailAct;
import com.pelnevex.kdzj4android.act.OrderReserveWebAct;
import com.pelnevex.kdzj4android.act.OtherWebAct;
import com.pelnevex.kdzj4android.act.PayWebAct;
import com.pelnevex.kdzj4android.act.PlanDetailWebAct;
import com.pelnevex.kdzj4android.act.RegistAct;
import com.pelnevex.kdzj4android.act.SearchIndexAct;
import com.pelnevex.kdzj4android.act.SearchResultAct;
import com.pelnevex.kdzj4android.emum.SwipeMode;
import com.pelnevex.kdzj4android.interfaces.ActionUrlCallBack;
import com.pelnevex.kdzj4android.interfaces.SwipeOnRefreshListener;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.PhoneInfoUtil;
import com.pelnevex.kdzj4android.util.StringUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.view.KProgressDialog;
import com.pelnevex.kdzj4android.view.MetaballView;
import com.pelnevex.refreshviewcenter.orangegangsters.SwipyRefreshLayout;
import com.pelnevex.refreshviewcenter.orangegangsters.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaseFragment extends Fragment implements
        SwipyRefreshLayout.OnRefreshListener{

    /**
     * 公用的app
     */
    public App app;
    public KdzjConfig config;
    private KProgressDialog alertDialog;
    /**
     * Milliseconds since the epoch of the last URL routed by filterUrlToStart.
     */
    public long lastloadtime;
    /**
     * Overlay views, all null until initHiddenViews finds them in the content view.
     */
    private View loadingView;
    private MetaballView loadingBall;
    /**
     * Loaded once in onCreateView and reused by each showLoading and hidenLoading call.
     */
    private Animation showAnim;
    private Animation dismissAnim;
    private View loadFailView;
    /**
     * Null until initSwipeRefreshLayout finds it; every refresh helper checks for null and then
     * does nothing.
     */
    public SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Subclass callback that onRefresh forwards translated gestures to.
     */
    private SwipeOnRefreshListener swipeOnRefreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fields the other helpers read are set here, so they stay null if a subclass skips
        // this super call.
        config = KdzjConfig.getInstance();
        app = App.getInstance();
        alertDialog = new KProgressDialog(getActivity());
        showAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_dialog_show);
        dismissAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_dialog_dismiss);
        // The base Fragment returns null here, so subclasses inflate their own view and call this
        // only for the setup above.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the default event bus so the login subscriber below stops
        // receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 带url参数启动指定界面
     *
     * @param url
     * @param cls
     */
    public void startUrlAct(String url, Class<?> cls) {
        // Passes the address under the config.PARAM_URL extra and slides the new screen in from
        // the right.
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(config.PARAM_URL, url);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.window_right_in,
                R.anim.window_left_out);
    }

    /**
     * 用于初始化沉息栏
     * @param fragmentview
     */
    public void initStatusView(View fragmentview) {
        // The placeholder is resized and shown only from KitKat on; on older versions it keeps its
        // layout size and visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View actionbartop = fragmentview.findViewById(R.id.actionbar_topview);
            if (actionbartop != null) {
                // The cast requires the placeholder's parent to be a LinearLayout; the height is
                // taken from app.statusHeight.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) actionbartop.getLayoutParams();
                linearParams.height = app.statusHeight;
                actionbartop.setLayoutParams(linearParams);
                actionbartop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化隐藏的view
     *
     * @param contentView
     */
    public void initHiddenViews(View contentView) {
        // All three overlay views must exist in the layout, since each is hidden right after
        // lookup; a null content view leaves every field unset.
        if (contentView != null) {
            loadingView = contentView.findViewById(R.id.loading_view);
            loadingView.setVisibility(View.GONE);
            loadingBall = (MetaballView) contentView
                    .findViewById(R.id.loading_ball);
            loadingBall.setVisibility(View.GONE);
            loadFailView = contentView.findViewById(R.id.load_fail_layout);
            loadFailView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载层
     */
    public void showLoading() {
        // The guard keeps the show animation from restarting when the overlay is already visible.
        if (!loadingIsShow()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(showAnim);
            loadingBall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载层
     */
    public void hidenLoading() {
        if (loadingIsShow()) {
            // The views stay visible until the dismiss animation ends; the listener is replaced on
            // each call, so only one hide action is pending.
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

    /**
     * 判断加载层是否显示了
     *
     * @return false未显示，true显示中
     */
    public boolean loadingIsShow() {
        boolean result = false;
        // Before initHiddenViews, this shows a toast and reports the overlay as not visible.
        if (loadingView != null) {
            if (loadingView.getVisibility() == View.VISIBLE) {
                result = true;
            }
        } else {
            ToastUtil.showLongMessage("进度视图未初始化");
        }
        return result;
    }

    /**
     * 显示加载失败的层
     */
    public void showLoadFailView(View.OnClickListener listener) {
        // The click listener is attached only while the layer is hidden, so calling again while it
        // shows keeps the earlier listener.
        if (!loadFailViewIsShow()) {
            loadFailView.setVisibility(View.VISIBLE);
            loadFailView.setOnClickListener(listener);
        }
    }

    /**
     * 隐藏加载失败的层
     */
    public void hidenLoadFailView() {
        if (loadFailViewIsShow()) {
            loadFailView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断加载失败层是否显示了，false未显示，true显示中
     *
     * @return boolean,false未显示，true显示中
     */
    public boolean loadFailViewIsShow() {
        boolean result = false;
        // As with the loading overlay, an uninitialized view gives a toast and false.
        if (loadFailView != null) {
            if (loadFailView.getVisibility() == View.VISIBLE) {
                result = true;
            }
        } else {
            ToastUtil.showLongMessage("视图未初始化");
        }
        return result;
    }

    /**
     * Lowercases the URL and, for the redirect action prefix, hands the callback everything after
     * the first url=; for example, a URL ending in url=abc gives abc. It returns true in every
     * case.
     */
    public boolean filterActionUrl(String url,
                                      ActionUrlCallBack actionUrlCallBack) {
        url = url.toLowerCase();

        if (url.startsWith(config.M_ACTION_REDIRECT)) {
            int startIndex = url.indexOf("url=");
            int endIndex = url.length();
            String subUrl = url.substring(startIndex + 4, endIndex);

            if (actionUrlCallBack != null) {
                actionUrlCallBack.onReceivedActionUrl(subUrl);
            }
        }

        return true;
    }

    /**
     * 过滤指定的url地址自定义跳转界面
     *
     * @param url
     */
    public void filterUrlToStart(String url,
                                    ActionUrlCallBack actionUrlCallBack) {
        // Matching runs on the lowercased URL and the branches are tried in order, so a URL
        // containing several patterns goes to the first branch that matches.
        url = url.toLowerCase();
        if (url.contains(config.M_MY_LOGIN_URL)
                || url.equals(config.M_MY_URL)) {
            Intent intent = new Intent(getActivity(), LoginAct.class);
            // Request code 10010 delivers the login result back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, 10010);
            getActivity().overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);
        } else if (url.contains(config.M_MY_REG_URL)) {
            Intent intent = new Intent(getActivity(), RegistAct.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.window_right_in,
                    R.anim.window_left_out);
        } else if (url.contains(config.M_PLAN_DETAIL_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    PlanDetailWebAct.class);
        } else if (url.contains(config.M_CHOOSE_ORDER_URL) || url.contains(config.M_ONEDAYCHOOSE_ORDER_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    OrderChooseAct.class);
        } else if (url.contains(config.M_CREATE_ORDER_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    OrderReserveWebAct.class);
        } else if (url.contains(config.M_CONFIRM_ORDER_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    PayWebAct.class);
        } else if (url.contains(config.M_ORDER_DETAIL_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    OrderDetailAct.class);
        } else if (url.equals(config.M_MY_CENTER)) {
            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            intent.putExtra(MainTabActivity.SELECT_ITEM, 4);
            startActivity(intent);
        } else if (url.contains(config.M_MY_COUPON_URL)) {
            // Coupons and orders need a logged-in member; without one, the login screen opens with
            // the same request code.
            if (app.loginMember == null) {
                Intent intent = new Intent(getActivity(), LoginAct.class);
                startActivityForResult(intent, 10010);
                getActivity().overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);
            } else {
                BaseAct.startActFromLocation(getActivity(), CouponAct.class);
            }
        } else if (url.contains(config.M_MY_ORDER_URL)) {
            if (app.loginMember == null) {
                Intent intent = new Intent(getActivity(), LoginAct.class);
                startActivityForResult(intent, 10010);
                getActivity().overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);

            } else {
                BaseAct.startActFromLocation(getActivity(), OrderAct.class);
            }
        } else if (url.contains(config.M_GROUPBUYPAYASK_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    GroupBuyPayAskAct.class);
        } else if (url.contains(config.M_SEARCHINDEX_URL)) {
            BaseAct.startActFromLocation(getActivity(),
                    SearchIndexAct.class);
        } else if (url.contains(config.M_SEARCHRESULT_URL)) {
            BaseAct.startUrlActFromLocation(url, getActivity(),
                    SearchResultAct.class);
        } else {
            // Action URLs go to the callback and return before lastloadtime is updated, as do the
            // two fixed addresses below, which are ignored.
            if (url.contains(config.BASE_ACTION_URL)) {
                if (actionUrlCallBack != null) {
                    actionUrlCallBack.onReceivedActionUrl(url);
                }
                return;
            } else if (url.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnevex.kdzj4android")) {
                return;
            } else if (url.equals("http://m.travel-app.example/home/app")) {
                return;
            } else if (url.equals(config.M_MY_CENTER)) {
                Intent intent = new Intent(getActivity(), MainTabActivity.class);
                intent.putExtra(MainTabActivity.SELECT_ITEM, 4);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.window_right_in, R.anim.window_left_out);
            } else if (url.startsWith(config.TEL_FRONT_URI)) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
            } else if (url.equals(config.M_ACTION_BACK)) {
                // The back action closes the host activity.
                getActivity().finish();
            } else {
                // Any address not matched above opens in the generic web screen.
                BaseAct.startUrlActFromLocation(url, getActivity(),
                        OtherWebAct.class);
            }
        }

        // Reached by every branch except the three early returns.
        lastloadtime = System.currentTimeMillis();
    }

    /**
     * 过滤指定的url地址自定义跳转界面
     *
     * @param url
     */
    public void filterUrlToStart(String url) {
        // Same routing with no callback, so action URLs are dropped.
        filterUrlToStart(url, null);
    }

    /**
     * 设置窗口透明度
     *
     * @param bgAlpha
     */
    public void setWindowBgAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window, from 0.0 transparent to 1.0 opaque; passing
        // 1.0 undoes any dimming.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * 显示对话框
     */
    public void showDialog() {
        // A dialog already showing is dismissed first so the animated show starts fresh.
        dismissDialog();
        alertDialog.showAnimation();
    }

    /**
     * 隐藏对话框
     */
    public void dismissDialog() {
        // Does nothing before onCreateView or when no dialog is showing.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    /**
     * Runs for events posted with the login tag and only logs the flag.
     */
    @Subscriber(tag = "login")
    public void userLoginMethod(boolean islogin) {
        LogUtil.d("userLoginMethod:" + islogin);
    }

    /**
     * 添加未形成传参格式的url地址参数
     *
     * @param baseurl 原地址
     * @return 处理后的地址
     */
    public String appendUrlWhere(String baseurl) {
        // Rebuilds the URL as its part up to the question mark plus every parsed parameter. Before
        // that, it adds channel when missing, forces app=android, adds uid for a logged-in member
        // when absent, and sets both device IDs.
        String result = "";
        if (baseurl == null) {
            result = "";
        } else {
            String returnUrl;
            // A query exists when splitting on the question mark yields more than one piece; the
            // kept prefix then ends with the question mark.
            String[] strs = baseurl.split("\\?");//用正则表达式来分割字符串
            if (strs.length > 1) {
                returnUrl = baseurl.substring(0, baseurl.indexOf("?") + 1);
            } else {
                returnUrl = baseurl + "?";
            }
            HashMap<String, String> urlMap = StringUtil.getUrlParams(baseurl);
            // 判断channel是否已经配置了

            if (TextUtils.isEmpty(urlMap.get("channel"))) {
                // Channel is added only when the URL has none or an empty one.
                urlMap.put("channel", config.getChannelName());
            }
            // 判断是否创建来源了
            if (TextUtils.isEmpty(urlMap.get("app")) || !urlMap.get("app").equals("android")) {
                // Any other app value, such as ios or Android, is overwritten.
                urlMap.put("app", "android");
            }
            // Without a logged-in member, no uid is added.
            if (app.loginMember != null) {
                // 是否登陆了
                if (TextUtils.isEmpty(urlMap.get("uid"))) {
                    urlMap.put("uid", app.loginMember.getID());
                }
            }


            // The device IDs are put unconditionally, replacing any values already in the URL.
            urlMap.put("IMEI", PhoneInfoUtil.getIMEI(getActivity()));
            urlMap.put("AndroidID1", PhoneInfoUtil.getAndroidId(getActivity()));


            Set<Map.Entry<String, String>> set = urlMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            // Each parameter is prefixed with an ampersand, and the parameter order follows
            // HashMap iteration rather than the input order.
            while (it.hasNext()) {
                Map.Entry entry = it.next();
                String mKey = entry.getKey().toString();
                returnUrl += "&" + mKey + "=" + entry.getValue().toString();
            }
            if (urlMap.size() > 0) {
                result = returnUrl.replace("?&", "?")
                        .toLowerCase();
            } else {
                result = returnUrl.replace("?", "")
                        .toLowerCase();
            }
        }
        return result;
    }


    /**
     * 移除url已经存在的uid
     *
     * @param baseurl 原地址
     * @return 处理后的地址
     */
    public String removeUrlUid(String baseurl) {
        // Returns the URL rebuilt from its parsed parameters without uid.
        String result = "";
        if (baseurl == null) {
            result = "";
        } else {
            String[] strs = baseurl.split("\\?");//用正则表达式来分割字符串
            // Only addresses with a query are rebuilt; others are returned as given and are not
            // lowercased.
            if (strs.length > 1) {
                String returnUrl = baseurl.substring(0, baseurl.indexOf("?") + 1);

                HashMap<String, String> urlMap = StringUtil.getUrlParams(baseurl);

                // 存在uid则移除
                if (!TextUtils.isEmpty(urlMap.get("uid"))) {
                    // Other parameters are kept, though their order follows HashMap iteration.
                    urlMap.remove("uid");
                }

                Set<Map.Entry<String, String>> set = urlMap.entrySet();
                Iterator<Map.Entry<String, String>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = it.next();
                    String mKey = entry.getKey().toString();
                    returnUrl += "&" + mKey + "=" + entry.getValue().toString();
                }
                if (urlMap.size() > 0) {
                    result = returnUrl.replace("?&", "?").toLowerCase();
                } else {
                    result = returnUrl.replace("?", "").toLowerCase();
                }
            } else {

                // The unchanged address keeps its original case.
                result = baseurl;
            }

        }
        return result;
    }

    /**
     * 给请求webapi的地址添加token等参数
     *
     * @param url
     */
    public String appendApiUrlToken(String url) {

        // Unlike appendUrlWhere, channel and app always overwrite existing values, the login ID
        // goes under memberid, and no device IDs are added.
        String result = "";
        if (url == null) {
            result = "";
        } else {
            String returnUrl;
            String[] strs = url.split("\\?");//用正则表达式来分割字符串
            if (strs.length > 1) {
                returnUrl = url.substring(0, url.indexOf("?") + 1);
            } else {
                returnUrl = url + "?";
            }
            // Existing parameters are kept unless one of the keys below replaces them.
            HashMap<String, String> urlMap = StringUtil.getUrlParams(url);

            // 有token则添加
            if (!TextUtils.isEmpty(app.token))
                urlMap.put("token", app.token);

            // Without a logged-in member, memberid is not added; a null or empty token is likewise
            // skipped above.
            if (app.loginMember != null)
                urlMap.put("memberid", app.loginMember.getID());

            // These two are put last and so win over any values in the original URL.
            urlMap.put("channel", config.getChannelName());
            urlMap.put("app", "android");

            Set<Map.Entry<String, String>> set = urlMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry entry = it.next();

                String mKey = entry.getKey().toString();
                returnUrl += "&" + mKey + "=" + entry.getValue().toString();
            }
            if (urlMap.size() > 0) {
                // The result is lowercased, including the token value.
                result = returnUrl.replace("?&", "?").toLowerCase();
            } else {
                result = returnUrl.replace("?", "").toLowerCase();
            }
        }
        return result;
    }


    /**
     * 初始化刷新控件
     *
     * @param rootView
     * @param swipeOnRefreshListener
     */
    public void initSwipeRefreshLayout(View rootView,
                                       SwipeOnRefreshListener swipeOnRefreshListener) {
        // The layout must contain a SwipyRefreshLayout with this id; if it is absent, a toast asks
        // for it and no listener is stored.
        swipeRefreshLayout = (SwipyRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);

        if (swipeRefreshLayout == null) {
            ToastUtil.showShortMessage("请在XML布局文件中添加刷新控件");
        } else {
            swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                    R.color.holo_green_light, R.color.holo_orange_light,
                    R.color.holo_red_light);
            // 设置下拉刷新监听器

            swipeRefreshLayout.setOnRefreshListener(this);
            // This fragment registers itself with the layout and keeps the subclass callback, so
            // gestures pass through onRefresh; the mode then starts as pull-down only.
            this.swipeOnRefreshListener = swipeOnRefreshListener;
            setSwipeMode(SwipeMode.TOP);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only TOP and BOTTOM gestures reach the subclass; BOTH and any other direction are
        // ignored.
        if (swipeOnRefreshListener != null) {
            switch (direction) {
                case TOP:
                    swipeOnRefreshListener.onRefresh(SwipeMode.TOP);
                    break;
                case BOTTOM:
                    swipeOnRefreshListener.onRefresh(SwipeMode.BOTTOM);
                    break;
                case BOTH:

                    break;
                default:

                    break;
            }
        }

    }

    /**
     * 设置刷新类型
     *
     * @param mode BOTTOM、TOP、BOTH
     */
    public void setSwipeMode(SwipeMode mode) {
        // Maps each SwipeMode to the library direction of the same name; nothing happens before
        // initSwipeRefreshLayout.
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

                default:
                    break;
            }
        }
    }

    /**
     * 设置是否刷新
     *
     * @param isrefresh
     */
    public void setRefreshing(boolean isrefresh) {
        if (swipeRefreshLayout != null) {
            // Starting a refresh first switches to TOP mode, replacing a bottom-only or both-ways
            // setting; stopping leaves the mode as it is.
            if (isrefresh) {
                setSwipeMode(SwipeMode.TOP);
            }
            swipeRefreshLayout.setRefreshing(isrefresh);
        }
    }

    /**
     * 设置是否刷新
     *
     * @param isrefresh
     */
    public void setRefreshing(boolean isrefresh, boolean flag) {
        if (swipeRefreshLayout != null) {
            // Forces TOP mode only when both flag and isrefresh are true; for example, (true,
            // false) shows the spinner in the current mode.
            if (flag && isrefresh) {
                setSwipeMode(SwipeMode.TOP);
            }
            swipeRefreshLayout.setRefreshing(isrefresh);
        }
    }

    /**
     * @return 刷新控件是否显示中
     */
    public boolean isRefreshing() {
        // Reports false when no refresh layout was found.
        if (swipeRefreshLayout == null) {
            return false;
        } else {
            return swipeRefreshLayout.isRefreshing();
        }
    }


}
