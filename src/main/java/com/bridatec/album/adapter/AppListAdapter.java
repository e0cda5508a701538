package com.bridatec.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.ChangehAppInfo;

import java.util.List;

/**
 * 应用适配器
 */
public class AppListAdapter extends BaseListAdapter<ChangehAppInfo> {

    /**
     * 当前选中项
     */
    private int selectedPosition = -1;// 选中的位置

    public AppListAdapter(Context context, List<ChangehAppInfo> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.app_selector_list_item, null);
        }
        ImageView imageViewHolder = ViewHolder.findView(currentView, R.id.pictrue);// 缩略图
        TextView title = ViewHolder.findView(currentView, R.id.display_name); // 名称
        ImageView imgStatus = ViewHolder.findView(currentView, R.id.app_selected); // 选中状态
        ImageView node_up = ViewHolder.findView(currentView, R.id.node_up);// 上箭头
        ImageView node_normal = ViewHolder.findView(currentView, R.id.node_normal);
        ImageView node_line = ViewHolder.findView(currentView, R.id.node_line);

        ChangehAppInfo item = getItems().get(position);
        title.setText(item.getName());

        // 加载本地图片资源
        imageViewHolder.setImageResource(item.getPicResId());

        // 是否选中
        if (selectedPosition == position) {
            imgStatus.setVisibility(View.VISIBLE);
        } else {
            imgStatus.setVisibility(View.GONE);
        }
        // Same timeline rule as the capture list. With 2 rows: row 0 is up+line and row 1 is
        // normal. With 1 row: up+normal, no line.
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

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used so the previously selected row also loses its mark.
        this.notifyDataSetChanged();
    }

}
