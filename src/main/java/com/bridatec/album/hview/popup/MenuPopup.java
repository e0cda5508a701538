package com.bridatec.album.hview.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu at the bottom of the screen: the views named by clickIds (its items and its cancel) pass
 * their clicks to the listener, which dismisses the menu.
 */
public class MenuPopup extends PopupWindow {

    public MenuPopup(Context context, int layoutId, View.OnClickListener listener, int... clickIds) {
        super(LayoutInflater.from(context).inflate(layoutId, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : clickIds) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
