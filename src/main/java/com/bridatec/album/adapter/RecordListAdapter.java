package com.bridatec.album.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.RecordInfo;

import java.util.List;

/**
 * 历史记录
 */
public class RecordListAdapter extends BaseListAdapter<RecordInfo> {

    /**
     * 当前选中项
     */
    private int selectedPosition = -1;// 选中的位置

    public RecordListAdapter(Context context, List<RecordInfo> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.result_management_list_item, null);
        }
        TextView title = ViewHolder.findView(currentView, R.id.title);
        RelativeLayout layoutCell = ViewHolder.findView(currentView, R.id.layout_app_cell);

        RecordInfo item = getItems().get(position);

        // Right-aligned, like a calculator result.
        title.setGravity(Gravity.RIGHT);
        title.setText(formatRecord(item));

        // 是否选中
        if (selectedPosition == position) {
            // The selected row is disabled and all others enabled. Both branches run because rows
            // are recycled.
            layoutCell.setEnabled(false);
        } else {
            layoutCell.setEnabled(true);
        }

        return currentView;
    }

    /**
     * 处理记录
     */
    public String formatRecord(RecordInfo data) {
        // This changes the passed record: a null suffix is stored back as "". Otherwise
        // StringBuilder would append the text "null".
        if (data.getCalcResultSuffix() == null) {
            data.setCalcResultSuffix("");
        }
        // Example: process "1+2", result "3" and suffix "" give "1+2=3".
        StringBuilder sb = new StringBuilder();
        sb.append(data.getCalcProcess());
        sb.append("=");
        sb.append(data.getCalcResult());
        sb.append(data.getCalcResultSuffix());

        return sb.toString();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

}
