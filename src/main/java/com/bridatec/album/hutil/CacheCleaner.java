package com.bridatec.album.hutil;

import android.content.Context;

import com.bridatec.album.R;
import com.hjq.toast.ToastUtils;

/**
 * Deletes the app's internal and external cache folders on its own thread, and tells the user
 * when done if asked to.
 */
public class CacheCleaner extends Thread {
    private final boolean showResult;
    private final Context context;

    public CacheCleaner(boolean showResult, Context context) {
        this.showResult = showResult;
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        AppUtils.deleteDir(context.getCacheDir(), context);
        AppUtils.deleteDir(context.getExternalCacheDir(), context);
        if (showResult) {
            ToastUtils.show(R.string.clear_cache_done);
        }
    }
}
