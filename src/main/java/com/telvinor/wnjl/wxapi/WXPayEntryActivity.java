/*
 * Handles the WeChat SDK callback for payments. On creation it registers the app id held by
 * XqSDKManager and passes the launch intent to the SDK, which calls onReq or onResp on this
 * activity. onResp turns a payment result into XqSDKManager's success, cancel or fail call, then
 * broadcasts a close action, finishes and calls payClose.
 */
package com.telvinor.wnjl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.seltenix.frame.utils.Log;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telvinor.wnjl.XqSDKManager;

//这里必须是包名+wxapi才行。
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("测试","XqSDKManager.getInstance().getAppId()" + XqSDKManager.getInstance().getAppId());

        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp(XqSDKManager.getInstance().getAppId());

        // Runs after registerApp so the app id is set before the SDK calls back into onReq or
        // onResp.
        msgApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    @Override
    public void onReq(BaseReq req) {
        Log.e("测试","req.openId:" + req.openId);
        Log.e("测试","req.transaction:" + req.transaction);
        Log.e("测试","req.transaction:" + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付回调
        if (resp.getType() == 5) {
            // 0 means success and -2 means cancel; any other code, e.g. -1, shows the toast
            // "支付失败-1" and calls payFail("-1", ...).
            if( resp.errCode == 0 ) {
                XqSDKManager.getInstance().showPayOver("","","","");
            } else if( resp.errCode == -2 ) {
                XqSDKManager.getInstance().payCancel();
            } else {
                Toast.makeText(this,"支付失败"+resp.errCode,Toast.LENGTH_SHORT).show();
                XqSDKManager.getInstance().payFail(resp.errCode + "","微信返回错误");
            }
        }
        // Runs for every response type, not only type 5, so the broadcast, finish and payClose
        // happen for non-payment responses too.
        Intent intent = new Intent();
        intent.setAction("com.turing.colose");
        sendBroadcast(intent);
        finish();
        XqSDKManager.getInstance().payClose();
    }
}
