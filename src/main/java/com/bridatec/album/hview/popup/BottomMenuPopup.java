package com.bridatec.album.hview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * The download menu: to the album (tv_bottom_menu_content0) or to the app only
 * (tv_bottom_menu_content1). Every click goes to the listener.
 */
public class BottomMenuPopup extends PopupWindow {

    public BottomMenuPopup(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_bottom_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_bottom_menu_content0).setOnClickListener(listener);
        view.findViewById(R.id.tv_bottom_menu_content1).setOnClickListener(listener);
        view.findViewById(R.id.pop_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
