/*
 * init must supply the context, starting text and listener before the dialog is shown, because
 * onCreateDialog builds the box from them. Send trims the text and passes it to the listener.
 * Cancel calls nothing.
 */
package com.bridatec.album.hview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;
import com.hjq.toast.ToastUtils;

/**
 * Edit box for a message-board post. Empty text is refused, since the caller sends what it gets.
 */
public class ReplyDialog extends DialogFragment {

    public interface ReplyListener {
        void onReply(String content);
    }

    private Context mContext;
    private String mText;
    private ReplyListener mListener;

    public ReplyDialog() {
    }

    public void init(Context context, String text, ReplyListener listener) {
        mContext = context;
        mText = text;
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(mContext);
        editText.setMinLines(3);
        editText.setHint(R.string.reply_hint);
        editText.setText(mText);
        return AppUtils.createDialogBuilder(mContext)
                .setTitle(R.string.msg_board)
                .setView(editText)
                .setPositiveButton(R.string.reply_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming first makes text of only spaces or line breaks count as empty.
                        // The listener never gets leading or trailing whitespace.
                        String content = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            // Empty text only shows a toast and the listener isn't called; the
                            // dialog still closes, as AlertDialog buttons do.
                            ToastUtils.show(R.string.text_empty_hint);
                        } else {
                            mListener.onReply(content);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
