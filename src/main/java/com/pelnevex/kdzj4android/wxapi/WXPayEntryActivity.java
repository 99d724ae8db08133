/*
 * Shows a WeChat Pay result screen and routes the user on. onCreate sets up the title bar and then
 * initData, which hands the launching intent to the WeChat API with this class as handler. The API
 * then calls onReq or onResp. onNewIntent repeats this for a relaunch with a new intent. onResp
 * maps a pay response (type 5) to a toast and turnPage, which posts the outcome under "pay" on
 * EventBus and either opens OrderAct or just finishes, depending on app.payFromPage. The two HTTP
 * helpers share the requestErrorTime counter and also end in turnPage.
 */
package com.pelnevex.kdzj4android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.act.BaseAct;
import com.pelnevex.kdzj4android.act.OrderAct;
import com.pelnevex.kdzj4android.emum.PayFromPage;
import com.pelnevex.kdzj4android.http.KHttpUtils;
import com.pelnevex.kdzj4android.http.KRequestCallBack;
import com.pelnevex.kdzj4android.http.model.RequestPayResult;
import com.pelnevex.kdzj4android.util.LogUtil;
import com.pelnevex.kdzj4android.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * 微信支付返回Act
 */
public class WXPayEntryActivity extends BaseAct implements
        IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private TextView titleView;
    private ImageButton backBtn;

    private String orderId;

    /**
     * Failure counter shared by both HTTP callbacks and not reset in this class, so the third
     * failure in total, from either request, and each failure after it, calls turnPage(false).
     */
    private int requestErrorTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        initView();
        initData();
    }
    
    private void initData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        // handleIntent calls back onReq or onResp on this handler, so the result handling below
        // starts here.
        api.handleIntent(getIntent(), this);
    }

    private void initView() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setText("支付结果");
        backBtn = (ImageButton) findViewById(R.id.action_bar_left_imgbtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() in initData return the new intent rather
        // than the one that first launched the activity.
        setIntent(intent);
        initData();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, "onReq, errCode = " + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // 5: pay response
        if (resp.getType() == 5) {
            int code = resp.errCode;
            String errStr = resp.errStr;
            // 0 means success, -1 failure and -2 user cancel, as the toasts show; any other code
            // is shown as an error. All non-zero codes lead to turnPage(false). Responses of other
            // types are only logged and leave the screen open.
            if (code == 0) {
                ToastUtil.showLongMessage("支付成功");
                turnPage(true);
            } else if (code == -1) {
                ToastUtil.showLongMessage("支付失败");
                turnPage(false);
            } else if (code == -2) {
                ToastUtil.showLongMessage("取消支付");
                turnPage(false);
            } else {
                ToastUtil.showLongMessage("支付错误");
                turnPage(false);
            }
        }
    }

    /**
     * 验证微信支付结果
     */
    private void requestPaySuccess(final String payId,
            final String tradeNoEncValue) {
        // Sends the trade number with result=success to the payment sync endpoint, and the
        // server's isSuccess() then decides which outcome turnPage reports.
        String url = appendApiUrlToken(config.M_PAYMENT_SYNC_STATE
                + "?out_trade_no=" + payId + "&result=success"
                + "&tradeNoEncValue=" + tradeNoEncValue);
        KHttpUtils.sendGet(url, new KRequestCallBack<RequestPayResult>() {

            @Override
            public void onSuccess(RequestPayResult result) {
                LogUtil.d(result.toString());
                if (result.isSuccess()) {
                    turnPage(true);
                } else {
                    turnPage(false);
                }
            }

            @Override
            public void onFailure(String errorMsg) {

                // A single failure does nothing visible; only the third call to either onFailure
                // moves the user on.
                requestErrorTime ++;
                if (requestErrorTime >= 3) {
                    turnPage(false);
                }
            }
        });
    }

    /**
     * 获取加密密钥
     */
    private void getPayKey(String tradeNo) {
        String url = appendApiUrlToken(config.M_PAYMENT_GETKEY
                + "?tradeNo=" + tradeNo);
        KHttpUtils.sendGet(url, new KRequestCallBack<RequestPayResult>() {

            @Override
            public void onSuccess(RequestPayResult result) {
                LogUtil.d(result.toString());
                if (result.isSuccess()) {

                    // A successful reply leads to the success page only when its data is null or
                    // empty, as TextUtils.isEmpty checks.
                    if (TextUtils.isEmpty(result.getData())) {
                        turnPage(true);
                    }
                } else {
                    turnPage(false);
                }
            }

            @Override
            public void onFailure(String errorMsg) {

                requestErrorTime ++;
                if (requestErrorTime >= 3) {
                    turnPage(false);
                }
            }
        });
    }

    /**
     * 跳转到哪个页面
     */
    private void turnPage(final boolean isPayScus) {
        dismissDialog();
        // When the payment did not start from the order page, OrderAct is opened with a slide
        // animation, and the result is posted under "pay" and 4 under "selectItem". This activity
        // then finishes 1000 ms later.
        if (app.payFromPage != PayFromPage.OrderPage) {
            startActivity(new Intent(this, OrderAct.class));
            overridePendingTransition(R.anim.window_right_in, R.anim.window_left_out);
            EventBus.getDefault().post(isPayScus, "pay");
            EventBus.getDefault().post(4, "selectItem");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);

        } else if (app.payFromPage == PayFromPage.OrderPage) {
            // Coming from the order page, the result is posted under "pay" and this activity
            // closes at once, so the user returns to the order page that started the payment.
            if (isPayScus) {
                EventBus.getDefault().post(true, "pay");
                finish();
            } else {
                EventBus.getDefault().post(false, "pay");
                finish();
            }
        }
    }
}
