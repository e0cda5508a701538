/*
 * Fills a note row with the note's title and post time, inflating a new row view only when the
 * list has none to reuse.
 */
package com.bridatec.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.NotehInfo;

import java.util.List;

public class NoteAdapter extends BaseListAdapter<NotehInfo> {

	public NoteAdapter(Context context, List<NotehInfo> items) {
		super(context, items);
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lay_item_note_list, null);
		}
		TextView txt_note_title = ViewHolder.findView(convertView,
				R.id.txt_note_title);
		TextView txt_post_time = ViewHolder.findView(convertView,
				R.id.txt_post_time);
		TextView txt_spare_info = ViewHolder.findView(convertView,
				R.id.txt_spare_info);

		// The position must lie within the inherited item list; only the title and the post time
		// come from the note.
		NotehInfo noteInfo = getItems().get(position);
		txt_note_title.setText(noteInfo.getTitle());
		txt_post_time.setText(noteInfo.getPostTime());

		return convertView;

	}
}
