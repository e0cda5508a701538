package com.bridatec.album.hview.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * A folder's menu: rename, change cover, delete (not offered for the default folder). Every click
 * goes to the listener, which dismisses the popup.
 */
public class FolderPopupWindow extends PopupWindow {

    public FolderPopupWindow(Activity activity, int isDefault, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_folder_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_edit_folder_name).setOnClickListener(listener);
        view.findViewById(R.id.tv_edit_folder_icon).setOnClickListener(listener);
        view.findViewById(R.id.tv_delete_folder).setOnClickListener(listener);
        view.findViewById(R.id.tv_delete_folder).setVisibility(isDefault == 1 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.pop_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
