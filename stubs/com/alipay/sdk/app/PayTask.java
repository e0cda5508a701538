// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), written for this project. A billing
// stand-in: every payment ends as "cancelled by the user" (6001). Only a test may set the status
// of the next payment, through setNextResultStatus; nothing in the app may call it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

public class PayTask {
    private static final String USER_CANCEL = "6001";
    private static final String PAID = "9000";

    private static String nextResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus of the next payment only ("9000" = paid). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus == null ? USER_CANCEL : nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    /** The legacy result string: resultStatus={..};memo={..};result={..}. Not on the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("PayTask.pay must not run on the main thread");
        }
        String status = takeResultStatus();
        String memo;
        String result = "";
        if (PAID.equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        } else if (USER_CANCEL.equals(status)) {
            memo = "user cancelled";
        } else {
            memo = "payment failed";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
