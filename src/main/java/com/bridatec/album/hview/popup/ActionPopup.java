package com.bridatec.album.hview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.album.R;

/**
 * A confirmation at the bottom of the screen: tv_action_confirm or cancel, both passed to the
 * listener.
 */
public class ActionPopup extends PopupWindow {

    public ActionPopup(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_action, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_action_confirm).setOnClickListener(listener);
        view.findViewById(R.id.pop_cancel).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
