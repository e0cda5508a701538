/*
 * Shows the current user's feedback records in a list and lets them open a screen to submit new
 * feedback. On create it sets up the toolbar and adapter, wires the two toolbar buttons, then
 * posts a signed request for the records. A successful response replaces the adapter's items.
 * Coming back from the submission screen with RESULT_OK runs the same load again, so the list
 * refreshes after a successful submission.
 */
package com.bridatec.album.hactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.MsgBoardAdapter;
import com.bridatec.album.hdata.MsgBoardhInfo;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyFeedBackhActivity extends BasehActivityForPrivacy {

    private MsgBoardAdapter adapter;
    /**
     * Null when the adapter is built; each successful response overwrites it and passes it to the
     * adapter through replaceItems.
     */
    private List<MsgBoardhInfo> feedbackList;
    private ListView listView;

    private void findhById() {
        toolbar_title.setText(R.string.text_feedback_record);
        toolbar_iv_right.setImageResource(R.mipmap.add_hicon);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        listView = findViewById(R.id.listView);
        adapter = new MsgBoardAdapter(mContext, feedbackList);
        listView.setAdapter(adapter);
    }

    /**
     *加载意见记录
     */
    private void loadFeedback() {
        // The same timestamp is sent as a plain parameter and also goes into the token, so both
        // stay consistent for this one request.
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid",mUserId);
        params.put("timestamp",timestamp+"");
        params.put("token",SignUtils.sign(timestamp+"",mUserId));
        HttpUtils.post(mContext, "XMGetMyAdvice.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                String des="";
                // Stays -999 only if the response cannot be parsed as JSON, or if the server sends
                // -999 itself.
                int code=-999;
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // A missing "code" defaults to 1, so a reply like {"des":"x"} counts as
                    // success.
                    code=jsonObject.optInt("code",1);
                    des=jsonObject.optString("des");
                    if(code>0){
                        feedbackList=JSON.parseArray(jsonObject.optString("result"),MsgBoardhInfo.class);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Kept separate from the parsing block so the UI step still runs after a parse
                // failure, using whatever code was reached.
                try {
                    if(code>0){
                        adapter.replaceItems(feedbackList);
                    }else{
                        if(!TextUtils.isEmpty(des)) ToastUtils.show(des);
                        if(code==-999) ToastUtils.show(R.string.error_invalid_user);
                        // Code 0 empties the list, while other non-positive codes leave the
                        // current items in place.
                        if(code==0){
                            adapter.replaceItems(null);

                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a back key press so the toolbar arrow goes through the same onKeyDown
                // handling as the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, AdvicehActivity.class);
                // Request code 114 must match the check in onActivityResult.
                startActivityForResult(intent,114);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed submission leaves the list unchanged.
        if(requestCode==114&&resultCode==RESULT_OK) loadFeedback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfeedbackh);
        // The adapter must exist before loadFeedback, because its response callback writes into
        // it.
        findhById();
        onClickListener();
        loadFeedback();
    }
}
