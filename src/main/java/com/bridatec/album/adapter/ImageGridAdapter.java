package com.bridatec.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.PichInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 图片或者视频适配器
 */
public class ImageGridAdapter extends BaseListAdapter<PichInfo> {

    /**
     * 0 shows images and 1 shows videos with a duration label. Any other value leaves the label as
     * the recycled view had it.
     */
    private int displayMode = 0;

    public ImageGridAdapter(Context context, List<PichInfo> items,
                            int displayMode) {
        super(context, items);
        this.displayMode = displayMode;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.capture_choose_list_item, null);
        }
        ImageView imageViewHolder = ViewHolder.findView(currentView, R.id.pictrue);// 缩略图
        ImageView imgStatus = ViewHolder.findView(currentView, R.id.image_selected); // 是否选中
        TextView videoDulite = ViewHolder.findView(currentView, R.id.video_dulite); // 视频的时长

        PichInfo item = getItems().get(position);

        // 加载图片
        Glide.with(context).load(item.getLocalPath()).fitCenter().placeholder(R.drawable.default_image).into(imageViewHolder);

        if (displayMode == 0) { // 如果是图片
            videoDulite.setVisibility(View.GONE);
        } else if (displayMode == 1) { // 如果是视频
            videoDulite.setVisibility(View.VISIBLE);
            // The duration is divided by 1000 before formatting, so 65000 becomes 65.
            videoDulite.setText(AppUtils.formatDuration(item.getDuration() / 1000));
        }

        // 是否选中
        if (item.isSelect()) {
            // Both branches set visibility because views are recycled. Setting only one would
            // leave a stale mark from an earlier item.
            imgStatus.setVisibility(View.VISIBLE);
        } else {
            imgStatus.setVisibility(View.GONE);
        }

        return currentView;
    }

}
