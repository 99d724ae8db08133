/*
 * Shows a web page inside the app and handles special links that the page navigates to. onCreate
 * sets everything up only when netWorkCheck passes: it reads the URL from the intent, adds query
 * parameters with appendUrlWhere, and builds the views. The page loads only after the reveal
 * background reports STATE_FINISHED in onStateChange, which calls loadWebView. After that,
 * shouldOverrideUrlLoading sorts each navigation into back-button nav data, share actions, a
 * comment-refresh action, the market page, or filterUrlToStart. The back button's tag, LOAD_URL,
 * lastloadtime and shareContent are the state these callbacks share.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.pelnevex.kdzj4android.R;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;

public class OtherWebAct extends BaseAct {
    private View actionBar;
    private TextView titleView;
    private KWebView mWebView;
    /**
     * Starts as the intent URL with extra parameters added. It is rebuilt after result 10010, and
     * its text is used to match URLs, build share links and choose the tip and reload cases.
     */
    private String LOAD_URL;
    /**
     * Preference key that records whether the build tip overlay has already been shown once.
     */
    private final String  YZJBUILDTIP_SP="yzj_build_tip";
    private  UMengSocialTools tools;
    /**
     * Replaced each time a page title arrives, and stays empty until the first one does.
     */
    private String shareContent = "";
    private  LinearLayout   tipTopLayout;
    private  ImageView tipTopImageView,tipOrderImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        // When this check fails, no views or tools are set up and mWebView stays null, which
        // onDestroy allows for.
        if (netWorkCheck()) {
            setupRevealBackground(savedInstanceState);
            LOAD_URL = getIntent().getStringExtra(config.PARAM_URL);
            LOAD_URL = appendUrlWhere(LOAD_URL);
            initStatusView();
            initView();
            initHiddenViews();
            tools = new UMengSocialTools(OtherWebAct.this);
            LogUtil.d("----------通用界面----------");

        }
    }

    private ImageButton backBtn;

    private void initView() {
        actionBar=  findViewById(R.id.layout_actionbar_base);
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        // Tag "0" means there is no nav data, so back closes the activity. Any other tag is a nav
        // fragment that is handed to the page's appback function.
        backBtn.setTag("0"); // 存储Nav信息
        //设置后退按钮点击事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nav = "" + v.getTag();
                if ("0".equals(nav)) {
                    finish();
                } else {
                    // The tag is escaped so that it can sit inside the single-quoted JavaScript
                    // string literal without ending it.
                    mWebView.loadUrl("javascript:appback('" + jsStringContent(nav) + "');");
                }
            }
        });
        titleView = (TextView) findViewById(R.id.action_bar_title);
        mWebView = (KWebView) findViewById(R.id.webView);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
         tipTopLayout=(LinearLayout)findViewById(R.id.tip_yzj_layout);
         tipTopImageView=(ImageView)findViewById(R.id.tip_yzj_top);
        tipOrderImageView=(ImageView)findViewById(R.id.tip_yzj_simple);
        EventBus.getDefault().register(this);
    }


    private static String jsStringContent(String value) {
        String decoded = Uri.decode(value);
        StringBuilder sb = new StringBuilder(decoded.length() * 6);
        for (int i = 0; i < decoded.length(); i++) {
            char c = decoded.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Runs after every finished page, but shows the overlay only for URLs that contain the build
     * URL, and only while the preference flag is still false.
     */
    private void showTipView(){
        if(LOAD_URL.contains(config.M_ORDER_YZJ_BUILD_URL))
        {
            tipOrderImageView.setImageResource(R.drawable.tip_yzj_build);
            if(!SharedPreferenceUtils.getBooleanValue(this,YZJBUILDTIP_SP,false))
            {

                // On KitKat and later, the top image is sized to app.statusHeight and shown. On
                // older versions it is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tipTopImageView.getLayoutParams(); //取控件当前的布局参数
                    linearParams.height = app.statusHeight;// 控件的高设成状态栏高度
                    tipTopImageView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                    tipTopImageView.setVisibility(View.VISIBLE);

                }
                else
                {
                    tipTopImageView.setVisibility(View.GONE);
                }

                tipTopLayout.setVisibility(View.VISIBLE);
                // The flag is saved as soon as the tip is shown, not when it is tapped away, so a
                // later page finish never shows it again.
                SharedPreferenceUtils.saveBooleanValue(this, YZJBUILDTIP_SP,true);
                tipTopLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipTopLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share tools' SSO callback first, whatever the request code.
        tools.ssoAuthorizeCallBack(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // When request 10010 succeeds, the URL is rebuilt with appendUrlWhere, its cookies
                // are synced and the page is loaded again.
                case 10010:
                    LOAD_URL = appendUrlWhere(LOAD_URL);
                    app.synCookies(LOAD_URL);
                    mWebView.loadUrl(LOAD_URL);
                    break;
            }
        }
    }

    @Override
    public void setIsPaySuccess(boolean isPaySuccess) {
        super.setIsPaySuccess(isPaySuccess);
        // A successful payment always closes this page after the base class has handled it.
        finish();
    }

    @Override
    public void commentRefresh(boolean isCommentSuccess) {
        super.commentRefresh(isCommentSuccess);
        if (isCommentSuccess) {
            //是否是详情页，如果是则刷新页面
            if (LOAD_URL.toLowerCase().contains(config.M_ORDER_YZJ_DETAIL_URL)) {
                mWebView.reload();
            }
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
        // Every close, including those from back, payment and comment refresh, uses the
        // left-in/right-out transition.
        overridePendingTransition(R.anim.window_left_in, R.anim.window_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清理webView
        if (mWebView != null) {
            // Child views are removed before the WebView is destroyed.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * 加载WebView
     */
    private void loadWebView() {
        app.synCookies(LOAD_URL);
        mWebView.loadUrl(LOAD_URL);
        // The load time opens the one-second window that shouldOverrideUrlLoading checks.
        this.lastloadtime = System.currentTimeMillis();
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            String showTitle = title;
            // Strips the app-name suffix, so "Trip - 快点自驾" becomes "Trip " with its trailing
            // space. A title that is empty after stripping falls back to app_name.
            if (title.contains("- 快点自驾")) {
                showTitle = title.replace("- 快点自驾", "");
            }
            titleView.setText(TextUtils.isEmpty(showTitle)?getString(R.string.app_name):showTitle);
            //获取分享内容
            shareContent = !getShareContent(LOAD_URL).equals("") ? getShareContent(LOAD_URL) : title;
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(url);
            boolean flag;
            //避免无限制加载
            if (LOAD_URL.contains(url) || (System.currentTimeMillis() - lastloadtime) < 1000) {
                if (url.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnevex.kdzj4android")) {
                    flag = false;
                } else {
                    app.synCookies(url);
                    flag = true;
                }
            } else {
                //获取Nav信息
                if (url.contains(config.NAV_URL)) {
                    // Only the part after the first "#" is kept. For example, ".../nav#list" sets
                    // the tag to "list", and back then calls appback('list').
                    String[] urlParts = url.split("#");
                    //避免没携带"#nav"
                    if (urlParts.length > 1) {
                        backBtn.setTag(urlParts[1]);
                    } else {
                        backBtn.setTag("0");
                    }
                    flag = true;
                } else if (url.equals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnevex.kdzj4android")) {//Market url
                    flag = false;
                } else if (url.toLowerCase().equals(config.M_ACTION_SHARE_URL)) {
                    String shareUrl;
                    if (LOAD_URL.indexOf("?") == -1) {
                        shareUrl = LOAD_URL + "?";
                    } else {
                        shareUrl = LOAD_URL.substring(0, LOAD_URL.indexOf("?") + 1);
                    }
                    HashMap<String, String> parames = StringUtil.getUrlParams(LOAD_URL);
                    parames.remove("app");
                    //未传入uid时使用当前登录用户ID作为shareid
                    if (TextUtils.isEmpty(parames.get("uid")) && app.loginMember != null) {
                        parames.put("shareid", app.loginMember.getID());
                    }
                    Set<Map.Entry<String, String>> entries = parames.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                    Map.Entry<String, String> item;
                    while (iterator.hasNext()) {
                        item = iterator.next();
                        String key = item.getKey().toString();
                        if (key.equals("uid")) {
                            key = "shareid";
                        }
                        shareUrl += "&" + key + "=" + item.getValue().toString();
                    }
                    if (parames.size() > 0) {
                        shareUrl = shareUrl.replace("?&", "?").toLowerCase();
                    } else {
                        shareUrl = shareUrl.replace("?", "").toLowerCase();
                    }
                    LogUtil.d("分享URL：" + shareUrl);
                    LogUtil.d("分享Title：" + shareContent);
                    tools.openShare(getShareTitle(LOAD_URL),shareContent,new UMImage(OtherWebAct.this, R.drawable.icon_256),shareUrl);
                    flag = true;
                } else if (url.toLowerCase().startsWith(config.M_ACTION_SHARE_URL + "#")) {
                    // The text after the first "#" is a path added to M_BASE_URL to make the
                    // shared link.
                    String shareUrl = config.M_BASE_URL + url.substring(url.indexOf("#") + 1);
                    LogUtil.d("分享URL：" + shareUrl);
                    LogUtil.d("分享Title：" + shareContent);
                    tools.openShare(getShareTitle(LOAD_URL),shareContent,new UMImage(OtherWebAct.this, R.drawable.icon_256),shareUrl);
                    flag = true;
                } else if (url.toLowerCase().equals(config.M_ACTION_BACKREFRESH)) {
                    // Posts true with the tag "comment" on EventBus, shows a toast and closes the
                    // page.
                    EventBus.getDefault().post(true, "comment");
                    ToastUtil.showLongMessage("评论成功");
                    OtherWebAct.this.finish();
                    flag = true;
                } else {
                    // Any other URL goes to filterUrlToStart. Returning true keeps this WebView on
                    // its current page.
                    filterUrlToStart(url);
                    flag = true;
                }
            }
            return flag;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();//显示加载
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //取消加载情况对话框
            hidenLoading();
            // The tip check runs after every page finish, including nav and reload pages.
            showTipView();
        }


    };

    /**
     * 处理状态切换
     *
     * @param state
     */
    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
        // When the reveal finishes, the action bar slides down from one bar-height above and the
        // WebView fades in, both over 500 ms. The first page load then starts. Any other state
        // hides both views.
        if (RevealBackgroundView.STATE_FINISHED == state) {
            actionBar.setTranslationY(-actionBar.getHeight());
            actionBar.setVisibility(View.VISIBLE);
            mWebView.setAlpha(0f);
            mWebView.setVisibility(View.VISIBLE);
            //展开动画
            actionBar.animate().translationY(0f).setDuration(500).setInterpolator(new DecelerateInterpolator());
            mWebView.animate().alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
            loadWebView();
        } else {
            actionBar.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
        }
    }


}
