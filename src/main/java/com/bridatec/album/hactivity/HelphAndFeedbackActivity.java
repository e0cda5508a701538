/*
 * Adds two feedback entry points to the WebViewhActivity screen: the toolbar's right text opens
 * MyFeedBackhActivity, and the ll_add_feedback row opens AdvicehActivity.
 */
package com.bridatec.album.hactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bridatec.album.R;

public class HelphAndFeedbackActivity extends WebViewhActivity {

    private LinearLayout feedbackLayout;

    private void findhById() {
        toolbar_tv_right.setText(R.string.my_feedback);
        toolbar_tv_right.setVisibility(View.VISIBLE);

        feedbackLayout = findViewById(R.id.ll_add_feedback);
        feedbackLayout.setVisibility(View.VISIBLE);
    }

    private void onClickListener() {
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFeedBackhActivity.class);
                startActivity(intent);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdvicehActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here, so the views found in findhById come from what super.onCreate
        // sets up; findhById must run after it.
        super.onCreate(savedInstanceState);

        findhById();
        onClickListener();
    }
}
