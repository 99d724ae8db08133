/*
 * Stand-in for the Baidu navi SDK (not rebuilt), with only the members this app calls.
 * There is no navigation engine: initEngine reports key check ok and engine ready on the main thread,
 * launchNavigator hands the route to the listener as the navigator's config Bundle, and createNMapView
 * gives a plain text view that shows that route instead of a map.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

/** 百度导航（替身）：不算路、不导航 */
public class BaiduNaviManager {

    private static final String KEY_START_LAT = "start_lat";
    private static final String KEY_START_LNG = "start_lng";
    private static final String KEY_START_NAME = "start_name";
    private static final String KEY_END_LAT = "end_lat";
    private static final String KEY_END_LNG = "end_lng";
    private static final String KEY_END_NAME = "end_name";

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    /** 开始导航的回调 */
    public interface OnStartNavigationListener {

        /** 进入导航页，configParams 为导航页的参数 */
        void onJumpToNavigator(Bundle configParams);

        /** 需要下载离线数据 */
        void onJumpToDownloader();
    }

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /** 初始化引擎：主线程回调 key 校验成功与引擎初始化成功 */
    public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener initListener,
            final LBSAuthManagerListener authListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (authListener != null) {
                    authListener.onAuthResult(0, "");
                }
                if (initListener != null) {
                    initListener.engineInitStart();
                    initListener.engineInitSuccess();
                }
            }
        });
    }

    /** 发起导航：起终点（纬度，经度，名称）放进参数 Bundle，交给 onJumpToNavigator */
    public void launchNavigator(Activity activity, double startLat, double startLng, String startName,
            double endLat, double endLng, String endName, int routePlanMode, boolean realGps, int strategy,
            OnStartNavigationListener listener) {
        Bundle config = new Bundle();
        config.putDouble(KEY_START_LAT, startLat);
        config.putDouble(KEY_START_LNG, startLng);
        config.putString(KEY_START_NAME, startName);
        config.putDouble(KEY_END_LAT, endLat);
        config.putDouble(KEY_END_LNG, endLng);
        config.putString(KEY_END_NAME, endName);
        if (listener != null) {
            listener.onJumpToNavigator(config);
        }
    }

    /** 导航视图：一行文字，写出导航页 Intent 里的起终点 */
    public View createNMapView(Activity activity) {
        TextView view = new TextView(activity);
        Bundle config = activity.getIntent().getExtras();
        if (config == null) {
            view.setText("导航不可用");
        } else {
            view.setText("导航（地图不可用）: " + config.getString(KEY_START_NAME)
                    + " (" + config.getDouble(KEY_START_LAT) + ", " + config.getDouble(KEY_START_LNG) + ") → "
                    + config.getString(KEY_END_NAME)
                    + " (" + config.getDouble(KEY_END_LAT) + ", " + config.getDouble(KEY_END_LNG) + ")");
        }
        return view;
    }
}
