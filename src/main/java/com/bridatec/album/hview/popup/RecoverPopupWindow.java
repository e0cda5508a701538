package com.bridatec.album.hview.popup;

import android.content.Context;
import android.view.View;

import com.bridatec.album.R;

/**
 * The bottom menu that picks where the picture to recover comes from: the camera or the album.
 * Every tap, cancel included, goes to the listener, which dismisses it.
 */
public class RecoverPopupWindow extends MenuPopup {

    public RecoverPopupWindow(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_recover, listener, R.id.pw_deal_take_photo, R.id.pw_deal_from_album, R.id.pw_cancel);
    }
}
