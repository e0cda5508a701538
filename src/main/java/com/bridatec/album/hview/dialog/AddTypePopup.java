package com.bridatec.album.hview.dialog;

import android.content.Context;
import android.view.View;

import com.bridatec.album.R;
import com.bridatec.album.hview.popup.MenuPopup;

/**
 * The "+" menu of the main tabs: upload photos (pic_upload) or videos (video_upload). Every click,
 * cancel too, goes to the listener, which dismisses the popup.
 */
public class AddTypePopup extends MenuPopup {

    public AddTypePopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.pop_add_type, listener, R.id.pic_upload, R.id.video_upload, R.id.pop_cancel);
    }
}
