package com.bridatec.album.hview.popup;

import android.app.Activity;
import android.view.View;

import com.bridatec.album.R;

/**
 * The long-press menu of an unfinished transfer: stop and delete all, or delete this one. Both
 * clicks go to the listener, which dismisses the popup.
 */
public class ItemActionPopup extends MenuPopup {

    public ItemActionPopup(Activity activity, View.OnClickListener listener) {
        super(activity, R.layout.popup_item_action, listener, R.id.pop_install_all_load_stop, R.id.pop_delete_single_item);
    }
}
