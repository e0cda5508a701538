package com.bridatec.album.hview.popup;

import android.app.Activity;
import android.view.View;

import com.bridatec.album.R;

/**
 * A folder's menu: rename, change cover, delete (not offered for the default folder). Every click
 * goes to the listener, which dismisses the popup.
 */
public class FolderPopupWindow extends MenuPopup {

    public FolderPopupWindow(Activity activity, int isDefault, View.OnClickListener listener) {
        super(activity, R.layout.pop_folder_menu, listener, R.id.tv_edit_folder_name, R.id.tv_edit_folder_icon,
                R.id.tv_delete_folder, R.id.pop_cancel);
        getContentView().findViewById(R.id.tv_delete_folder).setVisibility(isDefault == 1 ? View.GONE : View.VISIBLE);
    }
}
