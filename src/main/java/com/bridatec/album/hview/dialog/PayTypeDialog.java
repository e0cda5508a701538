package com.bridatec.album.hview.dialog;

import android.app.Activity;
import android.view.View;

import com.bridatec.album.R;
import com.bridatec.album.hview.popup.MenuPopup;

/**
 * The bottom sheet that chooses how to pay: Alipay, or WeChat when the server offers it
 * (wxPayFlag 1). Every tap, cancel included, goes to the listener, which dismisses it.
 */
public class PayTypeDialog extends MenuPopup {

    public PayTypeDialog(Activity activity, int wxPayFlag, View.OnClickListener listener) {
        super(activity, R.layout.popup_pay_type, listener, R.id.ali_pay_layout, R.id.wechat_pay_layout, R.id.pay_cancel);
        getContentView().findViewById(R.id.wechat_pay_layout).setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);
    }
}
