/*
 * Shows a route-plan detail page in a web view that appears after a reveal animation, with
 * action-bar buttons for back, favorite and share. onCreate reads the page URL from the intent,
 * starts the navigation engine, wires the views and asks the server whether the line is already a
 * favorite. onStateChange loads the page once the reveal finishes. isFavorite and favoriteId hold
 * the favorite state: the status, add and delete requests update them, and the star button reads
 * them to pick its action. MyWebViewClient intercepts every link, and results from started screens
 * reload the page with synced cookies.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.IsFavoriteResult;
import com.pelnevex.kdzj4android.http.model.LineDetailResult;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.interfaces.ActionUrlCallBack;
import com.pelnevex.kdzj4android.model.Line;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;
import com.pelnevex.kdzj4android.util.StringUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.pelnevex.kdzj4android.util.UMengSocialTools;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.view.KWebView;
import com.pelnevex.kdzj4android.view.RevealBackgroundView;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class PlanDetailWebAct extends BaseAct {

    private View actionBar;
    private ImageButton backBtn;
    private ImageView favoriteBtn;
    private ImageView sharedBtn;
    private KWebView mWebView;
    /**
     * Page address. Its last path segment before the '?' is taken as the line id, and everything
     * before the last '?' becomes the share link.
     */
    private String LOAD_URL;
    private TextView titleView;
    /**
     * True once the server reports the line as a favorite, or after an add succeeds. Together with
     * favoriteId it decides whether a star tap adds or deletes.
     */
    private boolean isFavorite;
    /**
     * Id returned by the status or add request and sent to the delete request. It is set back to
     * null after a successful delete.
     */
    private String favoriteId;
    private String lineDesId;

    //引导图
    private LinearLayout tipDetailLayout;
    private ImageView tipTopImageView;
    private ImageView tipDetailImageView;
    /**
     * Request code for the login screen opened from the star button; onActivityResult refreshes
     * the page when it returns.
     */
    private final int LOGIN_CODE = 0x110;
    /**
     * Preference key that records whether the guide overlay has already been shown.
     */
    private final String YZJDETAILTIP_SP = "yzj_detail_tip";
    private UMengSocialTools tools;
    /**
     * Share title used when no line details are available; onReceivedTitle replaces it with each
     * page title.
     */
    private String planTile = "线路详情";
    private WebViewClient webViewClient = new MyWebViewClient();
    private boolean mIsEngineInitSuccess = false; //百度导航
    /**
     * Kept by onResume and onPause, so the page is told about a share only while this screen is in
     * the foreground.
     */
    private boolean isFront = false; //是否在最前端
    /**
     * Order link held back while the user is sent to log in; it is replayed when a result with
     * request code 10010 comes back.
     */
    private String chooseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plan_detail);
        // Everything else runs only when the network check passes. Otherwise the views are never
        // looked up, which the null check in onDestroy allows for.
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
            // Reloads in onActivityResult append the parameters again.
            LOAD_URL = appendUrlWhere(LOAD_URL);
            // The engine writes under the external storage root from getSdcardDir, which can be
            // null. Success is recorded through mNaviEngineInitListener, while the key check
            // result is only logged, with status 0 meaning success.
            BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener,
                    new LBSAuthManagerListener() {
                        @Override
                        public void onAuthResult(int status, String msg) {
                            String str = "";
                            if (0 == status) {
                                str = "key校验成功!";
                            } else {
                                str = "key校验失败, " + msg;
                            }
                            LogUtil.d(str);
                        }
                    });
            initStatusView();
            initView();
            initHiddenViews();
            tools = new UMengSocialTools(this);
            // Takes the text between the last '/' and the first '?'; for example
            // ".../detail/123?from=list" gives "123". The URL must contain a '?' after the last
            // slash.
            lineDesId = LOAD_URL.substring(LOAD_URL.lastIndexOf("/") + 1, LOAD_URL.indexOf("?"));
            // The favorite status is asked for only when there is an id and a member is logged in;
            // otherwise the star keeps its unselected image.
            if (!TextUtils.isEmpty(lineDesId)) {
                if (app.loginMember != null) {
                    getCollectionRequest();
                }
            }
            EventBus.getDefault().register(this);
            LogUtil.d("----------线路详情----------");
        }
    }

    private void initView() {
        actionBar = findViewById(R.id.layout_actionbar_base);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        // Tag "0" means the button closes the screen. Any other tag, set from a navigation link,
        // is passed to the page instead, for example "step2" runs javascript:appback('step2').
        backBtn.setTag("0");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = "" + view.getTag();
                if ("0".equals(tag)) {
                    finish();
                } else {
                    mWebView.loadUrl("javascript:appback('" + tag + "');");
                }
            }
        });
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText("线路详情");
        favoriteBtn = (ImageView) findViewById(R.id.action_bar_favorite_img);
        favoriteBtn.setImageResource(R.drawable.icon_star_favorite_n);
        favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.loginMember == null) {
                    SweetAlertDialog dialog = new SweetAlertDialog(PlanDetailWebAct.this,
                            SweetAlertDialog.NORMAL_TYPE);
                    dialog.setTitleText("您尚未登录，是否前往登录？")
                            .setCancelText("取消")
                            .setConfirmText("登录")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    Intent intent = new Intent(PlanDetailWebAct.this, LoginAct.class);
                                    // The login result arrives in onActivityResult under
                                    // LOGIN_CODE, which fetches the favorite status again and
                                    // reloads the page.
                                    startActivityForResult(intent, LOGIN_CODE);
                                    overridePendingTransition(R.anim.in_uptodown, android.R.anim.fade_out);
                                }
                            })
                            .show();
                } else {
                    // A logged-in tap toggles the state. Deleting needs a known favoriteId and
                    // adding needs a line id, so a favorite without a stored id makes the tap do
                    // nothing.
                    if (isFavorite && favoriteId != null) {
                        delCollectionRequest();
                    } else if (!isFavorite && lineDesId != null) {
                        addCollectionRequest();
                    }
                }
            }
        });
        sharedBtn = (ImageView) findViewById(R.id.action_bar_shared_img);
        sharedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is worked out again from the current LOAD_URL, which onActivityResult may
                // have rebuilt, instead of using the field.
                String lineDesId = LOAD_URL.substring(LOAD_URL.lastIndexOf("/") + 1, LOAD_URL.indexOf("?"));
                getLineDetailRequest(lineDesId);
            }
        });
        mWebView = (KWebView) findViewById(R.id.webView);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
        tipDetailLayout = (LinearLayout) findViewById(R.id.tip_yzj_layout);
        tipTopImageView = (ImageView) findViewById(R.id.tip_yzj_top);
        tipDetailImageView = (ImageView) findViewById(R.id.tip_yzj_deteil);
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the latest page title so that goShare can use it as the share title when no line
     * details are available.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            planTile = title;
        }
    };

    private void loadWebView() {
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        // Load time that shouldOverrideUrlLoading compares against to ignore links fired within
        // two seconds of this load.
        lastloadtime = System.currentTimeMillis();
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        // When the reveal finishes, the action bar slides down from one bar height above and the
        // web view fades from 0 to 1, both over 500 ms, before loading starts. Every other state
        // hides both views.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            mWebView.setAlpha(0);
            mWebView.setVisibility(View.VISIBLE);
            actionBar.animate().translationY(0).setDuration(500)
                    .setInterpolator(new DecelerateInterpolator());
            mWebView.animate().alpha(1).setDuration(500).setInterpolator(new DecelerateInterpolator());
            loadWebView();
        } else {
            actionBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }

    // ///////引导//////////////////////////////////////////////////////
    private void showTip() {
        // The guide is shown only while the flag is false. The flag is saved as soon as the
        // overlay appears, so it never returns even if it is not tapped. This runs after every
        // page load.
        boolean isShow = SharedPreferenceUtils.getBooleanValue(PlanDetailWebAct.this, YZJDETAILTIP_SP, false);
        if (!isShow) {
            // From KitKat on, the top image is sized to the status bar height so the guide starts
            // below it; on older versions the image is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinearLayout.LayoutParams linearParams =
                        (LinearLayout.LayoutParams) tipTopImageView.getLayoutParams();
                linearParams.height = app.statusHeight;// 高度设为状态栏高度
                tipTopImageView.setLayoutParams(linearParams);
                tipTopImageView.setVisibility(View.VISIBLE);
            } else {
                tipTopImageView.setVisibility(View.GONE);
            }
            tipDetailLayout.setVisibility(View.VISIBLE);
            SharedPreferenceUtils.saveBooleanValue(PlanDetailWebAct.this, YZJDETAILTIP_SP, true);
            tipDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDetailLayout.setVisibility(View.GONE);
                }
            });
        } else {
            tipDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分享回调
        tools.ssoAuthorizeCallBack(requestCode, resultCode, data);
        // Only successful results are handled. Each branch fetches the favorite status again,
        // rebuilds LOAD_URL, syncs cookies for it and reloads the page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN_CODE:
                    getCollectionRequest();
                    LOAD_URL = appendUrlWhere(LOAD_URL);
                    app.synCookies(LOAD_URL);
                    mWebView.loadUrl(LOAD_URL);
                    break;
                case 10010:
                    // The held order link, if any, is started before the reload.
                    if (!TextUtils.isEmpty(chooseUrl)) {
                        filterUrlToStart(chooseUrl);
                    }
                    getCollectionRequest();
                    LOAD_URL = appendUrlWhere(LOAD_URL);
                    app.synCookies(LOAD_URL);
                    mWebView.loadUrl(LOAD_URL);
                    break;
                case 10012:
                    getCollectionRequest();
                    LOAD_URL = appendUrlWhere(LOAD_URL);
                    app.synCookies(LOAD_URL);
                    mWebView.loadUrl(LOAD_URL);
                    // After the reload this branch also opens the coupon screen.
                    startActFromLocation(PlanDetailWebAct.this, CouponAct.class);
                    break;
                case 10013:
                    getCollectionRequest();
                    LOAD_URL = appendUrlWhere(LOAD_URL);
                    app.synCookies(LOAD_URL);
                    mWebView.loadUrl(LOAD_URL);
                    break;
            }
        }
    }

    /**
     * 获取收藏状态
     */
    private void getCollectionRequest() {
        String url = config.GET_IS_COLLECTION_URL + "lineDescriptionId=" + lineDesId;
        KHttpUtils.sendGet(appendApiUrlToken(url), new KRequestCallBack<IsFavoriteResult>() {
            @Override
            public void onStart() {
                super.onStart();
                // The star stays disabled while the status request is in flight, so a tap cannot
                // act on a stale state.
                favoriteBtn.setEnabled(false);
            }

            @Override
            public void onSuccess(final IsFavoriteResult result) {
                if (result.isSuccess()) {
                    favoriteBtn.setEnabled(true);
                    // Code 2001 marks the line as a favorite and stores the id needed for
                    // deletion. Code 2002 clears the flag. Other codes leave the state as it was.
                    switch (result.getCode()) {
                        case 2001:
                            favoriteBtn.setImageResource(R.drawable.icon_star_favorite_s);
                            favoriteId = result.getData().get("FavoriteId");
                            isFavorite = true;
                            break;
                        case 2002:
                            favoriteBtn.setImageResource(R.drawable.icon_star_favorite_n);
                            isFavorite = false;
                            break;
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                favoriteBtn.setEnabled(true);
            }
        });
    }

    /**
     * 添加收藏
     */
    private void addCollectionRequest() {
        KHttpUtils.sendGet(appendApiUrlToken(config.ADD_COLLECTION_URL + lineDesId),
                new KRequestCallBack<IsFavoriteResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                        favoriteBtn.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(final IsFavoriteResult result) {
                        hidenLoading();
                        favoriteBtn.setEnabled(true);
                        if (result.isSuccess()) {
                            // A successful add stores the returned id at once, so the next tap
                            // takes the delete branch without another status request.
                            favoriteBtn.setImageResource(R.drawable.icon_coll_star_orange);
                            favoriteId = result.getData().get("FavoriteId");
                            isFavorite = true;
                            ToastUtil.showTimeMessage("收藏成功", 1000);
                        } else {
                            // 收藏失败
                            ToastUtil.showTimeMessage("收藏失败", 1000);
                        }

                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        hidenLoading();
                        favoriteBtn.setEnabled(true);
                        // 收藏失败
                        ToastUtil.showTimeMessage("收藏失败", 1000);
                    }
                });
    }

    /**
     * 删除收藏
     */
    private void delCollectionRequest() {
        KHttpUtils.sendGet(appendApiUrlToken(config.DEL_COLLECTION_URL + favoriteId),
                new KRequestCallBack<MainResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                        favoriteBtn.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(final MainResult result) {
                        hidenLoading();
                        favoriteBtn.setEnabled(true);
                        if (result.isSuccess()) {
                            favoriteBtn.setImageResource(R.drawable.icon_star_favorite_n);
                            // Clearing the id and flag sends the next tap to the add branch.
                            favoriteId = null;
                            isFavorite = false;
                            ToastUtil.showTimeMessage("取消收藏成功", 1000);
                        } else {
                            ToastUtil.showTimeMessage("取消收藏失败", 1000);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        hidenLoading();
                        favoriteBtn.setEnabled(true);
                        ToastUtil.showTimeMessage("取消收藏失败", 1000);
                    }
                });
    }

    /**
     * 分享请求
     */
    private void getLineDetailRequest(String lineDesId) {
        // Line details only enrich the share content. An unsuccessful result or a failed request
        // still opens sharing through goShare(null) with generic text.
        String url = config.GET_PLAN_DETAIL_URL + "?id=" + lineDesId;
        KHttpUtils.sendGet(appendApiUrlToken(url), new KRequestCallBack<LineDetailResult>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
                sharedBtn.setEnabled(false);
            }

            @Override
            public void onSuccess(final LineDetailResult result) {
                hidenLoading();
                sharedBtn.setEnabled(true);
                if (result.isSuccess()) {
                    goShare(result.getData());
                } else {
                    goShare(null);
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                hidenLoading();
                sharedBtn.setEnabled(true);
                goShare(null);
            }
        });
    }

    /**
     * 分享
     */
    private void goShare(Line line) {
        // Drops everything from the last '?' and lowercases the rest, then appends the member id
        // when logged in. For example, "/Plan/Detail/45?t=1" becomes "/plan/detail/45?shareid=7"
        // for member 7.
        String shareUrl = LOAD_URL.substring(0, LOAD_URL.lastIndexOf("?"));
        shareUrl = shareUrl.toLowerCase();
        if (app.loginMember != null) shareUrl = shareUrl + "?shareid=" + app.loginMember.getID();
        LogUtil.d("分享URL：" + shareUrl);
        if (line == null) {
            tools.openShare("快点自驾，不一样的周边自驾游！", planTile, new UMImage(this, R.drawable.icon_256),
                    shareUrl);
        } else {
            UMImage shareImg;
            // The line image address is the base image URL plus the image path plus "_180".
            // Without an image the app icon resource is used.
            if (line.getLineImageName() != null) {
                String imgUrl = config.BASE_IMG_URL + line.getLineImageName().getUrl() + "_180";
                shareImg = new UMImage(this, imgUrl);
            } else {
                shareImg = new UMImage(this, R.drawable.icon_256);
            }
            tools.openShare(line.getLineSubTitle(), line.getLineTitle(), shareImg, shareUrl);
        }
    }

    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);
        // Any payment success report closes this screen.
        finish();
    }

    @Override
    public void shareComplete(boolean isSuccess) {
        super.shareComplete(isSuccess);
        LogUtil.d("isFront:" + isFront + ",isSuccess:" + isSuccess);
        // The page's ShareCallBack function is called only when the share succeeded and this
        // screen is in front.
        if (isFront && isSuccess) {
            mWebView.loadUrl("javascript:ShareCallBack();");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        LogUtil.d("PlanDetailWebAct:onResume");
        UMengStatisticsUtil.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isFront = false;
        UMengStatisticsUtil.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including the back button and a payment success, uses the same left-in,
        // right-out transition.
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Child views are removed before the web view is destroyed.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(url);
            // 当前页面或2秒内的重复跳转只同步cookie
            if (LOAD_URL.contains(url) || System.currentTimeMillis() - lastloadtime < 2 * 1000) {
                app.synCookies(url);
                return true;
            }
            // A navigation link carries the back target after '#'. For example "...#step2" makes
            // the back button call appback('step2'), and a link without '#' resets the button to
            // close the screen.
            if (url.contains(config.NAV_URL)) {
                String[] params = url.split("#");
                if (params.length > 1) {
                    backBtn.setTag(params[1]);
                } else {
                    backBtn.setTag("0");
                }
            } else if ((url.toLowerCase().contains(config.M_CHOOSE_ORDER_URL)
                    || url.toLowerCase().contains(config.M_ONEDAYCHOOSE_ORDER_URL)
                    ) && app.loginMember == null)
            {
                // An order link opened while logged out is saved and the login page is started in
                // its place; the saved link is replayed from onActivityResult.
                chooseUrl = url;
                filterUrlToStart(config.M_MY_LOGIN_URL);
            } else {
                // All other links go to filterUrlToStart. Only action links beginning with the
                // base action URL plus "bdmap" are handled in the callback, as a request to
                // navigate.
                filterUrlToStart(url, new ActionUrlCallBack() {
                    @Override
                    public void onReceivedActionUrl(String url) {
                        if (url.startsWith(config.BASE_ACTION_URL + "bdmap")) {
                            HashMap<String, String> params = StringUtil.getUrlParams(url);
                            // An empty destination latitude or longitude cancels the route with a
                            // toast. Otherwise both are parsed as doubles, and the start point
                            // comes from the app's last location result.
                            if (params.get("endlat").equals("") || params.get("endlng").equals("")) {
                                ToastUtil.showLongMessage("线路规划失败");
                            } else {
                                double endLat = Double.parseDouble(params.get("endlat")); //纬度
                                double endLng = Double.parseDouble(params.get("endlng")); //经度
                                double startLat = app.locationResult.getLatitude();
                                double startLng = app.locationResult.getLongitude();
                                startNav(startLat, startLng, endLat, endLng);
                            }
                        }
                    }
                });
            }
            // Returning true for every link keeps the web view from navigating by itself, so pages
            // change only through explicit loadUrl calls.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The loading indicator is shown at each page start and hidden in onPageFinished.
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hidenLoading();
            showTip();
        }
    }

    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener =
            new BNaviEngineManager.NaviEngineInitListener() {
                @Override
                public void engineInitStart() {
                    LogUtil.d("engineInitStart");
                }

                @Override
                public void engineInitSuccess() {
                    LogUtil.d("engineInitSuccess");
                    // The only place the engine's success is recorded; the start and failure
                    // callbacks change no state.
                    mIsEngineInitSuccess = true;
                }

                @Override
                public void engineInitFail() {
                }
            };

    /**
     * sX and sY are the start latitude and longitude, and eX and eY the end latitude and
     * longitude, in the order the navigator takes them.
     */
    private void startNav(double sX, double sY, double eX, double eY) {
        BaiduNaviManager.getInstance().launchNavigator(this,
                sX, sY, "出发点",//起点（纬度，经度，显示名称）
                eX, eY, "目的地",//终点（纬度，经度，显示名称）
                2, //算路方式
                true, //真实导航
                1,
                new BaiduNaviManager.OnStartNavigationListener() {
                    @Override
                    public void onJumpToNavigator(Bundle configParams) {
                        // The navigator's configuration bundle is passed unchanged to the map
                        // navigation screen.
                        Intent intent = new Intent(PlanDetailWebAct.this, MapNavAct.class);
                        intent.putExtras(configParams);
                        startActivity(intent);
                    }

                    @Override
                    public void onJumpToDownloader() {
                        LogUtil.d("----onJumpToDownloader-----");
                    }
                });
    }

    private String getSdcardDir() {
        // Returns the external storage root only while storage is mounted, and null otherwise.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
