/*
 * Takes one order's fields and the merchant ids at construction. startPay builds the quoted
 * key=value order string, signs it, and appends the URL-encoded signature and sign_type. It then
 * runs the blocking PayTask.pay call on a new thread. The reply's resultStatus is compared with
 * PAID, and only a match posts onComplete to the UI thread, so failed or cancelled payments give
 * no callback. If building or signing the string throws, a service-error toast is shown and no
 * thread starts.
 */
package com.bridatec.album.pay.alipay;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.bridatec.album.R;
import com.hjq.toast.ToastUtils;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays one order with Alipay: builds the order string from the server's order, signs it with the
 * private key the server sent (RSA, SHA1withRSA), and hands it to the Alipay SDK off the UI
 * thread. The callback runs on the UI thread, and only for a completed payment.
 */
public class AlipayHelper {

    public interface PayCallback {
        void onComplete();
    }

    private static final String PAID = "9000";

    private final Activity activity;
    private final String privateKey;
    private final String partner;
    private final String seller;
    private final String subject;
    private final String orderId;
    private final String price;
    /**
     * Can be set or replaced before the result arrives, because it is read only on the UI thread
     * once the payment succeeds.
     */
    private PayCallback payCallback;

    public AlipayHelper(Activity activity, String privateKey, String partner, String seller, String subject, String orderId, String price) {
        this.activity = activity;
        this.privateKey = privateKey;
        this.partner = partner;
        this.seller = seller;
        this.subject = subject;
        this.orderId = orderId;
        this.price = price;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void startPay() {
        final String payInfo;
        try {
            String order = getOrderInfo();
            // The signature covers the unsigned order string exactly as built. It is URL-encoded
            // because Base64 output can contain '+', '/' and '='.
            payInfo = order + "&sign=\"" + URLEncoder.encode(sign(order), "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(R.string.string_service_error);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                if (PAID.equals(getResultStatus(result))) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (payCallback != null) {
                                payCallback.onComplete();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private String getOrderInfo() {
        // Every value is wrapped in double quotes and inserted as is; the subject is also used as
        // the body.
        return "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\"" + orderId
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }

    private String sign(String content) throws Exception {
        // privateKey must be Base64 of a PKCS#8 key. A key that cannot be decoded throws here, and
        // startPay turns that into the toast.
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** "resultStatus={9000};memo={..};result={..}" gives "9000". */
    private static String getResultStatus(String result) {
        String prefix = "resultStatus={";
        int start = result == null ? -1 : result.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = result.indexOf('}', start);
        return end < 0 ? "" : result.substring(start, end);
    }
}
