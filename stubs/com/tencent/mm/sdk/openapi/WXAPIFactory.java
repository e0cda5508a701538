// Stand-in for the WeChat SDK's WXAPIFactory (old package com.tencent.mm.sdk), written for this
// project. A billing stand-in: it acts as an installed WeChat that answers every payment with
// "cancelled by the user" (-2). Only a test may set the answer of the next payment, through
// setNextPayResult; nothing in the app may call it. The answer it decided for each payment it
// was sent is kept by prepay id and handed on once; an intent naming no such payment gets none.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

public final class WXAPIFactory {
    private static final int ERR_USER_CANCEL = -2;
    private static final String EXTRA_COMMAND = "wxapi_stub_command";
    private static final String EXTRA_PREPAY_ID = "wxapi_stub_prepay_id";

    private static Integer nextPayResult;
    private static final Map<String, Integer> sentPayments = new HashMap<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    /** Test hook: the errCode of the next payment only (0 = paid). */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized void decidePayResult(String prepayId) {
        sentPayments.put(prepayId, nextPayResult == null ? ERR_USER_CANCEL : nextPayResult);
        nextPayResult = null;
    }

    private static synchronized Integer takePayResult(String prepayId) {
        return sentPayments.remove(prepayId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            appId = id;
            return !TextUtils.isEmpty(id);
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        /** Sends a complete PayReq; the answer comes back to <package>.wxapi.WXPayEntryActivity. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) return false;
            PayReq pay = (PayReq) req;
            for (String field : new String[]{pay.appId, pay.partnerId, pay.prepayId, pay.packageValue,
                    pay.nonceStr, pay.timeStamp, pay.sign}) {
                if (TextUtils.isEmpty(field)) return false;
            }
            decidePayResult(pay.prepayId);
            String pkg = context.getPackageName();
            Intent intent = new Intent()
                    .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX)
                    .putExtra(EXTRA_PREPAY_ID, pay.prepayId);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
            String prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            Integer errCode = takePayResult(prepayId);
            if (errCode == null) return false;
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            resp.prepayId = prepayId;
            handler.onResp(resp);
            return true;
        }
    }
}
