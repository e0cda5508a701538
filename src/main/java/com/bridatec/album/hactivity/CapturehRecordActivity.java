/*
 * Shows the capture records stored with LitePal, newest first, and lets the user view, delete or
 * clear them. onCreate builds the list and its listeners once. onResume reloads the records from
 * the database each time the screen returns, so the title count and the clear button follow the
 * stored rows. Tapping a row opens GesturehImagePagerActivity with that one image. The delete icon
 * first stores the row index in position and then asks for confirmation, and the confirm handler
 * reads that index back.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.CaptureListAdapter;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.hdata.CapturehInfoDB;
import com.bridatec.album.hutil.AppUtils;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class CapturehRecordActivity extends BasehActivityForPrivacy {
    /**
     * Rows from the last onResume query, ordered by descending id; the clear handler walks this
     * list to delete each file.
     */
    private List<CapturehInfoDB> records;
    private ListView listView;
    private CaptureListAdapter adapter;
    /**
     * Row index picked by the delete icon; it is written just before showDeleteDialog and read in
     * that dialog's confirm handler.
     */
    private int position;

    private void findhById() {
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.capture_clear);

        listView = findViewById(R.id.capture_list);
        // The rows are filled in later by replaceItems in onResume, which runs after onCreate.
        adapter = new CaptureListAdapter(mContext, records);
        listView.setAdapter(adapter);
    }

    private void showClearDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.capture_clear_confirm)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Each record's image file is removed first; File.delete returns false
                        // rather than throwing when it fails, and that result is ignored, so the
                        // database rows are cleared either way.
                        for (CapturehInfoDB photo : records) {
                            new File(photo.getPath()).delete();
                        }
                        // Removes every CapturehInfoDB row in the table, not only the ones held in
                        // records.
                        LitePal.deleteAll(CapturehInfoDB.class);
                        adapter.replaceItems(null);
                        toolbar_title.setText(R.string.capture_title_empty);
                        toolbar_tv_right.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.delete_record_confirm)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The row is read from the adapter at the index saved by the delete icon;
                        // then its file, its database row (by id) and its list item are removed,
                        // in that order.
                        CapturehInfoDB photo = adapter.getItems().get(position);
                        new File(photo.getPath()).delete();
                        LitePal.delete(CapturehInfoDB.class, photo.getID());
                        adapter.removeItem(position);
                        // Title and clear button are reset from the size of records: a count title
                        // with the button shown, or the empty title with the button hidden.
                        if (records.size() > 0) {
                            toolbar_title.setText(getResources().getString(R.string.capture_title_count, records.size()));
                            toolbar_tv_right.setVisibility(View.VISIBLE);
                        } else {
                            toolbar_title.setText(R.string.capture_title_empty);
                            toolbar_tv_right.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A synthetic back key-down is passed to onKeyDown, so the toolbar arrow acts like
                // the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CapturehInfoDB photo = adapter.getItems().get(position);

                Intent intent = new Intent(mContext, GesturehImagePagerActivity.class);
                Bundle bundle = new Bundle();
                // Only this record's path is sent, as a one-element array, so the pager opens at 0.
                bundle.putStringArray("intent_images", new String[]{photo.getPath()});
                bundle.putInt("intent_position", 0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        adapter.setItemClickListener(R.id.iv_delete, new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, View item, Integer position, Object obj) {
                CapturehRecordActivity.this.position = position;
                showDeleteDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_record);

        findhById();
        onClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that changes made while the screen was away show up; the
        // order "id desc" puts the highest id first.
        records = LitePal.order("id desc").find(CapturehInfoDB.class);
        if (records.size() > 0) {
            toolbar_title.setText(getResources().getString(R.string.capture_title_count, records.size()));
            toolbar_tv_right.setVisibility(View.VISIBLE);
        } else {
            toolbar_title.setText(R.string.capture_title_empty);
            toolbar_tv_right.setVisibility(View.GONE);
        }
        adapter.replaceItems(records);
    }
}
