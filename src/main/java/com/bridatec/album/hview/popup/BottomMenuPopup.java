package com.bridatec.album.hview.popup;

import android.content.Context;
import android.view.View;

import com.bridatec.album.R;

/**
 * The download menu: to the album (tv_bottom_menu_content0) or to the app only
 * (tv_bottom_menu_content1). Every click goes to the listener.
 */
public class BottomMenuPopup extends MenuPopup {

    public BottomMenuPopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.pop_bottom_menu, listener, R.id.tv_bottom_menu_content0, R.id.tv_bottom_menu_content1,
                R.id.pop_cancel);
    }
}
