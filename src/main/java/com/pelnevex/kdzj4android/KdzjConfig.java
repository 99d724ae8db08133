/*
 * Holds the app's server addresses and manages the locally stored login state through one shared
 * instance. The base hosts come from JVM system properties, with fixed defaults. The page and API
 * addresses are built from them once, when the instance is created. The user methods keep a single
 * member row in the local database and mirror it into App.loginMember. The token and session
 * cookie are kept in shared preferences, so after a restart readUserInfo restores what
 * saveUserInfo and saveSeesionCookie wrote, and after cleanUserInfo it finds both empty.
 */
package com.pelnevex.kdzj4android;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnevex.kdzj4android.db.KDaoConfig;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.MainResult;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.SharedPreferenceUtils;
import com.pelnevex.kdzj4android.util.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class KdzjConfig {
    private final String TAG = "KdzjConfig";
    /**
     * Created on the first getInstance call and reused after that. Every URL field below belongs
     * to this one object.
     */
    private static KdzjConfig config = null;

    // app 根地址(release, 默认)
    public String M_BASE_URL = System.getProperty("kdzj.m_base_url", "http://a.tripapp.example");
    // api 根地址(release, 默认)
    public String BASE_REQUEST_URL = System.getProperty("kdzj.base_request_url", "http://api.tripapp.example");

    public final String APP_PAGE = "http://m.tripapp.example/home/app";
    public final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.pelnevex.kdzj4android";
    /**
     * Unlike APP_PAGE and APP_DOWNLOAD_URL, NAV_URL and PARAM_URL are not final, so they can be
     * reassigned on the shared instance.
     */
    public String NAV_URL = "http://m.tripapp.example/app#";
    public String PARAM_URL = "URL";

    // 另外一个配置
    public String BASE_IMG_URL = System.getProperty("kdzj.base_img_url", "http://cloudimg.b0.upaiyun.com");
    public String M_SHARE_FORNT = "http://m.tripapp.example";
    public String M_REAL_FORNT = "http://a.tripapp.example";
    public String M_SHARE_WX_FORNT = "http://wx.tripapp.example";
    public String M_URL_PARAM_WHERE = "?app=android";

    /**
     * True in this build, since DEBUG is false.
     */
    public final boolean isRelease = !BuildConfig.DEBUG;

    private KdzjConfig() {
    }

    /**
     * Returns the same object on every call once it exists, so a change to any of its public
     * fields is seen by all callers.
     */
    public static KdzjConfig getInstance() {
        if (config == null) {
            config = new KdzjConfig();
        }
        return config;
    }

    /**
     * 缓存目录
     */
    public String getImgCacheDir() {
        // Uses the external cache directory when Utils reports an SD card, and the internal cache
        // directory otherwise, then appends /img. For example, a cache dir of /x/cache gives
        // /x/cache/img.
        String CACHE_DIR = null;
        if (Utils.sdCardIsExists()) {// SD卡根目录
            CACHE_DIR = App.getInstance().getExternalCacheDir() + "/img";
        } else {// 系统根目录
            CACHE_DIR = App.getInstance().getCacheDir() + "/img";
        }
        LogUtil.d(TAG, "缓存目录:" + CACHE_DIR);
        File dir = new File(CACHE_DIR);
        // Creates the directory and any missing parents only when it does not exist yet; the path
        // is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return CACHE_DIR;
    }

    /**
     * 一些地址配置
     */
    public String M_HOME_URL = M_BASE_URL + "?app=android";
    /**
     * Field initializers run in declaration order, so this and the following addresses use
     * M_BASE_URL as already read from the system property. Assigning M_BASE_URL later does not
     * change them.
     */
    public String M_PLAY_URL = M_BASE_URL + "/topic/play?app=android";
    public String M_FIND_URL = M_BASE_URL + "/search/default?app=android";
    public String M_TARGET_URL = M_BASE_URL + "/popdestn/destnew?app=android";
    public String M_MY_URL = M_BASE_URL + "/account/index";
    public String M_MY_LOGIN_URL = M_BASE_URL + "/account/index#my-login";
    public String M_MY_REG_URL = M_BASE_URL + "/account/index#my-register";
    public String M_SEARCHINDEX_URL = M_BASE_URL + "/search/index";
    public String M_SEARCHRESULT_URL = M_BASE_URL + "/search/default";
    public String M_PLAN_DETAIL_URL = M_BASE_URL + "/goods/default/";
    public String M_CONFIRM_ORDER_URL = M_BASE_URL + "/order/customorderpay";
    public String M_CREATE_ORDER_URL = M_BASE_URL + "/order/confirm";
    public String M_CHOOSE_ORDER_URL = M_BASE_URL + "/goods/choose";
    public String M_ONEDAYCHOOSE_ORDER_URL = M_BASE_URL + "/goods/onedaychoose";
    public String M_ORDER_DETAIL_URL = M_BASE_URL + "/order/detail";
    public String M_ORDER_PAY_URL = M_BASE_URL + "/order/orderpay";
    public String M_MY_CENTER = M_BASE_URL + "/member/center";
    public String M_MY_COUPON_URL = M_BASE_URL + "/member/center#my-coupon";
    public String M_MY_ORDER_URL = M_BASE_URL + "/member/center#my-order";
    public String M_ALIPAY_CALLBACK_URL = M_BASE_URL + "/OrderPayment/AlipayNotifyFormAPP";// 支付同步返回地址
    public String M_PAYMENT_SYNC_STATE = M_BASE_URL + "/OrderPayment/AlipayFromApp";
    public String M_PAYMENT_GETKEY = M_BASE_URL + "/OrderPayment/GetKey";
    public String CANCEL_ORDER_URL = M_BASE_URL + "/app/changeorderstate";
    public String M_TRAVEL_REVIEWS_URL = M_BASE_URL + "/member/center#travel-reviews";
    public String TEL_FRONT_URI = "tel:";
    public String M_TUANGOU_URL = M_BASE_URL + "/groupbuy/index";
    public String M_GROUPBUYPAYASK_URL = M_BASE_URL + "/groupbuy/payask";
    public String M_ORDER_TRIP_URL = M_BASE_URL + "/goods/ordertrip";
    public String M_ORDER_YZJ_URL = M_BASE_URL + "/member/mydriving"; // 自驾管理
    public String M_ORDER_YZJ_DETAIL_URL = M_BASE_URL + "/member/drivingdetail"; // 自驾详情
    public String M_ORDER_YZJ_BUILD_URL = M_BASE_URL + "/order/engagementtheme"; // 自驾创建入口

    public String M_APP_SHARE = M_BASE_URL + "/activity/appshare";

    // app端执行的跳转方法操作Action
    public String BASE_ACTION_URL = "http://m.tripapp.example/app/";
    /**
     * Action addresses are built from BASE_ACTION_URL, which is a fixed string and is not read
     * from a system property.
     */
    public String M_ACTION_SHARE_URL = BASE_ACTION_URL + "linkshare";// 分享
    public String M_ACTION_REDIRECT = BASE_ACTION_URL + "redirect";
    public String M_ACTION_BACK = BASE_ACTION_URL + "goback";
    public String M_ACTION_BACKREFRESH = BASE_ACTION_URL + "gobackrefresh";

    public String M_SESSION_WRITE = M_BASE_URL + "/Account/CheckAppLogin";
    public String M_SESSION_CLEAR = M_BASE_URL + "/Account/AppLogout?";

    /**
     * 接口配置
     */
    public String GET_CODE_URL = BASE_REQUEST_URL + "/account/code/sms";
    /**
     * API endpoints are built from BASE_REQUEST_URL in the same way and are fixed at construction.
     */
    public String REG_URL = BASE_REQUEST_URL + "/account/register";
    public String LOGIN_URL = BASE_REQUEST_URL + "/account/login";

    public String GET_HOT_SORT_LIST_URL = BASE_REQUEST_URL + "/line/ranking";// 获取热卖排行
    public String GET_TOURISTS_LIST_URL = BASE_REQUEST_URL + "/member/tourists"; // 获取常用游客信息
    public String ADD_TOURISTS_URL = BASE_REQUEST_URL + "/member/tourists/create"; // 添加常用游客
    public String MODIFY_TOURISTS_URL = BASE_REQUEST_URL + "/member/tourists/update"; // 修改常用游客
    public String DEL_TOURISTS_URL = BASE_REQUEST_URL + "/member/tourists/destroy/"; // 删除常用游客
    public String GET_COUPON_LIST_URL = BASE_REQUEST_URL + "/member/coupons"; // 送你的优惠券
    public String GET_COLLECTION_LIST_URL = BASE_REQUEST_URL + "/member/favors";// 收藏路线
    public String ADD_COLLECTION_URL = BASE_REQUEST_URL + "/member/addfavor/";// 添加收藏
    public String DEL_COLLECTION_URL = BASE_REQUEST_URL + "/member/favors/destroy/";// 删除收藏
    public String GET_COMMENTS_LIST_URL = BASE_REQUEST_URL + "/member/comments";// 点评
    public String GET_ORDER_LIST_URL = BASE_REQUEST_URL + "/member/order";// 订单列表
    public String UPDATE_USER_INFO_URL = BASE_REQUEST_URL + "/member/info/change";// 修改用户信息
    public String UPDATE_PASSWORD_URL = BASE_REQUEST_URL + "/account/password/change";// 修改密码
    public String GET_BACK_PWD_URL = BASE_REQUEST_URL + "/account/password/getback";// 找回密码
    public String UPLOAD_IMG_URL = BASE_REQUEST_URL + "/UploadImage/UploadImg";// 上传图片
    public String UPDATE_AVATAR_URL = BASE_REQUEST_URL + "/account/UpdateHeadPortrait";// 更新头像
    public String ADD_COMMENT_URL = BASE_REQUEST_URL + "/member/comments/create";// 添加点评
    public String GET_IS_COLLECTION_URL = BASE_REQUEST_URL + "/member/isfavorited?";// 是否收藏
    public String GET_STATISTICS_URL = BASE_REQUEST_URL + "/member/statistics";// 统计数据
    public String GET_PAY_ORDER_INFO_URL = BASE_REQUEST_URL + "/order/paymentinfo";// 获取支付信息
    public String GET_PLAN_DETAIL_URL = BASE_REQUEST_URL + "/line/lineinfo";// 获取路线详情
    public String GET_DEVICEID_EXIST_URL = BASE_REQUEST_URL + "/account/getidentification";// 判断deviceID是否已经注册

    /**
     * 用户信息操作
     */

    /**
     * 保存用户信息到本地
     */
    public void saveUserInfo(Context context, KMember member, String token) {
        // Does nothing when member is null. Otherwise it replaces whatever member is stored, so
        // the table holds at most this one row, which readUserInfo later picks up with findFirst.
        if (member != null) {
            DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(context);
            DbUtils db = DbUtils.create(daoConfig);
            try {
                // Clearing first keeps a single member row. If save then throws, the table is left
                // empty, and loginMember and the token stay as they were, because the exception
                // jumps straight to the catch.
                db.deleteAll(KMember.class);
                db.save(member);
                App.getInstance().loginMember = member;
                // A null token leaves the previously saved token unchanged, both in memory and in
                // preferences.
                if (token != null) {
                    App.getInstance().token = token;
                    SharedPreferenceUtils.saveStringValue(context, "token", token);
                }
                LogUtil.d(TAG, "保存用户信息到本地:" + new Gson().toJson(member));
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                // Closes the connection whether or not the write succeeded.
                db.close();
            }
        }
    }

    /**
     * 更新用户信息到本地
     */
    public void updateUserInfo(Context context, KMember member) {
        // Unlike saveUserInfo, this does not delete other rows and does not touch the token.
        // saveOrUpdate inserts the member or updates it by its primary key.
        if (member != null) {
            DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(context);
            DbUtils db = DbUtils.create(daoConfig);
            try {
                db.saveOrUpdate(member);
                App.getInstance().loginMember = member;
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    /**
     * 读取本地用户数据
     */
    public KMember readUserInfo(Context context) {
        // Stays null, and is returned as null, when no member is stored or the query throws.
        KMember member = null;
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(context);
        DbUtils db = DbUtils.create(daoConfig);
        try {
            member = db.findFirst(KMember.class);
            // A null result leaves any member already held in App.loginMember in place.
            if (member != null) {
                App.getInstance().loginMember = member;
            }
            String token = SharedPreferenceUtils.getStringValue(context, "token");
            // The emptiness check matches cleanUserInfo, which writes an empty string instead of
            // removing the key, so a cleared token is not restored.
            if (!TextUtils.isEmpty(token)) {
                App.getInstance().token = token;
            }

            LogUtil.d(TAG, "读取本地用户信息:" + new Gson().toJson(member));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return member;
    }

    /**
     * 清除本地用户数据
     */
    public boolean cleanUserInfo(Context context) {
        // The logout POST is issued before local data is cleared, so it goes out while the current
        // member state still exists. Its callbacks are empty, so the boolean result does not
        // reflect whether it succeeded.
        DbUtils.DaoConfig daoConfig = KDaoConfig.getDaoConfig(context);
        DbUtils db = DbUtils.create(daoConfig);
        // 结束网站会话（请求带上当前会员）
        KHttpUtils.sendPost(M_SESSION_CLEAR, new KRequestParams(), new KRequestCallBack<MainResult>() {
            @Override
            public void onSuccess(MainResult result) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
        try {
            // If deleteAll throws, none of the in-memory fields or preferences below are reset and
            // the method returns false.
            db.deleteAll(KMember.class);
            App.getInstance().loginMember = null;
            App.getInstance().statistics = null;
            App.getInstance().cookie = null;
            App.getInstance().token = null;
            SharedPreferenceUtils.saveStringValue(context, "token", "");
            SharedPreferenceUtils.saveStringValue(context, "cookie", "");
            LogUtil.d(TAG, "清空本地用户信息");
            // True only when the local row was deleted and every session field and preference was
            // reset.
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * When the store is empty it only logs, and the cookie saved earlier stays in place.
     */
    public void saveSeesionCookie(CookieStore cookieStore) {
        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies.isEmpty()) {
            LogUtil.d(TAG, "-------Cookie NONE---------");
        } else {
            // Each cookie overwrites both App.cookie and the single cookie preference, so only the
            // last one in the list remains.
            for (Cookie loadCookie : cookies) {
                App.getInstance().cookie = loadCookie;
                // Stored as name=value; domain=host. For example, a cookie sid with value 42 from
                // host a.example becomes sid=42; domain=a.example.
                String stringCookie = loadCookie.getName() + "=" + loadCookie.getValue() + "; domain=" + loadCookie.getDomain();
                SharedPreferenceUtils.saveStringValue(App.getInstance(), "cookie", stringCookie);
                LogUtil.d(TAG, "保存Cookie : " + loadCookie.getName());
            }
        }
    }

    /**
     * Returns the string written by saveSeesionCookie, or an empty string after cleanUserInfo.
     */
    public String readSeesionCookie() {
        return SharedPreferenceUtils.getStringValue(App.getInstance(), "cookie");
    }

    /**
     * Reads the channel meta-data entry through App.getMetaData, passing the CHANNEL_DEFAULT
     * string resource as the fallback value.
     */
    public String getChannelName() {
        App app = App.getInstance();
        return app.getMetaData("UMENG_CHANNEL", app.getString(R.string.CHANNEL_DEFAULT));
    }
}
