/*
 * Holds process-wide state in the single Application object, which other code reaches through
 * getInstance() once onCreate has run. onCreate measures the status bar, starts the push library
 * and has KdzjConfig load the saved member and token. startLocation picks a provider and either
 * uses the last known fix or waits for one update. Every fix goes through onLocation, which looks
 * up the city name on a worker thread and then, on the main thread, stores it in locationResult
 * and calls locationSuccessListener. The other methods are helpers for WebView cookies, the soft
 * keyboard and manifest meta-data.
 */
package com.pelnevex.kdzj4android;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.model.KStatistics;
import com.pelnevex.kdzj4android.model.LocationResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.Utils;

import org.apache.http.cookie.Cookie;

import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用：保存登录会员、定位结果等全局状态
 */
public class App extends Application {

    private static final String TAG = "App";

    /**
     * Set in onCreate; until then getInstance() returns null.
     */
    private static App instance;

    /** 登录的会员，null 表示未登录 */
    public KMember loginMember;
    public String token;
    public KStatistics statistics;
    public Cookie cookie;
    /** 最近一次按下的位置，作为下一个界面展开动画的起点 */
    public int[] touchXY = new int[2];
    /** 状态栏高度（像素） */
    public int statusHeight;
    /** 是否从推送消息打开 */
    public boolean isPushMsg;
    /** 支付是从哪个界面发起的 */
    public PayFromPage payFromPage = PayFromPage.OtherPage;
    /** 当前定位（或选中的城市） */
    public LocationResult locationResult;
    /**
     * Only one listener is held, so setting it replaces any earlier one; it is called on the main
     * thread after each stored result.
     */
    public LocationSuccessListener locationSuccessListener;

    private LocationManager locationManager;
    /**
     * Lets the worker thread in onLocation hand its result back to the main thread, where the
     * public fields are read.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 定位成功的回调 */
    public interface LocationSuccessListener {
        void locationSuccess(LocationResult locationResult);
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below, so getInstance() is already non-null while they run.
        instance = this;
        statusHeight = Utils.getStatusBarHeight(this);
        JPushInterface.init(this);
        // 读取保存的会员和 token
        KdzjConfig.getInstance().readUserInfo(this);
    }

    /**
     * 开始定位：有定位权限时用可用的定位方式取一次位置
     */
    public void startLocation() {
        // Goes on if either fine or coarse permission is granted; it returns only when both are
        // missing.
        if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d(TAG, "没有定位权限");
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            // The network provider is preferred over GPS, and nothing is requested when neither is
            // enabled.
            String provider = null;
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                LogUtil.d(TAG, "没有可用的定位方式");
                return;
            }
            // A cached fix is used at once and no updates are registered; otherwise updates are
            // requested at most every 60 s or 100 m and are delivered on the main looper.
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocation(last);
            } else {
                locationManager.requestLocationUpdates(provider, 60 * 1000, 100, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The permission can be revoked between the check above and these calls, which then
            // throw SecurityException.
            LogUtil.d(TAG, "定位失败:" + e.getMessage());
        }
    }

    /** 停止定位 */
    public void stopLocation() {
        // locationManager is only set once startLocation has got past the permission check, so
        // before that this does nothing.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                LogUtil.d(TAG, "停止定位失败:" + e.getMessage());
            }
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed on the first fix, so each request that reaches
            // requestLocationUpdates produces a single result.
            stopLocation();
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** 得到位置后在后台查出城市名，再回到主线程保存结果并通知 */
    private void onLocation(final Location location) {
        // Geocoder lookups block on I/O, so they run on a new thread; each fix starts its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LocationResult result = new LocationResult();
                result.setLatitude(location.getLatitude());
                result.setLongitude(location.getLongitude());
                result.setCityName(getCityName(location));
                // The public fields and the listener are only touched on the main thread, so the
                // result is posted there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        locationResult = result;
                        LogUtil.d(TAG, "定位成功:" + result.getCityName());
                        if (locationSuccessListener != null) {
                            locationSuccessListener.locationSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** 坐标所在的城市名，查不到时为空串 */
    private String getCityName(Location location) {
        try {
            if (Geocoder.isPresent()) {
                // Asks for at most one address with the Chinese locale and takes its locality as
                // the city name.
                List<Address> addresses = new Geocoder(this, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    return addresses.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "查询城市失败:" + e.getMessage());
        }
        // Also reached when no geocoder is present, the list is empty or the locality is null.
        return "";
    }

    /**
     * 把保存的会话 cookie 写入 WebView 的 CookieManager
     */
    public void synCookies(String url) {
        // Nothing is written when either the url or the saved session cookie is empty.
        String sessionCookie = KdzjConfig.getInstance().readSeesionCookie();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sessionCookie)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // "; path=/" is appended so the cookie covers every path of the url's host: a saved a=b is
        // stored as a=b; path=/. flush writes it to storage right away.
        cookieManager.setCookie(url, sessionCookie + "; path=/");
        cookieManager.flush();
    }

    /** 隐藏软键盘 */
    public void hideKeyboard(Activity activity) {
        // With no focused view there is no window token, so the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 读取 application 的 meta-data，没有时返回 defaultValue */
    public String getMetaData(String key, String defaultValue) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Values of any type come back through toString(), so an integer meta-data value 5 is
            // returned as "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup falls through to the default value.
            e.printStackTrace();
        }
        return defaultValue;
    }
}
