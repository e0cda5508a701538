package com.bridatec.album.hview.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * The "+" menu of the main tabs: upload photos (pic_upload) or videos (video_upload). Every click,
 * cancel too, goes to the listener, which dismisses the popup.
 */
public class AddTypePopup extends PopupWindow {

    public AddTypePopup(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_add_type, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.pic_upload).setOnClickListener(listener);
        view.findViewById(R.id.video_upload).setOnClickListener(listener);
        view.findViewById(R.id.pop_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
