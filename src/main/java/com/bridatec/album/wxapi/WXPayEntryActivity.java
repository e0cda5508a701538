/*
 * Receives WeChat's payment answer. The WeChat API is created with the app id stored in the
 * "pre_calc" preferences, and the launching intent is passed to it with this activity as the
 * handler. onComplete runs only for errCode 0 and only when WxPayManager holds a callback. Every
 * response closes the activity, and so does an intent the API does not handle.
 */
package com.bridatec.album.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.pay.WxPayManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here; a completed one (errCode 0) reaches WxPayManager's callback.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = getSharedPreferences("pre_calc", Context.MODE_PRIVATE).getString(AppConfig.wxAppIdKey, "");
        api = WXAPIFactory.createWXAPI(this, appId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled when a running instance receives a
        // new one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0 && WxPayManager.getPayCallback() != null) {
            WxPayManager.getPayCallback().onComplete();
        }
        finish();
    }
}
