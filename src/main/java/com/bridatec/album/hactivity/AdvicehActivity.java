/*
 * Collects feedback text and posts it to the server together with the user id, a timestamp, a
 * token signed from both, and the caller's intent_type. Text that is empty after trimming is
 * rejected with a toast and never sent. The JSON reply's "des" is shown as a toast, and a positive
 * "code" ends the screen with RESULT_OK; any other code keeps it open.
 */
package com.bridatec.album.hactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈: sends the typed text (and the caller's intent_type) to the server; a successful submit
 * returns RESULT_OK, so my feedback reloads.
 */
public class AdvicehActivity extends BasehActivityForPrivacy {

    private EditText adviceEdit;
    private int type;

    private void findhById() {
        toolbar_title.setText(R.string.advice_title);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        adviceEdit = findViewById(R.id.edit_advice);
        // Defaults to 0 when the caller passed no type.
        type = getIntent().getIntExtra("intent_type", 0);
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Feeds a synthetic back key into onKeyDown, so the toolbar arrow goes through the
                // same handling as the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        findViewById(R.id.btn_advice_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = adviceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(R.string.text_empty_hint);
                    return;
                }
                submitAdvice(content);
            }
        });
    }

    private void submitAdvice(String content) {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId);
        params.put("timestamp", timestamp + "");
        // The token is signed over the same timestamp string that is sent, so the two must come
        // from one value.
        params.put("token", SignUtils.sign(timestamp + "", mUserId));
        params.put("content", content);
        params.put("type", type + "");
        HttpUtils.post(mContext, "XMAddAdvice.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // -999 survives only when the reply is not valid JSON. A JSON reply without "code"
                // defaults to 1 and counts as success: for example, {"des":"ok"} shows "ok" and
                // finishes. A reply like "abc" throws, so code stays -999 and the invalid-user
                // toast appears.
                int code = -999;
                String des = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(des)) ToastUtils.show(des);
                if (code == -999) ToastUtils.show(R.string.error_invalid_user);
                // A zero or negative code leaves the screen open with the text kept, so the user
                // can submit again.
                if (code > 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        findhById();
        onClickListener();
    }
}
