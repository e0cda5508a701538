package com.bridatec.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.CapturehInfoDB;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 截图历史
 */
public class CaptureListAdapter extends BaseListAdapter<CapturehInfoDB> {

    public CaptureListAdapter(Context context, List<CapturehInfoDB> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.capture_time_list_item, null);
        }
        ImageView picViewHolder = ViewHolder.findView(currentView, R.id.pictrue);
        TextView title = ViewHolder.findView(currentView, R.id.display_name);
        TextView time = ViewHolder.findView(currentView, R.id.timestamp);
        ImageView node_up = ViewHolder.findView(currentView, R.id.node_up);// 上箭头
        ImageView node_normal = ViewHolder.findView(currentView, R.id.node_normal);
        ImageView node_line = ViewHolder.findView(currentView, R.id.node_line);

        CapturehInfoDB item = getItems().get(position);

        // 加载图片
        Glide.with(context).load(item.getPath()).asBitmap().centerCrop().fitCenter().placeholder(R.drawable.default_image).into(picViewHolder);

        // A new formatter is built for each row. It uses the device's default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        title.setText(item.getName());
        time.setText(format.format(item.getTime()));
        // Timeline nodes: row 0 shows the up node, the last row ends with the normal node, and
        // middle rows show only the line. With 3 rows: row 0 is up+line, row 1 is line, row 2 is
        // normal. A single row shows up+normal with no line.
        if (position == 0 && getCount() == 1) {
            node_up.setVisibility(View.VISIBLE);
            node_normal.setVisibility(View.VISIBLE);
            node_line.setVisibility(View.GONE);
        } else if (position == 0 && getCount() > 1) {
            node_up.setVisibility(View.VISIBLE);
            node_normal.setVisibility(View.GONE);
            node_line.setVisibility(View.VISIBLE);
        } else {
            node_up.setVisibility(View.GONE);
            // Reached only when position > 0; row 0 was handled above.
            if(position == getCount()-1) {
                node_normal.setVisibility(View.VISIBLE);
                node_line.setVisibility(View.GONE);
            } else {
                node_normal.setVisibility(View.GONE);
                node_line.setVisibility(View.VISIBLE);
            }
        }
        return currentView;
    }

}
