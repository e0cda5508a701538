/*
 * init must supply the context, text, mode and listener before the dialog is shown, because
 * onCreateDialog builds the box from those fields. Save hands back the edited text with delete
 * false. Delete hands back the starting text with delete true. Cancel calls nothing.
 */
package com.bridatec.album.hview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;

/**
 * Edit box for a note, filled with the note's text. Saving returns the text; in edit mode (1) a
 * delete button returns delete=true.
 */
public class NoteEditDialog extends DialogFragment {

    public interface NoteEditListener {
        void onResult(String noteContent, boolean delete);
    }

    private Context mContext;
    private String mContent;
    private int mEditMode;
    private NoteEditListener mListener;

    public NoteEditDialog() {
    }

    /**
     * This must run before the dialog is shown, since every field set here is read in
     * onCreateDialog.
     */
    public void init(Context context, String content, int editMode, NoteEditListener listener) {
        mContext = context;
        mContent = content;
        mEditMode = editMode;
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(mContext);
        editText.setMinLines(5);
        editText.setHint(R.string.note_edit_hint);
        editText.setText(mContent);
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        // Any mode other than 1 counts as adding a note: it gets the add title and no delete
        // button.
        builder.setTitle(mEditMode == 1 ? R.string.note_edit_title : R.string.note_add_title)
                .setView(editText)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onResult(editText.getText().toString(), false);
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (mEditMode == 1) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This hands back the text the dialog opened with, even if the user edited it
                    // first.
                    mListener.onResult(mContent, true);
                }
            });
        }
        return builder.create();
    }
}
