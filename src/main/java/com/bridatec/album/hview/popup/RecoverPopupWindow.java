package com.bridatec.album.hview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * The bottom menu that picks where the picture to recover comes from: the camera or the album.
 * Every tap, cancel included, goes to the listener, which dismisses it.
 */
public class RecoverPopupWindow extends PopupWindow {

    public RecoverPopupWindow(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_recover, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.pw_deal_take_photo).setOnClickListener(listener);
        view.findViewById(R.id.pw_deal_from_album).setOnClickListener(listener);
        view.findViewById(R.id.pw_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
