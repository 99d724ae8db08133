/*
 * Stand-in for the Baidu navi SDK (not rebuilt), with only the members this app calls.
 */
package com.baidu.navisdk;

/** 导航引擎 */
public class BNaviEngineManager {

    /** 引擎初始化回调 */
    public interface NaviEngineInitListener {

        void engineInitStart();

        void engineInitSuccess();

        void engineInitFail();
    }
}
