/*
 * Fills the whole screen with the navigation view that the navigation SDK's manager creates for
 * this activity.
 */
package com.pelnevex.kdzj4android.act;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.BaiduNaviManager;

/**
 * 导航页：显示百度导航给出的导航视图，参数为 PlanDetailWebAct 转来的导航 Bundle
 */
public class MapNavAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaiduNaviManager.getInstance().createNMapView(this));
    }
}
