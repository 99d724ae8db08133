/*
 * Handles WeChat SDK callbacks through the inherited callback activity. A successful share
 * response (type 2) posts true under the "share" tag on the default EventBus 500 ms later, and
 * every response closes the activity. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.pelnevex.kdzj4android.wxapi;

import android.os.Bundle;
import android.os.Handler;

import com.pelnevex.kdzj4android.util.LogUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.simple.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity {
    private String TAG = WXEntryActivity.class.getSimpleName();
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only type 2 responses with ERR_OK post the event; any other type or error code goes
        // straight to finish().
        if (baseResp.getType() == 2) {//微信分享
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The delayed Runnable is queued on the main looper and does not use this
                    // activity, so the post still happens after finish() has run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(true, "share");
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        }
        // Runs for every response, whatever its type or error code.
        finish();
    }

}
