/*
 * Runs the splash screen: it waits three seconds and then opens MainTabActivity, unless the
 * activity has already finished. Meanwhile, if a member was saved, it logs in again in the
 * background with the stored mobile number and password plus device details. On success it saves
 * the refreshed member and token, opens the web session, sets statistics and the push alias, and
 * posts a "login" event. Code 1001 clears the saved user and posts a logged-out event.
 */
package com.pelnevex.kdzj4android.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.KRequestParams;
import com.pelnevex.kdzj4android.http.model.LoginResult;
import com.pelnevex.kdzj4android.interfaces.WriteWebSessionCallBack;
import com.pelnevex.kdzj4android.model.KMember;
import com.pelnevex.kdzj4android.util.JPushUtil;
import com.pelnevex.kdzj4android.util.PhoneInfoUtil;
import com.pelnevex.kdzj4android.util.UMengStatisticsUtil;
import com.pelnevex.kdzj4android.util.Utils;

import org.simple.eventbus.EventBus;

/**
 * Description: app启动
 */
public class WelcomeAct extends BaseAct {
    private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
    /**
     * Set in finish and checked by the delayed runnable, so leaving the screen early does not
     * still launch the main screen.
     */
    private boolean isFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);

        // Turns off the swipe-back gesture on the splash screen.
        mSwipeBackLayout.setEnableGesture(false);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Without this check, a back press during the delay would still start
                // MainTabActivity three seconds later.
                if (!isFinish) {
                    // 完成后跳转
                    Intent mainIntent = new Intent(WelcomeAct.this, MainTabActivity.class);
                    WelcomeAct.this.startActivity(mainIntent);
                    WelcomeAct.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    WelcomeAct.this.finish();
                }
            }
        }, SPLASH_DISPLAY_LENGHT);

        EventBus.getDefault().register(this);

        // 有保存的会员时静默登录
        if (app.loginMember != null) {
            implicitLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here also sets isFinish, which cancels the pending jump.
        this.finish();
    }

    /**
     * 静默登录
     */
    private void implicitLogin() {
        KRequestParams params = new KRequestParams();
        params.addParameter("mobile", app.loginMember.getMobileNumber());
        params.addParameter("password", app.loginMember.getPwd());
        params.addParameter("ClientModelNum", PhoneInfoUtil.getManufacturerName() + "-" + PhoneInfoUtil.getModelName());
        params.addParameter("ClientSystem", PhoneInfoUtil.getSysVersionStr());
        params.addParameter("AppVerSion", Utils.getAppVersionName(WelcomeAct.this));
        KHttpUtils.sendPost(config.LOGIN_URL, params, new KRequestCallBack<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (result.isSuccess()) {
                    //更新数据并保存
                    KMember member = result.getData().getKMember();
                    // Copies the stored password onto the new member, so the saved copy still
                    // holds it for the next background login.
                    member.setPwd(app.loginMember.getPwd());
                    config.saveUserInfo(WelcomeAct.this, member, result.getToken());
                    // Saved first, because the session write sends the new token. The session-write
                    // outcome is not acted on, and the login event goes ahead regardless.
                    writeWebSeesion(result.getData().getKMember().getID(), new WriteWebSessionCallBack() {
                        @Override
                        public void writeSuccess() {

                        }

                        @Override
                        public void writeFail(String errorMsg) {

                        }
                    });

                    // Keeps the statistics from the login result on the app object for other
                    // screens.
                    app.statistics = result.getData().getKStatistics();

                    JPushUtil.setJPushUserAlias(WelcomeAct.this, member.getMobileNumber());
                    EventBus.getDefault().post(true, "login");
                } else if (result.getCode() == 1001) {
                    config.cleanUserInfo(WelcomeAct.this);
                    EventBus.getDefault().post(false, "login");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 用户登录事件处理
     *
     * @param isLoginin
     */
    @Override
    public void userLoginMethod(boolean isLoginin) {
        super.userLoginMethod(isLoginin);
        if (!isLoginin) {
            // A logged-out event also removes the saved user info, so no background login is tried
            // on the next launch.
            config.cleanUserInfo(this);
        }
    }


    /**
     * 生命周期处理
     */
    @Override
    public void onResume() {
        super.onResume();
        UMengStatisticsUtil.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengStatisticsUtil.onPause(this);
        JPushInterface.onPause(this);
    }


    @Override
    public void finish() {
        super.finish();
        // 阻止延时跳转再次执行
        isFinish = true;
    }

}
