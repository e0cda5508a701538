package com.bridatec.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.LoadInfohForDB;
import com.bridatec.album.hutil.FileSizeUtils;
import com.bridatec.album.hview.RoundProgressBar;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 上传/下载任务列表
 */
public class DownloadListAdapter extends BaseListAdapter<LoadInfohForDB> {

    public DownloadListAdapter(Context context, List<LoadInfohForDB> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.download_manager_list_item, null);
        }
        ImageView picViewHolder = ViewHolder.findView(currentView, R.id.pictrue);
        TextView title = ViewHolder.findView(currentView, R.id.display_name);
        TextView size = ViewHolder.findView(currentView, R.id.path);
        TextView speedView = ViewHolder.findView(currentView, R.id.download_speed);
        TextView time = ViewHolder.findView(currentView, R.id.timestamp);
        TextView video_dulite = ViewHolder.findView(currentView, R.id.video_dulite); //视频时长
        FrameLayout statusLayout = ViewHolder.findView(currentView, R.id.ww50); // 处理状态布局
        ImageView statusImage = ViewHolder.findView(currentView, R.id.ww51);   // 处理状态图片
        RoundProgressBar round_progressbar = ViewHolder.findView(currentView, R.id.round_progressbar);
        ImageView divider = ViewHolder.findView(currentView, R.id.node_line);

        LoadInfohForDB item = getItems().get(position);
        // Types 0 and 1 use the video thumbnail when one is set, else the file itself. Type 2 uses
        // a fixed drawable. Any other type keeps the recycled view's image.
        if (item.getPicType() == 0 || item.getPicType() == 1) {
            if (!TextUtils.isEmpty(item.getVideoPicPath())) {
                Glide.with(context).load(item.getVideoPicPath()).asBitmap().centerCrop().fitCenter().placeholder(R.drawable.default_image).into(picViewHolder);
            } else {
                Glide.with(context).load(item.getFilePath()).asBitmap().centerCrop().fitCenter().placeholder(R.drawable.default_image).into(picViewHolder);
            }
        } else if (item.getPicType() == 2) {
            Glide.with(context).load(R.drawable.record_play_normal).asBitmap().centerCrop().fitCenter().placeholder(R.drawable.default_image).into(picViewHolder);
        }

        if (item.getPicType() == 0) {
            video_dulite.setVisibility(View.GONE);
        } else if (item.getPicType() == 1) {
            // The duration label is shown only for type 1.
            video_dulite.setVisibility(View.VISIBLE);
            video_dulite.setText(item.getDurationStr());
        } else if (item.getPicType() == 2) {
            video_dulite.setVisibility(View.GONE);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        time.setText(format.format(item.getCreateTime()));
        title.setText(item.getFileName());
        // Text, color and bold are reset on every bind because the status branches below set only
        // some of them.
        size.setText("");
        speedView.setText("");
        size.setTextColor(context.getResources().getColor(R.color.BLK_CTL));
        size.getPaint().setFakeBoldText(false);

        // STATUS_COMPLETE shows the creation time and the total size, with no progress ring. Every
        // other status hides the time and shows the ring.
        if (item.getStatus() == LoadInfohForDB.STATUS_COMPLETE) {
            statusLayout.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            if (item.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
                size.setText("\u2191" + FileSizeUtils.formatSize(item.getSize()));//共大小
            } else if (item.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
                size.setText("\u2193" + FileSizeUtils.formatSize(item.getSize()));//已下载大小
            }
        } else {
            // INVISIBLE keeps the time's space so the row layout does not shift.
            time.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            // Progress runs from 0 to 1000.
            round_progressbar.setMax(1000);
            round_progressbar.setProgress(item.getProgress());
            if (item.getStatus() == LoadInfohForDB.STATUS_WAITTING) {
                statusImage.setImageResource(R.drawable.backup_pause_normal);
                if (item.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
                    size.setText("\u2191" + context.getResources().getString(R.string.download_manage_status_watting));//等待上传
                } else if (item.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
                    size.setText("\u2193" + context.getResources().getString(R.string.download_manage_status_watting));//等待下载
                }

            } else if (item.getStatus() == LoadInfohForDB.STATUS_LOADING) {
                statusImage.setImageResource(R.drawable.backup_pause_normal);
                if (item.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
                    // Uploads derive the bytes done from progress, for example 250 * 4,000,000 /
                    // 1000 = 1,000,000. Downloads use getCurrentSize instead.
                    size.setText("\u2191" + FileSizeUtils.formatSize(item.getProgress() * item.getSize() / 1000) + " /" + FileSizeUtils.formatSize(item.getSize()));
                    // When the speed is empty, the text stays at the "" set above. Both load types
                    // read getUploadSpeed.
                    if (!TextUtils.isEmpty(item.getUploadSpeed())) {
                        speedView.setText(item.getUploadSpeed());
                    }
                } else if (item.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
                    size.setText("\u2193" + FileSizeUtils.formatSize(item.getCurrentSize()) + " /" + FileSizeUtils.formatSize(item.getSize()));
                    if (!TextUtils.isEmpty(item.getUploadSpeed())) {
                        speedView.setText(item.getUploadSpeed());
                    }
                }
            } else if (item.getStatus() == LoadInfohForDB.STATUS_PAUSE) {
                statusImage.setImageResource(R.drawable.ic_load_start);
                if (item.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
                    size.setText("\u2191" + context.getResources().getString(R.string.download_manage_status_started));
                } else if (item.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
                    size.setText("\u2193" + context.getResources().getString(R.string.download_manage_status_started));
                }
            } else if (item.getStatus() == LoadInfohForDB.STATUS_FAILED) {
                statusImage.setImageResource(R.drawable.ic_load_start);
                if (item.getLoadType() == LoadInfohForDB.LOADTYPE_UPLOAD) {
                    size.setText("\u2191" + item.getFailedReason());
                } else if (item.getLoadType() == LoadInfohForDB.LOADTYPE_DOWN) {
                    size.setText("\u2193" + item.getFailedReason());
                }
                size.setTextColor(context.getResources().getColor(R.color.warning));
                size.getPaint().setFakeBoldText(true);
            } else if (item.getStatus() == LoadInfohForDB.STATUS_ENCRYPTING) {
                statusImage.setImageResource(R.drawable.backup_pause_normal);
                size.setTextColor(context.getResources().getColor(R.color.safe));
                size.getPaint().setFakeBoldText(true);
                // The threshold is 100*1024*1024 = 104,857,600. STATUS_ENCRYPTING always shows the up
                // arrow and STATUS_DECRYPTING the down arrow, whatever the load type.
                if (item.getSize() >= 100 * 1024 * 1024) {
                    size.setText("\u2191" + context.getResources().getString(R.string.upload_encrypted_big_waiting));//大文件等待加密
                } else {
                    size.setText("\u2191" + context.getResources().getString(R.string.upload_encrypted_waiting));//加密等待
                }
            } else if (item.getStatus() == LoadInfohForDB.STATUS_DECRYPTING) {
                statusImage.setImageResource(R.drawable.backup_pause_normal);
                size.setText("\u2193" + context.getResources().getString(R.string.download_manage_status_conning));
            }
        }

        // Only the last row hides its divider.
        if (position == getCount() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        return currentView;
    }

    /**
     * Rebinds one row in place without notifying the whole list. Example: position 12 with first
     * visible 10 gives child 2. Rows off screen are skipped and get bound when scrolled in.
     */
    public void refreshItem(ListView lv, int position) {
        int index = position - lv.getFirstVisiblePosition();
        if (index < 0 || index >= lv.getChildCount()) {
            return;
        }
        View view = lv.getChildAt(index);
        getView(position, view, lv);
    }
}
