package com.bridatec.album.hactivity;

import android.view.View;

import java.util.List;

/**
 * The add-type popup's click handler in MainTabhActivity, which also takes the storage permission
 * results for the photo (MainTabItemsListener) and video (MainTabResultListener) pickers.
 */
public interface MainTabHandler extends View.OnClickListener {
    void onPicPermissionsGranted(List<String> permissions, boolean all);

    void onVideoPermissionsGranted(List<String> permissions, boolean all);
}
