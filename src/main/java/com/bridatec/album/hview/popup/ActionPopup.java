package com.bridatec.album.hview.popup;

import android.content.Context;
import android.view.View;

import com.bridatec.album.R;

/**
 * A confirmation at the bottom of the screen: tv_action_confirm or cancel, both passed to the
 * listener.
 */
public class ActionPopup extends MenuPopup {

    public ActionPopup(Context context, View.OnClickListener listener) {
        super(context, R.layout.pop_action, listener, R.id.tv_action_confirm, R.id.pop_cancel);
    }
}
