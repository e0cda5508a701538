/*
 * Fills one row view per file entry from the inherited item list, inflating a new view only when
 * the list has none to reuse. The mode passed to the constructor picks what a row shows: in mode 0
 * only an image loaded from the entry's new file name, in mode 1 either the entry's picture or,
 * for any type other than 0, a fixed tag image with the name beside it, plus the getFileSec text.
 * setSelectMode turns a selection mark and mask on or off for every row at once by redrawing the
 * list.
 */
package com.bridatec.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.adapter.base.ViewHolder;
import com.bridatec.album.hdata.FilehInfo;
import com.bumptech.glide.Glide;

import java.util.List;

public class FileAdapter extends BaseListAdapter<FilehInfo> {

	/**
	 * When true, each row shows a selection mark; it changes only through setSelectMode, so the
	 * list redraws whenever it changes.
	 */
	private boolean selectMode;
	/**
	 * Set once by the constructor; only the values 0 and 1 set the image and the texts in
	 * createItemView.
	 */
	private int displayMode = 0;

	public FileAdapter(Context context, List<FilehInfo> items, int mode) {
		super(context, items);
		this.displayMode = mode;
	}

	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lay_item_file_list, null);
		}

		ImageView iv_pic = ViewHolder.findView(convertView, R.id.iv_file_pic);
		ImageView iv_mask = ViewHolder.findView(convertView, R.id.iv_mask);
		TextView txt_music_name = ViewHolder.findView(convertView,
				R.id.txt_music_name);
		TextView txt_file_sec = ViewHolder.findView(convertView,
				R.id.txt_file_sec);
		ImageView iv_select_state = ViewHolder.findView(convertView,
				R.id.iv_select_state);
		FilehInfo filehInfo = getItems().get(position);
		if (displayMode == 0) {
			Glide.with(context).load(filehInfo.getFileNameNew()).asBitmap().centerCrop()
					.fitCenter().placeholder(R.drawable.ic_default_show).into(iv_pic);
			// Both texts are hidden explicitly because a recycled view may come from a row that
			// showed them.
			txt_file_sec.setVisibility(View.GONE);
			txt_music_name.setVisibility(View.GONE);
		} else if (displayMode == 1) {
			if (filehInfo.getType() == 0) {
				Glide.with(context).load(filehInfo.getPicNew())
						.asBitmap().centerCrop().fitCenter()
						.placeholder(R.drawable.ic_default_show).into(iv_pic);

				txt_music_name.setVisibility(View.GONE);
			} else {
				Glide.with(context)
						.load(R.drawable.ic_mp3_tag).asBitmap()
						.centerCrop().fitCenter().placeholder(R.drawable.ic_default_show)
						.into(iv_pic);
				txt_music_name.setVisibility(View.VISIBLE);
				// Every ".mp3" in the local name is removed, so "song.mp3" shows as "song".
				txt_music_name.setText(filehInfo.getLocalName().replace(".mp3",
						""));
			}
			txt_file_sec.setVisibility(View.VISIBLE);
			txt_file_sec.setText(filehInfo.getFileSec());
		}
		// Each branch sets both the mark and the mask, so a recycled row never keeps a previous
		// row's selection look.
		if (selectMode) {
			iv_select_state.setVisibility(View.VISIBLE);
			if (filehInfo.isSelect()) {
				iv_select_state.setImageResource(R.drawable.ic_sel);
				iv_mask.setVisibility(View.VISIBLE);
			} else {
				iv_select_state.setImageResource(R.drawable.ic_no_sel_s);
				iv_mask.setVisibility(View.GONE);
			}
		} else {
			iv_select_state.setVisibility(View.GONE);
			iv_mask.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}

}
