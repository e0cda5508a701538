package com.bridatec.album.hview.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * The long-press menu of an unfinished transfer: stop and delete all, or delete this one. Both
 * clicks go to the listener, which dismisses the popup.
 */
public class ItemActionPopup extends PopupWindow {

    public ItemActionPopup(Activity activity, View.OnClickListener listener) {
        super(activity.getLayoutInflater().inflate(R.layout.popup_item_action, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.pop_install_all_load_stop).setOnClickListener(listener);
        getContentView().findViewById(R.id.pop_delete_single_item).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
