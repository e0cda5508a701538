/*
 * Shows the image paths passed in intent_images as full-screen pages with a circle indicator,
 * opening at intent_position (0 when absent).
 */
package com.bridatec.album.hactivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bridatec.album.R;
import com.bridatec.album.adapter.PhotoPagerAdapter;
import com.bridatec.album.hview.viewpagerindicator.CirclePageIndicator;
import com.bridatec.album.hview.viewpagerindicator.HackyViewPager;

public class GesturehImagePagerActivity extends BasehActivityForPrivacy {

    private HackyViewPager pager;
    private CirclePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView so the window is fullscreen when the
        // layout is first drawn.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_pager);

        Bundle bundle = getIntent().getExtras();
        String[] photos = bundle.getStringArray("intent_images");
        int position = bundle.getInt("intent_position", 0);

        pager = findViewById(R.id.pager);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(photos, this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Pager and indicator are both set to the same start page so the highlighted dot matches
        // the image shown.
        indicator.setCurrentItem(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down finishes the screen; repeats from a held key fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
