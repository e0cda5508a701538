package com.bridatec.album.hview.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * The bottom sheet that chooses how to pay: Alipay, or WeChat when the server offers it
 * (wxPayFlag 1). Every tap, cancel included, goes to the listener, which dismisses it.
 */
public class PayTypeDialog extends PopupWindow {

    public PayTypeDialog(Activity activity, int wxPayFlag, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_pay_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.ali_pay_layout).setOnClickListener(listener);
        View wechat = view.findViewById(R.id.wechat_pay_layout);
        wechat.setOnClickListener(listener);
        wechat.setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.pay_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
